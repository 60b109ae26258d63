package pl.telraria.model;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * City entry from the start response, filled by Gson. getFacilities returns a fresh empty list
 * when kluby is absent, so callers can iterate without a null check.
 */
public class City {
    private int id;
    private String miasto;
    private List<Facility> kluby;

    public int getId() {
        return id;
    }

    public String getName() {
        return miasto;
    }

    public List<Facility> getFacilities() {
        if (kluby == null)
            return Lists.newArrayList();
        return kluby;
    }
}
