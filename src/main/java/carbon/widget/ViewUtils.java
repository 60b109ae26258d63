package carbon.widget;

import android.graphics.drawable.ColorDrawable;

import java.lang.reflect.Field;

public class ViewUtils {
    /**
     * Reads the color through private platform fields, since ColorDrawable gives no getter on
     * older APIs.
     */
    public static int getColor(ColorDrawable drawable){
        try {
            // The field names are implementation details; if either is missing the lookup fails
            // and 0 is returned.
            Field f = drawable.getClass().getDeclaredField("mState");
            f.setAccessible(true);
            Object obj = f.get(drawable);
            Field f2 = obj.getClass().getDeclaredField("mBaseColor");
            f2.setAccessible(true);
            return f2.getInt(obj);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Zero is also fully transparent black, so callers cannot tell a failed lookup from a
        // transparent color.
        return 0;
    }
}
