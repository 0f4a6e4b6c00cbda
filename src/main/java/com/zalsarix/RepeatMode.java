/*
 * Repeat choices: none, the current track, or the whole playlist.
 */
package com.zalsarix;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
