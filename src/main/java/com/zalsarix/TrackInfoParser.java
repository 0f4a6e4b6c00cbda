package com.zalsarix;

/**
 * The owner of TrackInfo entries.
 */
final class TrackInfoParser {
}
