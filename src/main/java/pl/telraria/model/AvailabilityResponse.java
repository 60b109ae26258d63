package pl.telraria.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Body of the reservations call, filled by Gson from JSON keys that match the field names. The
 * getters return empty collections in place of missing lists and turn the club's hh:mm times into
 * integers.
 */
public class AvailabilityResponse {
    private Map<String, List<Integer>> dostepnosc; // court name, state: 0 - unavailable, 1 - available
    private String godzina_otwarcia_klubu; // hh:mm
    private String godzina_zamkniecia_klubu; // hh:mm
    private List<String> nazwy_kortow;

    public Map<String, List<Integer>> getAvailabilityMap() {
        if (dostepnosc == null)
            return Maps.newHashMap();
        return dostepnosc;
    }

    public int getOpenTime() {
        return parseTime(godzina_otwarcia_klubu);
    }

    public int getCloseTime() {
        return parseTime(godzina_zamkniecia_klubu);
    }

    /**
     * Packs hh:mm as hh*100+mm, so "08:30" gives 830 and "21:05" gives 2105. A string without a
     * colon, a non-number part or a null throws.
     */
    public static int parseTime(String t) {
        final String[] s = t.split(":");
        return Integer.valueOf(s[0].trim()) * 100 + Integer.valueOf(s[1].trim());
    }

    public List<String> getCourtNames() {
        if (nazwy_kortow == null)
            return Lists.newArrayList();
        return nazwy_kortow;
    }
}
