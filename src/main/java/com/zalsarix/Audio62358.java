/*
 * Builds the player screen from two parallel resource arrays, starts and binds AudioService so
 * playback outlives the screen, and binds AudioCacheService. updatePlayerViews registers
 * serviceChanged as the service's one listener, and each state or track change from then on
 * refreshes the title, seek bar, play button and notification, and starts the blinker on a pause.
 * The track field links list clicks, the info button and the service's own track. The info button
 * either reads tags from a bundled asset, which ends in info dialog 2, or asks a stream for
 * statistics behind wait dialog 3.
 */
package com.zalsarix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: the playlist, the now-playing title, a seek bar with its time label and the
 * controls. Playback runs in AudioService; the cache file is opened through AudioCacheService.
 */
public class Audio62358 extends ListActivity
implements MetadataListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * Built once in onCreate; the list adapter, the info button and onMetadataLoaded all index it
     * with track.
     */
    Playlist playlist;
    /** Kept across a recreation: whether a track played, which one and where. */
    boolean wasPlaying;
    /**
     * The index the screen treats as current: set by a list click, and copied from the service in
     * updatePlayerViews when the service's track is in range.
     */
    int track;
    int position;
    SeekBar seekBar;
    /**
     * Posted on the seek bar only while playing; updateControls removes any queued copy before
     * posting again.
     */
    Runnable progressUpdater;
    /**
     * The view that blinks while paused; onCreate points it at the time label.
     */
    View blinkView;
    boolean showBlinkView;
    /**
     * Text for the info box, filled by onMetadataLoaded, which resets infoStats to empty.
     */
    String infoTitle, infoStats, infoAlbum, infoArtist, infoGenre, infoLink;
    /**
     * Until tags are in, refreshStreamInfo leaves the stats line alone.
     */
    boolean infoReady;

    private TextView titleView;
    private TextView timeLabel;
    private Button playButton;
    private Button infoButton;
    private View infoBox;
    private AudioServiceConnection audioConnection;
    private AudioCacheServiceConnection cacheConnection;

    /** Brings the screen in step with the service whenever its state or track changes. */
    private final Runnable serviceChanged = new Runnable() {
        @Override
        public void run() {
            updatePlayerViews();
            updateControls();
            processNotification();
            // Each switch to Paused restarts the blink; any other state lets a running blinker
            // stop on its next tick.
            if (audioService.getState() == PlayerState.Paused)
                showPausedState();
        }
    };

    /** Blinks the time label while the player stays paused. */
    private final Runnable blinker = new Runnable() {
        private final Runnable toggler = new VisibilityToggler(Audio62358.this);

        @Override
        public void run() {
            // The loop ends as soon as the service is gone or leaves Paused, and the label is made
            // visible so it never stays hidden.
            if (audioService != null && audioService.getState() == PlayerState.Paused) {
                toggler.run();
                // Reposts itself every 500 ms while paused, running the toggler on each tick.
                blinkView.postDelayed(this, 500);
            } else {
                blinkView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Titles and links pair by index, so links needs at least as many entries as titles or the
        // loop throws ArrayIndexOutOfBoundsException.
        final String[] titles = getResources().getStringArray(R.array.playlist_titles);
        final String[] links = getResources().getStringArray(R.array.playlist_links);
        final List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < titles.length; i++)
            items.add(new AudioItem(titles[i], links[i]));
        playlist = new Playlist(items);
        setListAdapter(new PlaylistAdapter(getLayoutInflater(), playlist));

        titleView = findViewById(R.id.title);
        timeLabel = findViewById(R.id.time);
        blinkView = timeLabel;
        seekBar = findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this);
        infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(this);
        progressUpdater = new ProgressUpdater(this);

        // Only a recreation has saved state; a first start keeps false, 0 and 0.
        if (savedInstanceState != null) {
            wasPlaying = savedInstanceState.getBoolean("wasPlaying");
            track = savedInstanceState.getInt("track");
            position = savedInstanceState.getInt("position");
        }
        // From Android 13 the player's notification shows only once the user allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
        // Started before binding so the service keeps running after the unbind in onDestroy; a
        // service that is only bound stops with its last unbind.
        final Intent intent = new Intent(this, AudioService.class);
        startService(intent);
        audioConnection = new AudioServiceConnection(this);
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
        cacheConnection = new AudioCacheServiceConnection(this);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the service is bound these fall back to not playing and position 0.
        outState.putBoolean("wasPlaying", audioService != null && audioService.isPlaying());
        outState.putInt("track", track);
        outState.putInt("position", (audioService != null) ? audioService.getPosition() : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.resumeNetworks(this);
    }

    @Override
    protected void onPause() {
        AdManager.pauseNetworks(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Queued runnables and the change listener go before the unbinds, so they no longer reach
        // this screen's views.
        AdManager.destroyNetworks(this);
        seekBar.removeCallbacks(progressUpdater);
        blinkView.removeCallbacks(blinker);
        // removeOnChangeListener keeps the listener when another screen has since set its own.
        if (audioService != null)
            audioService.removeOnChangeListener(serviceChanged);
        unbindService(audioConnection);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /** What the player does when the playlist runs out. */
    static RepeatMode onPlaylistExhaust() {
        // OFF makes AudioService stop after the last track when given as its exhaust action.
        return RepeatMode.OFF;
    }

    /**
     * Truncates to whole seconds and pads seconds to two digits: 125999 ms is 125 s, shown as
     * 2:05. Minutes are not capped, so an hour reads 60:00.
     */
    static String formatTime(final int millis) {
        final int seconds = millis / 1000;
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    /** Shows the service's track: its title, fading in when it changes, and its length. */
    void updatePlayerViews() {
        // The service reports its own changes, such as going on to the next track, back here.
        audioService.setOnChangeListener(serviceChanged);
        // A track of -1 (nothing played yet) or one past the playlist keeps the old title and
        // track.
        final int current = audioService.getTrack();
        if (current >= 0 && current < playlist.size()) {
            track = current;
            final String title = playlist.get(current).getTitle();
            // Comparing first makes the fade run only on a real title change, not on every pause
            // or resume.
            if (!title.contentEquals(titleView.getText())) {
                titleView.setText(title);
                titleView.post(new AnimationStarter(titleView,
                    AnimationUtils.loadAnimation(this, android.R.anim.fade_in)));
            }
        }
        // getDuration gives 0 while nothing is loaded, which empties the bar's range.
        seekBar.setMax(audioService.getDuration());
    }

    void updateControls() {
        final boolean playing = audioService != null && audioService.isPlaying();
        playButton.setText(playing ? R.string.pause : R.string.play);
        if (seekBar != null) {
            // Seeking is enabled only while a track is loaded, since getPosition returns -1
            // otherwise.
            seekBar.setEnabled(audioService != null && audioService.getPosition() != -1);
            seekBar.removeCallbacks(progressUpdater);
            if (playing)
                seekBar.post(progressUpdater);
        }
    }

    void showPausedState() {
        // Removing first keeps a single blink loop when pauses repeat.
        blinkView.removeCallbacks(blinker);
        blinkView.post(blinker);
    }

    void playTrack() {
        if (audioService != null)
            audioService.play(track);
    }

    void seekTrack() {
        if (audioService != null)
            audioService.seek(position);
    }

    /**
     * The notification follows playing: shown while playing, removed when paused or stopped.
     */
    void processNotification() {
        if (audioServiceBound && audioService != null) {
            if (audioService.isPlaying())
                audioService.showNotification();
            else
                audioService.hideNotification();
        }
    }

    void refreshTimeLabel(final String time) {
        timeLabel.setText(time);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Set before playing so the info button and later saves refer to the clicked item.
        track = position;
        playTrack();
    }

    @Override
    public void onClick(final View v) {
        if (v == playButton) {
            // The button does nothing until the service is bound.
            if (audioService == null)
                return;
            // Playing pauses, paused resumes at the same spot, and any other state, stopped or
            // preparing, starts the selected track from its beginning.
            if (audioService.isPlaying())
                audioService.pause();
            else if (audioService.getState() == PlayerState.Paused)
                audioService.resume();
            else
                playTrack();
        } else if (v == infoButton) {
            final AudioItem item = playlist.get(track);
            // Streams instead ask the server for statistics, with the button disabled and wait
            // dialog 3 shown until endWait re-enables it.
            if (item.isAsset()) {
                requestMetadataLoad();
            } else {
                infoButton.setEnabled(false);
                showDialog(3);
                new StreamStatsTask(new MetadataCallback(this, item)).execute(item.getLink());
            }
        }
    }

    @Override
    public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
        // Only user drags seek, so moving the bar from code does not feed back into the player.
        if (fromUser && audioService != null)
            audioService.seek(progress);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar bar) {
    }

    /** Reads the tags of the current track when it is a bundled one; the info box shows them. */
    void requestMetadataLoad() {
        final AudioItem item = playlist.get(track);
        if (item.isAsset()) {
            try {
                new MetadataLoadTask(this).execute(
                    (Object[]) new AssetFileDescriptor[] { getAssets().openFd(item.getLink()) });
            } catch (final IOException e) {
                // A track that can't be opened has no tags to show.
            }
        }
    }

    @Override
    public void onMetadataLoaded(final TrackMetadata metadata) {
        final AudioItem item = playlist.get(track);
        // An empty tag title falls back to the playlist title; the other tags are shown as read,
        // empty or not.
        infoTitle = (metadata.title.length() > 0) ? metadata.title : item.getTitle();
        infoArtist = metadata.artist;
        infoAlbum = metadata.album;
        infoGenre = metadata.genre;
        infoStats = "";
        infoLink = item.getLink();
        // The box must exist before showDialog(2), whose onCreateDialog takes it as the dialog's
        // view.
        setupMetaDataBox();
        infoReady = true;
        refreshStreamInfo();
        showDialog(2);
    }

    /** Ends the wait for a stream server's statistics. */
    void endWait() {
        infoButton.setEnabled(true);
    }

    void setupMetaDataBox() {
        if (infoBox == null)
            infoBox = getLayoutInflater().inflate(R.layout.info, null);
        // One field per line: title, artist, album, genre, link.
        final String le = System.getProperty("line.separator");
        ((TextView) infoBox.findViewById(R.id.info_tags)).setText(
            infoTitle + le + infoArtist + le + infoAlbum + le + infoGenre + le + infoLink);
    }

    void refreshStreamInfo() {
        // Stats show only once tags have set up the box; earlier calls are dropped.
        if (infoReady && infoBox != null)
            ((TextView) infoBox.findViewById(R.id.info_stats)).setText(infoStats);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog 2 is the info box and 3 the wait spinner; any other id goes to the default.
        if (id == 2)
            return new AlertDialog.Builder(this).setTitle(R.string.info).setView(infoBox)
                .setPositiveButton(android.R.string.ok, null).create();
        if (id == 3) {
            final ProgressDialog wait = new ProgressDialog(this);
            wait.setMessage(getString(R.string.wait));
            return wait;
        }
        return super.onCreateDialog(id);
    }
}
