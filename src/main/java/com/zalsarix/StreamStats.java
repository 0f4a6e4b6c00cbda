/*
 * Holds one parsed stream-server status: six counts and a title, none of which change once built.
 * parse turns a fetched status page into an instance, and empty() gives the value used when no
 * status could be had.
 */
package com.zalsarix;

/**
 * A stream server's status: the seven values of a SHOUTcast version 1 status line.
 */
public final class StreamStats {
    /**
     * One shared instance with every count zero and an empty title; each empty() call returns this
     * same object.
     */
    private static final StreamStats EMPTY = new StreamStats(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners, status, peakListeners, maxListeners, totalListeners, bitrate;
    private final String streamTitle;

    StreamStats(final int currentListeners, final int status, final int peakListeners,
                final int maxListeners, final int totalListeners, final int bitrate,
                final String streamTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.totalListeners = totalListeners;
        this.bitrate = bitrate;
        this.streamTitle = streamTitle;
    }

    /**
     * Reads "current,status,peak,max,unique,bitrate,title" out of the html around it; the title
     * may hold commas of its own.
     */
    static StreamStats parse(final String page) {
        // Strips every tag, trims, then splits into at most seven parts, so commas after the sixth
        // stay in the title: "<body>1,1,1,16,1,64,Live, Set</body>" gives the counts 1,1,1,16,1,64
        // and the title "Live, Set".
        final String[] v = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Fewer than seven parts or a non-numeric count throws; StreamStatsTask catches any
        // exception and returns empty() instead.
        return new StreamStats(Integer.parseInt(v[0]), Integer.parseInt(v[1]),
            Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4]),
            Integer.parseInt(v[5]), v[6]);
    }

    public static StreamStats empty() {
        return EMPTY;
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getTotalListeners() {
        return totalListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }
}
