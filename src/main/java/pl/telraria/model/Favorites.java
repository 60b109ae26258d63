/*
 * Wraps a list of facilities, built through FavoritesBuilder because the constructor is
 * package-private. The list is kept by reference, and count() reports 0 when it is null.
 */
package pl.telraria.model;

import java.util.List;

public class Favorites {
    private List<Facility> items;

    Favorites(List<Facility> items) {
        this.items = items;
    }

    public static FavoritesBuilder builder() {
        return new FavoritesBuilder();
    }

    public List<Facility> getItems() {
        return items;
    }

    public int count() {
        if (items == null)
            return 0;
        return items.size();
    }

    public static class FavoritesBuilder {
        private List<Facility> items;

        FavoritesBuilder() {
        }

        /**
         * If items was never set, build() gives a null list, which getItems returns as is.
         */
        public Favorites build() {
            return new Favorites(this.items);
        }

        public Favorites.FavoritesBuilder items(List<Facility> items) {
            this.items = items;
            return this;
        }

        public String toString() {
            return "Favorites.FavoritesBuilder(items=" + this.items + ")";
        }
    }
}
