/*
 * Subclass of CitiesFragment that supplies its beans during onCreate and keeps the inflated root
 * for lookups. It binds the list, loading, favorites and error views, wires the favorites click
 * and then calls setup. It takes no arguments, so FragmentBuilder_ has no setters and build only
 * attaches the builder's bundle.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import carbon.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.FavoritesManager_;
import pl.telraria.manager.GaTracker_;
import pl.telraria.manager.IndexManager_;
import pl.telraria.utils.EventBus_;

public final class CitiesFragment_
    extends CitiesFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must precede super.onCreate: BaseFragment.onCreate calls
        // tracker.onScreenOpen("Cities") on a fresh start, which needs tracker already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so this fragment's registration stays on
        // its own notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so views bound outside that
        // window stay null.
        View _view = ((contentView_ == null)?null:contentView_.findViewById(id));
        return ((T) _view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the cities layout when the superclass returns no view. The
            // view is not attached here, so the fragment manager can add it.
            contentView_ = inflater.inflate(R.layout.cities, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references lets the old hierarchy be collected. update only runs while
        // resumed, so it does not touch these fields until onViewChanged rebinds them.
        contentView_ = null;
        listView = null;
        loading = null;
        favorites = null;
        error = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tracker = GaTracker_.getInstance_(getActivity());
        favoritesManager = FavoritesManager_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
        indexManager = IndexManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CitiesFragment_.FragmentBuilder_ builder() {
        return new CitiesFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        loading = hasViews.internalFindViewById(R.id.loading);
        favorites = hasViews.internalFindViewById(R.id.favorites);
        error = ((TextView) hasViews.internalFindViewById(R.id.error));
        // The favorites lookup can fail, so the click routing to favorites() is set only when the
        // view was found.
        if (favorites!= null) {
            favorites.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CitiesFragment_.this.favorites();
                }

            }
            );
        }
        // Called after every field and the click handler are bound, since setup uses listView
        // right away.
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CitiesFragment_.FragmentBuilder_, CitiesFragment>
    {


        @Override
        public CitiesFragment build() {
            CitiesFragment_ fragment_ = new CitiesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
