/*
 * Plays the playlist with one MediaPlayer kept from onCreate to onDestroy and reset before each
 * track. play prepares asynchronously in state Preparing; onPrepared starts playback and applies
 * any seek asked for meanwhile, and onCompletion moves to the next track or applies the exhaust
 * action after the last. Every state change passes through setState, which runs the single change
 * listener. Errors and failed opens reset the player and end in Stopped.
 */
package com.zalsarix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist with one MediaPlayer, going on to the next track when one ends. Started as well
 * as bound, so playback outlives the screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer player;
    private Playlist playlist;
    /**
     * -1 until the first play; a stop keeps it, so it still names the last track.
     */
    private int track = -1;
    /** Where the track being prepared starts. */
    private int startPosition;
    private PlayerState state = PlayerState.Stopped;
    /**
     * OFF unless set; chooses what onCompletion does after the last track.
     */
    private RepeatMode exhaustAction = RepeatMode.OFF;
    /** Told of every change of state or track. */
    private Runnable listener;

    @Override
    public void onCreate() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        player.release();
    }

    PlayerState getState() {
        return state;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
    }

    /** Stops a track that the playlist no longer holds. */
    void reloadPlaylist() {
        // Only an index past the new playlist stops playback; one still in range plays on even if
        // the item there changed.
        if (track >= 0 && (playlist == null || track >= playlist.size()))
            stop();
    }

    void setPlaylistExhaustAction(final RepeatMode action) {
        exhaustAction = action;
    }

    void setOnChangeListener(final Runnable listener) {
        // One listener at a time; a new one replaces the old.
        this.listener = listener;
    }

    /** Drops the listener only while it is still the one given: another screen may have set its own. */
    void removeOnChangeListener(final Runnable listener) {
        if (this.listener == listener)
            this.listener = null;
    }

    int getTrack() {
        return track;
    }

    /** The position in milliseconds, or -1 while no track is loaded. */
    int getPosition() {
        return isLoaded() ? player.getCurrentPosition() : -1;
    }

    int getDuration() {
        return isLoaded() ? player.getDuration() : 0;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    private boolean isLoaded() {
        // Preparing counts as not loaded, since MediaPlayer cannot report position or duration
        // before preparation ends.
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    void play(final int index) {
        // Reset returns the player to idle so setDataSource is accepted whatever state the last
        // track left.
        player.reset();
        track = index;
        // A new track starts at 0; a seek during Preparing then stores its position here, so it
        // only takes effect if made after play.
        startPosition = 0;
        final AudioItem item = playlist.get(index);
        try {
            if (item.isAsset()) {
                final AssetFileDescriptor afd = getAssets().openFd(item.getLink());
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // Closing right after setDataSource is allowed, since MediaPlayer keeps its
                    // own reference to the file.
                    afd.close();
                }
            } else {
                player.setDataSource(item.getLink());
            }
            // Listeners see Preparing before onPrepared can arrive.
            setState(PlayerState.Preparing);
            player.prepareAsync();
        } catch (final IOException e) {
            // An I/O failure opening the source ends in Stopped with no track playing.
            stop();
        }
    }

    void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    void resume() {
        if (state == PlayerState.Paused) {
            player.start();
            setState(PlayerState.Playing);
        }
    }

    /**
     * Example: seek(30000) while Preparing stores 30000, and onPrepared jumps to 30 s once the
     * track starts.
     */
    void seek(final int position) {
        if (isLoaded())
            player.seekTo(position);
        else
            startPosition = position;
    }

    private void stop() {
        player.reset();
        setState(PlayerState.Stopped);
    }

    private void setState(final PlayerState state) {
        this.state = state;
        if (listener != null)
            listener.run();
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mp.start();
        // A start of 0 skips the seek, so a new track plays from its beginning.
        if (startPosition > 0)
            mp.seekTo(startPosition);
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Example: with 3 tracks, ending track 1 plays track 2, and ending track 2 falls to the
        // exhaust action.
        if (track + 1 < playlist.size()) {
            play(track + 1);
            return;
        }
        switch (exhaustAction) {
        // ONE_TRACK replays the last track, ALL_TRACKS starts over at 0, anything else stops.
        case ONE_TRACK:
            play(track);
            break;
        case ALL_TRACKS:
            play(0);
            break;
        default:
            stop();
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        stop();
        // True marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    /** Keeps the service in the foreground with the playing track's title. */
    void showNotification() {
        final NotificationManager manager = getSystemService(NotificationManager.class);
        // The platform accepts creating a channel with an existing id, so this runs on every call.
        manager.createNotificationChannel(new NotificationChannel("player",
            getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        final Notification notification = new Notification.Builder(this, "player")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(playlist.get(track).getTitle())
            .setContentIntent(PendingIntent.getActivity(this, 0,
                new Intent(this, Audio62358.class), PendingIntent.FLAG_IMMUTABLE))
            .build();
        // Reusing id 1 replaces the one notification rather than adding another.
        startForeground(1, notification);
    }

    void hideNotification() {
        // Leaves the foreground and removes the notification; playback goes on.
        stopForeground(STOP_FOREGROUND_REMOVE);
    }
}
