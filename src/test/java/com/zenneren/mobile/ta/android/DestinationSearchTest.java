/*
 * Robolectric tests of destination search on the map screen, each starting from a map located at
 * South Station. A search helper types a query and picks the first suggestion. The tests then
 * check the route cards, the destination box, the newest polyline, the route steps and the recent
 * searches kept in CurrentFavouriteLists. Other tests run a search again from the recent list, or
 * swap origin and destination and search back.
 */
package com.zenneren.mobile.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenneren.mobile.ta.android.cache.CurrentFavouriteLists;

import org.junit.Test;

import java.util.List;

/** Destination search (places autocomplete, place details, recent searches) and the route cards it leads to. */
public class DestinationSearchTest extends AppTestCase {

    @Test
    public void typedPlaceIsPickedAndItsRoutesAreDrawn() {
        MainActivity a = startMapAtSouthStation();
        RecyclerView cards = searchTo(a, "Fenway", 0);

        // Any count from one to three route cards passes, so the exact number of alternatives
        // returned is not fixed by the test.
        assertTrue(cards.getAdapter().getItemCount() >= 1 && cards.getAdapter().getItemCount() <= 3);
        assertTrue(text(a, R.id.at_search_destination).startsWith("Fenway Park"));
        // The last polyline counts as the newest drawn route. More than one point means a line was
        // drawn, not a single position.
        assertTrue(mapOf(a).getPolylines().get(mapOf(a).getPolylines().size() - 1).getPoints().size() > 1);
        assertEquals("Fenway Park, 4 Jersey St, Boston, MA 02215, USA",
                CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(0).getAddress());
    }

    @Test
    public void streetAddressIsGeocoded() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "24 Beacon", 0);

        assertEquals("24 Beacon St, Boston, MA 02133, USA", text(a, R.id.at_search_destination));
        // The 1e-6 tolerance checks the picked address's stored coordinate, not only its text.
        assertEquals(42.3588, CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(0).getLat(), 1e-6);
        List<String> steps = steps(a);
        // Only the final step is checked, so a route of any length passes as long as it ends with
        // the arrival instruction.
        assertEquals("Arrive at your destination", steps.get(steps.size() - 1));
    }

    @Test
    public void recentSearchIsSearchedAgainFromTheList() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Harvard", 0);
        a.findViewById(R.id.iv_search_back).performClick();
        // The back arrow must leave the destination box empty; the recent list is then read after
        // focusing that box.
        assertEquals("", text(a, R.id.at_search_destination));

        AutoCompleteTextView destination = a.findViewById(R.id.at_search_destination);
        destination.requestFocus();
        ListView recent = a.findViewById(R.id.lv_recent_list);
        assertEquals(1, recent.getAdapter().getCount());
        RecyclerView cards = a.findViewById(R.id.rv_routes);
        cards.getAdapter().notifyDataSetChanged();
        recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
        // The progress bar leaving VISIBLE tells the test that the repeated search has finished,
        // before the box and cards are read.
        waitFor(() -> a.findViewById(R.id.rl_progress_bar).getVisibility() != View.VISIBLE);

        assertTrue(text(a, R.id.at_search_destination).startsWith("Harvard University"));
        assertTrue(cards.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void swapSearchesTheWayBackToTheCurrentPlace() {
        MainActivity a = startMapAtSouthStation();
        searchTo(a, "Fenway", 0);
        a.findViewById(R.id.iv_swap).performClick();
        // Both conditions are needed: the destination text may change to South Station before the
        // new routes finish loading.
        waitFor(() -> text(a, R.id.at_search_destination).startsWith("South Station")
                && a.findViewById(R.id.rl_progress_bar).getVisibility() != View.VISIBLE);

        assertTrue(text(a, R.id.at_search_origin).startsWith("Fenway Park"));
        // After the swap, South Station is the newest recent destination, at index 0.
        assertEquals("South Station, 700 Atlantic Ave, Boston, MA 02110, USA",
                CurrentFavouriteLists.getInstance().getRecentlySearchedDestinations().get(0).getAddress());
        assertTrue(((RecyclerView) a.findViewById(R.id.rv_routes)).getAdapter().getItemCount() >= 1);
    }
}
