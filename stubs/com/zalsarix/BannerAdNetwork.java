package com.zalsarix;

/** Stand-in for the banner ad service, which can't be had here: it never has an ad. */
public final class BannerAdNetwork extends AbsentAdNetwork {
}
