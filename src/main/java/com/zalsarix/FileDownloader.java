/*
 * Runs each HTTP download on its own thread, keyed by source URI in a concurrent map, so a request
 * for a URI already running is ignored and a CANCEL intent can interrupt the right worker. A
 * worker checks the response code and content type, streams the body into a .tmp file beside the
 * target, renames it into place, and broadcasts DOWNLOADING and then DOWNLOADED, CANCELLED or
 * ERROR to this package. Each worker removes its entry when done, and one that leaves the map
 * empty stops the service.
 */
package com.zalsarix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches a URI over HTTP into a file on a worker thread of its own, so that a CANCEL reaching
 * onStartCommand can stop it. The file is written beside its target and moved there only once
 * complete.
 */
public class FileDownloader extends Service {
	/** The worker of each running download, by source URI. */
	private final Map<String, Thread> running = new ConcurrentHashMap<String, Thread>();

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A CANCEL with no FROM_URI, or for a URI not running, is ignored.
		final String fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
		if ("com.example.audiocache.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			final Thread worker = (fromUri != null) ? running.get(fromUri) : null;
			if (worker != null)
				worker.interrupt();
		} else if (fromUri != null && !running.containsKey(fromUri)) {
			final Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					fetch(intent, fromUri);
				}
			});
			// Registered before start, so a CANCEL arriving at once already finds the worker.
			running.put(fromUri, worker);
			worker.start();
		}
		// The system does not restart the service after killing it; only a new intent does.
		return START_NOT_STICKY;
	}

	private void fetch(final Intent intent, final String fromUri) {
		final String toPath = intent.getStringExtra("com.example.audiocache.extra.TO_PATH");
		final boolean autoplay = intent.getBooleanExtra("com.example.audiocache.extra.AUTOPLAY", false);
		// Written to toPath plus .tmp so a partial download never sits at the final path.
		final File temp = new File(toPath + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			final String accept = intent.getStringExtra("com.example.audiocache.extra.ACCEPT_HEADER");
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			final int code = connection.getResponseCode();
			// Anything but 200, such as 206 or 404, fails with code and reason in the message.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			final String type = connection.getContentType();
			final List<String> unacceptable = intent
					.getStringArrayListExtra("com.example.audiocache.extra.UNACCEPTABLE_MIME_TYPES");
			// Prefix match: refusing text/ rejects text/html; charset=utf-8. A missing type or
			// list skips the check.
			if (type != null && unacceptable != null)
				for (final String refused : unacceptable)
					if (type.startsWith(refused))
						throw new IOException("Unacceptable content type " + type);

			// Sent only after the checks pass, so a refused response never shows as DOWNLOADING.
			broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(temp);
			try {
				final byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					// Checked between reads, so a cancel takes effect once the current read
					// returns; interrupted also clears the flag.
					if (Thread.interrupted())
						throw new InterruptedIOException();
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			// A failed rename counts as an error, and the catch then deletes the temp file.
			if (!temp.renameTo(new File(toPath)))
				throw new IOException("Cannot write " + toPath);
			broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
		} catch (final InterruptedIOException e) {
			// Cancels and errors both drop the partial file; only errors carry a message, where a
			// null message is sent as the text null.
			temp.delete();
			broadcast("CANCELLED", fromUri, toPath, autoplay, null);
		} catch (final IOException | RuntimeException e) {
			temp.delete();
			broadcast("ERROR", fromUri, toPath, autoplay, String.valueOf(e.getMessage()));
		} finally {
			if (connection != null)
				connection.disconnect();
			// Removed in finally so a failed or cancelled URI can be requested again.
			running.remove(fromUri);
			if (running.isEmpty())
				stopSelf();
		}
	}

	private void broadcast(final String what, final String fromUri, final String toPath,
			final boolean autoplay, final String errorMessage) {
		final Intent intent = new Intent("com.example.audiocache.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra("com.example.audiocache.extra.FROM_URI", fromUri);
		intent.putExtra("com.example.audiocache.extra.TO_PATH", toPath);
		intent.putExtra("com.example.audiocache.extra.AUTOPLAY", autoplay);
		if (errorMessage != null)
			intent.putExtra("com.example.audiocache.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}
}
