/*
 * Starts an animation on a view when run, holding the view only through a weak reference so a
 * pending post does not keep it alive.
 */
package com.zalsarix;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(final View view, final Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        final View view = viewRef.get();
        // Skips the start if the view was collected, no animation was given, or the view is GONE;
        // an INVISIBLE view still gets the animation.
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
