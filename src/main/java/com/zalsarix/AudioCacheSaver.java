/*
 * Serializes the map inside the AudioCacheMap it receives to a private file named by the FILENAME
 * extra, replacing any earlier content, and broadcasts SAVED or ERROR to this package with that
 * file name. AudioCacheLoader reads the file back in the same HashMap form.
 */
package com.zalsarix;

import android.app.IntentService;
import android.content.Intent;

import java.io.ObjectOutputStream;

/**
 * Writes the cache index that it is handed into the app's private files and answers SAVED, or
 * ERROR.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.example.audiocache.extra.AUDIO_CACHE");
		final Intent reply = new Intent("com.example.audiocache.AudioCacheSaver.broadcast.SAVED");
		try {
			final ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try {
				out.writeObject(cache.items);
			} finally {
				out.close();
			}
		} catch (final Exception e) {
			// A failure only changes the action; the file name still goes out so listeners know
			// which save failed.
			reply.setAction("com.example.audiocache.AudioCacheSaver.broadcast.ERROR");
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.setPackage(getPackageName());
		reply.putExtra("com.example.audiocache.extra.FILENAME", fileName);
		sendBroadcast(reply);
	}
}
