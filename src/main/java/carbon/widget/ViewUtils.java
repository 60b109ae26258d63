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
            // The field names are the platform's own (ColorDrawable.mColorState and its
            // mBaseColor, as on SDK 35); a platform that names them otherwise gets 0.
            Field f = drawable.getClass().getDeclaredField("mColorState");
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
