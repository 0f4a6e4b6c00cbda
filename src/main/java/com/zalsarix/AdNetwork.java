package com.zalsarix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad service: loads ads and shows them in the view with its id. A network whose ad fails
 * hands on to its fallbackHandler.
 */
public abstract class AdNetwork {
  /**
   * Set from outside this class. The base class never reads it or isFallback itself, so subclasses
   * decide when to hand on.
   */
  FallbackHandler fallbackHandler;
  boolean isFallback;

  protected abstract int getMinLevel();

  protected abstract int getViewId();

  protected abstract boolean showAd(Activity activity, View adView);

  protected abstract boolean isReady();

  public abstract boolean load(Activity activity);

  public abstract boolean loadInto(Activity activity, ViewGroup adContainer, AdLayout layout);

  /** The screen's lifecycle; a network that holds nothing across it needs none of these. */
  public void destroy(Activity activity) {
  }

  public void pause(Activity activity) {
  }

  public void resume(Activity activity) {
  }
}
