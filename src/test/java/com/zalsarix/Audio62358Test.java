/*
 * Robolectric tests that drive the Audio62358 screen through its views, the main looper's clock
 * and the services it binds. Before each test the host is prepared, the screen is built and the
 * test waits until both services are bound and the cache service holds the screen's cache file
 * name. Small helpers advance time, click a row, read a label and open the info dialog, so each
 * test reads as user steps followed by checks. The tests cover playback, screen recreation, a
 * second screen binding, the notification, end-of-playlist repeat modes, the info dialog's tags
 * and stats, and launching classes by name.
 */
package com.zalsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audio62358Test {
    private final Host host = new Host();
    private ActivityController<Audio62358> controller;
    private Audio62358 screen;

    @Before
    public void launch() throws Exception {
        // Runs before the screen is built, so whatever it prepares is already in place when
        // setup() takes the screen through its lifecycle.
        Host.deviceAnswers(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Audio62358.class).setup();
        screen = controller.get();
        // Checking the cache file name as well as the bindings means no test starts while the
        // screen's cache is still being put in place.
        host.settle(() -> screen.audioServiceBound && screen.cacheServiceBound
            && "Audio62358_cache.dat".equals(screen.cacheService.cacheFile));
    }

    private static void idle(final long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due;
        // idle(0) runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void pick(final int track) {
        shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(track);
        // Lets the work posted by the click run before the caller makes its checks.
        idle(0);
    }

    private String text(final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Playlist playlist(final String... links) {
        final List<AudioItem> items = new java.util.ArrayList<>();
        // Each item gets the link for both constructor arguments, so a test can build, for
        // example, a playlist of two "tone.ogg" entries.
        for (final String link : links)
            items.add(new AudioItem(link, link));
        return new Playlist(items);
    }

    /**
     * Expects the paused look to blink every half second: a first sample, a changed visibility 500
     * ms later, then the first value again after another 500 ms. The idle(0) first flushes pending
     * work so that the first sample is not taken in the middle of an update.
     */
    private static void assertBlinks(final Audio62358 screen) {
        idle(0);
        final int before = screen.blinkView.getVisibility();
        idle(500);
        assertNotEquals(before, screen.blinkView.getVisibility());
        idle(500);
        assertEquals(before, screen.blinkView.getVisibility());
    }

    /** Uses the info control and waits for the info dialog; returns its tags and stats. */
    private String[] info() throws Exception {
        screen.findViewById(R.id.info).performClick();
        // ProgressDialog is an AlertDialog too, and the info control first shows a progress dialog
        // while loading, so the wait must skip past it to reach the finished info dialog.
        host.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
            && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
            && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Index 0 holds the tag text and index 1 holds the stream statistics text.
        return new String[] { ((TextView) dialog.findViewById(R.id.info_tags)).getText().toString(),
            ((TextView) dialog.findViewById(R.id.info_stats)).getText().toString() };
    }

    @Test
    public void opensWithThePlaylistAndBothServicesBound() {
        final ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Test Tone", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Loopback Radio", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        // Same object, not merely equal: the screen handed its own Playlist to the service.
        assertSame(screen.playlist, screen.audioService.getPlaylist());
        assertEquals("Play", text(R.id.play));
        assertEquals("0:00", text(R.id.time));
    }

    @Test
    public void playsPausesSeeksAndGoesOnToTheNextTrack() {
        pick(0);
        assertEquals(PlayerState.Playing, screen.audioService.getState());
        assertEquals("Test Tone", text(R.id.title));
        assertEquals("Pause", text(R.id.play));
        idle(1000);
        assertEquals("0:01", text(R.id.time));
        assertEquals(4000, screen.seekBar.getMax());
        // At least 1000 rather than exactly, since progress may have moved on past the one-second
        // mark by the time it is read.
        assertTrue(screen.seekBar.getProgress() >= 1000);

        screen.findViewById(R.id.play).performClick();
        assertEquals(PlayerState.Paused, screen.audioService.getState());
        assertEquals("Play", text(R.id.play));
        assertBlinks(screen);

        // Calls the listener directly with fromUser true, as a drag would; the check below expects
        // the player to move to 3500.
        shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 3500, true);
        idle(0);
        assertEquals(3500, screen.audioService.getPosition());
        screen.findViewById(R.id.play).performClick();
        // Resuming at 3500 against the 4000 maximum leaves 500 ms, so 600 ms carries play past the
        // end and on to track 1.
        idle(600);
        assertEquals(1, screen.audioService.getTrack());
        assertEquals(PlayerState.Playing, screen.audioService.getState());
        assertEquals("Loopback Radio", text(R.id.title));
    }

    @Test
    public void aRecreatedScreenResumesTheTrackThatWasPlaying() throws Exception {
        pick(0);
        idle(1500);
        // Destroys and rebuilds the activity; the test expects the service to keep playing track 0
        // from at least 1500, the time it had already played.
        controller.recreate();
        screen = controller.get();
        host.settle(() -> screen.audioServiceBound && screen.audioService.isPlaying());
        assertEquals(0, screen.audioService.getTrack());
        assertTrue(screen.audioService.getPosition() >= 1500);
        assertEquals("Test Tone", text(R.id.title));
    }

    @Test
    public void aScreenBindingToAPausedPlayerTakesItsPlaylistAndShowsThePausedLook() throws Exception {
        pick(0);
        screen.findViewById(R.id.play).performClick();
        // A second screen is built while the first still lives, so it binds to the same running
        // service, which holds a playlist with the same links.
        final Audio62358 second = Robolectric.buildActivity(Audio62358.class).setup().get();
        host.settle(() -> second.audioServiceBound);
        assertSame(screen.audioService, second.audioService);
        assertSame(screen.audioService.getPlaylist(), second.playlist);
        assertBlinks(second);
    }

    @Test
    public void aServicePlaylistThatDoesNotMatchIsLeftAlone() throws Exception {
        final Playlist other = playlist("tone.ogg");
        // A one-entry playlist cannot line up with the screen's two entries, so the new screen is
        // expected to keep its own list and leave the service's list in place.
        screen.audioService.setPlaylist(other);
        final Audio62358 second = Robolectric.buildActivity(Audio62358.class).setup().get();
        host.settle(() -> second.audioServiceBound);
        assertSame(other, second.audioService.getPlaylist());
        assertEquals(2, second.playlist.size());
    }

    @Test
    public void theNotificationShowsThePlayingTrackAndGoesWhenPlaybackStops() {
        pick(0);
        final AudioService service = screen.audioService;
        // "android.title" is the standard key under which a notification keeps its title.
        assertEquals("Test Tone", shadowOf(service).getLastForegroundNotification().extras
            .getString("android.title"));
        assertFalse(shadowOf(service).isForegroundStopped());
        // Pausing through the play control is expected to end the service's foreground state.
        screen.findViewById(R.id.play).performClick();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theEndOfThePlaylistDoesTheExhaustAction() {
        final AudioService service = screen.audioService;
        service.setPlaylist(playlist("tone.ogg", "tone.ogg"));
        // Indexed by ordinal (OFF=0, ONE_TRACK=1, ALL_TRACKS=2): after the last track ends,
        // ONE_TRACK replays track 1, ALL_TRACKS wraps to track 0, and OFF stops, shown here as -1.
        final int[] trackAfterEnd = { -1, 1, 0 };
        // OFF last, so that the player ends stopped.
        for (final RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
            service.setPlaylistExhaustAction(mode);
            service.play(1);
            // 4100 ms is a little past the 4000 ms seek bar maximum that the playback test expects
            // for this tone, so the track has ended.
            idle(4100);
            assertEquals(mode.name(), trackAfterEnd[mode.ordinal()] < 0 ? PlayerState.Stopped : PlayerState.Playing,
                service.getState());
            // A stopped player is expected to report position -1, which is mapped to -1 so that it
            // lines up with the OFF entry.
            assertEquals(mode.name(), trackAfterEnd[mode.ordinal()],
                service.getPosition() == -1 ? -1 : service.getTrack());
        }
        // Writes a stale label first, so the check shows that the progress updater itself resets
        // the label and seek bar once playback has stopped.
        screen.refreshTimeLabel("9:59");
        screen.progressUpdater.run();
        assertEquals("0:00", text(R.id.time));
        assertEquals(0, screen.seekBar.getProgress());
    }

    @Test
    public void infoShowsTheBundledTracksTags() throws Exception {
        final String[] info = info();
        // One tag per line: title, artist, album, genre, then the file name; a bundled file has no
        // stream statistics.
        assertEquals("Test Tone\nZalsarix\nBundled Sounds\nElectronic\ntone.ogg", info[0]);
        assertEquals("", info[1]);
    }

    @Test
    public void aTrackWithoutAnArtistTagShowsTheAlbumArtist() throws Exception {
        // Clears the shadow's stored tags, so that only the album-artist key is set for the
        // asset's source and no artist tag remains.
        ShadowMediaMetadataRetriever.reset();
        final AssetFileDescriptor afd = screen.getAssets().openFd("tone.ogg");
        ShadowMediaMetadataRetriever.addMetadata(Host.source(afd),
            MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Album Artist");
        assertTrue(info()[0].contains("The Album Artist"));
    }

    @Test
    public void infoShowsTheStreamServersLiveStatistics() throws Exception {
        final StreamServer server;
        try (InputStream in = screen.getAssets().open("tone.ogg")) {
            // The 16 and 64 given here come back below as the max listeners and the bitrate.
            server = new StreamServer(in.readAllBytes(), 16, 64);
        }
        server.setTitle("Live Set");
        server.start(screen.getString(R.string.stream_url));
        try (InputStream listener = new URL(screen.getString(R.string.stream_url)).openStream()) {
            // Reading one byte holds a live connection open, so the server counts one listener
            // before the stats are fetched.
            listener.read();
            pick(1);
            screen.findViewById(R.id.info).performClick();
            // Right after the click the test expects a progress dialog and a disabled info
            // control; the control is enabled again once the info dialog shows.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertFalse(screen.findViewById(R.id.info).isEnabled());
            final String[] info = info();
            // For a stream, the stream title appears on the third line and the stream URL on the
            // last.
            assertEquals("Loopback Radio\n\nLive Set\n\n\n\n" + screen.getString(R.string.stream_url), info[0]);
            assertEquals("Server online\nListeners: 1 of 1\nPeak listeners: 1\nMax listeners: 16\nBitrate: 64 kbps",
                info[1]);
            assertTrue(screen.findViewById(R.id.info).isEnabled());
        } finally {
            // Stopping in finally keeps the server from outliving this test even when an assertion
            // fails.
            server.stop();
        }
    }

    @Test
    public void withoutStatisticsTheStreamShowsItsTitleAlone() throws Exception {
        pick(1);
        final String[] info = info();
        assertTrue(info[0].startsWith("Loopback Radio\n\n"));
        assertEquals("", info[1]);
        // Hands the callback null stats; the title is expected to fall back to the item's own
        // title and the stats text to stay empty.
        new MetadataCallback(screen, screen.playlist.get(1)).onStatsReceived(null);
        assertEquals("Loopback Radio", screen.infoTitle);
        assertEquals("", screen.infoStats);
    }

    /** A class of the app's package that is not an Activity. */
    public static class Probe {
        /**
         * Static, so the test can see which activity runIntent was given after the launcher made
         * its own instance.
         */
        static Activity ranWith;

        public void runIntent(final Activity activity) {
            ranWith = activity;
        }
    }

    /** One whose runIntent fails, and one that can't be made. */
    public static class FailingProbe {
        public void runIntent(final Activity activity) {
            throw new IllegalStateException("probe failed");
        }
    }

    public static class UnmadeProbe {
        /**
         * Has only a one-argument constructor, so the launcher cannot make it with no arguments;
         * the test expects an InstantiationException in the error output.
         */
        public UnmadeProbe(final String name) {
        }
    }

    @Test
    public void launchesAScreenByNameAndRunsOtherClasses() {
        // Empties the queue of started activities, so the next check sees only this launch.
        shadowOf(screen).clearNextStartedActivities();
        IntentLauncher.launchActivityByName(screen, "Audio62358", "Player");
        final Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Audio62358.class.getName(), started.getComponent().getClassName());
        // The launch is expected to set FLAG_ACTIVITY_CLEAR_TOP on the intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Probe is no Activity, so the launcher is expected to call its runIntent with the screen
        // instead of starting it.
        IntentLauncher.launchActivityByName(screen, "Audio62358Test$Probe", "Probe");
        assertSame(screen, Probe.ranWith);
        // An unknown name is expected to start nothing and not throw.
        IntentLauncher.launchActivityByName(screen, "NoSuchScreen", "None");
        assertNull(shadowOf(screen).getNextStartedActivity());

        final PrintStream err = System.err;
        final ByteArrayOutputStream report = new ByteArrayOutputStream();
        // Captures error output so the failures can be checked; the finally below restores the
        // real stream even when a launch throws.
        System.setErr(new PrintStream(report, true));
        try {
            IntentLauncher.launchActivityByName(screen, "Audio62358Test$FailingProbe", "Failing");
            IntentLauncher.launchActivityByName(screen, "Audio62358Test$UnmadeProbe", "Unmade");
        } finally {
            System.setErr(err);
        }
        assertTrue(report.toString().contains("probe failed"));
        assertTrue(report.toString().contains("InstantiationException"));
    }
}
