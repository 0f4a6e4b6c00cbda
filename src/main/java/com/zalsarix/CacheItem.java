package com.zalsarix;

import java.io.Serializable;

/**
 * The state of one cached URI.
 */
public final class CacheItem implements Serializable {
	/**
	 * Saved indexes are read back into this class. A field change that breaks compatibility makes
	 * AudioCacheLoader answer ERROR.
	 */
	private static final long		serialVersionUID	= 1L;
	private static final CacheItem	EMPTY				= new CacheItem();

	boolean		cached;
	CacheStatus	status		= CacheStatus.NONE;
	int			progress;
	/**
	 * Empty rather than null for items made here.
	 */
	String		tempPath	= "";

	/** What an untracked URI reads; never stored in a map. */
	public static CacheItem empty() {
		return EMPTY;
	}
}
