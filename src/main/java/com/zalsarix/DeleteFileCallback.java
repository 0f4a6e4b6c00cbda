/*
 * On success marks the URI uncached with status READY and broadcasts the deletion with its path;
 * on failure only broadcasts an error for the URI and leaves its cache state as it was.
 */
package com.zalsarix;

/**
 * Applies the outcome of a DeleteFileTask to the service's cache.
 */
final class DeleteFileCallback {
	private final AudioCacheService	service;
	private final String			fileName;
	private final String			filePath;

	DeleteFileCallback(final AudioCacheService service, final String fileName, final String filePath) {
		this.service = service;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	void onDeleted(final boolean deleted) {
		if (deleted) {
			service.setCached(fileName, false);
			service.setStatus(fileName, CacheStatus.READY);
			service.broadcastDeleted(fileName, filePath);
		} else {
			service.broadcastErrorFile(fileName);
		}
	}
}
