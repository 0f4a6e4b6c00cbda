package com.zalsarix;

/**
 * Told of every status that an AudioCache sets.
 */
public interface AudioCacheCallback {
	/**
	 * Called only when a status is set, after it is stored.
	 */
	void onStatusChanged(String fileName, CacheStatus status);
}
