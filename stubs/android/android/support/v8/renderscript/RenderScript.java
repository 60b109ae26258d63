package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library (no registry reachable here serves it): create
 * and destroy hand on to the platform's RenderScript.
 */
public class RenderScript {
    private final android.renderscript.RenderScript platform;

    private RenderScript(android.renderscript.RenderScript platform) {
        this.platform = platform;
    }

    /**
     * The support library's RenderScript has far more than create and destroy.
     */
    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }

    public void destroy() {
        platform.destroy();
    }
}
