package pl.telraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.telraria.activity.GalleryActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager_;
import uk.co.senab.photoview.PhotoView;

/** The photo gallery, and the rules of its thumbnail drawer. */
@Config(qualifiers = "w360dp-h640dp")
public class GalleryTest extends AppTest {
    /**
     * ProfileManager_ and the activity are built on this context, so both share the same
     * application instance.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private GalleryActivity_ activity;
    private float drawerHeight;

    /** Loads kortowo's details (given 12 photos) and opens its gallery at firstImage. */
    private ActivityController<GalleryActivity_> open(int firstImage) {
        // The photo list is put on the server data before the profile is loaded, since the profile
        // is read from it; each test opens with 12 photos.
        JsonObject club = server.data.getAsJsonArray("miasta_i_kluby").get(0).getAsJsonObject()
                .getAsJsonArray("kluby").get(0).getAsJsonObject();
        JsonArray photos = new JsonArray();
        for (int i = 0; i < 12; i++) {
            photos.add("http://www.api-host.example/img/kortowo_" + i + ".png");
        }
        club.add("zdjecia", photos);
        ProfileManager_ profiles = ProfileManager_.getInstance_(ctx);
        profiles.load("kortowo");
        // The gallery finishes when the details are missing from ProfileManager, so the load must
        // be complete before the activity is built.
        waitFor(() -> profiles.has("kortowo"));
        ActivityController<GalleryActivity_> controller = Robolectric.buildActivity(GalleryActivity_.class,
                GalleryActivity_.intent(ctx).objectId("kortowo").firstImage(firstImage).get()).setup();
        activity = controller.get();
        // Read from resources so the hidden offset follows the dimension rather than a fixed
        // number.
        drawerHeight = activity.getResources().getDimension(R.dimen.gallery_thumbnail_container_size);
        return controller;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Asserts where the drawer is once its 200 ms animation has run. */
    private void assertThumbnails(boolean shown) {
        // 300 ms covers the 200 ms animation, and it moves the clock too, so each check adds 300
        // ms to the hide countdowns below.
        idle(300);
        assertEquals(shown ? 1f : 0f, view(R.id.thumbnails).getAlpha(), 0.01f);
        assertEquals(shown ? 0f : drawerHeight, view(R.id.thumbnailsDrawer).getTranslationY(), 0.5f);
    }

    @Test
    public void galleryPagesThumbnailsAndRotation() {
        ActivityController<GalleryActivity_> controller = open(1);
        ViewPager pager = (ViewPager) view(R.id.pager);
        RecyclerView thumbs = (RecyclerView) view(R.id.recyclerView);
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertThumbnails(true);
        assertEquals(12, thumbs.getAdapter().getItemCount());

        // shown at start, hidden by themselves 1.5 s after resume
        idle(1400);
        // With the 300 ms of the first check, the clock is 1.7 s past resume: the 1.5 s hide plus
        // its 200 ms animation.
        assertThumbnails(false);
        // the fab shows them; after a toggle they stay 3.5 s
        view(R.id.fab).performClick();
        assertThumbnails(true);
        // With the 300 ms of the previous check, this is 3.1 s after the click, still inside the
        // 3.5 s window.
        idle(2800);
        assertThumbnails(true);
        // a thumbnail tap moves the pager and restarts the countdown
        thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        assertEquals(2, pager.getCurrentItem());
        // From the tap, 100 + 3000 + the 300 in the check makes 3.4 s, just under 3.5 s. The next
        // 300 + 300 reach 4.0 s, past the hide.
        idle(3000);
        assertThumbnails(true);
        idle(300);
        assertThumbnails(false);

        // a page change scrolls the thumbnails to it
        assertTrue(((LinearLayoutManager) thumbs.getLayoutManager()).findLastVisibleItemPosition() < 11);
        pager.setCurrentItem(11);
        idle(1000);
        assertEquals(11, ((LinearLayoutManager) thumbs.getLayoutManager()).findLastVisibleItemPosition());

        // a photo tap toggles the thumbnails
        PhotoView photo = (PhotoView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.image);
        // The listener is called directly with the photo centre as relative coordinates.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertThumbnails(true);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertThumbnails(false);
        // a double tap toggles twice, the second during the animation: the drawer ends where it started
        view(R.id.fab).performClick();
        // No idle between the clicks, so the second toggle lands while the first animation is
        // still running.
        view(R.id.fab).performClick();
        assertThumbnails(false);

        // hidden state survives rotation, with the fragments reused rather than added again
        controller.recreate();
        // view() looks up in this field, so it must point to the recreated instance.
        activity = controller.get();
        assertThumbnails(false);
        // Two fragments after recreation means the restored ones were reused and no second set was
        // added.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        view(R.id.fab).performClick();
        assertThumbnails(true);
    }

    @Test
    public void thumbnailsStayWhileTouchedOrPaused() {
        ActivityController<GalleryActivity_> controller = open(0);
        View thumbs = view(R.id.recyclerView);
        // dragging the strip holds them open; its end restarts the 3.5 s countdown
        int[][] drag = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 190}};
        for (int[] e : drag) {
            thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
        }
        // 5 s is well past the 3.5 s window; the drawer must stay open while the touch is held.
        idle(5000);
        assertThumbnails(true);
        thumbs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 190, 10, 0));
        // 3000 + 300 makes 3.3 s after ACTION_UP, still shown. The next 600 ms reach 3.9 s,
        // hidden.
        idle(3000);
        assertThumbnails(true);
        idle(300);
        assertThumbnails(false);

        // no hide while paused; resume hides 1.5 s later
        view(R.id.fab).performClick();
        assertThumbnails(true);
        controller.pause();
        idle(5000);
        assertThumbnails(true);
        controller.resume();
        // 1500 + the 300 in the check makes 1.8 s after resume, past the 1.5 s hide and its
        // animation.
        idle(1500);
        assertThumbnails(false);
    }

    @Test
    public void galleryNeedsObjectIdAndLoadedDetails() {
        // Without objectId, setup throws.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(GalleryActivity_.class,
                GalleryActivity_.intent(ctx).firstImage(0).get()).setup());
        // details not in ProfileManager: the gallery leaves
        GalleryActivity_ gallery = Robolectric.buildActivity(GalleryActivity_.class,
                GalleryActivity_.intent(ctx).objectId("kortowo").get()).setup().get();
        // The check follows a 100 ms idle, so a finish from a posted step also passes.
        idle(100);
        assertTrue(gallery.isFinishing());
    }
}
