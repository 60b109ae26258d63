/*
 * A star toggle tied to one product id: a click asks the favorites manager to toggle that id, and
 * the star image is re-read from the manager's isFavorite whenever the id is set or an
 * ItemStateChanged event for the same id arrives over the event bus. Events are received only
 * between attach and detach, when the view is registered on the bus. The tint and the on and off
 * drawables come from the FavoriteButton XML attributes, falling back to the primary color and the
 * two default star icons.
 */
package pl.telraria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import carbon.animation.AnimUtils;
import carbon.widget.ImageView;
import carbon.widget.ProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.FavoritesManager;
import pl.telraria.utils.EventBus;

@EViewGroup(R.layout.favorite)
public class FavoriteButton extends RelativeLayout
        implements View.OnClickListener {

    @ViewById
    ProgressBar favPlaceholder;

    @ViewById
    ImageView star;

    @Bean
    FavoritesManager favoritesManager;

    @Bean
    EventBus bus;

    private int starColor = Color.WHITE;

    private int starImageOn = R.drawable.ic_star_black_24dp;
    private int starImageOff = R.drawable.ic_star_border_black_24dp;

    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The primary color replaces the white initializer, so white is never used; a starColor
        // attribute in XML then overrides it.
        starColor = getResources().getColor(R.color.primary);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FavoriteButton, 0, 0);
        if(styledAttributes != null){
            starColor = styledAttributes.getColor(R.styleable.FavoriteButton_starColor, starColor);
            starImageOn = styledAttributes.getResourceId(R.styleable.FavoriteButton_starImageOn, starImageOn);
            starImageOff = styledAttributes.getResourceId(R.styleable.FavoriteButton_starImageOff, starImageOff);
            // All three values are read before recycling, since the typed array must not be used
            // after recycle.
            styledAttributes.recycle();
        }
    }

    @AfterViews
    protected void setup() {
        // Animations are turned off so hiding the placeholder takes effect at once.
        favPlaceholder.setInAnimation(AnimUtils.Style.None);
        favPlaceholder.setOutAnimation(AnimUtils.Style.None);
        favPlaceholder.setVisibility(View.GONE);
        setOnClickListener(this);

        star.setTint(starColor);
    }

    /**
     * Stays null until setProductId is called; while null, update does nothing and no event
     * matches.
     */
    protected String productId = null;

    public String getProductId() {
        return productId;
    }

    protected void update() {
        if (productId == null) {
            return; // nothing to show without a product id
        }
        // The manager is the source of truth; the image shows its current state rather than
        // tracking clicks locally.
        star.setImageResource(favoritesManager.isFavorite(productId) ? starImageOn : starImageOff);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    @Subscribe
    public void onManagerItemStateChanged(FavoritesManager.ItemStateChanged event) {
        // Events for other products are ignored, so many buttons can share one bus.
        if (productId != null && productId.equals(event.getId())) {
            update();
        }
    }

    @Override
    public void onClick(View v) {
        // The image is not changed here; it is refreshed only through update when a matching state
        // event arrives.
        favoritesManager.toggleState(productId);
    }

    public void setProductId(String id) {
        productId = id;
        update();
    }


}
