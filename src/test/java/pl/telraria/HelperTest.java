/*
 * Checks the intents that Helper_ starts for dialling, browsing, navigation, rating and email by
 * reading them back from Robolectric's record of started activities. It then checks the toasts
 * shown when there is no number or no maps handler, whether the device can dial, and the shape of
 * the static map URL. Every test takes the helper singleton from the same application context.
 */
package pl.telraria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import pl.telraria.utils.Helper_;

/** Helper's intents, its fallbacks and the static map URL. */
public class HelperTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsIntents() {
        Helper_ helper = Helper_.getInstance_(app);
        // The spaces at both ends are dropped but the inner ones are kept, so the data becomes
        // "tel:600 100 200".
        helper.dial(" 600 100 200 ");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600 100 200", dial.getDataString());
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application. The bitwise test accepts any other flags set alongside
        // it.
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        helper.openBrowser("http://klub.example/");
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://klub.example/", browse.getDataString());

        // driveTo starts an intent only if something resolves geo URIs, so a maps component and a
        // matching VIEW/DEFAULT/geo filter are registered first.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);
        helper.driveTo("Klub", 52.25, 21.0, "Kort");
        // The coordinates and the label go into the q parameter against a 0,0 centre, and the
        // first argument does not appear in the URI.
        assertEquals("geo:0,0?q=52.25,21.0(Kort)", shadowOf(app).getNextStartedActivity().getDataString());

        // rateApp and sendEmail start from the activity passed in, so their intents are read from
        // that activity's shadow rather than the application's.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        helper.rateApp(activity);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, rate.getAction());
        // The market intent sits inside the chooser's EXTRA_INTENT and names this app's package
        // id.
        Intent market = rate.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=pl.telraria.app", market.getDataString());

        helper.sendEmail(activity, "biuro@klub.example", "Temat");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type is what narrows the chooser to mail apps, and EXTRA_EMAIL must
        // be a String array.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"biuro@klub.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Temat", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fallsBackToToasts() {
        Helper_ helper = Helper_.getInstance_(app);
        // A null number starts no intent and shows a toast instead.
        helper.dial(null);
        idle();
        assertEquals("Niedostępne", ShadowToast.getTextOfLatestToast());

        // No maps component is registered in this test, so navigation falls back to a toast, and
        // the null assertion below proves that no activity was started either.
        helper.driveTo("Klub", 52.25, 21.0, "Kort");
        idle();
        assertEquals("Brak aplikacji Google Maps", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void canDialAndMapUrl() {
        Helper_ helper = Helper_.getInstance_(app);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // canDial follows FEATURE_TELEPHONY in both directions.
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(helper.canDial());
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertFalse(helper.canDial());

        // The key is a hidden value: only its presence is checked, never its content.
        String url = helper.getMapUrl(50.06, 19.94);
        assertTrue(url.startsWith("https://maps.googleapis.com/maps/api/staticmap?"));
        assertTrue(url.contains("center=50.06,19.94&"));
        // The pipe between the colour and the position appears URL-encoded as %7C.
        assertTrue(url.contains("markers=color:blue%7C50.06,19.94&"));
        // The pattern requires key to be the last parameter, with at least one character and no
        // further ampersand.
        assertTrue(url.matches(".*&key=[^&]+"));
    }
}
