/*
 * Links the Audio62358 screen to the playback service and reconciles their playlists. On connect
 * it stores the service, refreshes views and controls, and shows the paused state if the service
 * is paused. It then adopts the service playlist when it matches the local one, or pushes the
 * local playlist when the service has none. If the screen was playing, it restarts the track, and
 * it ends every connect with processNotification.
 */
package com.zalsarix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
implements ServiceConnection {
    final Audio62358 audio;

    AudioServiceConnection(final Audio62358 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        audio.audioService = (
           (AudioService)((ServiceBinder)service).getService());
        audio.audioServiceBound = true;
        audio.updatePlayerViews();
        audio.updateControls();
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.showPausedState();
        // Processing playlist behavior.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist p = audio.audioService.getPlaylist();
            if (p != null && p.size() != 0) {
                // On a match, the service's object replaces the local one and the adapter gets it,
                // so screen and service share one playlist. A non-empty, non-matching service
                // playlist is left alone and the local one is not pushed.
                if (audio.playlist.matches(p)) {
                    audio.playlist = p;
                    audio.audioService.reloadPlaylist();
                    audio.audioService.setPlaylistExhaustAction(Audio62358.onPlaylistExhaust());
                    Audio62358.onPlaylistExhaust();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(p);
                }
            } else {
                // Service has no playlist or an empty one. Use the local one.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
                audio.audioService.setPlaylistExhaustAction(Audio62358.onPlaylistExhaust());
            }
            Audio62358.onPlaylistExhaust();
            // This runs only inside the playlist branch, so a screen with no local playlist does
            // not resume playback on connect.
            if (audio.wasPlaying) {
                // Resume the track that was playing.
                audio.playTrack();
                audio.seekTrack();
            }
        }
        audio.processNotification();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService stays set, which ProgressUpdater's null test does
        // not catch.
        audio.audioServiceBound = false;
    }
}
