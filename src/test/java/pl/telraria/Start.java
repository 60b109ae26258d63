package pl.telraria;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import pl.telraria.app.R;

/**
 * The README's start command (mvn test -Dtest=Start): starts the booking server stand-in, launches
 * MainActivity_ under Robolectric and prints what the first screen lists.
 */
public class Start extends AppTest {
    @Test
    public void start() {
        ListView list = cities(startApp().get());
        ListAdapter cities = list.getAdapter();
        System.out.println("Miasta (" + cities.getCount() + "):");
        for (int i = 0; i < cities.getCount(); i++) {
            // Each row is built fresh, with no view to recycle, only to read the city's name.
            TextView name = (TextView) cities.getView(i, null, list).findViewById(R.id.name);
            System.out.println("  " + name.getText());
        }
    }
}
