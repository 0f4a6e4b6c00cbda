/*
 * Steps of a cached URI; NONE marks it untracked.
 */
package com.zalsarix;

public enum CacheStatus {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
