/*
 * Returns an OverScroller's current velocity on API 14 and later, and 0 on older platforms, so
 * callers need no version check.
 */
package pl.telraria.view.chart;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public class OverScrollerCompat {
  private OverScrollerCompat() {}

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public static float getCurrVelocity(OverScroller scroller) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return scroller.getCurrVelocity();
    } else {
      return 0;
    }
  }
}
