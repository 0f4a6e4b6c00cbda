/*
 * An AdNetwork that never shows an ad. getMinLevel and getViewId give 0, isReady gives false, and
 * each load, loadInto or showAd call returns false and changes nothing.
 */
package com.zalsarix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetworkE extends AdNetwork {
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
