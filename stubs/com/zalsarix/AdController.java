package com.zalsarix;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad service, which can't be had here: no ad is ever ready, so the
 * task runs at once.
 */
public final class AdController {
  static void prepare() {
  }

  static void runAfterAd(final Activity activity, final Runnable task) {
    task.run();
  }
}
