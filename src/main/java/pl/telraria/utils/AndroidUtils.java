/*
 * Static helpers for Android UI and device state: showing or hiding the soft keyboard for an
 * EditText, fixing or releasing an activity's screen orientation, and checking for an active Wi-Fi
 * or mobile connection. The methods share no state, and each works through a system service or the
 * Activity passed in. unlockOrientation undoes any of the lock methods by handing orientation back
 * to the user's setting.
 */
package pl.telraria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AndroidUtils
{
    /**
     * Otwiera okno z klawiaturą
     *
     * @param editText
     */
    public static void showKeyboard(final EditText editText)
    {
        // The request is posted 150 ms ahead on the view's own queue, so the caller returns at
        // once. Any failure inside surfaces only as a printed stack trace.
        editText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 150);
    }

    /**
     * Ukrywa okno z klawiaturą
     *
     * @param editText
     */
    public static void hideKeyboard(EditText editText)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Unlike showKeyboard, this runs at once. A hide issued within 150 ms of a
            // showKeyboard call can therefore be followed by the still pending show.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Zablokowanie orientacji aplikacji w layout landscape.
     */
    public static void lockOrientationLandscape(Activity activity)
    {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Zablokowanie orientacji aplikacji w layout portrait.
     */
    public static void lockOrientationPortrait(Activity activity)
    {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Pozwala na zablokowanie na razie dla danej sesji orientacji ekranu
     */
    public static void lockOrientation(Activity activity)
    {
        // The configuration's portrait or landscape value is combined with the display rotation to
        // pick a matching fixed orientation, reverse ones included.
        int orientation = activity.getResources().getConfiguration().orientation;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = wm.getDefaultDisplay().getRotation();
        // Example: a phone held upside down reports ROTATION_180 with ORIENTATION_PORTRAIT, so
        // REVERSE_PORTRAIT is requested. ROTATION_90 with ORIENTATION_LANDSCAPE gives plain
        // LANDSCAPE. An orientation that is neither portrait nor landscape leaves the request
        // unchanged.
        switch (rotation)
        {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
            default:
        }
    }

    /**
     * Pozwala na odblokowanie wyrównywania do oryginalnej orientacji urządzenia
     */
    public static void unlockOrientation(Activity activity)
    {
        // SCREEN_ORIENTATION_USER follows the user's rotation preference, releasing whatever lock
        // the other methods set.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile. Any other
     * type, and no active network at all, both give false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null)
        {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        return false;
    }
}
