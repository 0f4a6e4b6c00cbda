/*
 * Collects tags one setter at a time, each returning the builder itself so calls chain, then
 * build() makes a new TrackMetadata from them. A tag that is never set stays null here and becomes
 * an empty string in the result, and setting a tag twice keeps the later value.
 */
package com.zalsarix;

public final class TrackMetadataBuilder {
    private String title, artist, album, year, duration, genre;

    public TrackMetadataBuilder title(final String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder artist(final String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder album(final String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder year(final String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder duration(final String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder genre(final String genre) {
        this.genre = genre;
        return this;
    }

    public TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
