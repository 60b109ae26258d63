/*
 * Subclass that fills GalleryFragment's annotated fields and starts its setup. onCreate calls
 * init_, which loads the thumbnail size, copies objectId and startPosition out of the arguments,
 * and fetches the adapter, bus and ProfileManager instances. After view creation, the notifier
 * calls onViewChanged, which finds the list and runs setup. The builder writes the two arguments
 * into the bundle the fragment is created with.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.adapter.GalleryAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.utils.EventBus_;

public final class GalleryFragment_
    extends GalleryFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String START_POSITION_ARG = "startPosition";
    public static final String OBJECT_ID_ARG = "objectId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current while init_ registers the listener, then the
        // previous one is restored, so the callback is tied to this fragment alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view is held.
        return contentView_ == null ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_gallery when the superclass returns no view; attaching it is left to
        // the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_gallery, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references when the view goes away, so setCurrentItem sees a null
        // recyclerView and does nothing until a new view is made.
        contentView_ = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        galleryThumbnailSize = resources_.getDimension(R.dimen.gallery_thumbnail_size);
        injectFragmentArguments_();
        galleryAdapter = GalleryAdapter_.getInstance_(getActivity());
        bus = EventBus_.getInstance_(getActivity());
        profileManager = ProfileManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GalleryFragment_.FragmentBuilder_ builder() {
        return new GalleryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        // setup is called for each new view, so the adapter and touch listener are attached again
        // after the view is recreated.
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments, or missing keys, leave objectId null and startPosition at 0.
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
        extends FragmentBuilder<GalleryFragment_.FragmentBuilder_, GalleryFragment>
    {


        @Override
        public GalleryFragment build() {
            GalleryFragment_ fragment_ = new GalleryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GalleryFragment_.FragmentBuilder_ objectId(String objectId) {
            // Kept in the arguments bundle so the values are restored when the system recreates
            // the fragment, and init_ reads them again.
            args.putString(OBJECT_ID_ARG, objectId);
            return this;
        }

        public GalleryFragment_.FragmentBuilder_ startPosition(int startPosition) {
            args.putInt(START_POSITION_ARG, startPosition);
            return this;
        }

    }

}
