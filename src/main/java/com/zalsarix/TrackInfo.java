/*
 * Holds a track's title, artist, album and genre, all starting as empty strings, plus an empty
 * mutable entries list, together with the TrackInfoParser passed in as its owner.
 */
package com.zalsarix;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    final TrackInfoParser owner;
    String title, artist, album, genre;
    List entries;
    private TrackInfo(final TrackInfoParser owner) {
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        genre = "";
        entries = new ArrayList();
    }

    TrackInfo(final TrackInfoParser owner, final byte unused) {
        this(owner);
    }
}
