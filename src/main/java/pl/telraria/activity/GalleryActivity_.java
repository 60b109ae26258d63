/*
 * Wires GalleryActivity to the AndroidAnnotations runtime. Before the base onCreate it fills
 * fields from resources, the tracker, intent extras and saved state. After setting the layout it
 * binds views and the click listener, then calls setup. The thumbnail visibility flag round-trips
 * through the saved bundle, and the nested builder writes extras under the same keys and launches
 * the activity.
 */
package pl.telraria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.GaTracker_;

public final class GalleryActivity_
    extends GalleryActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and the builder's setters; changing only one side
     * leaves the field at its default.
     */
    public static final String FIRST_IMAGE_EXTRA = "firstImage";
    public static final String OBJECT_ID_EXTRA = "objectId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that init_ registers this activity on its own notifier,
        // then the previous one is put back; init_ runs before super.onCreate so fields are ready.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after super.onCreate, so firstRun is already set when setContentView
        // triggers onViewChanged and setup.
        setContentView(R.layout.activity_gallery);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the view type comes from the caller's assignment, so a mismatched
        // view fails there with ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        thumbnailsHeight = resources_.getDimension(R.dimen.gallery_thumbnail_container_size);
        tracker = GaTracker_.getInstance_(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Each setContentView overload notifies listeners, so views are rebound and setup runs again
     * whenever the content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GalleryActivity_.IntentBuilder_ intent(Context context) {
        return new GalleryActivity_.IntentBuilder_(context);
    }

    public static GalleryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GalleryActivity_.IntentBuilder_(fragment);
    }

    public static GalleryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GalleryActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Looks up the three views, hooks the floating button to fab() when it is present, then runs
     * setup, which needs those views.
     */
    public void onViewChanged(HasViews hasViews) {
        fab = hasViews.internalFindViewById(R.id.fab);
        thumbnails = hasViews.internalFindViewById(R.id.thumbnails);
        thumbnailsDrawer = hasViews.internalFindViewById(R.id.thumbnailsDrawer);
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalleryActivity_.this.fab();
                }
            });
        }
        setup();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Fields are overwritten only for keys that are present, so a missing objectId stays null
        // and makes setup throw, and firstImage stays 0.
        if (extras_!= null) {
            if (extras_.containsKey(OBJECT_ID_EXTRA)) {
                objectId = ((String) extras_.getString(OBJECT_ID_EXTRA));
            }
            if (extras_.containsKey(FIRST_IMAGE_EXTRA)) {
                firstImage = ((int) extras_.getInt(FIRST_IMAGE_EXTRA));
            }
        }
    }

    /**
     * A replacing intent re-injects its extras into the fields; setup is not called here, so
     * fragments already built keep the old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This is saved under the same key that restoreSavedInstanceState_ reads.
        savedInstanceState.putBoolean("thumbnailsVisible", thumbnailsVisible);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a fresh start the field keeps its initial value, true, so the drawer starts visible.
        if (savedInstanceState == null) {
            return ;
        }
        thumbnailsVisible = savedInstanceState.getBoolean("thumbnailsVisible");
    }

    /**
     * Fluent builder for the launch intent; the fragment constructors remember the fragment so
     * that results go back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GalleryActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GalleryActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GalleryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GalleryActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launches from the most specific source that is set: support fragment, then framework
         * fragment, then an Activity context. A non-Activity context starts without a result and
         * ignores requestCode.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public GalleryActivity_.IntentBuilder_ objectId(String objectId) {
            return super.extra(OBJECT_ID_EXTRA, objectId);
        }

        public GalleryActivity_.IntentBuilder_ firstImage(int firstImage) {
            return super.extra(FIRST_IMAGE_EXTRA, firstImage);
        }

    }

}
