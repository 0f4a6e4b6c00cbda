package com.zalsarix;

/**
 * A task that reads a track's metadata.
 */
public interface MetadataTask {
}
