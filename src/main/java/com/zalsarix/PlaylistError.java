/*
 * Kinds of playlist failure: saving, loading or expanding a playlist.
 */
package com.zalsarix;

public enum PlaylistError {
    ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
