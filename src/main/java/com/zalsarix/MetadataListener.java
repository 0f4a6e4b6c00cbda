/*
 * Receives a track's TrackMetadata once it has been loaded.
 */
package com.zalsarix;

public interface MetadataListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
