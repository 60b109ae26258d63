/*
 * Shows the profile of one facility, chosen by the profileId argument. It combines the index entry
 * from IndexManager (coordinates, logo, disciplines, title) with the detailed data from
 * ProfileManager (name, description, street, phone). setup asks for a load on the first run and
 * wires the toolbar and a child gallery. While the fragment is resumed it listens on the event
 * bus, and each ProfileManager state change reruns update. update toggles the spinner, fills the
 * views once data exists, or navigates back when loading has ended without data. Clicks dial the
 * phone, start driving directions, show availability or open the full gallery at the tapped
 * thumbnail.
 */
package pl.telraria.fragment;

import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import carbon.widget.TextView;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.GalleryActivity_;
import pl.telraria.app.R;
import pl.telraria.manager.IndexManager;
import pl.telraria.manager.ProfileManager;
import pl.telraria.model.Facility;
import pl.telraria.model.FacilityDetails;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.Helper;
import pl.telraria.utils.ToastUtils;
import pl.telraria.view.FavoriteButton;
import pl.telraria.view.FlowLayout;

import timber.log.Timber;

@EFragment(R.layout.profile)
public class ProfileFragment extends BaseFragment implements GalleryFragment.GalleryListener {
    @ViewById
    ImageView mapImage;
    @ViewById
    ImageView logo;
    @ViewById
    TextView name;
    @ViewById
    TextView description;
    @ViewById
    TextView phone;
    @ViewById
    TextView street;
    @ViewById
    View loading;
    @ViewById
    Toolbar toolbar;
    @ViewById
    FlowLayout tagBoxes;
    @ViewById
    FavoriteButton favorite;
    @Bean
    ProfileManager profileManager;
    @Bean
    EventBus bus;
    @Bean
    ToastUtils toastUtils;
    @Bean
    Helper helper;
    @Bean
    IndexManager indexManager;
    /**
     * One key is shared by both managers, the child gallery, the favorite button, the gallery
     * activity and the tracker. It is filled from the fragment arguments.
     */
    @FragmentArg
    String profileId;
    /**
     * The child gallery is looked up by this tag, so a recreated view reuses the attached child
     * instead of adding a second one.
     */
    private static final String TAG_GALLERY = "gallery_frag";
    GalleryFragment galleryFragment;

    /**
     * Runs each time the view is bound. The load request is gated by isFirstRun from the base
     * class, and whatever ProfileManager holds is shown later by update in onResume.
     */
    @AfterViews
    protected void setup() {
        if (isFirstRun()) {
            profileManager.load(profileId);
        }
        // If the index has no facility for this id, the toolbar keeps its current title.
        if (hasFacility()) {
            toolbar.setTitle(getFacility().getName());
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is handed to the activity, the same path update takes when no
                // profile is available.
                getActivity().onBackPressed();
            }
        });

        // reuse the gallery fragment if it is already attached
        galleryFragment = (GalleryFragment) getChildFragmentManager().findFragmentByTag(TAG_GALLERY);
        // A new gallery is built for this profile and put into R.id.photos only when no tagged
        // child was found.
        if (galleryFragment == null) {
            galleryFragment = GalleryFragment_.builder().objectId(profileId).build();
            getChildFragmentManager().beginTransaction().replace(R.id.photos, galleryFragment, TAG_GALLERY).commit();
        }
    }

    /**
     * Pairs the profile id with the view name "Profile" for tracking.
     */
    @Override
    protected String getTrackerArgument() {
        return profileId;
    }

    private boolean hasFacility() {
        return getFacility() != null;
    }

    /**
     * The number is read from the loaded FacilityDetails, so this needs ProfileManager to hold the
     * profile.
     */
    @Click
    protected void call() {
        helper.dial(getPhoneNumber());
    }

    private String getPhoneNumber() {
        return getProfile().getPhoneNumber();
    }

    /**
     * Tapping the static map does the same as the drive button.
     */
    @Click
    protected void mapImage() {
        drive();
    }

    /**
     * The id and coordinates come from the index facility and the label from the detailed profile,
     * so both sources must have data for this id.
     */
    @Click
    protected void drive() {
        helper.driveTo(
                getFacility().getId(),
                getFacility().getLat(),
                getFacility().getLng(),
                getProfile().getName());
    }

    @Click
    protected void avail() {
        // The host activity shows the availability screen for this profile id.
        getMainActivity().showAvailability(profileId);
    }

    /**
     * Registering here and unregistering in onPause limits events to the resumed state. The
     * immediate update catches any change that happened while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        update();
    }

    /**
     * The event carries no id, so update rereads the state for profileId itself.
     */
    @Subscribe
    public void onProfileManagerStateChanged(ProfileManager.StateChanged e) {
        update();
    }

    /**
     * There are three outcomes. While loading, the spinner shows and nothing else changes. Once
     * done with data, the views are filled. Once done without data, the screen is left, guarded by
     * getActivity() against a detached fragment.
     */
    private void update() {
        loading.setVisibility(profileManager.isLoading(profileId) ? View.VISIBLE : View.GONE);
        if (profileManager.isLoading(profileId)) {
            return;
        }
        if (profileManager.has(profileId)) {
            updateView();
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * The index is queried again on every call. The result is null when the index has no facility
     * with this id.
     */
    private Facility getFacility() {
        return indexManager.getFacilityById(profileId);
    }

    /**
     * Fills the views from both sources. The description is HTML, rendered through Html.fromHtml,
     * and both images are loaded asynchronously by Picasso.
     */
    private void updateView() {
        name.setText(getProfile().getName());
        description.setText(Html.fromHtml(getProfile().getDescription()));
        String mapUrl = helper.getMapUrl(getFacility().getLat(), getFacility().getLng());
        Timber.i("MAP URL: " + mapUrl);
        Picasso.with(getActivity()).load(mapUrl).into(mapImage);
        Picasso.with(getActivity()).load(getFacility().getLogoUrl()).into(logo);
        street.setText(getProfile().getStreet());
        phone.setText(getPhoneNumber());

        // add tag boxes
        tagBoxes.removeAllViews();
        // Old tags are cleared first so repeated updates do not duplicate them. Each discipline
        // becomes one tag_box TextView, inflated with attachToRoot false and then added
        // explicitly.
        for (String s : getFacility().getDisciplines()) {
            TextView tv = (TextView) LayoutInflater.from(getActivity()).
                    inflate(R.layout.tag_box, tagBoxes, false);
            tv.setText(s);
            tagBoxes.addView(tv);
        }

        // setup favorites
        favorite.setProductId(profileId);

    }

    /**
     * Returns whatever ProfileManager holds for profileId at this moment.
     */
    private FacilityDetails getProfile() {
        return profileManager.get(profileId);
    }

    @Override
    protected String getViewNameForTracker() {
        return "Profile";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Counterpart of the registration in onResume.
        bus.unregister(this);
    }

    @Override
    public void onThumbnailClicked(int index) {
        // Called by the child gallery. It opens the full-screen gallery for this profile, starting
        // at the tapped index.
        GalleryActivity_.intent(getActivity()).objectId(profileId).firstImage(index).start();
    }

    /**
     * Touch start and finish on the thumbnails need no reaction here.
     */
    @Override
    public void onThumbnailsTouchStarted() {

    }

    @Override
    public void onThumbnailsTouchFinished() {

    }
}
