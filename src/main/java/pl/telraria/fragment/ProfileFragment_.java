/*
 * Concrete ProfileFragment that supplies what its annotations ask for. It reads profileId from the
 * arguments and fills the @Bean fields from singleton getters. It inflates R.layout.profile, binds
 * the @ViewById fields and click handlers once the view exists, and then calls setup. The
 * lifecycle order matters: onCreate injects before the superclass runs, onViewCreated starts the
 * binding through OnViewChangedNotifier, and onDestroyView drops every view reference. Instances
 * come from builder(), which stores profileId in the argument Bundle so it is available again when
 * the fragment is recreated.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import carbon.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.GaTracker_;
import pl.telraria.manager.IndexManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.Helper_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.FavoriteButton;
import pl.telraria.view.FlowLayout;

public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * One Bundle key is shared by the builder and injectFragmentArguments_.
     */
    public final static String PROFILE_ID_ARG = "profileId";
    private View contentView_;
    /**
     * This per-instance notifier collects the fragment as a view-change listener during onCreate
     * and fires it in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @SuppressWarnings("unchecked")
    public static ProfileFragment_.FragmentBuilder_ builder() {
        return new ProfileFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that registerOnViewChangedListener attaches
        // this fragment to its own notifier. It is restored afterwards so other objects being
        // built are not affected. Injection comes before super.onCreate, so the base class already
        // sees the fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        tracker = GaTracker_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
        profileManager = ProfileManager_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        helper = Helper_.getInstance_(getActivity());
        indexManager = IndexManager_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is used as is. Otherwise the annotated layout is
        // inflated without attaching, because the container attaches it. contentView_ is kept for
        // internalFindViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, after the view exists, and ends in setup, so setup can rely on
        // bound views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Dropping the view references lets the old hierarchy be collected while the fragment instance
     * lives on. A new view is rebound through onViewChanged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mapImage = null;
        logo = null;
        name = null;
        description = null;
        phone = null;
        street = null;
        loading = null;
        toolbar = null;
        tagBoxes = null;
        favorite = null;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, and onViewChanged then leaves
        // the fields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    /**
     * Missing arguments or a missing key leave profileId unchanged, which is null for a fresh
     * instance.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PROFILE_ID_ARG)) {
                profileId = args_.getString(PROFILE_ID_ARG);
            }
        }
    }

    /**
     * Chained builder. build() returns a ProfileFragment_ typed as ProfileFragment, carrying the
     * accumulated arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ProfileFragment_.FragmentBuilder_, ProfileFragment>
    {

        @Override
        public ProfileFragment build() {
            ProfileFragment_ fragment_ = new ProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProfileFragment_.FragmentBuilder_ profileId(String profileId) {
            args.putString(PROFILE_ID_ARG, profileId);
            return this;
        }

    }

    /**
     * Looks up each id in contentView_. call, drive and avail are not kept as fields and only get
     * listeners. Listeners are attached only to views present in the layout, so a missing id is
     * skipped quietly. mapImage is both a field and a click target whose handler ends in drive().
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mapImage = ((ImageView) hasViews.internalFindViewById(R.id.mapImage));
        logo = ((ImageView) hasViews.internalFindViewById(R.id.logo));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        phone = ((TextView) hasViews.internalFindViewById(R.id.phone));
        street = ((TextView) hasViews.internalFindViewById(R.id.street));
        loading = ((View) hasViews.internalFindViewById(R.id.loading));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tagBoxes = ((FlowLayout) hasViews.internalFindViewById(R.id.tagBoxes));
        favorite = ((FavoriteButton) hasViews.internalFindViewById(R.id.favorite));
        View view_call = hasViews.internalFindViewById(R.id.call);
        View view_drive = hasViews.internalFindViewById(R.id.drive);
        View view_avail = hasViews.internalFindViewById(R.id.avail);
        if (view_call!= null) {
            view_call.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.call();
                }

            }
            );
        }
        if (mapImage!= null) {
            mapImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.mapImage();
                }

            }
            );
        }
        if (view_drive!= null) {
            view_drive.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.drive();
                }

            }
            );
        }
        if (view_avail!= null) {
            view_avail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.avail();
                }

            }
            );
        }
        // setup runs last, after all fields and listeners are set, which is how @AfterViews is
        // honoured.
        setup();
    }

}
