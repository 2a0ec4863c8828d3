/*
 * Opens the list screens directly with intent extras and checks the stations, titles, group
 * counts, query string and drawer items each one shows. configure runs before and after each test
 * to restore the static country, language and city from string resources and recreate the tables,
 * since tests here change those fields. The h1500dp qualifier gives a tall screen, so more rows
 * are laid out as RecyclerView children for row() and groups(). loaded() waits until a list's
 * adapter is set and its spinner hidden before any data is read.
 */
package obdavia.tamilfmworld;

import static obdavia.tamilfmworld.MainScreenTest.backClosesOpenDrawer;
import static obdavia.tamilfmworld.MainScreenTest.ids;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import obdavia.saintvincentfmworld.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class StationListsTest {

    @Before
    @After
    public void configure() throws Exception {
        Host.online();
        RadioUtils.country = Host.app().getString(R.string.COUNTRY);
        RadioUtils.language = Host.app().getString(R.string.LANGUAGE);
        RadioUtils.city = Host.app().getString(R.string.STATE);
        RadioUtils.createTables(null, Host.app());
    }

    @Test
    public void listsShowTheStationsTheirTypeAsksForAndATappedRowPlaysAndPauses() throws Exception {
        FmListActivity popular = loaded(open(FmListActivity.class, "type", "most_popular"));
        // most_popular lists 11 stations, one more than the main screen's popular row of 10.
        assertEquals("Most Popular 1,2,8,9,5,6,3,11,4,7,10", title(popular) + " " + ids(popular.fmList));
        FmListActivity liked = loaded(drawer(popular, R.id.most_liked));
        assertEquals("Most Liked 2,8,1,5,9,6,4,11,3,10,7", title(liked) + " " + ids(liked.fmList));
        FmListActivity all = loaded(drawer(popular, R.id.all_stations));
        assertEquals("All Stations 3,6,8,11,4,9,1,10,7,5,2", title(all) + " " + ids(all.fmList));

        row(popular, 1).findViewById(R.id.fm_text_part).performClick();
        assertEquals("Windward Soca 98", popular.fmNameView.getText().toString());
        waitState(popular, "Playing");
        popular.playButton.performClick();
        waitState(popular, "Paused");
        popular.playButton.performClick();
        waitState(popular, "Playing");
    }

    @Test
    public void favouritesAndRecentComeFromTheLocalLists() throws Exception {
        FmListActivity popular = loaded(open(FmListActivity.class, "type", "most_popular"));
        // Hearts rows 1 and 2 (stations 2 and 8), then plays rows 0 and 2 (stations 1 and 8);
        // favourites read 8,2 because station 8's name sorts first, and recent reads newest first,
        // 8 then 1.
        row(popular, 1).findViewById(R.id.favouritebutton_layout).performClick();
        row(popular, 2).findViewById(R.id.favouritebutton_layout).performClick();
        row(popular, 0).findViewById(R.id.fm_text_part).performClick();
        row(popular, 2).findViewById(R.id.fm_text_part).performClick();

        FmListActivity favourites = (FmListActivity) drawer(popular, R.id.favourites);
        assertEquals("Favourites 8,2", title(favourites) + " " + ids(RadioUtils.favourites));
        assertEquals("Bequia Breeze Radio", name(row(favourites, 0)));
        FmListActivity recent = (FmListActivity) drawer(popular, R.id.recently_played);
        assertEquals("Recently Played 8,1", title(recent) + " " + ids(RadioUtils.lastPlayed));
        // Recent row 1 is station 1, so tapping it plays that station.
        row(recent, 1).findViewById(R.id.fm_text_part).performClick();
        assertEquals("Kingstown Hits FM", recent.fmNameView.getText().toString());
        waitState(recent, "Playing");
    }

    @Test
    public void theQueryComesFromTheExtrasAndFailedRepliesLeaveNoSpinner() throws Exception {
        // The query string is built from the extras: page size and sort come from them, the
        // country from RadioUtils.country, and the space in "soca 98" is form-encoded as "+".
        FmListActivity search = loaded(open(FmListActivity.class, "type", "search", "sorttype", "DESC",
                "sortcolumn", "fm_listen_count", "pagesize", "100", "fm_name", "soca 98"));
        assertEquals("?page=1&pagesize=100&sortby=true&sorttype=DESC&sortcolumn=fm_listen_count&groupcolumn="
                + "&fm_country_name=Saint Vincent and the Grenadines&fm_genre_name=&fm_language_name=&fm_city_name="
                + "&fm_state_name=&fm_name=soca+98&fm_id=&fm_genre_id=&fm_city_id=&fm_language_id=", search.queryString);
        assertEquals("2", ids(search.fmList));

        // A non-numeric page leaves an adapter with no items, so the empty view shows.
        FmListActivity error = loaded(open(FmListActivity.class, "type", "most_popular", "page", "x"));
        assertEquals(0, error.adapter.getItemCount());
        assertEquals(View.VISIBLE, error.emptyView.getVisibility());

        RadioUtils.baseUrl = RadioUtils.baseUrl + "missing/";
        FmListActivity failed = Robolectric.buildActivity(FmListActivity.class,
                new Intent(Host.app(), FmListActivity.class).putExtra("type", "most_popular")).create().get();
        // one main-looper task at a time, so the spinner is seen between onStart and onFailure
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean shown = false;
        // The outer loop sleeps 5 ms between passes so the request can finish off the main thread,
        // and ends once the spinner has been seen and hidden again; the 20-second bound fails the
        // test if that never happens.
        for (long end = System.currentTimeMillis() + 20000; !shown || visible(failed.listLoadingBar); Thread.sleep(5)) {
            assertTrue("the request to end", System.currentTimeMillis() < end);
            // The inner loop stops as soon as the spinner has been shown and hidden, so no further
            // task runs before the check.
            while (!looper.isIdle() && !(shown && !visible(failed.listLoadingBar))) {
                looper.runOneTask();
                shown |= visible(failed.listLoadingBar);
            }
        }
        // After the failed request no adapter is set at all.
        assertNull(failed.adapter);
    }

    @Test
    public void genresLanguagesAndCitiesShowStationCountsAndOpenTheirStations() throws Exception {
        Activity genres = open(GenresListActivity.class, "type", "genres");
        assertEquals("Soca 3 Stations,Hits 2 Stations,News and Talk 2 Stations,Gospel 2 Stations,Reggae 2 Stations",
                groups(genres));
        // A group row opens a list titled with the group name in upper case, e.g. Soca's 3
        // stations 2, 6 and 11.
        row(genres, 0).performClick();
        FmListActivity soca = loaded(Host.next());
        assertEquals("SOCA 2,6,11", title(soca) + " " + ids(soca.fmList));

        Activity languages = open(LanguageListActivity.class, "type", "languages");
        assertEquals("English 7 Stations,Vincentian Creole 4 Stations", groups(languages));
        row(languages, 1).performClick();
        FmListActivity creole = loaded(Host.next());
        assertEquals("VINCENTIAN CREOLE 5,6,11,7", title(creole) + " " + ids(creole.fmList));

        Activity cities = open(CityListActivity.class, "type", "city");
        assertEquals("Barrouallie 2 Stations,Georgetown 2 Stations,Kingstown 4 Stations,Layou 1 Stations,"
                + "Port Elizabeth 2 Stations", groups(cities));
        row(cities, 0).performClick();
        FmListActivity barrouallie = loaded(Host.next());
        assertEquals("BARROUALLIE 6,7", title(barrouallie) + " " + ids(barrouallie.fmList));
    }

    @Test
    public void drawerHidesItemsByLanguageAndCountryAndBackClosesItFirst() throws Exception {
        // Each menu() call opens a fresh screen, so visibility reflects the static language and
        // country at creation: with the resource defaults all_stations is hidden, English shows it
        // and hides languages and locations, and no language with country India hides all_stations
        // and locations.
        assertEquals("all_stations false, languages true, locations true", menu());
        RadioUtils.language = "English";
        assertEquals("all_stations true, languages false, locations false", menu());
        RadioUtils.language = "";
        RadioUtils.country = "India";
        assertEquals("all_stations false, languages true, locations false", menu());

        Activity screen = open(FmListActivity.class, "type", "recent");
        // On a list screen the first back only closes the drawer, and the second finishes the
        // screen.
        backClosesOpenDrawer(screen);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    static String menu() throws Exception {
        Menu menu = ((NavigationView) open(GenresListActivity.class, "type", "genres").findViewById(R.id.nav_view)).getMenu();
        return "all_stations " + menu.findItem(R.id.all_stations).isVisible() + ", languages "
                + menu.findItem(R.id.languages).isVisible() + ", locations " + menu.findItem(R.id.locations).isVisible();
    }

    static Activity open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(Host.app(), screen);
        // Extras are read as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Host.launch(screen, intent);
    }

    static Activity drawer(Activity screen, int item) throws Exception {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Host.next();
    }

    static FmListActivity loaded(Activity screen) throws Exception {
        FmListActivity list = (FmListActivity) screen;
        // Waiting for both the adapter and the hidden spinner means the list data is final when
        // the caller reads fmList.
        Host.waitFor("the list", () -> list.adapter != null && !visible(list.listLoadingBar));
        return list;
    }

    static View row(Activity screen, int i) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Waits for child i to be laid out, so i must be below the number of rows that fit on
        // screen.
        Host.waitFor("row " + i, () -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    static String groups(Activity screen) throws Exception {
        // Waiting for row 0 first makes sure the rows exist, then each laid-out row's group name
        // and count are joined, e.g. "Soca 3 Stations".
        row(screen, 0);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.fm_genre)).append(" ")
                    .append(text(list.getChildAt(i), R.id.fm_columncount));
        }
        return rows.toString();
    }

    static String name(View row) {
        return text(row, R.id.fm_name);
    }

    static String title(Activity screen) {
        // Reads page_title through the decor view, so it works for any screen whose window holds
        // that view.
        return text(screen.getWindow().getDecorView(), R.id.page_title);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static void waitState(FmListActivity list, String state) throws Exception {
        Host.waitFor(state, () -> list.playbackStateView.getText().toString().equals(state));
    }
}
