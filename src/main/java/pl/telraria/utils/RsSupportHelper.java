package pl.telraria.utils;

import android.content.Context;
import android.support.v8.renderscript.RenderScript;

/**
 * This is helper class for verifying if android RenderScript is present on given device.
 */
public class RsSupportHelper {

    /**
     * Cached after the first check: null means not yet tested, and the result is never
     * re-evaluated.
     */
    private static Boolean isRAvailable;

    public static boolean isRsAvailable(Context context) {
        if (isRAvailable == null) {
            try {
                // A RenderScript context that cannot be created means RenderScript is unavailable
                // on this device; one that can is released at once.
                RenderScript.create(context).destroy();
                isRAvailable = true;
            }
            catch (Exception e) {
                isRAvailable = false;
            }
        }
        return isRAvailable;
    }
}
