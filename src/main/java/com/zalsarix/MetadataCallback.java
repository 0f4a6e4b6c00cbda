/*
 * Turns the stream statistics for one AudioItem into the Audio62358 screen's info fields and then
 * shows the info dialog. It dismisses dialog 3 and ends the wait first. Valid stats give a
 * combined title and a five-line stats text; otherwise the item title and empty stats are used.
 */
package com.zalsarix;

final class MetadataCallback
implements StatsCallback {
    final Audio62358 audio;
    final AudioItem item;

    MetadataCallback(final Audio62358 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStatsReceived(final StreamStats stats) {
        audio.removeDialog(3);
        audio.endWait();
        // Null and the shared StreamStats.empty() value both mean no data. The test is by
        // reference, so a separately built empty-looking object takes the first branch.
        if (stats != null && stats != StreamStats.empty()) {
            // Two separators put a blank line between the titles: item title Blues and stream
            // title Live set give Blues, an empty line, then Live set.
            final String le = System.getProperty("line.separator");
            // An empty stream title keeps just the item title, so no trailing separators are
            // added.
            if (stats.getStreamTitle().length() > 0) {
                audio.infoTitle =
                  item.getTitle() + le + le + stats.getStreamTitle();
            } else
                audio.infoTitle = item.getTitle();
            // Each line comes from a formatted string resource; a status of 0 selects offline and
            // any other value selects online.
            audio.infoStats =
              // LINE ONE: Server status - Online or offline
              (stats.getStatus() != 0 ?
                  audio.getString(R.string.metadata_status_online)
                  : audio.getString(R.string.metadata_status_offline))
                      + le
              +
              // LINE TWO: Current listeners of total listeners
              audio.getString(R.string.metadata_current_listeners,
                  stats.getCurrentListeners(), stats.getTotalListeners())
                  + le
              +
              // LINE THREE: Peak listeners
              audio.getString(R.string.metadata_peak_listeners,
                  stats.getPeakListeners())
                  + le
              +
              // LINE FOUR: Max listeners
              audio.getString(R.string.metadata_max_listeners,
                  stats.getMaxListeners())
                  + le
              +
              // LINE FIVE: Bitrate
              audio.getString(R.string.metadata_bitrate, stats.getBitrate());
          } else {
              audio.infoTitle = item.getTitle();
              audio.infoStats = "";
          }
          // Cleared on every call, so values left from an earlier item never remain.
          audio.infoAlbum = "";
          audio.infoArtist = "";
          audio.infoGenre = "";
          audio.infoLink = item.getLink();
          audio.setupMetaDataBox();
          // infoReady turns true only after setupMetaDataBox, and before refreshStreamInfo and
          // dialog 2.
          audio.infoReady = true;
          audio.refreshStreamInfo();
          audio.showDialog(2);
         }
        }
