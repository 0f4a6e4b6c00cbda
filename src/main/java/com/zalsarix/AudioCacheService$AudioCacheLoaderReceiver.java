package com.zalsarix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies loader results only when they name the file currently loading, so replies for stale or
 * superseded loads are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;
	
	
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}
	
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String fileName;
		if("com.example.audiocache.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
			if(fileName!=null&&fileName.equals(this.service.loadingFile))
			{
				this.service.cacheFile = fileName;
				// The loaded map replaces the live cache outright; entries changed since the load
				// began are lost.
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.example.audiocache.extra.AUDIO_CACHE");
				if(fileName.equals(this.service.pendingLoadFile)){
					this.service.pendingLoadFile = "";
				}
				// The new map has no callback until this line, so progress and status changes stay
				// unreported before it.
				this.service.cache.setCallback(new LoadedCacheCallback(this));
				this.service.broadcastLoaded(fileName);
				// Loading is cleared after the LOADED broadcast, so listeners reacting to it still
				// see the load as running.
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if("com.example.audiocache.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
			if(fileName!=null&&fileName.equals(this.service.loadingFile))
			{
				this.service.broadcastCancelled(fileName);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if("com.example.audiocache.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
			if(fileName!=null&&fileName.equals(this.service.loadingFile))
			{
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
	}
}
