/*
 * Shows a full-size image gallery with a thumbnail strip in a drawer over it, both built from one
 * objectId, and keeps their positions in sync. A floating button, an image click or a timer
 * toggles the single thumbnailsVisible flag and animates the drawer to match. A Handler hides the
 * drawer after a quiet spell, and touches on the strip hold that timer off.
 */
package pl.telraria.activity;

import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionRes;

import pl.telraria.app.R;
import pl.telraria.fragment.BigGalleryFragment;
import pl.telraria.fragment.BigGalleryFragment_;
import pl.telraria.fragment.GalleryFragment;
import pl.telraria.fragment.GalleryFragment_;
import pl.telraria.manager.GaTracker;

/**
 * Activity showing big gallery and thumnails gallery.
 */
@EActivity(R.layout.activity_gallery)
public class GalleryActivity extends BaseActivity implements
        GalleryFragment.GalleryListener {

    /**
     * Delays before auto-hiding the drawer: 3.5 s after a user action and 1.5 s after the activity
     * resumes.
     */
    private static final long NORMAL_TIMEOUT = 3500;
    private static final long SHORT_TIMEOUT = 1500;
    private static final String GALLERY_TAG = "gallery_tag";
    private static final String THUMBNAILS_TAG = "thumb_frag";
    private static final long ANIM_DURATION = 200;
    private static final String GA_EVENT_NAME = "Gallery";

    @Extra
    String objectId;

    @Extra
    int firstImage = 0;

    @ViewById
    FloatingActionButton fab;

    @ViewById
    FrameLayout thumbnails;

    @ViewById
    LinearLayout thumbnailsDrawer;

    @DimensionRes(R.dimen.gallery_thumbnail_container_size)
    float thumbnailsHeight;

    // State
    @InstanceState
    boolean thumbnailsVisible = true;

    BigGalleryFragment galleryFragment;

    GalleryFragment thumbnailsFragment;

    @Bean
    GaTracker tracker;

    /**
     * hidingRunnable is one shared instance, so removeCallbacks cancels exactly what postDelayed
     * queued.
     */
    final Handler handler = new Handler();
    final Runnable hidingRunnable = new Runnable() {
        @Override
        public void run() {
            hideThumbnails();
        }
    };

    @Click
    protected void fab() {
        // Flips the flag, animates to the new state and restarts the hide timer; when the drawer
        // is now hidden, postHideThumbnails only cancels the pending hide.
        thumbnailsVisible ^= true;
        animate(ANIM_DURATION);
        postHideThumbnails();
    }

    /**
     * Moves the drawer to the place of the current state, so a toggle during a running animation
     * turns it back from where it is.
     */
    private void animate(final long duration) {
        thumbnails.animate()
                .setDuration(duration)
                .alpha(thumbnailsVisible ? 1.0f : 0.0f)
                .start();
        thumbnailsDrawer.animate()
                .translationY(thumbnailsVisible ? 0 : thumbnailsHeight)
                .setDuration(duration)
                .start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        postHideThumbnails(SHORT_TIMEOUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelHideThumbnails();
    }

    /**
     * Cancelling first means repeated calls restart the countdown instead of stacking runnables,
     * and nothing is posted while hidden.
     */
    private void postHideThumbnails(final long timeout) {
        cancelHideThumbnails();
        if ( !thumbnailsVisible) {
            return;
        }
        handler.postDelayed(hidingRunnable, timeout);
    }

    private void postHideThumbnails() {
        postHideThumbnails(NORMAL_TIMEOUT);
    }

    /**
     * Hides through fab() so the animation and timer logic stay in one place; the guard keeps a
     * late callback from reopening the drawer.
     */
    private void hideThumbnails() {
        if (thumbnailsVisible) {
            fab();
        }
    }

    private void cancelHideThumbnails() {
        handler.removeCallbacks(hidingRunnable);
    }

    /**
     * After recreation, a restored hidden state is applied with a zero-length animation so the
     * drawer jumps into place; the visible case leaves the views untouched.
     */
    private void updateDrawerVisibility() {
        if (!thumbnailsVisible) {
            animate(0);
        }
    }

    @AfterViews
    void setup() {
        if (objectId == null) {
            throw new RuntimeException("You must provide objectId parameter");
        }
        galleryFragment = (BigGalleryFragment) getSupportFragmentManager()
                .findFragmentByTag(GALLERY_TAG);
        // Only a fresh start creates and adds the fragment; reusing the restored one avoids a
        // second copy under the same tag.
        if (galleryFragment == null) {
            galleryFragment = BigGalleryFragment_.builder()
                    .objectId(objectId)
                    .startPosition(firstImage)
                    .build();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, galleryFragment, GALLERY_TAG)
                    .commit();
        }

        thumbnailsFragment = (GalleryFragment) getSupportFragmentManager()
                .findFragmentByTag(THUMBNAILS_TAG);
        if (thumbnailsFragment == null) {
            thumbnailsFragment = GalleryFragment_.builder()
                    .objectId(objectId)
                    .build();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.thumbnails, thumbnailsFragment, THUMBNAILS_TAG)
                    .commit();
        }
        updateDrawerVisibility();

        // Tracking is skipped on recreation, so a rotation does not count as a new screen open.
        if (isFirstRun()) {
            tracker.onScreenOpen(GA_EVENT_NAME);
            tracker.onEvent(GA_EVENT_NAME, objectId);
        }
    }

    @Override
    public void onThumbnailClicked(final int position) {
        // Moving the big gallery counts as user activity and restarts the 3.5 s countdown.
        galleryFragment.setCurrentItem(position);
        postHideThumbnails();
    }

    public void onCurrentImageChanged(final int position) {
        thumbnailsFragment.setCurrentItem(position);
    }

    /**
     * A touch on the strip cancels the auto-hide until onThumbnailsTouchFinished re-arms it with
     * the normal delay.
     */
    @Override
    public void onThumbnailsTouchStarted() {
        cancelHideThumbnails();
    }

    @Override
    public void onThumbnailsTouchFinished() {
        postHideThumbnails();
    }

    /**
     * Clicking the big image toggles the drawer just as the floating button does; the position is
     * not used.
     */
    public void onImageClicked(final Integer clickedPos) {
        fab();
    }
}
