package com.zalsarix;

/**
 * One playlist entry: a bundled track named by its asset file, or a stream named by its URL.
 */
final class AudioItem {
    private final String title;
    private final String link;

    AudioItem(final String title, final String link) {
        this.title = title;
        this.link = link;
    }

    String getTitle() {
        return title;
    }

    String getLink() {
        return link;
    }

    boolean isAsset() {
        return !link.contains("://");
    }
}
