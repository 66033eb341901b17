/*
 * Follows a continent from the home list into CountryActivity and checks both country lists, the
 * search box and a tap on a list row. A continent row's click intent is popped from MainActivity's
 * shadow and passed unchanged to CountryActivity, so the country screen gets the same extras.
 * Picking a country by search or by tapping a row must start MapsActivity carrying that country's
 * id, name and description.
 */
package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import lormetia.touristmaps.activities.CountryActivity;
import lormetia.touristmaps.activities.MainActivity;
import lormetia.touristmaps.activities.MapsActivity;

/** A continent's countries in CountryActivity + CountryFragment, each opening its map. */
public class BrowseTest extends TestHost {

    /**
     * Joins the name text of every attached row, each followed by a newline, so two rows read as
     * "A\nB\n". Rows that are not laid out are left out.
     */
    private static String names(Activity activity, int listId, int nameId) throws Exception {
        RecyclerView view = list(activity, listId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.append(((TextView) view.getChildAt(i).findViewById(nameId)).getText()).append('\n');
        }
        return names.toString();
    }

    @Test
    public void continentShowsItsCountriesAndEachOpensItsMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 4 is the fifth continent row, the one whose screen is titled الخليج below.
        list(main, R.id.contRecyler).getChildAt(4).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CountryActivity gulf = Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
        assertEquals("الخليج", ((TextView) gulf.findViewById(R.id.toolbar_title)).getText().toString());
        // The first list holds only two countries, while the other list holds all five.
        assertEquals("الإمارات\nالسعودية\n", names(gulf, R.id.firstCountry, R.id.countName));
        assertEquals("الإمارات\nالسعودية\nعمان\nالبحرين\nالكويت\n", names(gulf, R.id.otherCountry, R.id.countryName));

        AutoCompleteTextView search = gulf.findViewById(R.id.country_select);
        search.setText("عم");
        // Typing narrows the suggestions. The adapter filters off the main thread, so the test
        // waits until exactly one entry is left.
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        // Idling 100 ms lets the dropdown's posted work run before the completion is committed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Committing the completion stands in for the user picking the single suggestion.
        search.onCommitCompletion(new CompletionInfo(0, 0, "عمان"));
        Intent map = shadowOf(gulf).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(18, map.getIntExtra("id", 0));
        assertEquals("عمان", map.getStringExtra("country_name"));
        assertEquals("الجبال والوديان وقلاع مسقط", map.getStringExtra("country_desc"));

        // Tapping the second row of the first list must open the map for that country's id, which
        // differs from the searched one.
        list(gulf, R.id.firstCountry).getChildAt(1).performClick();
        map = shadowOf(gulf).getNextStartedActivity();
        assertEquals(17, map.getIntExtra("id", 0));
    }
}
