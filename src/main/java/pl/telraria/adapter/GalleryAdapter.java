/*
 * Shows a grid of square image thumbnails in a RecyclerView, loading each by URL with Picasso
 * while a progress bar covers the slot. A single ProductClickListener serves both as the data
 * source and as the receiver of taps. As the source, it gives the item count and the URL for each
 * index. Each tap reports the position last bound to the tapped holder. The placeholder is shown
 * at bind time and hidden by Picasso's callback whether the load succeeds or fails.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;
import carbon.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.DimensionRes;

import pl.telraria.app.R;

import timber.log.Timber;

@EBean
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    @DimensionRes(R.dimen.gallery_thumbnail_container_size)
    float itemSize;

    @DimensionRes(R.dimen.gallery_thumbnail_size)
    float imageSize;

    @RootContext
    Activity activity;

    /**
     * Must be set before the list is shown: getItemCount and onBindViewHolder call it without a
     * null check, while onClick checks for null first.
     */
    private ProductClickListener productClickListener;

    public void setProductClickListener(ProductClickListener productClickListener){
        this.productClickListener = productClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item, parent, false);

        // fit container view size to item size
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The dimension is a float in pixels and the cast truncates, so 120.7 px gives a 120 by
        // 120 px square container.
        int size = (int) itemSize;
        layoutParams.height = layoutParams.width = size;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String url = productClickListener.get(position);

        // Skips the reload when the holder already records this URL; while the holder's url is
        // null, equals never matches and the image always loads.
        if (url.equals(holder.getUrl()))
            return;
        holder.showPlaceholder();
        // Kept so a later tap on this holder passes the current position to imageClicked.
        holder.setIndex(position);

        Timber.d("load image: "+url);
        // Both callback outcomes hide the spinner, so a failed load does not leave it running over
        // an empty slot.
        Picasso.with(activity)
                .load(url)
                .into(holder.getImage(), new Callback(){
                    @Override
                    public void onSuccess() {
                        holder.hidePlaceholder();
                    }

                    @Override
                    public void onError() {
                        holder.hidePlaceholder();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return productClickListener.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView getImage() {
            return image;
        }

        public View getView() {
            return view;
        }

        public ProgressBar getPlaceholder() {
            return placeholder;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        private String url;
        private final View view;
        private final ImageView image;
        private final ProgressBar placeholder;

        /**
         * Position from the latest onBindViewHolder, read by onClick; it stays 0 until the first
         * bind.
         */
        private int index;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            image = (ImageView) view.findViewById(R.id.img);
            placeholder = (ProgressBar) view.findViewById(R.id.placeholder);
            placeholder.setOutAnimation(AnimUtils.Style.None);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            if (productClickListener != null){
                productClickListener.imageClicked(index);
            }
        }

        public void showPlaceholder() {
            placeholder.setVisibility(View.VISIBLE);
        }

        public void hidePlaceholder(){
            placeholder.setVisibility(View.GONE);
        }
    }

    public interface ProductClickListener {
        void imageClicked(int index);

        int size();

        String get(int index);
    }
}
