package com.zalsarix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in base of the ad services that can't be had here: never ready, never loads, never
 * shows an ad. Each network below it names the service it stands for.
 */
public abstract class AbsentAdNetwork extends AdNetwork {
  @Override
  protected final int getMinLevel() {
    return 0;
  }

  @Override
  protected final int getViewId() {
    return 0;
  }

  @Override
  protected final boolean showAd(final Activity activity, final View adView) {
    return false;
  }

  @Override
  protected final boolean isReady() {
    return false;
  }

  @Override
  public final boolean load(final Activity activity) {
    return false;
  }

  @Override
  public final boolean loadInto(final Activity activity, final ViewGroup adContainer,
                                final AdLayout layout) {
    return false;
  }
}
