/*
 * Covers the full player screen opened from the small player, and the favourites and last-played
 * lists held in RadioUtils. The tests start playback on the main screen, take the next started
 * screen with Host.next(), and compare the player's text, heart drawable and the static lists
 * against the popular stations. Server favourite counts are read with favCount before a heart tap
 * and awaited afterwards, because the count rises only after the tap returns.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.playlistcore.data.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import obdavia.saintvincentfmworld.R;
import obdavia.tamilfmworld.manager.PlaylistManager;
import obdavia.tamilfmworld.models.FmItem;

@RunWith(RobolectricTestRunner.class)
public class PlayerFavouritesTest {

    @Test
    public void playerScreenShowsTheStationAndDrivesPlayback() throws Exception {
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        PlaylistManager player = ((App) Host.app()).getPlaylistManager();
        main.findViewById(R.id.playbutton).performClick();
        // Playback is running before the small player is tapped, so the player screen opens on the
        // current station, the first popular one.
        Host.waitFor("playing", () -> player.getCurrentPlaybackState() == PlaybackState.PLAYING);
        main.findViewById(R.id.smallPlayer).performClick();
        Activity screen = Host.next();
        FmItem first = RadioUtils.popularStations.get(0), second = RadioUtils.popularStations.get(1);

        assertEquals(first.name, text(screen, R.id.fm_name));
        assertEquals(first.genre, text(screen, R.id.fm_genre));
        ImageView image = (ImageView) screen.findViewById(R.id.audio_player_image);
        Host.waitFor("the station image", () -> image.getDrawable() != null);
        // Advancing the main looper by 65 seconds moves the position label into the minute, and
        // startsWith("01:0") accepts 01:00 to 01:09.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(text(screen, R.id.audio_player_position).startsWith("01:0"));

        SeekBar volume = (SeekBar) screen.findViewById(R.id.volume_bar);
        long now = SystemClock.uptimeMillis();
        // A press and release at the bar's right edge sets the volume to its top, which the music
        // stream's volume then reports.
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, volume.getWidth(), 5, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, volume.getWidth(), 5, 0));
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The first popular station has no previous item, so previous starts disabled; next moves
        // to the second popular station and previous returns to the first.
        assertFalse(screen.findViewById(R.id.audio_player_previous).isEnabled());
        screen.findViewById(R.id.audio_player_next).performClick();
        Host.waitFor("the next station", () -> player.getCurrentPlaybackState() == PlaybackState.PLAYING);
        assertEquals(second.name, text(screen, R.id.fm_name));
        assertEquals(second.genre, text(screen, R.id.fm_genre));
        screen.findViewById(R.id.audio_player_previous).performClick();
        assertEquals(first, player.getCurrentItem());
        assertEquals(first.name, text(screen, R.id.fm_name));

        screen.findViewById(R.id.share).performClick();
        Intent share = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=obdavia.saintvincentfmworld"));

        int favs = favCount(first.id);
        ImageView heart = (ImageView) screen.findViewById(R.id.favouritebutton);
        heart.performClick();
        // The heart turns filled and the station becomes the only favourite.
        assertEquals(R.drawable.heart_filled, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(first.id, RadioUtils.favourites.get(0).id);
        Host.waitFor("the server's favourite count", () -> favCount(first.id) == favs + 1);
        // The heart follows the current station: empty on the second, filled again on returning to
        // the first; the last tap removes it, leaving favourites empty.
        screen.findViewById(R.id.audio_player_next).performClick();
        assertEquals(R.drawable.heart_empty, shadowOf(heart.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.audio_player_previous).performClick();
        assertEquals(R.drawable.heart_filled, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.heart_empty, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(RadioUtils.favourites.isEmpty());
    }

    @Test
    public void heartsAddOncePerStationAndFavouritesAreSortedByName() throws Exception {
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        main.findViewById(R.id.popular_more).performClick();
        Activity popular = Host.next();
        RecyclerView list = (RecyclerView) popular.findViewById(R.id.recyclerView);
        Host.waitFor("the popular list", () -> list.getChildCount() >= 3);
        String[] names = new String[3];
        int[] favs = new int[3];
        // Each row's name and server count are captured before its heart is tapped, so the waits
        // below can check a rise of exactly one.
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.fm_name)).getText().toString();
            favs[i] = favCount(RadioUtils.popularStations.get(i).id);
            list.getChildAt(i).findViewById(R.id.favouritebutton_layout).performClick();
        }
        for (int i = 0; i < 3; i++) {
            final int n = i;
            Host.waitFor("the server's favourite count", () -> favCount(RadioUtils.popularStations.get(n).id) == favs[n] + 1);
        }

        ((NavigationView) popular.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.favourites, 0);
        Activity favourites = Host.next();
        RecyclerView rows = (RecyclerView) favourites.findViewById(R.id.recyclerView);
        // Favourites are sorted by name, not by tap order: popular rows 0, 1 and 2 are stations 1,
        // 2 and 8, and station 8's name sorts first, giving row 2, row 0, row 1.
        assertEquals(names[2] + names[0] + names[1], rowNames(rows));

        // The small player's station is already a favourite, though its heart shows empty.
        main.findViewById(R.id.smallPlayer).performClick();
        Activity screen = Host.next();
        screen.findViewById(R.id.favouritebutton).performClick();
        // The player's heart finds the station already in favourites, shows a toast and adds
        // nothing, so the size stays 3.
        assertEquals("Already added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(3, RadioUtils.favourites.size());

        // Row 1 of the sorted list is the first popular station, the one the small player holds;
        // removing it there leaves two, and the player's heart then reports it as already removed.
        rows.getChildAt(1).findViewById(R.id.favouritebutton_layout).performClick();
        Host.waitFor("the favourites list", () -> rows.getChildCount() == 2);
        assertEquals(names[2] + names[1], rowNames(rows));
        screen.findViewById(R.id.favouritebutton).performClick();
        assertEquals("Already removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(2, RadioUtils.favourites.size());
    }

    @Test
    public void thePlayerKeepsTheFavouriteItPlaysWhenTheFavouritesChange() throws Exception {
        Host.online();
        Host.startApp(new Intent(Host.app(), SplashActivity.class));
        // The first two popular stations are added directly through RadioUtils, so the favourites
        // list holds stations 1 and 2 in name order.
        for (FmItem item : RadioUtils.popularStations.subList(0, 2)) {
            RadioUtils.addFavourite(Host.app(), item.id, item.name, item.url, item.genre, item.city, item.country, item.language, item.image);
        }
        Activity favourites = Host.launch(FmListActivity.class,
                new Intent(Host.app(), FmListActivity.class).putExtra("type", "favourites"));
        ((RecyclerView) favourites.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.fm_text_part).performClick();
        favourites.findViewById(R.id.smallPlayer).performClick();
        Activity screen = Host.next();
        screen.findViewById(R.id.favouritebutton).performClick();
        assertEquals("2", MainScreenTest.ids(RadioUtils.favourites));
        screen.findViewById(R.id.favouritebutton).performClick();
        assertEquals("1,2", MainScreenTest.ids(RadioUtils.favourites));
    }

    @Test
    public void lastPlayedKeepsTwentyNewestFirstWithoutRepeats() throws Exception {
        Host.online();
        MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        RecyclerView popular = (RecyclerView) main.findViewById(R.id.popular_list);
        // The start already put the first popular station in recent. Tapping rows 1, 2, 1 plays
        // stations 2, 8, 2, and the repeat moves station 2 to the front without adding a copy, so
        // the row reads 2, 8, 1.
        for (int i : new int[] {1, 2, 1}) {
            popular.getChildAt(i).performClick();
        }
        RecyclerView recent = (RecyclerView) main.findViewById(R.id.recent_list);
        Host.waitFor("the recent row", () -> recent.getChildCount() == 3);
        FmItem[] played = {RadioUtils.popularStations.get(1), RadioUtils.popularStations.get(2), RadioUtils.popularStations.get(0)};
        assertEquals(played[0].name + played[1].name + played[2].name, rowNames(recent));

        // Adding x1 to x25 keeps only 20 entries, newest first from x25 down to x6, with x1 to x5
        // dropped.
        for (int i = 1; i <= 25; i++) {
            RadioUtils.addLastPlayed(main, "x" + i, "Station " + i, "url", "genre", "city", "country", "language", "image", true);
        }
        assertEquals(20, RadioUtils.lastPlayed.size());
        assertEquals("x25", RadioUtils.lastPlayed.get(0).id);
        assertEquals("x6", RadioUtils.lastPlayed.get(19).id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins names with no separator and reads only laid-out children.
     */
    static String rowNames(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.fm_name)).getText());
        }
        return names.toString();
    }

    /**
     * Reads fm_fav_count from the same station lookup MainScreenTest.station uses, rethrowing
     * failures unchecked for use in waitFor lambdas.
     */
    static int favCount(String id) {
        try {
            return Host.get("api/fmcolumn?fm_id=" + id).getJSONArray("data").getJSONObject(0).getInt("fm_fav_count");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
