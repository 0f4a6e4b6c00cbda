/*
 * The handler an AdNetwork hands on to when its ad fails.
 */
package com.zalsarix;

import android.app.Activity;
import android.view.View;

public interface FallbackHandler {
  void showNextFallbackNetwork(Activity activity, View adContainer);

  void resetFallbackIndex();
}
