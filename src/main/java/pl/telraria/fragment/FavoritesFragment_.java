/*
 * Subclass that fills FavoritesFragment's annotated fields and starts its setup. onCreate calls
 * init_, which loads the facility width and bean instances and registers for view callbacks. After
 * the view is created, the notifier calls onViewChanged, which finds the list and toolbar by id
 * and calls setup. No fragment arguments are read, so the builder only creates the instance.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.FacilitiesAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.FavoritesManager_;
import pl.telraria.manager.GaTracker_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Helper_;
import pl.telraria.utils.ToastUtils_;

public final class FavoritesFragment_
    extends FavoritesFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ targets the current notifier. This instance's
        // notifier is therefore installed for that call and the previous one put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when no content view is held, that is, before onCreateView or after onDestroyView.
        return contentView_ == null ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the facilities layout itself if the superclass returns no view; the container
        // is used only for layout params.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.facilities, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so a fragment that outlives its view holds no stale views; onViewChanged sets
        // them again.
        contentView_ = null;
        recyclerView = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        facilityWidth = resources_.getDimension(R.dimen.facility_width);
        tracker = GaTracker_.getInstance_(getActivity());
        adapter = FacilitiesAdapter_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
        favoritesManager = FavoritesManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        helper = Helper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so view lookup and setup happen only once a view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FavoritesFragment_.FragmentBuilder_ builder() {
        return new FavoritesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // setup runs for every new view, rebuilding the toolbar and grid each time.
        setup();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FavoritesFragment_.FragmentBuilder_, FavoritesFragment>
    {


        @Override
        public FavoritesFragment build() {
            FavoritesFragment_ fragment_ = new FavoritesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
