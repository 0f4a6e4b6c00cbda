package com.zalsarix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clears save state when the saver reports on the file being saved, then starts any switch that
 * was waiting on that save.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String fileName;
      if("com.example.audiocache.AudioCacheSaver.broadcast.SAVED".equals(action)) {
         fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
         if(fileName != null && fileName.equals(this.service.savingFile)) {
            this.service.broadcastSaved(fileName);
            this.service.saving = false;
            this.service.savingFile = "";
            if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
               // Every outcome, even a failed or cancelled save, still goes on to the pending
               // load, so a failed save does not block a switch.
               this.service.loadCache(this.service.pendingLoadFile);
               // loadCache already clears a matching pending name; this also clears it when the
               // load was refused as a duplicate.
               this.service.pendingLoadFile = "";
            }
         }
      } else if("com.example.audiocache.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
         fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
         if(fileName != null && fileName.equals(this.service.savingFile)) {
            this.service.broadcastCancelled(fileName);
            this.service.saving = false;
            this.service.savingFile = "";
            if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
               this.service.loadCache(this.service.pendingLoadFile);
               this.service.pendingLoadFile = "";
            }
         }
      } else if("com.example.audiocache.AudioCacheSaver.broadcast.ERROR".equals(action)) {
         fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
         if(fileName != null && fileName.equals(this.service.savingFile)) {
            this.service.broadcastError();
            this.service.saving = false;
            this.service.savingFile = "";
            if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
               this.service.loadCache(this.service.pendingLoadFile);
               this.service.pendingLoadFile = "";
            }
         }
      }

   }
}
