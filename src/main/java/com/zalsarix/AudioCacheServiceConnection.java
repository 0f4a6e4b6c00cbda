/*
 * Connects the Audio62358 screen to its cache service. On connect it stores the service, sets the
 * bound flag and switches the service to the screen's cache file; on disconnect it clears the flag
 * and requests a metadata load.
 */
package com.zalsarix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection
implements ServiceConnection {
    final Audio62358 audio;

    AudioCacheServiceConnection(final Audio62358 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        // Retrieve binder and member reference.
        audio.cacheService =
            (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio62358_cache.dat");
        Audio62358.onPlaylistExhaust();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audio.cacheServiceBound = false;
        // The cacheService reference is kept on disconnect, so only cacheServiceBound shows the
        // service is gone.
        audio.requestMetadataLoad();
        Audio62358.onPlaylistExhaust();
    }
}
