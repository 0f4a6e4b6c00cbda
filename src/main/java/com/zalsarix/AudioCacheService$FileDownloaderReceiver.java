package com.zalsarix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps downloader broadcasts onto cache entry status; names the cache does not track are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String fromUri;
      if("com.example.audiocache.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
         fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
         // cache is not null-checked, so a broadcast arriving after onDestroy would throw here;
         // receivers are unregistered there first.
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
            String toPath = intent.getStringExtra("com.example.audiocache.extra.TO_PATH");
            this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
            this.service.broadcastDownloading(fromUri, toPath);
         }
      }

      // A separate if, not else-if, though the actions are distinct, so at most one branch runs
      // anyway.
      if("com.example.audiocache.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
         fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
            String toPath = intent.getStringExtra("com.example.audiocache.extra.TO_PATH");
            // Marked cached before the status changes, so a status callback already sees the entry
            // as cached.
            this.service.cache.setCached(fromUri, true);
            this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
            boolean autoplay = intent.getBooleanExtra("com.example.audiocache.extra.AUTOPLAY", false);
            this.service.broadcastDownloaded(fromUri, toPath, autoplay);
         }
      } else if("com.example.audiocache.FileDownloader.broadcast.CANCELLED".equals(action)) {
         fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
            // Cancellation only updates status; no service broadcast is sent for it.
            this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
         }
      } else if("com.example.audiocache.FileDownloader.broadcast.ERROR".equals(action)) {
         fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
            this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
            String errorMessage = intent.getStringExtra("com.example.audiocache.extra.ERROR_MESSAGE");
            if(errorMessage != null && errorMessage.length() > 0) {
               this.service.broadcastErrorMessage(fromUri, errorMessage);
            } else {
               this.service.broadcastError();
            }
         }
      }

   }
}
