/*
 * Declares the contract for views with an adjustable touch margin, read as a Rect and set for all
 * four sides or each alone.
 */
package carbon.widget;

import android.graphics.Rect;

public interface TouchMarginView {
    public Rect getTouchMargin();

    public void setTouchMargin(int left, int top, int right, int bottom);

    public void setTouchMarginLeft(int left);

    public void setTouchMarginTop(int top);

    public void setTouchMarginRight(int right);

    public void setTouchMarginBottom(int bottom);
}
