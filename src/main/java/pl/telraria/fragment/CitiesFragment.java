/*
 * Lists cities from IndexManager and opens the tapped one in MainActivity, with a favorites
 * shortcut, a loading indicator and an error line. setup attaches CitiesAdapter and asks the index
 * to load if needed. While resumed, the fragment listens on the event bus and redraws through
 * update whenever the index or favorites change. The adapter reads counts, ids and names straight
 * from IndexManager each time the list asks, so notifyDataSetChanged is enough to show new data.
 */
package pl.telraria.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import carbon.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.R;
import pl.telraria.manager.FavoritesManager;
import pl.telraria.manager.IndexManager;
import pl.telraria.utils.EventBus;

@EFragment(R.layout.cities)
public class CitiesFragment extends BaseFragment {
    @ViewById
    ListView listView;
    @ViewById
    View loading;
    @ViewById
    View favorites;
    @ViewById
    TextView error;

    @Bean
    IndexManager indexManager;
    @Bean
    FavoritesManager favoritesManager;
    @Bean
    EventBus bus;

    final CitiesAdapter adapter = new CitiesAdapter();

    @Click
    protected void favorites() {
        getMainActivity().showFavorites();
    }

    @AfterViews
    protected void setup() {
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from getItemId, so it is the city's own id rather than the row
                // position, narrowed to int for openCity.
                getMainActivity().openCity((int) id);
            }
        });
        indexManager.loadIfNeeded();
    }

    private boolean hasFavorites() {
        return favoritesManager.getCount() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause limits events to the visible fragment.
        // The update call catches changes that happened while paused.
        bus.register(this);
        update();
    }

    @Subscribe
    public void onEvent(IndexManager.StateChanged event) {
        update();
    }

    @Subscribe
    public void onEvent(FavoritesManager.ItemStateChanged event) {
        update();
    }

    private void update() {
        // Every indicator is recomputed from manager state, so the order or number of events
        // received does not matter.
        loading.setVisibility(indexManager.isLoading() ? View.VISIBLE : View.GONE);
        favorites.setVisibility(favoritesManager.hasFavorites() ? View.VISIBLE : View.GONE);
        if (indexManager.hasMessage()) {
            error.setVisibility(View.VISIBLE);
            error.setText(indexManager.getMessage());
        } else
            error.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        bus.unregister(this);
    }

    @Override
    protected String getViewNameForTracker() {
        return "Cities";
    }

    private class CitiesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indexManager.count();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Supplies the city id that the item click listener passes to openCity.
            return indexManager.getData(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are inflated only when the list offers no recycled view. A recycled row carries
            // its Holder in the tag, which saves the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.city, parent, false);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();

            holder.name.setText(indexManager.getData(position).getName());
            // Every row gets the same place icon.
            holder.icon.setImageResource(R.drawable.ic_place_black_24dp);

            return convertView;
        }

        class Holder {
            TextView name;
            ImageView icon;
        }
    }
}
