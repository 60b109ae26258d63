/*
 * Subclass that fills FacilitiesFragment's annotated fields and drives its setup. onCreate runs
 * init_, which loads the facility width, reads cityId from the arguments and looks up the bean
 * instances. onViewCreated then fires the view-changed notifier, whose callback finds the three
 * views by id and calls setup. builder() produces instances whose arguments bundle carries the
 * city id, and onDestroyView drops all view references.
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
import pl.telraria.manager.GaTracker_;
import pl.telraria.manager.IndexManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Helper_;
import pl.telraria.utils.ToastUtils_;

public final class FacilitiesFragment_
    extends FacilitiesFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String CITY_ID_ARG = "cityId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment on whichever notifier is current, so this instance's own
        // notifier is swapped in first and the previous one restored afterwards. Otherwise
        // onViewChanged would be bound to another object's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return contentView_ == null ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the facilities layout when the superclass supplies no view. The
        // view is not attached to the container, since the fragment manager does that itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.facilities, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references after teardown keeps the old view hierarchy from being held by
        // a fragment that stays on the back stack; onViewChanged fills them again for the next
        // view.
        contentView_ = null;
        recyclerView = null;
        loading = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on an attached activity, which the fragment has by the time onCreate runs.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        facilityWidth = resources_.getDimension(R.dimen.facility_width);
        injectFragmentArguments_();
        tracker = GaTracker_.getInstance_(getActivity());
        adapter = FacilitiesAdapter_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
        indexManager = IndexManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        helper = Helper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FacilitiesFragment_.FragmentBuilder_ builder() {
        return new FacilitiesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        loading = hasViews.internalFindViewById(R.id.loading);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // setup runs only from here, so each new view gets its own toolbar wiring, grid and load
        // request.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A fragment built without arguments, or without this key, keeps cityId at its default of
        // 0.
        if (args!= null) {
            if (args.containsKey(CITY_ID_ARG)) {
                cityId = args.getInt(CITY_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FacilitiesFragment_.FragmentBuilder_, FacilitiesFragment>
    {


        @Override
        public FacilitiesFragment build() {
            FacilitiesFragment_ fragment_ = new FacilitiesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FacilitiesFragment_.FragmentBuilder_ cityId(int cityId) {
            // Stored in the arguments bundle rather than a field, so the value survives fragment
            // recreation, when init_ reads it again.
            args.putInt(CITY_ID_ARG, cityId);
            return this;
        }

    }

}
