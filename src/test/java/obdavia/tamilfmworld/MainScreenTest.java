/*
 * Drives the app's main screen under Robolectric from a splash launch, then checks its station
 * rows, the small player, search, the navigation drawer and back handling. Most tests begin with
 * start(), which calls Host.online(), launches SplashActivity and waits until the popular and new
 * rows have laid out children, so the tests can read rows and the player text. Station counters
 * are read back through Host.get by station() and count(), so a test records a counter before an
 * action and then waits for it to rise. Some of the static helpers here, such as ids and
 * backClosesOpenDrawer, are reused by the other test classes in this package.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.models.FmItem;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The id strings pin the server's order for both lists. names() sees only rows laid out as
     * RecyclerView children, so the popular and new row checks use startsWith and not the full ten
     * names. The recent row holds just the station the player opened on, and that station starts
     * paused.
     */
    @Test
    public void startLoadsTheCountrysPopularAndNewStationsIntoTheRows() throws Exception {
        MainActivity main = start();
        assertEquals("1,2,8,9,5,6,3,11,4,7", ids(RadioUtils.popularStations));
        assertEquals("9,7,11,5,8,2,6,10,3,1", ids(RadioUtils.newStations));
        assertEquals(10, main.popularList.getAdapter().getItemCount());
        assertTrue(names(main.popularList).startsWith("Kingstown Hits FM,Windward Soca 98,"));
        assertTrue(names(main.newList).startsWith("Grenadine Waves 104,Leeward Coast Creole Radio,"));
        assertEquals("Kingstown Hits FM", names(main.recentList));
        assertEquals(View.GONE, main.popularEmptyView.getVisibility());
        assertEquals(View.GONE, main.newEmptyView.getVisibility());
        assertEquals(View.GONE, main.recentEmptyView.getVisibility());
        assertEquals("Kingstown Hits FM", main.fmNameText.getText().toString());
        waitState(main, "Paused");
    }

    @Test
    public void failedLoadsOpenEmptyRowsWithEmptyViewsAndThePlayerTakesAlarmThenLastPlayedThenPopular() throws Exception {
        // Emptying the static lists and pointing baseUrl under "missing/" makes both loads fail,
        // so all three rows fall back to their empty views and the player has no current station.
        Host.online();
        RadioUtils.popularStations.clear();
        RadioUtils.newStations.clear();
        RadioUtils.baseUrl = RadioUtils.baseUrl + "missing/";
        MainActivity empty = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        assertEquals(View.VISIBLE, empty.popularEmptyView.getVisibility());
        assertEquals(View.VISIBLE, empty.newEmptyView.getVisibility());
        assertEquals(View.VISIBLE, empty.recentEmptyView.getVisibility());
        assertNull(current());

        // With the lists loaded the player takes station 1, the first popular id; tapping the
        // first new row (station 9) and relaunching shows that the last played station is chosen
        // over popular.
        MainActivity main = start();
        assertEquals("1", current().id);
        main.newList.getChildAt(0).performClick();
        Host.launch(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        assertEquals("9", current().id);

        // An intent carrying PLAY with a station id, name and stream URL takes priority over both
        // and starts playback.
        Intent alarm = new Intent(Host.app(), MainActivity.class).putExtra("PLAY", "PLAY").putExtra("fmid", "4")
                .putExtra("fmname", "Georgetown Gospel Light").putExtra("fmurl", station("4", "fm_stream"));
        MainActivity woken = Host.launch(MainActivity.class, alarm);
        assertEquals("4", current().id);
        waitState(woken, "Playing");
    }

    @Test
    public void tappingAStationPlaysRecordsAndCountsItAndAnUnplayableOneShowsError() throws Exception {
        MainActivity main = start();
        // The listen count is captured before the tap so the later wait only passes once this play
        // has been counted; popular row 1 is station 2 in the order 1,2,8.
        int listens = count("2", "fm_listen_count");
        main.popularList.getChildAt(1).performClick();
        assertEquals("Windward Soca 98", main.fmNameText.getText().toString());
        assertEquals("Loading", main.playbackStateText.getText().toString());
        // lastPlayed is already updated when the click returns, before playback reaches Playing.
        assertEquals("2", RadioUtils.lastPlayed.get(0).id);
        waitState(main, "Playing");
        Host.waitFor("the listen", () -> count("2", "fm_listen_count") > listens);
        Host.waitFor("the recent row", () -> names(main.recentList).equals("Windward Soca 98,Kingstown Hits FM"));

        // ShadowMediaPlayer throws the IOException when station 8's stream, popular row 2, is set
        // as the data source, which drives the Error state and a rise in fm_error_count.
        ShadowMediaPlayer.addException(DataSource.toDataSource(station("8", "fm_stream")), new IOException("unplayable"));
        int errors = count("8", "fm_error_count");
        main.popularList.getChildAt(2).performClick();
        waitState(main, "Error");
        Host.waitFor("the error report", () -> count("8", "fm_error_count") > errors);

        // A reload that finds no popular stations leaves the player with no station; the error
        // that a resume replays still shows.
        RadioUtils.popularStations.clear();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("Error", main.playbackStateText.getText().toString());
    }

    @Test
    public void smallPlayerPlaysAndPauses() throws Exception {
        MainActivity main = start();
        waitState(main, "Paused");
        main.playButton.performClick();
        waitState(main, "Playing");
        assertEquals(View.VISIBLE, main.playButton.getVisibility());
        main.playButton.performClick();
        waitState(main, "Paused");
    }

    @Test
    public void searchOpensTheStationsWhoseNameHoldsTheTextAndBlankTextNothing() throws Exception {
        MainActivity main = start();
        // Blank text is tried through both the button and the keyboard action, and neither starts
        // an activity.
        main.searchText.setText("   ");
        main.searchButton.performClick();
        main.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // The extra carries the text trimmed, so " bay " arrives as "bay".
        main.searchText.setText(" bay ");
        main.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent keyboard = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("search", keyboard.getStringExtra("type"));
        assertEquals("bay", keyboard.getStringExtra("fm_name"));

        // Only stations 2 and 11 come back; station 6 is in the Soca genre in StationListsTest yet
        // is absent, so the match is on the name.
        main.searchText.setText("soca");
        main.searchButton.performClick();
        FmListActivity list = (FmListActivity) Host.next();
        Host.waitFor("the search result", () -> list.adapter != null);
        assertEquals("2,11", ids(list.fmList));
        assertEquals("Search - soca", ((TextView) list.findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerBeforeAskingToExit() throws Exception {
        MainActivity main = start();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // items and opens are parallel arrays; each expected entry is the short class name of the
        // started activity, with the regex stripping up to the last dot, then its "type" extra, or
        // "null" when none is set.
        int[] items = {R.id.home, R.id.recently_played, R.id.favourites, R.id.now_playing, R.id.all_stations,
                R.id.most_popular, R.id.most_liked, R.id.genres, R.id.languages, R.id.locations};
        String[] opens = {"MainActivity null", "FmListActivity recent", "FmListActivity favourites",
                "AudioPlayerActivity most_popular", "FmListActivity all_stations", "FmListActivity most_popular",
                "FmListActivity most_liked", "GenresListActivity genres", "LanguageListActivity languages",
                "CityListActivity city"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(opens[i], intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + " " + intent.getStringExtra("type"));
        }
        nav.getMenu().performIdentifierAction(R.id.contact_us, 0);
        Intent email = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@fmapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        nav.getMenu().performIdentifierAction(R.id.rate_us, 0);
        assertEquals("market://details?id=obdavia.saintvincentfmworld",
                shadowOf(Host.app()).getNextStartedActivity().getDataString());

        // The first back only closes the drawer, so no dialog exists yet; the second back raises
        // the exit confirmation.
        backClosesOpenDrawer(main);
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Are you sure you want to exit?",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    }

    static MainActivity start() throws Exception {
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        // Waiting for more than two popular rows and at least one new row makes sure the positions
        // the tests tap, up to popular row 2 and new row 0, exist as children.
        Host.waitFor("the rows", () -> main.popularList.getChildCount() > 2 && main.newList.getChildCount() > 0);
        return main;
    }

    static FmItem current() {
        // Null when no station could be chosen, as the failed-load test checks.
        return ((App) Host.app()).getPlaylistManager().getCurrentItem();
    }

    static void waitState(MainActivity main, String state) throws Exception {
        // Compares the small player's state text exactly, e.g. "Loading", "Playing", "Paused" or
        // "Error".
        Host.waitFor(state, () -> main.playbackStateText.getText().toString().equals(state));
    }

    static int count(String id, String field) {
        // Integer.parseInt throws NumberFormatException if the field does not hold an integer.
        return Integer.parseInt(station(id, field));
    }

    /**
     * Looks the station up by fm_id and returns one field of the first element of "data"; checked
     * exceptions are rethrown unchecked so the helper can be called inside waitFor lambdas.
     */
    static String station(String id, String field) {
        try {
            return Host.get("api/fmcolumn?fm_id=" + id).getJSONArray("data").getJSONObject(0).getString(field);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * openDrawer with animate false opens it at once, but the close from back settles over time,
     * so computeScroll is called on each poll to advance it until isDrawerOpen turns false.
     */
    static void backClosesOpenDrawer(Activity screen) throws Exception {
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        screen.onBackPressed();
        Host.waitFor("the drawer to close", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    /**
     * Joins ids with commas and no trailing separator, e.g. 1, 2, 8 give "1,2,8"; an empty list
     * gives "".
     */
    static String ids(List<FmItem> items) {
        StringBuilder ids = new StringBuilder();
        for (FmItem item : items) ids.append(ids.length() == 0 ? "" : ",").append(item.id);
        return ids.toString();
    }

    /**
     * Reads only the children currently laid out, not the adapter's data, so rows beyond the
     * visible area are not included.
     */
    static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.fm_name)).getText());
        }
        return names.toString();
    }
}
