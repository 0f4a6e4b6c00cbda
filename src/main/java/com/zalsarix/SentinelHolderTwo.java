package com.zalsarix;

final class SentinelHolderTwo {
    /** The single shared instance. */
    public static final ConstructorSentinelTwo instance = new ConstructorSentinelTwo((byte) 0);
}
