package carbon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import carbon.animation.AnimUtils;

/**
 * Stand-in for the Carbon UI library's ImageView (no registry reachable here serves Carbon): the
 * platform's ImageView, which shows and hides itself in the style set by setInAnimation and
 * setOutAnimation.
 */
public class ImageView extends android.widget.ImageView {
    /**
     * Carbon's ImageView also draws shadows and ripples; this one adds only visibility styles and
     * tint.
     */
    private AnimUtils.Style inAnimation = AnimUtils.Style.None;
    private AnimUtils.Style outAnimation = AnimUtils.Style.None;

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInAnimation(AnimUtils.Style style) {
        inAnimation = style;
    }

    public void setOutAnimation(AnimUtils.Style style) {
        outAnimation = style;
    }

    @Override
    public void setVisibility(int visibility) {
        AnimUtils.setVisibility(this, visibility, visibility == VISIBLE ? inAnimation : outAnimation,
                new AnimUtils.VisibilitySetter() {
                    @Override
                    public void apply(int visibility) {
                        ImageView.super.setVisibility(visibility);
                    }
                });
    }

    /**
     * Tints the image with one colour.
     */
    public void setTint(int color) {
        setTint(ColorStateList.valueOf(color));
    }

    /**
     * Tints the image with a colour for each of the view's states.
     */
    public void setTint(ColorStateList tint) {
        setImageTintList(tint);
        setImageTintMode(PorterDuff.Mode.SRC_IN);
    }
}
