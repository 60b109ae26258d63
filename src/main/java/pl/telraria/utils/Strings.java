/*
 * Singleton bean for user-facing text. It looks up string resources, turns a timestamp string into
 * a short label prefixed with "od", spells out a minute count in hours and minutes, and
 * capitalises a word. The two date formats are created once after injection and reused on every
 * call.
 */
package pl.telraria.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import timber.log.Timber;

@EBean(scope = EBean.Scope.Singleton)
public class Strings
{
    @RootContext
    Context context;
    SimpleDateFormat availableFormatIn;
    SimpleDateFormat availableFormatOut;

    @AfterInject
    void setup()
    {
        // Input must match the first pattern. The output keeps only day and month, so the year and
        // the time of day are dropped.
        availableFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        availableFormatOut = new SimpleDateFormat("'od' dd.MM");
    }

    public String get(int resId)
    {
        return context.getString(resId);
    }

    public String formatAvailableDate(String input)
    {
        // Null or empty input gives null. Unparseable input also gives null, after it is logged.
        if (TextUtils.isEmpty(input))
        {
            return null;
        }
        try
        {
            return availableFormatOut.format(availableFormatIn.parse(input));
        }
        catch (ParseException e)
        {
            Timber.e(e, "available till parse exception");
        }
        return null;
    }

    public String formatDuration(int minutesTotal)
    {
        // Example: 135 gives hours 2 and minutes 15, so "2 godz. 15 min.". 120 gives "2 godz.", 45
        // gives "45 min." and 0 gives "0 min.".
        final int minutes = minutesTotal % 60;
        final int hours = minutesTotal / 60;
        if (hours > 0)
        {
            if (minutes > 0)
            {
                return String.format("%d godz. %d min.", hours, minutes);
            }
            else
            {
                return String.format("%d godz.", hours, minutes);
            }
        }
        else
        {
            return String.format("%d min.", minutes);
        }
    }

    public String toFirstLetterUpperCase(String input)
    {
        if (input == null)
        {
            return input;
        }
        // Trimming comes first, so " aBC " becomes "Abc", and whitespace-only input returns an
        // empty string.
        input = input.trim();
        if (input.length() == 1)
        {
            return input.toUpperCase();
        }
        else if (input.length() >= 2)
        {
            return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
        }
        return input;
    }
}
