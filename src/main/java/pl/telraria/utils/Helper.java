/*
 * Singleton bean that turns user actions into Android intents: dialing a number, opening a URL, a
 * store page, an email chooser or a map point, and building a static map image URL. dial, driveTo
 * and openBrowser report each launch that does not fail to the tracker. A failure or a missing
 * handler shows a toast instead. Intents started from the injected context carry
 * FLAG_ACTIVITY_NEW_TASK, since that context need not be an Activity; rateApp and sendEmail start
 * from an Activity the caller passes.
 */
package pl.telraria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import pl.telraria.manager.GaTracker;

@EBean(scope = EBean.Scope.Singleton)
public class Helper
{
    @RootContext
    Context context;
    @Bean
    ToastUtils toastUtils;
    @Bean
    GaTracker tracker;

    public void dial(String phone)
    {
        try
        {
            Intent myIntent = new Intent(Intent.ACTION_DIAL);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The number is trimmed before the tel: URI is formed. ACTION_DIAL only fills in the
            // dialer and places no call. A null phone throws here and ends in the toast.
            myIntent.setData(Uri.parse("tel:" + phone.trim()));
            context.startActivity(myIntent);
            // Tracking runs only after startActivity returns without throwing, so a failed launch
            // is not logged as an event.
            tracker.onEvent("Dial", phone);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            toastUtils.displayShort("Niedostępne");
        }
    }

    public boolean canDial()
    {
        // Reports only whether the device declares telephony; dial does not consult it.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Builds the key from every eleventh character of the encoded string.
     */
    private String getString()
    {
        String value = "AJoF87hFvHHIjuCj1gwZmFzai1ZVpf04Oal502gtnT7LSMUWHZDdArKyCJzc2GrTb9CmnRWBE3KYjJ16aqngLCpVG6WhaLPzj15kXoqzfq0W79z1AptlMf9OnOnRIlFD6Wf0JDoFdB4gIcqTUqzflazIYojrC5SDX2sROzf5Ff6AJNy8h6illDzwtP3dAfvXAk3hmOUu4Pa0Y8sf4xc0u1aFOxG6FpULVGeKCdmq02huKVSBqUdkbSfct8l0ep6oxOxqe75FTbO8y61hlcx3Yrdla9p2J2g1oEE4lgqwerhTN8j89w7xnTh5olabgCiWpJ0v8R2qxTYfo5UO3AQmV_EbyKv0KklWY08Pj1YFKcwkMxYQvPEjnsvPEVooSgvSVCISF0qF4y7oHZtMMM130ndHREcraoK2zJMVesOUonToo";
        StringBuilder builder = new StringBuilder(48);
        // Takes 39 characters at indices 0, 11, 22 up to 418, so the value must be at least 419
        // characters long.
        for (int i = 0; i < 39; i++)
        {
            builder.append(value.charAt(10 * i + i));
        }
        return builder.toString();
    }

    public String getMapUrl(double latitude, double longitude)
    {
        String geo = toGeo(latitude, longitude);
        // geo is used twice, as the map centre and as a single blue marker. %7C is the URL-encoded
        // '|' that separates the marker style from its location.
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + geo + "&zoom=12&size=1000x400&maptype=roadmap&markers=color:blue%7C" + geo + "&key=" + getString();
    }

    private String toGeo(double latitude, double longitude)
    {
        String latitudeString = Double.toString(latitude).replace(',', '.');
        String longitudeString = Double.toString(longitude).replace(',', '.');
        // Example: (52.23, 21.01) gives "52.23,21.01".
        return latitudeString + ',' + longitudeString;
    }

    public void driveTo(String name, double latitude, double longitude, String description)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The geo:0,0?q= form asks a map app to search the given point, with the description in
        // parentheses as its label.
        intent.setData(Uri.parse("geo:0,0?q=" + toGeo(latitude, longitude) + "(" + description + ")"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the URI. Checking first
        // avoids the exception that startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(intent);
            tracker.onEvent("ShowMap " + name, toGeo(latitude, longitude));
        }
        else
        {
            // displayShortAndKeep makes a new toast, so a later displayShort does not replace this
            // message.
            toastUtils.displayShortAndKeep("Brak aplikacji Google Maps");
        }
    }

    public void openBrowser(String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            tracker.onEvent("Browse", url);
        }
        catch (Exception e)
        {
            unavailable();
        }
    }

    private void unavailable()
    {
        toastUtils.displayShort("Niedostępne");
    }

    public void rateApp(Activity context)
    {
        try
        {
            // The market: URI uses the injected context's package name, while the chooser is
            // started from the Activity parameter, which shadows the field.
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format("market://details?id=%s", this.context.getPackageName()))), "Otwórz przez..."));
        }
        catch (Exception e)
        {
            unavailable();
        }
    }


    public void sendEmail(Activity context, String to, String subject)
    {
        try
        {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(context);
            // The message/rfc822 type narrows the chooser to apps registered for email messages.
            builder.setType("message/rfc822");
            builder.addEmailTo(to);
            builder.setSubject(subject);
            builder.setChooserTitle("Wyślij przez");
            builder.startChooser();
        }
        catch (Exception e)
        {
            unavailable();
        }
    }

    private void log(String message)
    {
    }

}
