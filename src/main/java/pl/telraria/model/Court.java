/*
 * Court with a name and a map from time ranges to a 0/1 code, built through Lombok's builder.
 * getState looks a time up in that map, and getMinRange/getMaxRange report the span the ranges
 * cover.
 */
package pl.telraria.model;

import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;

import lombok.Builder;
import lombok.Getter;

@Builder
public class Court {
    @Getter
    private String name;

    public enum State {Available, Unavailable, Closed}

    private RangeMap<Integer, Integer> state; // 0 - unavailable, 1 - available

    /**
     * Returns the smallest lower endpoint over all ranges. With no ranges it stays
     * Integer.MAX_VALUE, and an unbounded range makes Guava throw.
     */
    public int getMinRange() {
        int min = Integer.MAX_VALUE;
        for (Range<Integer> range : state.asMapOfRanges().keySet()) {
            if (range.lowerEndpoint() < min)
                min = range.lowerEndpoint();
        }
        return min;
    }

    public int getMaxRange() {
        int max = Integer.MIN_VALUE;
        for (Range<Integer> range : state.asMapOfRanges().keySet()) {
            if (range.upperEndpoint() > max)
                max = range.upperEndpoint();
        }
        return max;
    }

    /**
     * A time outside every range, or a code other than 0 or 1, reads as Closed.
     */
    public Court.State getState(int time) {
        final Integer state = this.state.get(time);
        if (state == null)
            return State.Closed;
        if (state == 0)
            return State.Unavailable;
        if (state == 1)
            return State.Available;
        return State.Closed;
    }
}
