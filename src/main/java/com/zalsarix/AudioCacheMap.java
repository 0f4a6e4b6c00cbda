/*
 * Keeps one CacheItem per tracked URI in a HashMap; reads of an unknown URI return the shared
 * empty item without adding it, while every setter first creates the entry through item(). File
 * paths derive from the URI alone, so a URI always maps to the same file in the shared-storage
 * cache folder. Only the map is parcelled and serialized, so the callback must be set again after
 * a load or unparcel.
 */
package com.zalsarix;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * AudioCache kept in memory, one CacheItem per tracked URI; the callback is not part of its
 * parcel or saved form.
 */
public final class AudioCacheMap implements AudioCache, Parcelable {
	public static final AudioCacheMap	EMPTY	= new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(final Parcel in) {
			// Reads back the HashMap that writeToParcel wrote; the new instance has no callback.
			return new AudioCacheMap((HashMap<String, CacheItem>) in.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};

	final HashMap<String, CacheItem>	items;
	private AudioCacheCallback			callback;

	public AudioCacheMap() {
		this(new HashMap<String, CacheItem>());
	}

	AudioCacheMap(final HashMap<String, CacheItem> items) {
		this.items = items;
	}

	/**
	 * Creating the entry on first write lets setters record a URI that reads leave unrecorded.
	 */
	private CacheItem item(final String fileName) {
		CacheItem item = items.get(fileName);
		if (item == null) {
			item = new CacheItem();
			items.put(fileName, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(final String fileName) {
		final CacheItem item = items.get(fileName);
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public String getCachePath() {
		// The app's folder on shared storage needs no Context to be found.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.zalsarix/cache/audio")
				.getPath();
	}

	@Override
	public CacheStatus getStatus(final String fileName) {
		return getItem(fileName).status;
	}

	@Override
	public String getFileName(final String fileName) {
		// The hash keeps equal names from different places apart; the last segment keeps the
		// extension.
		return Integer.toHexString(fileName.hashCode()) + "_"
				+ fileName.substring(fileName.lastIndexOf('/') + 1);
	}

	@Override
	public String getPath(final String fileName) {
		return new File(getCachePath(), getFileName(fileName)).getPath();
	}

	@Override
	public String getTempPath(final String fileName) {
		// The temp file sits beside the final one with .tmp appended.
		return getPath(fileName) + ".tmp";
	}

	@Override
	public boolean isCached(final String fileName) {
		return getItem(fileName).cached;
	}

	@Override
	public boolean isTracked(final String fileName) {
		// Tracked means a status other than NONE, so an entry made only by setCached or
		// setProgress still counts as untracked.
		return getStatus(fileName) != CacheStatus.NONE;
	}

	@Override
	public void setCached(final String fileName, final boolean value) {
		item(fileName).cached = value;
	}

	@Override
	public void setCallback(final AudioCacheCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setProgress(final String fileName, final int value) {
		item(fileName).progress = value;
	}

	@Override
	public void setProgressStatus(final String fileName, final int value, final CacheStatus status) {
		// Progress goes first so a callback reading the item already sees it.
		setProgress(fileName, value);
		setStatus(fileName, status);
	}

	@Override
	public void setStatus(final String fileName, final CacheStatus status) {
		item(fileName).status = status;
		// Fires on every call, even when the status is unchanged.
		if (callback != null)
			callback.onStatusChanged(fileName, status);
	}

	@Override
	public void setTempPath(final String fileName, final String path) {
		item(fileName).tempPath = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeSerializable(items);
	}
}
