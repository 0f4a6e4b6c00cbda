package com.zalsarix;

/**
 * The callback of a cache that the loader receiver put in place.
 */
final class LoadedCacheCallback extends ServiceCacheCallback {
	/**
	 * Status changes of the loaded cache go to the receiver's service, as they do for the first
	 * cache.
	 */
	LoadedCacheCallback(final AudioCacheService.AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
