/*
 * Facility plus a long description and a photo list; the Lombok toString covers only these two
 * fields.
 */
package pl.telraria.model;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.ToString;

@ToString
public class FacilityDetails extends Facility {
    private String opis_dlugi;
    private List<String> zdjecia;

    /**
     * Folds the three <br> spellings into newlines, trims, then writes every newline back as
     * <br/>. For example, "<br>Hi<br />there\n" becomes "Hi<br/>there". A null opis_dlugi throws.
     */
    public String getDescription() {
        return opis_dlugi
                .replace("<br>", "\n")
                .replace("<br />", "\n")
                .replace("<br/>", "\n")
                .trim().replace("\n", "<br/>")
                ;
    }

    public List<String> getPhotos() {
        if (zdjecia == null)
            return Lists.newArrayList();
        return zdjecia;
    }
}
