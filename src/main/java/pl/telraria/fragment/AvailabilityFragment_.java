/*
 * Subclass of AvailabilityFragment that supplies its beans, resources and objectId argument and
 * binds its views before handing control to the base class. onCreate makes this fragment's
 * notifier current while init_ registers the fragment and fills fields, so they exist before the
 * base onCreate runs. onCreateView keeps the root that internalFindViewById searches.
 * onViewCreated fires the notifier, which calls onViewChanged to look up views, attach click
 * handlers and finally run setup. onDestroyView clears those view references, and FragmentBuilder_
 * creates instances carrying their argument bundle.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import carbon.widget.ImageView;
import carbon.widget.RelativeLayout;
import carbon.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.AvailabilityManager_;
import pl.telraria.manager.GaTracker_;
import pl.telraria.manager.IndexManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Helper_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.chart.InteractiveLineGraphView;

public final class AvailabilityFragment_
    extends AvailabilityFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key read by injectFragmentArguments_; the builder's objectId setter writes the same
     * literal key.
     */
    public final static String OBJECT_ID_ARG = "objectId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one for the duration of onCreate and keeps
        // the previous one so it can be restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees the injected beans, resources
        // and objectId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Searches only the root kept by onCreateView, so lookups before it or after onDestroyView
        // yield null. The unchecked cast means a wrong target type fails with ClassCastException
        // where the result is assigned.
        View _view = ((contentView_ == null)?null:contentView_.findViewById(id));
        return ((T) _view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only when the superclass supplies no view. attachToRoot is
        // false because the fragment manager adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.availability, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed hierarchy be collected while the fragment
        // instance may live on, for example on the back stack; onViewChanged binds them again for
        // a new view.
        contentView_ = null;
        datePicker = null;
        calendar = null;
        chart = null;
        date = null;
        left = null;
        right = null;
        loading = null;
        toolbar = null;
        snackbarText = null;
        callSnackbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is non-null here because onCreate runs after the fragment is attached, and
        // every line below depends on it.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        rectWidth = resources_.getDimensionPixelSize(R.dimen.rect_width);
        rectHeight = resources_.getDimensionPixelSize(R.dimen.rect_height);
        injectFragmentArguments_();
        tracker = GaTracker_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
        availabilityManager = AvailabilityManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        indexManager = IndexManager_.getInstance_(getActivity());
        helper = Helper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AvailabilityFragment_.FragmentBuilder_ builder() {
        return new AvailabilityFragment_.FragmentBuilder_();
    }

    /**
     * Each lookup may return null when the layout lacks that id, which is why listeners are
     * attached only behind null checks.
     */
    public void onViewChanged(HasViews hasViews) {
        datePicker = ((RelativeLayout) hasViews.internalFindViewById(R.id.datePicker));
        calendar = ((MaterialCalendarView) hasViews.internalFindViewById(R.id.calendar));
        chart = ((InteractiveLineGraphView) hasViews.internalFindViewById(R.id.chart));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        left = ((ImageView) hasViews.internalFindViewById(R.id.left));
        right = ((ImageView) hasViews.internalFindViewById(R.id.right));
        loading = hasViews.internalFindViewById(R.id.loading);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        snackbarText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.snackbarText));
        callSnackbar = hasViews.internalFindViewById(R.id.callSnackbar);
        // The close view is kept only in this local because nothing but its click handler needs
        // it.
        View _view = hasViews.internalFindViewById(R.id.closeSnackbar);
        if (date!= null) {
            date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityFragment_.this.date();
                }

            }
            );
        }
        if (left!= null) {
            left.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityFragment_.this.left();
                }

            }
            );
        }
        if (right!= null) {
            right.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityFragment_.this.right();
                }

            }
            );
        }
        if (_view!= null) {
            _view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityFragment_.this.closeSnackbar();
                }

            }
            );
        }
        if (callSnackbar!= null) {
            callSnackbar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AvailabilityFragment_.this.callSnackbar();
                }

            }
            );
        }
        // Called last so setup can use every view field and click handler bound above.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without the key, objectId keeps its current value instead of being set to null.
        if ((args!= null)&&args.containsKey(OBJECT_ID_ARG)) {
            objectId = args.getString(OBJECT_ID_ARG);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AvailabilityFragment_.FragmentBuilder_, AvailabilityFragment>
    {


        @Override
        public AvailabilityFragment build() {
            AvailabilityFragment_ fragment_ = new AvailabilityFragment_();
            // args is the bundle filled by the setters, so builder().objectId("a").build() yields
            // a fragment whose objectId reads "a" after onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AvailabilityFragment_.FragmentBuilder_ objectId(String objectId) {
            args.putString("objectId", objectId);
            return this;
        }

    }

}
