/*
 * Holds a day's opening window, a real-time window and the list of courts, built only through
 * AvailabilityBuilder because the constructor is package-private. The builder gathers the five
 * values through chained setters, and build() passes them to the constructor unchanged. Any value
 * that was never set stays 0 or null. The courts list is stored and returned by reference, not
 * copied.
 */
package pl.telraria.model;

import java.util.List;

public class Availability {
    private int openFrom;
    private int openTo;
    private int realTimeFrom;
    private int realTimeTo;
    private List<Court> courts;

    Availability(int openFrom, int openTo, int realTimeFrom, int realTimeTo, List<Court> courts) {
        this.openFrom = openFrom;
        this.openTo = openTo;
        this.realTimeFrom = realTimeFrom;
        this.realTimeTo = realTimeTo;
        this.courts = courts;
    }

    public static AvailabilityBuilder builder() {
        return new AvailabilityBuilder();
    }

    public int getOpenFrom() {
        return openFrom;
    }

    public int getOpenTo() {
        return openTo;
    }

    public int getRealTimeFrom() {
        return realTimeFrom;
    }

    public int getRealTimeTo() {
        return realTimeTo;
    }

    public List<Court> getCourts() {
        return courts;
    }

    /**
     * A null courts list counts as zero courts. For example, a builder whose courts(...) was never
     * called gives 0 here, while getCourt would throw.
     */
    public int countCourts() {
        if (courts == null)
            return 0;
        return courts.size();
    }

    /**
     * Indexes the list directly, so it needs a non-null list and 0 <= i < countCourts(); otherwise
     * List.get or the null reference throws.
     */
    public Court getCourt(int i) {
        return courts.get(i);
    }

    public static class AvailabilityBuilder {
        private int openFrom;
        private int openTo;
        private int realTimeFrom;
        private int realTimeTo;
        private List<Court> courts;

        AvailabilityBuilder() {
        }

        /**
         * Each build() makes a new Availability from the builder's current values, so one builder
         * can produce several instances that share the same courts list.
         */
        public Availability build() {
            return new Availability(this.openFrom, this.openTo, this.realTimeFrom, this.realTimeTo, this.courts);
        }

        public Availability.AvailabilityBuilder courts(List<Court> courts) {
            this.courts = courts;
            return this;
        }

        public Availability.AvailabilityBuilder openFrom(int openFrom) {
            this.openFrom = openFrom;
            return this;
        }

        public Availability.AvailabilityBuilder openTo(int openTo) {
            this.openTo = openTo;
            return this;
        }

        public Availability.AvailabilityBuilder realTimeFrom(int realTimeFrom) {
            this.realTimeFrom = realTimeFrom;
            return this;
        }

        public Availability.AvailabilityBuilder realTimeTo(int realTimeTo) {
            this.realTimeTo = realTimeTo;
            return this;
        }

        @Override
        public String toString() {
            return "Availability.AvailabilityBuilder(openFrom=" + this.openFrom + ", openTo=" + this.openTo
                    + ", realTimeFrom=" + this.realTimeFrom + ", realTimeTo=" + this.realTimeTo
                    + ", courts=" + this.courts + ")";
        }
    }
}
