/*
 * Keeps the user's favorite facilities in memory as a list plus a set of ids, and saves the list
 * as JSON in a preference. setup loads them when the bean is injected. toggleState and removeOther
 * change both collections together and write them back, and toggleState also posts
 * ItemStateChanged for the id. The set answers isFavorite, while the list keeps the order for
 * positional access through get.
 */
package pl.telraria.manager;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.telraria.model.Facility;
import pl.telraria.model.Favorites;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

/**
 * Simple singleton which maintains a list of favorite facilities.
 * The favorites are stored in preferences as JSON.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FavoritesManager {
    final Gson gson = new GsonBuilder().create();
    @Pref
    PreferencesManager_ preferencesManager;
    /**
     * Order here is the order of get(position): restored entries first, then later additions.
     */
    private List<Facility> favorites = Lists.newArrayList();
    /**
     * Mirrors the ids in favorites for fast membership checks.
     */
    private Set<String> favoriteIds = Sets.newHashSet();
    @Bean
    EventBus bus;
    @Bean
    ToastUtils toastUtils;
    @Bean
    IndexManager indexManager;

    @AfterInject
    protected void setup() {
        load();
    }

    /**
     * Starts from empty so a reload never duplicates entries. A missing preference or JSON that
     * fails to parse leaves no favorites.
     */
    private void load() {
        favorites.clear();
        favoriteIds.clear();
        if (preferencesManager.favorites().exists()) {
            try {
                restore(preferencesManager.favorites().get());
            } catch (Exception e) {
                //quietly
            }
        }
    }

    private void restore(String json) {
        Timber.i("Restore: " + json);
        Favorites fav = gson.fromJson(json, Favorites.class);
        // An empty stored list restores nothing.
        if (fav.count() == 0) {
            return;
        }
        for (final Facility e : fav.getItems()) {
            if (e == null) {
                // items parsed by gson may be null
                continue;
            }
            Timber.i(" item: " + e);
            favorites.add(e);
            favoriteIds.add(e.getId());
        }
    }

    /**
     * The toast is chosen from the state before the change. Adding takes the facility from
     * IndexManager by id. Both branches then store the list and post the event.
     */
    public void toggleState(String productId) {
        if (isFavorite(productId)) {
            toastUtils.displayShort("Usunąłeś klub z ulubionych");
            remove(productId);
        } else {
            toastUtils.displayShort("Dodałeś klub do ulubionych");
            favoriteIds.add(productId);
            favorites.add(indexManager.getFacilityById(productId));
        }
        store();
        notifyStateChanged(productId);
    }

    /**
     * Removes every list entry with that id, so duplicates go as well.
     */
    private void remove(final String productId) {
        favoriteIds.remove(productId);
        // slow removal from list
        Iterables.removeIf(favorites, new Predicate<Facility>() {
            @Override
            public boolean apply(Facility input) {
                return productId.equals(input.getId());
            }
        });
    }

    private void store() {
        // Rewrites the whole list on every change.
        Favorites item = Favorites.builder().items(favorites).build();
        final String json = gson.toJson(item);
        Timber.i("Store: " + json);
        preferencesManager.favorites().put(json);
    }

    public boolean isFavorite(String productId) {
        return favoriteIds.contains(productId);
    }

    public int getCount() {
        if (indexManager.hasMessage()) {
            // don't show number of favorites while the index shows a message
            return 0;
        }
        return favorites.size();
    }

    /**
     * Position indexes the list directly, so it must be below favorites.size().
     */
    public Facility get(int position) {
        return favorites.get(position);
    }

    /**
     * Remove favorites not belonging to provided set.
     */
    public void removeOther(final Set<String> ids) {
        // Example: favorites a, b, c with ids {a, c} leave a and c, then the id set is rebuilt
        // from the list and stored. If nothing is removed, neither collection changes and nothing
        // is stored. No ItemStateChanged is posted here.
        if (Iterables.removeIf(favorites, new Predicate<Facility>() {
            @Override
            public boolean apply(Facility input) {
                return !ids.contains(input.getId());
            }
        })) {
            favoriteIds.clear();
            // take IDs from the remaining favorites
            favoriteIds.addAll(Lists.newArrayList(Iterables.transform(favorites, new Function<Facility, String>() {
                @Override
                public String apply(Facility input) {
                    return input.getId();
                }
            })));
            store();
        }
    }

    /**
     * Goes through getCount, so it is false while the index shows a message.
     */
    public boolean hasFavorites() {
        return getCount() > 0;
    }

    /**
     * Carries the toggled id so listeners can refresh only that item.
     */
    public class ItemStateChanged {
        private String id;

        public ItemStateChanged(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private void notifyStateChanged(String id) {
        bus.post(new ItemStateChanged(id));
    }
}
