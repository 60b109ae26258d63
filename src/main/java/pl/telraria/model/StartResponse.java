/*
 * Body of the start call, filled by Gson: contact values, the city list with its facilities, and
 * an optional message.
 */
package pl.telraria.model;

import android.text.TextUtils;

import com.google.common.collect.Lists;

import java.util.List;

public class StartResponse {
    private String rezerwujkort_o_nas;
    private String rezerwujkort_email;
    private String rezerwujkort_tel;
    private List<City> miasta_i_kluby;
    private String message;

    public String getSiteUrl() {
        return rezerwujkort_o_nas;
    }

    public String getEmail() {
        return rezerwujkort_email;
    }

    public String getPhoneNumber() {
        return rezerwujkort_tel;
    }

    public List<City> getCities() {
        if (miasta_i_kluby == null)
            return Lists.newArrayList();
        return miasta_i_kluby;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only for a non-null, non-empty message, as TextUtils.isEmpty decides; a string of
     * spaces still counts as a message.
     */
    public boolean hasMessage() {
        return !TextUtils.isEmpty(message);
    }
}
