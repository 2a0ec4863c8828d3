/*
 * Runs the app to its main screen, waits until the player leaves Loading, then reads three station
 * lists and the player line before drawing the whole window. The waiting comes first so the
 * printout and the picture show the settled state, not the loading one.
 */
package obdavia.tamilfmworld;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import obdavia.saintvincentfmworld.R;

/**
 * The start (mvn test -Pstart): runs the app from its splash under Robolectric, the host, with the
 * station stand-in on 127.0.0.1, then prints what the main screen shows and saves a screenshot of
 * it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.online();
        final MainActivity main = Host.startApp(new Intent(Host.app(), SplashActivity.class));
        // Any text other than Loading ends the wait; Host.waitFor gives up after 20 seconds.
        Host.waitFor("the player to settle", () -> !main.playbackStateText.getText().toString().equals("Loading"));

        System.out.println("Popular:        " + row(main, R.id.popular_list));
        System.out.println("Newly added:    " + row(main, R.id.newlyadded_list));
        System.out.println("Recently played: " + row(main, R.id.recent_list));
        System.out.println("Player:         " + main.fmNameText.getText() + " - " + main.playbackStateText.getText());

        View screen = main.getWindow().getDecorView();
        // The config's w360dp-h640dp at xhdpi, a scale of 2, gives a window of about 720 by 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:     " + file.getAbsolutePath());
    }

    static String row(MainActivity main, int listId) {
        // Only children the RecyclerView has laid out are named, so rows off screen are left out;
        // none at all gives (empty).
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ", ")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.fm_name)).getText());
        }
        return names.length() == 0 ? "(empty)" : names.toString();
    }
}
