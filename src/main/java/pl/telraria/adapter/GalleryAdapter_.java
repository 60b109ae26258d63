/*
 * Subclass that fills GalleryAdapter's resource and context fields from a Context. init_ reads
 * both thumbnail dimensions in pixels and sets activity only when the context is an Activity. With
 * any other context, such as an application context, activity is left as it was and a warning is
 * logged. rebind swaps the context and repeats init_.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import pl.telraria.app.R;

public final class GalleryAdapter_
    extends GalleryAdapter
{
    private Context context_;

    private GalleryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GalleryAdapter_ getInstance_(Context context) {
        return new GalleryAdapter_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        itemSize = resources_.getDimension(R.dimen.gallery_thumbnail_container_size);
        imageSize = resources_.getDimension(R.dimen.gallery_thumbnail_size);
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("GalleryAdapter_", "Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext Activity won't be populated");
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
