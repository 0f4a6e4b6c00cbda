package com.zalsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;

/**
 * The start: Robolectric is the host that Android would be. It starts the stream server stand-in
 * where the playlist names it, lets the device's player and tag reader answer, launches the
 * player screen, plays the first track for a moment and prints the screen as it goes. Run by
 * the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final StreamServer server;
        try (InputStream in = app.getAssets().open("tone.ogg")) {
            // As in the statistics test, the numbers are the listener limit (32) and the bitrate
            // in kbps (64).
            server = new StreamServer(in.readAllBytes(), 32, 64);
        }
        server.setTitle("Loopback tone");
        // Listens at the playlist's stream URL, so the second track has a server to play from.
        server.start(app.getString(R.string.stream_url));
        // This has to run before the screen is built, so the player and the tag reader already
        // answer when the screen binds.
        Host.deviceAnswers(app);
        final Host host = new Host();
        final ActivityController<Audio62358> controller = Robolectric.buildActivity(Audio62358.class).setup();
        final Audio62358 screen = controller.get();
        // Waits for both bindings, so the first print already shows the loaded playlist.
        host.settle(() -> screen.audioServiceBound && screen.cacheServiceBound);
        print(screen);

        shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0);
        // Three one-second steps of the main looper, printing the time label after each one.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("  time " + ((TextView) screen.findViewById(R.id.time)).getText());
        }
        print(screen);
        // The screen is torn down before the server stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void print(final Audio62358 screen) {
        final ListView list = screen.findViewById(android.R.id.list);
        System.out.println("== " + screen.getTitle() + " ==");
        System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.title)).getText());
        final SeekBar seek = screen.findViewById(R.id.seek);
        System.out.println("Seek bar: " + seek.getProgress() + " / " + seek.getMax()
            + (seek.isEnabled() ? "" : " (disabled)"));
        System.out.println("Time: " + ((TextView) screen.findViewById(R.id.time)).getText());
        System.out.println("[" + ((Button) screen.findViewById(R.id.play)).getText() + "] ["
            + ((Button) screen.findViewById(R.id.info)).getText() + "]");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("  " + (i + 1) + ". " + ((AudioItem) list.getAdapter().getItem(i)).getTitle());
    }
}
