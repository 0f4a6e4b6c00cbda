/*
 * Two orders for going through a playlist: in sequence or shuffled.
 */
package com.zalsarix;

public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
