/*
 * Subclass of BigGalleryFragment that injects ProfileManager and the objectId and startPosition
 * arguments during onCreate, keeps the inflated root for view lookups, binds pager and then calls
 * setup once the view is created. FragmentBuilder_ fills the argument bundle that
 * injectFragmentArguments_ reads back, using the same two keys.
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.view.HackyViewPager;

public final class BigGalleryFragment_
    extends BigGalleryFragment
    implements HasViews, OnViewChangedListener
{

    public final static String START_POSITION_ARG = "startPosition";
    public final static String OBJECT_ID_ARG = "objectId";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier stays current only during onCreate, which is long enough for init_ to
        // register the fragment; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so pager ends up null if bound
        // outside that window.
        View _view = ((contentView_ == null)?null:contentView_.findViewById(id));
        return ((T) _view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_big_gallery only if the superclass returned no view. The view is not
        // attached here because the fragment manager does that.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_big_gallery, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Releasing pager avoids holding the destroyed hierarchy. setCurrentItem must not be
        // called until the next onViewChanged binds it again.
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        profileManager = ProfileManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which binds pager and then runs setup, so setup works on the
        // view of this creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BigGalleryFragment_.FragmentBuilder_ builder() {
        return new BigGalleryFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        pager = ((HackyViewPager) hasViews.internalFindViewById(R.id.pager));
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Each argument is copied only if present, so startPosition otherwise keeps the int
        // default of 0 and objectId keeps its prior value.
        if (args!= null) {
            if (args.containsKey(OBJECT_ID_ARG)) {
                objectId = args.getString(OBJECT_ID_ARG);
            }
            if (args.containsKey(START_POSITION_ARG)) {
                startPosition = args.getInt(START_POSITION_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BigGalleryFragment_.FragmentBuilder_, BigGalleryFragment>
    {


        @Override
        public BigGalleryFragment build() {
            // The returned instance is this subclass, so the injection above runs even though the
            // declared type is BigGalleryFragment.
            BigGalleryFragment_ fragment_ = new BigGalleryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public BigGalleryFragment_.FragmentBuilder_ objectId(String objectId) {
            args.putString("objectId", objectId);
            return this;
        }

        public BigGalleryFragment_.FragmentBuilder_ startPosition(int startPosition) {
            args.putInt("startPosition", startPosition);
            return this;
        }

    }

}
