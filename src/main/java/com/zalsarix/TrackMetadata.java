/*
 * Holds one track's tags, which never change once built; the constructor turns each null tag into
 * an empty string, so readers never see null. Instances come from TrackMetadataBuilder, and
 * empty() returns one shared instance built with no tag set.
 */
package com.zalsarix;

/**
 * A track's tags; a tag the track lacks reads as an empty string.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    final String title, artist, album, year, duration, genre;

    TrackMetadata(final String title, final String artist, final String album,
                  final String year, final String duration, final String genre) {
        this.title = orEmpty(title);
        this.artist = orEmpty(artist);
        this.album = orEmpty(album);
        this.year = orEmpty(year);
        this.duration = orEmpty(duration);
        this.genre = orEmpty(genre);
    }

    private static String orEmpty(final String value) {
        return (value != null) ? value : "";
    }

    public static TrackMetadata empty() {
        return EMPTY;
    }
}
