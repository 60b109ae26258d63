package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

import carbon.animation.AnimUtils;

/**
 * Stand-in for the Carbon UI library's ProgressBar (no registry reachable here serves Carbon): the
 * platform's ProgressBar, which shows and hides itself in the style set by setInAnimation and
 * setOutAnimation.
 */
public class ProgressBar extends android.widget.ProgressBar {
    /**
     * Carbon draws its own progress indicator; this is the platform's, unchanged.
     */
    private AnimUtils.Style inAnimation = AnimUtils.Style.None;
    private AnimUtils.Style outAnimation = AnimUtils.Style.None;

    public ProgressBar(Context context, AttributeSet attrs) {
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
                        ProgressBar.super.setVisibility(visibility);
                    }
                });
    }
}
