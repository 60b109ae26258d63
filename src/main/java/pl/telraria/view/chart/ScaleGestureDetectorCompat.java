/*
 * Gives a ScaleGestureDetector's horizontal or vertical span on API 11 and later.
 */
package pl.telraria.view.chart;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleGestureDetectorCompat {
	private ScaleGestureDetectorCompat() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static float getCurrentSpanX(ScaleGestureDetector scaleGestureDetector) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return scaleGestureDetector.getCurrentSpanX();
		} else {
			// Below API 11 there is only one combined span, so both axes get the same value and a
			// pinch scales evenly.
			return scaleGestureDetector.getCurrentSpan();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static float getCurrentSpanY(ScaleGestureDetector scaleGestureDetector) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return scaleGestureDetector.getCurrentSpanY();
		} else {
			return scaleGestureDetector.getCurrentSpan();
		}
	}
}
