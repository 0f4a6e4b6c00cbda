package com.zalsarix;

import java.util.List;

/**
 * Keeps the list it is given, not a copy, so later changes to that list show here.
 */
final class Playlist {
    private final List<AudioItem> items;

    Playlist(final List<AudioItem> items) {
        this.items = items;
    }

    int size() {
        return items.size();
    }

    AudioItem get(final int index) {
        return items.get(index);
    }

    /** Two playlists match when they hold the same links in the same order. */
    boolean matches(final Playlist other) {
        // Sizes are compared first, so the loop never indexes past the shorter list.
        if (other.size() != size())
            return false;
        for (int i = 0; i < size(); i++)
            if (!get(i).getLink().equals(other.get(i).getLink()))
                return false;
        return true;
    }
}
