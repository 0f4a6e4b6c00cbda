/*
 * Runs tag extraction off the main thread and hands the result to a MetadataListener.
 * doInBackground passes its arguments to extractMetadata, which fills a TrackMetadataBuilder from
 * a MediaMetadataRetriever. That result is TrackMetadata.empty() when the descriptor is null or
 * extraction throws. onPostExecute delivers the result only if the task is not cancelled, and
 * onCancelled drops the listener.
 */
package com.zalsarix;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the metadata of an asset file in the background and
 * passes it to the listener.
 */
public final class MetadataLoadTask
extends AsyncTask
implements MetadataTask {
    private MetadataListener listener;

    public MetadataLoadTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    /**
     * Only element 0 is read. An empty array throws ArrayIndexOutOfBoundsException, while a null
     * first element returns empty metadata.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
        if (params[0] != null) {
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor afd = params[0];
                // Offset and length restrict reading to this asset's region, since an asset
                // descriptor can point into a larger shared file.
                mmr.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // The artist falls back to the album-artist key when the artist key yields null;
                // the artist key is read twice for that test.
                return
                    new TrackMetadataBuilder()
                        .title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(mmr.extractMetadata((mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ?
                                        MediaMetadataRetriever.METADATA_KEY_ARTIST : MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException is caught before the broader RuntimeException. Both
                // only print and fall through to the empty result after finally releases the
                // retriever.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Releases the retriever on every path, including a successful return.
                // Since API 29 release declares IOException.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a null descriptor or after either catch.
        return TrackMetadata.empty();
    }

    @Override
    protected final void onPostExecute(Object result) {
        final TrackMetadata metadata = (TrackMetadata) result;
        // The listener is read into a local and null-checked, since onCancelled may have cleared
        // it.
        if (!isCancelled()) {
            final MetadataListener sl = this.listener;
            if (sl != null) {
                sl.onMetadataLoaded(metadata);
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // After this, a later onPostExecute finds no listener and delivers nothing.
        listener = null;
    }
}
