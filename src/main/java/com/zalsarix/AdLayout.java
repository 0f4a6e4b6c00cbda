package com.zalsarix;

/**
 * How an ad is laid out in its container.
 */
public final class AdLayout {
}
