/*
 * Indexes audio URIs, passed as fileName throughout, and the state of their cached copies. Getters
 * read an item's state and where its file and temp file live; setters change that state, and a
 * callback set with setCallback hears of status changes.
 */
package com.zalsarix;

/**
 * An index of audio URIs and the state of their cached copies.
 */
public interface AudioCache {
	CacheItem getItem(String fileName);

	String getCachePath();

	CacheStatus getStatus(String fileName);

	String getFileName(String fileName);

	String getPath(String fileName);

	String getTempPath(String fileName);

	boolean isCached(String fileName);

	boolean isTracked(String fileName);

	void setCached(String fileName, boolean value);

	void setCallback(AudioCacheCallback callback);

	void setProgress(String fileName, int value);

	void setProgressStatus(String fileName, int value, CacheStatus status);

	void setStatus(String fileName, CacheStatus status);

	void setTempPath(String fileName, String path);
}
