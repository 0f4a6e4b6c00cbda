package com.zalsarix;

import android.view.View;

final class ViewFinder {
  /** The view with the id inside the container, or null. */
  static View findView(final View container, final int id) {
    // Searches the container itself and all of its descendants.
    return container.findViewById(id);
  }
}
