package com.zalsarix;

/**
 * Holds one eagerly built sentinel, created when this class is first loaded.
 */
final class SentinelHolder {
    /** The single shared instance. */
    public static final ConstructorSentinel instance = new ConstructorSentinel((byte) 0);
}
