/*
 * Wraps one startActivity call in a Runnable, so launching a fixed intent from a fixed activity
 * can be handed off and run later.
 */
package com.zalsarix;

import android.app.Activity;
import android.content.Intent;

final class StartActivityTask implements Runnable {
  private final Activity activity;
  private final Intent intent;

  StartActivityTask(final Activity activity, final Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  @Override
  public final void run() {
    activity.startActivity(intent);
  }
}
