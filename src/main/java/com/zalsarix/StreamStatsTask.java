package com.zalsarix;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a stream server's status line (/7.html beside the stream) off the main thread and hands
 * it to the callback on the main thread; a server that can't be reached or read gives
 * StreamStats.empty().
 */
final class StreamStatsTask extends AsyncTask<String, Void, StreamStats> {
    private final StatsCallback callback;

    StreamStatsTask(final StatsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamStats doInBackground(final String... streamUrls) {
        try {
            final HttpURLConnection connection =
                (HttpURLConnection) new URL(new URL(streamUrls[0]), "/7.html").openConnection();
            // The server answers with the stream itself unless the client reads as a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Five seconds each for connecting and reading, so a silent server ends in empty()
            // rather than hanging the task.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                final InputStream in = connection.getInputStream();
                final ByteArrayOutputStream page = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1)
                    page.write(buffer, 0, read);
                // The whole body is gathered before it is decoded, so a multi-byte character is
                // never split across two buffers.
                return StreamStats.parse(page.toString("UTF-8"));
            } finally {
                // Runs whether the read succeeds or throws.
                connection.disconnect();
            }
        } catch (final Exception e) {
            // Any failure, a malformed status line included, ends here, so the callback gets
            // empty() instead of an exception.
            return StreamStats.empty();
        }
    }

    @Override
    protected void onPostExecute(final StreamStats stats) {
        callback.onStatsReceived(stats);
    }
}
