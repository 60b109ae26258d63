/*
 * Robolectric tests of the app's helper code. They cover string formatting in Strings and
 * ToStringHelper, the keyboard, network and orientation calls of AndroidUtils and the activity,
 * the availability cache of RsSupportHelper, and ViewUtils.getColor. Each test builds only what it
 * needs: the Strings_ singleton over the application, a bare Activity or a created MainActivity_.
 * The results are checked against Robolectric's shadows.
 */
package pl.telraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import carbon.widget.ViewUtils;
import pl.telraria.activity.MainActivity_;
import pl.telraria.app.R;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.RsSupportHelper;
import pl.telraria.utils.Strings;
import pl.telraria.utils.Strings_;
import pl.telraria.utils.ToStringHelper;

/** Strings, ToStringHelper, AndroidUtils/BaseActivity, RsSupportHelper, ViewUtils. */
public class UtilsTest extends AppTest {
    @Test
    public void strings() {
        Strings strings = Strings_.getInstance_(RuntimeEnvironment.getApplication());
        assertEquals("Ulubione", strings.get(R.string.favorites));
        // Only a "yyyy-MM-dd HH:mm:ss" value is read; 2016-03-05 12:00:00 keeps day and month as
        // "od 05.03", while an empty string or a dotted date gives null rather than an exception.
        assertEquals("od 05.03", strings.formatAvailableDate("2016-03-05 12:00:00"));
        assertNull(strings.formatAvailableDate(""));
        assertNull(strings.formatAvailableDate("05.03.2016"));
        // 135 minutes is 2 × 60 + 15; a whole number of hours drops the minutes part and under an
        // hour drops the hours part.
        assertEquals("2 godz. 15 min.", strings.formatDuration(135));
        assertEquals("2 godz.", strings.formatDuration(120));
        assertEquals("45 min.", strings.formatDuration(45));
        assertNull(strings.toFirstLetterUpperCase(null));
        // The input is trimmed, its first letter upper-cased and the rest lower-cased, so "
        // wARSAW " becomes "Warsaw".
        assertEquals("A", strings.toFirstLetterUpperCase(" a "));
        assertEquals("Warsaw", strings.toFirstLetterUpperCase("  wARSAW "));
    }

    @Test
    public void toStringHelper() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", "x");
        // toJson pretty-prints with two-space indents and keeps the LinkedHashMap's insertion
        // order; toJsonShort is compact; both write null as "null".
        assertEquals("{\n  \"a\": 1,\n  \"b\": \"x\"\n}", ToStringHelper.toJson(map));
        assertEquals("null", ToStringHelper.toJson(null));
        assertEquals("{\"a\":1,\"b\":\"x\"}", ToStringHelper.toJsonShort(map));
        assertEquals("null", ToStringHelper.toJsonShort(null));
        Bundle bundle = new Bundle();
        bundle.putInt("id", 5);
        assertEquals("key: id -> 5\n", ToStringHelper.toString(bundle));
        // UTF-8 form encoding: Polish letters become their byte escapes, a space becomes + and &
        // becomes %26.
        assertEquals("za%C5%BC%C3%B3%C5%82%C4%87+a%26b", ToStringHelper.urlEncode("zażółć a&b"));
        // Both name and value are encoded behind a leading ";" and joined by "="; an empty or null
        // value yields no parameter at all.
        assertEquals(";data+od=1+2%3B", ToStringHelper.toMatrixParam("data od", "1 2;"));
        assertEquals("", ToStringHelper.toMatrixParam("p", ""));
        assertEquals("", ToStringHelper.toMatrixParam("p", null));
        // GregorianCalendar months start at 0, so month 2 is March.
        assertEquals("09:05 - 21:30", ToStringHelper.formatSinceTillTime(
                new GregorianCalendar(2016, 2, 5, 9, 5).getTime(), new GregorianCalendar(2016, 2, 5, 21, 30).getTime()));
        assertEquals("05.03.2016 21:30", ToStringHelper.formatDateAndTime(new GregorianCalendar(2016, 2, 5, 21, 30).getTime()));
    }

    @Test
    public void keyboardAndNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        AndroidUtils.showKeyboard(edit);
        // showKeyboard does not show the keyboard at once; it becomes visible only after
        // idle(150), while hideKeyboard takes effect immediately.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        idle(150);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        AndroidUtils.hideKeyboard(edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_BLUETOOTH};
        for (int type : types) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            // Wi-Fi and mobile count as a network and Bluetooth does not; no active network at all
            // gives false.
            assertEquals(type != ConnectivityManager.TYPE_BLUETOOTH, AndroidUtils.isNetworkAvailable(activity));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AndroidUtils.isNetworkAvailable(activity));
    }

    @Test
    public void orientationLocks() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).create().get();
        AndroidUtils.lockOrientation(activity);
        // At the default rotation lockOrientation requests portrait; rotated 180 degrees it asks
        // for reverse portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        AndroidUtils.lockOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        AndroidUtils.lockOrientationLandscape(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AndroidUtils.lockOrientationPortrait(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.lockOrientation();
        // The activity's own lock asks for sensor portrait, and unlocking hands the choice back to
        // the user setting.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        activity.unlockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

        // In landscape, rotations of 90 and 270 degrees lock to landscape and reverse landscape
        // respectively.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        AndroidUtils.lockOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        AndroidUtils.lockOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        // Tablets keep rotating freely: lockOrientation leaves the request as it is.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        activity.unlockOrientation();
        activity.lockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void renderScriptAvailabilityIsCached() throws Exception {
        Field cache = RsSupportHelper.class.getDeclaredField("rsAvailable");
        cache.setAccessible(true);
        // The cache is a static field, so it is cleared by reflection first, letting this call
        // compute the value instead of reusing another test's.
        cache.set(null, null);
        // Robolectric's ShadowRenderScript lets the platform's RenderScript.create return a context.
        assertTrue(RsSupportHelper.isRsAvailable(RuntimeEnvironment.getApplication()));
        assertEquals(Boolean.TRUE, cache.get(null));
        cache.set(null, false);
        // With false forced into the cache the method returns it without testing RenderScript
        // again; the field is reset afterwards for later tests.
        assertFalse(RsSupportHelper.isRsAvailable(RuntimeEnvironment.getApplication()));
        cache.set(null, null);
    }

    @Test
    public void viewUtilsReadsDrawableColor() {
        // Color.RED is opaque red in ARGB, the form in which getColor returns the drawable's
        // colour.
        assertEquals(0xFFFF0000, ViewUtils.getColor(new ColorDrawable(Color.RED)));
    }
}
