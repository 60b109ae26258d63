/*
 * Unit tests of two model rules. One is how a Court turns a time key into a State through its
 * range map. The other is how FacilityDetails, read by Gson from the opis_dlugi field, normalizes
 * its description.
 */
package pl.telraria;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableRangeMap;
import com.google.common.collect.Range;
import com.google.gson.Gson;

import org.junit.Test;

import pl.telraria.model.Court;
import pl.telraria.model.Court.State;
import pl.telraria.model.FacilityDetails;

/** Rules the availability chart and the profile rest on. */
public class ModelRulesTest extends AppTest {
    @Test
    public void courtStateFromRanges() {
        Court court = Court.builder().name("Kort 1").state(ImmutableRangeMap.<Integer, Integer>builder()
                .put(Range.closedOpen(0, 2), 0)
                .put(Range.closedOpen(2, 4), 1)
                .put(Range.closedOpen(4, 6), 2)
                .build()).build();
        assertEquals(State.Unavailable, court.getState(1));
        assertEquals(State.Available, court.getState(2));
        assertEquals(State.Closed, court.getState(5));
        // Values map as 0 to Unavailable, 1 to Available and 2 to Closed. The ranges are
        // closed-open, so 6 falls in none of them and, like -1, still reads as Closed.
        assertEquals(State.Closed, court.getState(6));
        assertEquals(State.Closed, court.getState(-1));
    }

    @Test
    public void descriptionBreaksAreUnifiedAndTrimmed() {
        FacilityDetails details = new Gson().fromJson("{\"opis_dlugi\": "
                + "\" <br/> Korty<br>ziemne<br />i<br/>hala\\nkryta <br> \"}", FacilityDetails.class);
        // All three break spellings and the newline become <br/>, and the spaces and breaks at
        // both ends are dropped.
        assertEquals("Korty<br/>ziemne<br/>i<br/>hala<br/>kryta", details.getDescription());
    }
}
