package com.zalsarix;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then tells the callback whether all of them went.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteFileCallback callback;

	DeleteFileTask(final DeleteFileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths) {
		boolean deleted = true;
		for (final String path : paths)
			deleted &= new File(path).delete();
		return deleted;
	}

	@Override
	protected void onPostExecute(final Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
