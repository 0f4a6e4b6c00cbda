package com.zalsarix;

/** Stand-in for the native ad service, which can't be had here: it never has an ad. */
public final class NativeAdNetwork extends AbsentAdNetwork {
}
