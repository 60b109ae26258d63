package pl.telraria.model;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Club record as Gson reads it from JSON, exposing the raw fields through getters. getId returns
 * the adres_www_klubu value, and setCity is the only way to change a field after parsing.
 */
public class Facility {
    private double mapa_google_lat;
    private double mapa_google_lng;
    private String adres_www_klubu;
    private String nazwa_klubu;
    private String logo;
    private String tel;
    private String ulica;
    private String miast;
    private List<String> dyscypliny;

    public double getLat() {
        return mapa_google_lat;
    }

    public double getLng() {
        return mapa_google_lng;
    }

    public String getId() {
        return adres_www_klubu;
    }

    public String getName() {
        return nazwa_klubu;
    }

    public String getLogoUrl() {
        return logo;
    }

    public String getPhoneNumber() {
        return tel;
    }

    public String getStreet() {
        return ulica;
    }

    public String getCity() {
        return miast;
    }

    /**
     * A missing list becomes a new empty list, so edits to the result are not kept when dyscypliny
     * was absent.
     */
    public List<String> getDisciplines() {
        if (dyscypliny == null)
            return Lists.newArrayList();
        return dyscypliny;
    }

    public void setCity(String miast) {
        this.miast = miast;
    }
}
