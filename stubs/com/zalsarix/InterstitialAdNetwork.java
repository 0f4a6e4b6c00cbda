package com.zalsarix;

/** Stand-in for the interstitial ad service, which can't be had here: it never has an ad. */
public final class InterstitialAdNetwork extends AbsentAdNetwork {
}
