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
    private static Boolean rsAvailable;

    public static boolean isRsAvailable(Context context) {
        if (rsAvailable == null) {
            try {
                // A RenderScript context that cannot be created means RenderScript is unavailable
                // on this device; one that can is released at once.
                RenderScript.create(context).destroy();
                rsAvailable = true;
            }
            catch (Exception e) {
                rsAvailable = false;
            }
        }
        return rsAvailable;
    }
}
