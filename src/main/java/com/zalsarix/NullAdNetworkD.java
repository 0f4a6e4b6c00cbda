/*
 * An empty AdNetwork implementation. Its level and view id are 0, it never reports ready, and
 * load, loadInto and showAd each return false with no side effects.
 */
package com.zalsarix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetworkD extends AdNetwork {
  @Override
protected final int getMinLevel() {
    return 0;
  }

  @Override
protected final int getViewId() {
    return 0;
  }

  @Override
protected final boolean showAd(Activity activity, View adView) {
    return false;
  }

  @Override
protected final boolean isReady() {
    return false;
  }

  @Override
public final boolean load(Activity activity) {
    return false;
  }

  @Override
public final boolean loadInto(Activity activity, ViewGroup adContainer,
                                AdLayout layout) {
    return false;
  }
}
