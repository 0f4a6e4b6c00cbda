/*
 * Each run sets the blink view to VISIBLE or INVISIBLE from showBlinkView and then flips the flag,
 * so repeated runs alternate. INVISIBLE keeps the view's layout space.
 */
package com.zalsarix;

import android.view.View;

final class VisibilityToggler
implements Runnable {
    final Audio62358 audio;

    VisibilityToggler(final Audio62358 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.blinkView != null) {
            if (audio.showBlinkView) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            audio.showBlinkView = !audio.showBlinkView;
        }
    }
}
