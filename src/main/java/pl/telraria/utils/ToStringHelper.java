/*
 * Static formatting helpers for logs and requests: Gson serialisation in pretty and compact form,
 * a readable dump of a Bundle, URL and matrix-parameter encoding, and time or date-time strings.
 * The Gson instances and date formatters are created once and shared by every caller.
 */
package pl.telraria.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToStringHelper
{
    final private static Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    final private static Gson gsonShort = new GsonBuilder()
            .create();

    /**
     * SimpleDateFormat is not thread-safe, so the methods using these shared static formats are
     * synchronized.
     */
    static final SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
    static final SimpleDateFormat dayAndHourDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public static Gson getGson() {
        return gson;
    }

    public static synchronized String toJson(Object o)
    {
        // A null object gives the text "null" rather than a null reference.
        return ((o == null) ? "null" : gson.toJson(o));
    }

    public static synchronized String toJsonShort(Object o)
    {
        return ((o == null) ? "null" : gsonShort.toJson(o));
    }

    public static String toString(Bundle bundle)
    {
        if (bundle == null)
            return null;
        final StringBuilder sb = new StringBuilder();
        for (final String key : bundle.keySet())
        {
            // Each entry becomes one line, and each value is appended in its string form.
            sb.append("key: ").append(key).append(" -> ")
                    .append(bundle.get(key)).append('\n');
        }
        return sb.toString();
    }

    public static String urlEncode(String value)
    {
        try
        {
            // The platform always supports UTF-8, so the wrapped exception is not expected.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String toMatrixParam(String param, String value)
    {
        // Example: ("q", "a b") gives ";q=a+b". An empty or null value drops the parameter
        // entirely.
        return (TextUtils.isEmpty(value)) ? "" : ";"+urlEncode(param)+"="+urlEncode(value);
    }

    public static synchronized String formatSinceTillTime(Date since, Date till)
    {
        // Both dates go through the HH:mm format, so only times are shown, such as "09:00 -
        // 17:30".
        return hour.format(since) + " - " + hour.format(till);
    }

    public static synchronized String formatDateAndTime(Date date)
    {
        return dayAndHourDateFormat.format(date);
    }
}
