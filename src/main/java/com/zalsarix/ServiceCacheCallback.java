package com.zalsarix;

/**
 * Sends each status change of the service's cache out as a STATUS_CHANGE broadcast.
 */
class ServiceCacheCallback implements AudioCacheCallback {
	/**
	 * Package-private so that subclasses and classes in the same package can reach the service.
	 */
	final AudioCacheService service;

	ServiceCacheCallback(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onStatusChanged(final String fileName, final CacheStatus status) {
		service.broadcastStatusChange(fileName, status);
	}
}
