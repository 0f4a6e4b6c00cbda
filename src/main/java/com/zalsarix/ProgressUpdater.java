/*
 * Updates the seek bar and time label from the playback service once per run. It reposts itself on
 * the seek bar every second while the service reports playing, so the loop stops on its own once
 * playback stops.
 */
package com.zalsarix;

final class ProgressUpdater
implements Runnable {
    final Audio62358 audio;

    ProgressUpdater(final Audio62358 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                // Update the bar and the time label.
                final int pos =
                    audio.audioService.getPosition();
                // A position of -1 means there is none: the bar still gets -1, but the label shows
                // 0:00 instead of a formatted time.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.refreshTimeLabel(
                        Audio62358.formatTime(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.refreshTimeLabel("0:00");
                }
                // The repost uses audio.progressUpdater, not this object, so that field must hold
                // the running updater for the loop to continue.
                if (audio.audioService.isPlaying()) {
                    // Run again in one second.
                    audio.seekBar
                        .postDelayed(audio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, only the controls are refreshed and no repost is scheduled.
                audio.updateControls();
            }
        }
    }
}
