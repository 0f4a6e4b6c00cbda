package com.zalsarix;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads a cache index from the app's private files and answers LOADED with it, or ERROR. A file
 * that does not exist yet loads as an empty index.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(final Intent intent) {
		final String fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
		final Intent reply = new Intent("com.example.audiocache.AudioCacheLoader.broadcast.LOADED");
		AudioCacheMap cache;
		try {
			// A file that does not exist yet throws FileNotFoundException, which yields an empty
			// index rather than ERROR.
			final ObjectInputStream in = new ObjectInputStream(openFileInput(fileName));
			try {
				cache = new AudioCacheMap((HashMap<String, CacheItem>) in.readObject());
			} finally {
				in.close();
			}
		} catch (final FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (final Exception e) {
			cache = null;
			reply.setAction("com.example.audiocache.AudioCacheLoader.broadcast.ERROR");
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		// The package restriction keeps the reply within this app.
		reply.setPackage(getPackageName());
		reply.putExtra("com.example.audiocache.extra.FILENAME", fileName);
		reply.putExtra("com.example.audiocache.extra.AUDIO_CACHE", cache);
		sendBroadcast(reply);
	}
}
