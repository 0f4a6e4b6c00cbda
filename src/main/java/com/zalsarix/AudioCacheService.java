/*
 * Keeps a map of audio entries keyed by source name and exposes it through the AudioCache
 * interface, while downloading, cache loading and cache saving run in separate services started by
 * intents. Those services report back through broadcasts caught by three nested receivers
 * registered in onCreate; the receivers update entries and the service's loading and saving
 * fields, then send app-level broadcasts. Switching cache files relies on call order: switchCache
 * records pendingLoadFile and starts a save, and the saver receiver starts that load once the save
 * ends. The delegating getters and setters fall back to empty values after onDestroy sets the map
 * to null.
 */
package com.zalsarix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	/**
	 * Name of the cache file a loader run is handling; loadCache will not start a second run for
	 * the same name, and the loader receiver ignores results for any other name. Reset to "" in
	 * onCreate, in onDestroy and on every matching loader result.
	 */
	String	loadingFile;
	boolean	loading;
	/**
	 * Name of the cache file to load after the current save finishes; "" means none. switchCache
	 * sets it and the saver receiver consumes it.
	 */
	String	pendingLoadFile	= "";
	/**
	 * Counterpart of loadingFile for saves: it blocks a repeat save of the same name and filters
	 * saver results.
	 */
	String	savingFile;
	boolean	saving;
	/**
	 * File the current map came from; it is set only when a load succeeds. switchCache saves to it
	 * before switching, and onDestroy saves to it.
	 */
	String	cacheFile		= "";

	AudioCacheCallback					callback;

	/**
	 * Starts as a fresh map, is replaced by the map sent back from the loader, and is set to null
	 * in onDestroy, which is why every delegating method checks it for null.
	 */
	AudioCache							cache	= new AudioCacheMap();
	private FileDownloaderReceiver		downloaderReceiver;
	private AudioCacheLoaderReceiver	loaderReceiver;
	private AudioCacheSaverReceiver		saverReceiver;
	private final Handler				handler	= new Handler();

	/**
	 * Each broadcast helper builds a new intent in the default category and sends it with
	 * sendBroadcast. Cancel, load and save events carry FILENAME, while download events carry
	 * FROM_URI and TO_PATH. This one is used for both loader and saver cancellations.
	 */
	final void broadcastCancelled(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
	/**
	 * The entry key, which is the source the file came from, goes under FROM_URI.
	 */
	final void broadcastDeleted(final String fileName,final String filePath) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FROM_URI", fileName);
		intent.putExtra("com.example.audiocache.extra.TO_PATH", filePath);
		sendBroadcast(intent);
	}	

	final void broadcastDownloaded(final String fromUri,final String toPath,final boolean autoplay) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FROM_URI", fromUri);
		intent.putExtra("com.example.audiocache.extra.TO_PATH", toPath);
		intent.putExtra("com.example.audiocache.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	final void broadcastDownloading(final String fromUri,final String toPath) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FROM_URI", fromUri);
		intent.putExtra("com.example.audiocache.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	/**
	 * Sends an empty FILE extra, so listeners cannot tell which item failed; used for downloader
	 * errors without a message and for saver and loader errors.
	 */
	final void broadcastError() {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastErrorFile(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FILE", fileName);
		sendBroadcast(intent);
	}
	/**
	 * Same ERROR action as broadcastError, but with the failing source in FILE and the
	 * downloader's text in ERROR_MESSAGE.
	 */
	final void broadcastErrorMessage(final String fromUri,final String message) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.example.audiocache.extra.FILE", fromUri);
		sendBroadcast(intent);
	}
	/**
	 * The status goes out as its enum name, so listeners compare strings rather than CacheStatus
	 * values.
	 */
	final void broadcastStatusChange(final String fileName, final CacheStatus status) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.STATUS", status.name());
		intent.putExtra("com.example.audiocache.extra.FILE", fileName);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	final void broadcastSaved(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction("com.example.audiocache.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.audiocache.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Returns false only when a precondition fails: no map, empty name, no network connection, or
	 * an entry that is not cached. Otherwise it returns true, even when nothing could be done. An
	 * existing file is deleted in DeleteFileTask, whose callback receives the service, name and
	 * path.
	 */
	public final boolean deleteItem(final String fileName) {
		boolean result = true;
		if (cache != null && fileName !=null && fileName.length()>0
				&& NetworkUtils.isConnected(this) && cache.isCached(fileName)) {
			final String filePath = cache.getPath(fileName);
			
			// An empty stored path changes nothing, yet the result stays true.
			if (filePath != null && filePath.length()>0){
				if (new File(filePath).exists()){
                    new DeleteFileTask(new DeleteFileCallback(this,fileName,filePath)).execute(new String[]{filePath});
				}else{
					// The file is already gone, so only the entry is reset, letting a later
					// download fetch it again.
					cache.setCached(fileName, false);
					cache.setStatus(fileName, CacheStatus.READY);
				}
			}
		}else{
			result = false;
		}
		return result;
	}

	
	/**
	 * Only a DOWNLOADING entry leads to a CANCEL intent to FileDownloader; QUEUED and all other
	 * statuses are left as they are. The entry turns CANCELLED only when FileDownloaderReceiver
	 * later gets the downloader's CANCELLED broadcast.
	 */
	public final void cancelDownload(final String fileName) {
		if (cache != null && fileName != null && fileName.length() > 0) {
			final CacheStatus status = cache.getStatus(fileName);
			if (status != CacheStatus.QUEUED) {
				if (status == CacheStatus.DOWNLOADING) {
					final Intent downloaderIntent = new Intent(
							"com.example.audiocache.FileDownloader.action.CANCEL", null,
							getApplicationContext(), FileDownloader.class);
					downloaderIntent.putExtra("com.example.audiocache.extra.FROM_URI",
							fileName);
					startService(downloaderIntent);
				}
			}
		}
	}

	/**
	 * Returns true when the file is already cached or a download was started, and false for an
	 * empty name, no map, or no connection.
	 */
	public final boolean download(final String fileName,
			final boolean overwrite, final boolean autoplay) {
		if (cache != null && fileName != null && fileName.length() > 0) {
			String filePath;
			if (!overwrite) {
				if (cache.isCached(fileName)) {
					filePath = cache.getPath(fileName);
					// If the entry is cached but its file is missing, control falls through and
					// the file is downloaded again.
					if (new File(filePath).exists()) {
						cache.setStatus(fileName, CacheStatus.READY);
						final Intent intent = new Intent();
						intent.setAction("com.example.audiocache.AudioCache.broadcast.ALREADY_IN_CACHE");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra("com.example.audiocache.extra.FROM_URI",
								fileName);
						intent.putExtra("com.example.audiocache.extra.TO_PATH",
								filePath);
						intent.putExtra("com.example.audiocache.extra.AUTOPLAY",
								autoplay);
						sendBroadcast(intent);
						return true;
					}
				}
			}

			if (NetworkUtils.isConnected(this)) {
				// QUEUED is set before the downloader starts; the DOWNLOADING broadcast later
				// moves the entry on.
				cache.setStatus(fileName, CacheStatus.QUEUED);
				// The result of mkdirs is ignored, so a directory that already exists is fine.
				new File(cache.getCachePath()).mkdirs();
				// The temp path is stored on the entry, while the downloader is given the final
				// path from getPath as TO_PATH.
				filePath = cache.getTempPath(fileName);
				cache.setTempPath(fileName, filePath);

				final Intent downloaderIntent = new Intent(this,
						FileDownloader.class);
				downloaderIntent.putExtra("com.example.audiocache.extra.FROM_URI",
						fileName);
				downloaderIntent.putExtra("com.example.audiocache.extra.TO_PATH",
						cache.getPath(fileName));
				downloaderIntent.putExtra("com.example.audiocache.extra.ACCEPT_HEADER",
						"audio/*");
				downloaderIntent.putExtra("com.example.audiocache.extra.AUTOPLAY",
						autoplay);
				// The downloader always gets false here; the overwrite argument only decides
				// whether the already-cached shortcut above is skipped.
				downloaderIntent.putExtra("com.example.audiocache.extra.OVERWRITE",
						false);
				// The list is sent under the UNACCEPTABLE_MIME_TYPES key, so text/html is the type
				// the downloader is told to reject.
				final ArrayList<String> acceptedTypes = new ArrayList<String>();
				acceptedTypes.add("text/html");
				downloaderIntent
						.putStringArrayListExtra(
								"com.example.audiocache.extra.UNACCEPTABLE_MIME_TYPES",
								acceptedTypes);

				startService(downloaderIntent);
				return true;
			}
		}
		return false;
	}

	/**
	 * The delegating overrides below return "", NONE, false or an empty item, or do nothing, once
	 * onDestroy has set the map to null.
	 */
	@Override
	public final CacheItem getItem(final String fileName) {
		return (cache != null) ? cache.getItem(fileName) : CacheItem.empty();
	}

	@Override
	public final String getCachePath() {
		return (cache != null) ? cache.getCachePath() : "";
	}

	@Override
	public final CacheStatus getStatus(final String fileName) {
		return (cache != null) ? cache.getStatus(fileName): CacheStatus.NONE;
	}

	@Override
	public final String getFileName(final String fileName) {
		return (cache != null) ? cache.getFileName(fileName) : "";
	}

	@Override
	public final String getPath(final String fileName) {
		return (cache != null) ? cache.getPath(fileName) : "";
	}

	@Override
	public final String getTempPath(final String fileName) {
		return (cache != null) ? cache.getTempPath(fileName) : "";
	}

	@Override
	public final boolean isCached(final String fileName) {
		return (cache != null) ? cache.isCached(fileName) : false;
	}

	@Override
	public final boolean isTracked(final String fileName) {
		return (cache != null) ? cache.isTracked(fileName) : false;
	}

	@Override
	public final void setCached(final String fileName, final boolean value) {
		if (cache != null)
			cache.setCached(fileName, value);
	}

	/**
	 * Stored on the service only; the map instead gets ServiceCacheCallback in onCreate or
	 * LoadedCacheCallback after a load.
	 */
	@Override
	public final void setCallback(final AudioCacheCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void setProgress(final String fileName, final int value) {
		if (cache != null)
			cache.setProgress(fileName, value);
	}

	@Override
	public final void setProgressStatus(final String fileName, final int value,
			final CacheStatus status) {
		if (cache != null)
			cache.setProgressStatus(fileName, value, status);
	}

	@Override
	public final void setStatus(final String fileName, final CacheStatus status) {
		if (cache != null)
			cache.setStatus(fileName, status);
	}

	@Override
	public final void setTempPath(final String fileName, final String path) {
		if (cache != null)
			cache.setTempPath(fileName, path);
	}

	/**
	 * Marks loading before starting AudioCacheLoader, so a second call with the same name is
	 * ignored until a result arrives. Clearing a matching pendingLoadFile keeps the saver receiver
	 * from starting the same load twice.
	 */
	final void loadCache(final String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null
				&& !fileName.equals(loadingFile)) {
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.example.audiocache.extra.FILENAME", fileName);
			loading = true;
			loadingFile = fileName;
			startService(intent);
			if (fileName.equals(pendingLoadFile))
				pendingLoadFile = "";
		}
	}

	// Switches to another cache file; the current one is saved first and the new one is loaded once saving ends.
	public final void switchCache(final String fileName) {
		// With no file loaded yet (cacheFile is ""), the new file is loaded at once without a
		// save. Example: cacheFile "a.dat" and switchCache("b.dat") set pendingLoadFile to "b.dat"
		// and save "a.dat"; the SAVED result for "a.dat" then calls loadCache("b.dat"). If "a.dat"
		// is already being saved, saveCache skips, and the save already running triggers the load.
		if (fileName != null && fileName.length() > 0) {
			if (cacheFile != null && cacheFile.length() != 0) {
				if (!fileName.equals(cacheFile)) {
					pendingLoadFile = fileName;
					saveCache(cacheFile);
				} else {
					pendingLoadFile = "";
				}
			} else {
				loadCache(fileName);
			}
		}
	}

	/**
	 * The whole map is cast to AudioCacheMap and sent as a parcelable extra. A call with the name
	 * already being saved is ignored.
	 */
	private void saveCache(final String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null
				&& !fileName.equals(savingFile)) {
			final Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.example.audiocache.extra.AUDIO_CACHE",
					(AudioCacheMap) cache);
			intent.putExtra("com.example.audiocache.extra.FILENAME", fileName);
			saving = true;
			savingFile = fileName;
			startService(intent);
		}
	}

	/**
	 * Each bind gets a new ServiceBinder that wraps this service.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// Replaces a missing or shared EMPTY map and gives the map a ServiceCacheCallback for this
		// service.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		cache.setCallback(new ServiceCacheCallback(this));

		// Each receiver is registered only while its field is null, so it is never registered
		// twice. The flags are reset because no loader or saver result can reach a receiver that
		// did not exist.
		if (downloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.example.audiocache.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.example.audiocache.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.example.audiocache.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.example.audiocache.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}

		if (saverReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.example.audiocache.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.example.audiocache.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.example.audiocache.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
		}

		if (loaderReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.example.audiocache.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.example.audiocache.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.example.audiocache.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * On API 33 and later RECEIVER_NOT_EXPORTED is passed, so broadcasts from other apps are not
	 * delivered to these receivers; older versions use the two-argument form.
	 */
	private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Receivers are removed first; the save started below therefore cannot report back to this
		// service.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// Clearing savingFile first means an earlier save of cacheFile that is still running
			// cannot block this final save. An empty cacheFile makes saveCache do nothing.
			savingFile = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		saveCache(cacheFile);

		if (cache != null)
			cache.setCallback(null);
		// Later calls to the delegating methods see null and return their fallback values.
		cache = null;
	}
	
	/**
	 * Dispatches on the intent action; LOAD_CACHE and SAVE_CACHE use the default file name when
	 * FILENAME is missing or empty. START and SET_ITEM do nothing except keep the service started.
	 * START_NOT_STICKY means the system does not recreate the service after killing it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		final String action = intent.getAction();

		if (action.equals("com.example.audiocache.AudioCache.action.LOAD_CACHE")) {
			String filename = intent
					.getStringExtra("com.example.audiocache.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.example.audiocache_cache.dat";
			loadCache(filename);
		} else if (action.equals("com.example.audiocache.AudioCache.action.SAVE_CACHE")) {
			String filename = intent
					.getStringExtra("com.example.audiocache.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.example.audiocache_cache.dat";
			saveCache(filename);
		} else if (action.equals("com.example.audiocache.AudioCache.action.START")) {
		} else if (action.equals("com.example.audiocache.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.example.audiocache.AudioCache.action.DOWNLOAD")) {
			final String fromUri = intent
					.getStringExtra("com.example.audiocache.extra.FROM_URI");
			final boolean overWrite = intent.getBooleanExtra(
					"com.example.audiocache.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra(
					"com.example.audiocache.extra.AUTOPLAY", false);
			// The boolean results of download and deleteItem are discarded; callers learn the
			// outcome only through broadcasts.
			download(fromUri, overWrite, autoplay);
		} else if (action.equals("com.example.audiocache.AudioCache.action.DELETE")) {
			final String fromUri = intent
					.getStringExtra("com.example.audiocache.extra.FROM_URI");
			deleteItem(fromUri);
		}

		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		return true;
	}

	/**
	 * Acts only on sources tracked by the map held at that moment, so results for entries dropped
	 * when a loaded map replaced the old one are ignored.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String fromUri;
			// This check is a separate if, while the others form an else-if chain; an action
			// matches at most one branch either way.
			if("com.example.audiocache.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
					String toPath = intent.getStringExtra("com.example.audiocache.extra.TO_PATH");
					this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
					this.service.broadcastDownloading(fromUri, toPath);
				}
			}

			if("com.example.audiocache.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
					String toPath = intent.getStringExtra("com.example.audiocache.extra.TO_PATH");
					// The entry is marked cached before the app broadcast, so listeners that query
					// the service see the new state.
					this.service.cache.setCached(fromUri, true);
					this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.example.audiocache.extra.AUTOPLAY", false);
					this.service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			} else if("com.example.audiocache.FileDownloader.broadcast.CANCELLED".equals(action)) {
				fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
					// Only the status changes; no app-level broadcast is sent for a cancelled
					// download.
					this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
				}
			} else if("com.example.audiocache.FileDownloader.broadcast.ERROR".equals(action)) {
				fromUri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.isTracked(fromUri)) {
					this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
					String errorMessage = intent.getStringExtra("com.example.audiocache.extra.ERROR_MESSAGE");
					if(errorMessage != null && errorMessage.length() > 0) {
						this.service.broadcastErrorMessage(fromUri, errorMessage);
					} else {
						this.service.broadcastError();
					}
				}
			}

		}
	}

	/**
	 * A result counts only when its file name equals savingFile, so stale results are ignored.
	 * SAVED, CANCELLED and ERROR all clear the saving state and then start any pending load, so a
	 * switch goes ahead even after a failed or cancelled save.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String fileName;
			if("com.example.audiocache.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
				if(fileName != null && fileName.equals(this.service.savingFile)) {
					this.service.broadcastSaved(fileName);
					this.service.saving = false;
					this.service.savingFile = "";
					if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
						this.service.loadCache(this.service.pendingLoadFile);
						// loadCache already clears a matching pendingLoadFile; this clear also
						// covers the case where loadCache skipped because that name was already
						// loading.
						this.service.pendingLoadFile = "";
					}
				}
			} else if("com.example.audiocache.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
				if(fileName != null && fileName.equals(this.service.savingFile)) {
					this.service.broadcastCancelled(fileName);
					this.service.saving = false;
					this.service.savingFile = "";
					if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
						this.service.loadCache(this.service.pendingLoadFile);
						this.service.pendingLoadFile = "";
					}
				}
			} else if("com.example.audiocache.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
				if(fileName != null && fileName.equals(this.service.savingFile)) {
					this.service.broadcastError();
					this.service.saving = false;
					this.service.savingFile = "";
					if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
						this.service.loadCache(this.service.pendingLoadFile);
						this.service.pendingLoadFile = "";
					}
				}
			}

		}
	}

	/**
	 * Only a result for loadingFile counts. LOADED replaces the whole map and sets cacheFile,
	 * while CANCELLED and ERROR keep the current map and cacheFile.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;



		public AudioCacheLoaderReceiver(AudioCacheService service)
		{
			super();
			this.service = service;
		}



		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			String fileName;
			if("com.example.audiocache.AudioCacheLoader.broadcast.LOADED".equals(action))
			{
				fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
				if(fileName!=null&&fileName.equals(this.service.loadingFile))
				{
					this.service.cacheFile = fileName;
					this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.example.audiocache.extra.AUDIO_CACHE");
					if(fileName.equals(this.service.pendingLoadFile)){
						this.service.pendingLoadFile = "";
					}
					// The new map's callback is built from this receiver rather than from the
					// service.
					this.service.cache.setCallback(new LoadedCacheCallback(this));
					this.service.broadcastLoaded(fileName);
					// The loading state is cleared after the LOADED broadcast, so a listener that
					// reacts by calling loadCache with this same name is still ignored.
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			}
			else if("com.example.audiocache.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
				if(fileName!=null&&fileName.equals(this.service.loadingFile))
				{
					this.service.broadcastCancelled(fileName);
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			}
			else if("com.example.audiocache.AudioCacheLoader.broadcast.ERROR".equals(action))
			{
				fileName = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
				if(fileName!=null&&fileName.equals(this.service.loadingFile))
				{
					this.service.broadcastError();
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			}
		}
	}
}
