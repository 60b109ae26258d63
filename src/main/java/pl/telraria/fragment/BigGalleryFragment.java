/*
 * Full-screen photo pager for one facility's photos, which it takes from ProfileManager by
 * objectId. setup runs once views are bound. It leaves the screen if no details exist; otherwise
 * it copies the photo URLs into images, installs a page listener and the PhotosPagerAdapter, and
 * jumps to startPosition. The adapter builds one page per entry in images and reports page changes
 * and taps back to the hosting GalleryActivity.
 */
package pl.telraria.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import carbon.animation.AnimUtils;
import carbon.widget.ProgressBar;

import com.google.common.collect.Lists;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import pl.telraria.activity.GalleryActivity;
import pl.telraria.app.R;
import pl.telraria.manager.ProfileManager;
import pl.telraria.model.FacilityDetails;
import pl.telraria.view.HackyViewPager;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@EFragment(R.layout.fragment_big_gallery)
public class BigGalleryFragment extends Fragment {
    @FragmentArg
    String objectId;
    @FragmentArg
    int startPosition;

    @ViewById
    HackyViewPager pager;
    @Bean
    ProfileManager profileManager;

    String title;
    final List<String> images = Lists.newArrayList();

    @AfterViews
    void setup() {
        if (!profileManager.has(objectId)) {
            // no details for this object, leave the gallery
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            return;
        }

        FacilityDetails facilityDetails = profileManager.get(objectId);
        // Clearing first keeps images from doubling when setup runs again for a recreated view.
        images.clear();
        images.addAll(facilityDetails.getPhotos());
        title = facilityDetails.getName();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Requires the host to be a GalleryActivity; the cast fails otherwise.
                getGalleryActivity().onCurrentImageChanged(position);
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(new PhotosPagerAdapter());
        // startPosition defaults to 0 without the argument; with three photos, a value of 2 opens
        // the third one.
        pager.setCurrentItem(startPosition);
    }

    private void updateTitle() {
    }

    private GalleryActivity getGalleryActivity() {
        return (GalleryActivity) this.getActivity();
    }

    /**
     * Smooth-scrolls to position. This is only valid while the view exists, since pager is null
     * before binding and after the view is destroyed.
     */
    public void setCurrentItem(int position) {
        pager.setCurrentItem(position, true);
    }

    class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            Timber.i("get view for position "+position);
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.big_gallery_item, container, false);
            final PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image);
            final ProgressBar placeholder = (ProgressBar) itemView.findViewById(R.id.placeholder);
            // Without an out animation the spinner disappears at once when set to GONE.
            placeholder.setOutAnimation(AnimUtils.Style.None);
            Picasso.with(getActivity())
                    .load(images.get(position))
                    .into(photoView, new Callback() {
                        // The spinner is hidden on both success and failure, so a broken URL
                        // leaves an empty page rather than an endless spinner.
                        @Override
                        public void onSuccess() {
                            placeholder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            placeholder.setVisibility(View.GONE);
                        }
                    });
            container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // position is captured when the page is created, so the tap reports the index
                    // of this page.
                    getGalleryActivity().onImageClicked(position);
                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough and destroyItem can cast the key back to a View.
            return view == object;
        }
    }
}
