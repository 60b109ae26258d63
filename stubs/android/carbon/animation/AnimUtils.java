package carbon.animation;

import android.view.View;

/**
 * Stand-in for the Carbon UI library's AnimUtils (no registry reachable here serves Carbon): the
 * styles in which the carbon widgets show and hide themselves.
 */
public class AnimUtils {
    private static final long DURATION = 200;

    /**
     * Carbon's Style has more members than None and Fade.
     */
    public enum Style {None, Fade}

    /**
     * The platform's setVisibility of a widget, which its own override hands in.
     */
    public interface VisibilitySetter {
        void apply(int visibility);
    }

    /**
     * Shows or hides the view in the given style: Fade fades it in or out, None (or no style)
     * switches at once.
     */
    public static void setVisibility(final View view, final int visibility, Style style,
                                     final VisibilitySetter setter) {
        view.animate().cancel();
        final boolean show = visibility == View.VISIBLE;
        if (style != Style.Fade || (view.getVisibility() == View.VISIBLE) == show) {
            view.setAlpha(1);
            setter.apply(visibility);
        } else if (show) {
            view.setAlpha(0);
            setter.apply(visibility);
            view.animate().alpha(1).setDuration(DURATION);
        } else {
            view.animate().alpha(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setter.apply(visibility);
                    view.setAlpha(1);
                }
            });
        }
    }
}
