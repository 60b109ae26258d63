/*
 * Shows a horizontal strip of photo thumbnails for the profile named by objectId, taken from
 * ProfileManager. The adapter asks this fragment for the photo count and for each photo string.
 * Thumbnail taps, and the start and end of touches, go to a GalleryListener: the parent fragment
 * when it implements the interface, otherwise the activity. While resumed, the fragment follows
 * ProfileManager state changes. It shows the photos once loading ends, or leaves the back stack if
 * loading ended without data. setCurrentItem lets the host scroll the strip.
 */
package pl.telraria.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.adapter.GalleryAdapter;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager;
import pl.telraria.model.FacilityDetails;
import pl.telraria.utils.EventBus;

@EFragment(R.layout.fragment_gallery)
public class GalleryFragment extends Fragment implements GalleryAdapter.ProductClickListener {
    @Bean
    GalleryAdapter galleryAdapter;
    @DimensionRes(R.dimen.gallery_thumbnail_size)
    float galleryThumbnailSize;
    @FragmentArg
    String objectId;
    @FragmentArg
    int startPosition;
    @ViewById
    RecyclerView recyclerView;
    @Bean
    EventBus bus;
    @Bean
    ProfileManager profileManager;

    FacilityDetails product;

    LinearLayoutManager layoutManager;

    @AfterViews
    void setup() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(galleryAdapter);
        galleryAdapter.setProductClickListener(this);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // UP and CANCEL end a touch; every other action, MOVE included, reports a start,
                // so the listener may hear it many times per gesture.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    getListener().onThumbnailsTouchFinished();
                } else {
                    getListener().onThumbnailsTouchStarted();
                }
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false;
            }
        });
    }

    private void setProduct(FacilityDetails product) {
        // A profile update can arrive after the fragment is detached, and the adapter is left
        // alone in that case.
        if (!isAdded())
            return;

        this.product = product;
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        update();
    }

    private void update() {
        // Nothing changes while the profile is still loading. Once loading is done, a missing
        // profile means there is nothing to show, so this screen is popped.
        if (!profileManager.isLoading(objectId)) {
            if (profileManager.has(objectId)) {
                setProduct(profileManager.get(objectId));

            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Subscribe
    public void onProfileManagerStateChanged(ProfileManager.StateChanged event) {
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    GalleryListener getListener() {
        // The host must implement GalleryListener. If the parent fragment does not, the activity
        // is cast instead, and that cast throws ClassCastException if the activity does not
        // implement it either.
        if (getParentFragment() instanceof GalleryListener)
            return (GalleryListener) getParentFragment();
        else
            return (GalleryListener) getActivity();
    }

    @Override
    public void imageClicked(int position) {
        getListener().onThumbnailClicked(position);
    }

    @Override
    public String get(int position) {
        // The adapter asks only for positions below size(), which is 0 while product is null, so
        // product is expected to be set when this runs.
        return product.getPhotos().get(position);
    }

    @Override
    public int size() {
        return product == null ? 0 : product.getPhotos().size();
    }

    public void setCurrentItem(int position) {
        // The host may call this before the view exists or after it is destroyed; the scroll
        // request is then dropped.
        if (recyclerView == null) {
            //View doesn't exist
            return;
        }
        recyclerView.smoothScrollToPosition(position);
    }

    public interface GalleryListener {
        void onThumbnailClicked(int position);
        void onThumbnailsTouchStarted();
        void onThumbnailsTouchFinished();
    }
}
