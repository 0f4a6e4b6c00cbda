/*
 * Tests AudioCacheService under Robolectric against a local HttpServer on a free port that serves
 * a normal file, an HTML page, a 404 and an endless body. The service is only created; each
 * command reaches it as an intent through startCommand, and other tests call its methods directly.
 * Broadcasts are read back from the shadow application, either as a list of their final action
 * words or as the latest intent of one kind. Each test waits on service state through the host's
 * settle before checking files, statuses and broadcasts.
 */
package com.zalsarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The body every normal path serves; a finished download must match it byte for byte.
     */
    private static final byte[] AUDIO = "not really audio, but bytes all the same".getBytes();

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.ogg", exchange -> answer(exchange, 200, "audio/ogg", AUDIO));
        // A 200 answer with an HTML content type; the refusal test expects its error message to
        // name "text/html".
        server.createContext("/page", exchange -> answer(exchange, 200, "text/html", AUDIO));
        // A 404 carrying a body; the refusal test expects its error message to name "404".
        server.createContext("/missing", exchange -> answer(exchange, 404, "text/plain", AUDIO));
        server.createContext("/endless", exchange -> {
            // Length 0 makes HttpServer send the body chunked, with no set length, so the download
            // never sees an end.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes a chunk every 20 ms until a write fails because the client has closed the
                // connection; the catch then ends the handler.
                while (true) {
                    out.write(AUDIO);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (final Exception e) {
                // The downloader went away.
            }
        });
        // Each exchange gets a pool thread, so the endless handler's loop cannot hold up other
        // requests on the server's single dispatcher thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Only create() runs here; onStartCommand runs once per command() call.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void answer(final com.sun.net.httpserver.HttpExchange exchange, final int code,
                               final String type, final byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A positive length sends a fixed Content-Length equal to the body size.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void command(final String action, final String extra, final String value) {
        // Action and extra names are built from fixed prefixes, for example
        // "com.example.audiocache.AudioCache.action.DOWNLOAD" with extra
        // "com.example.audiocache.extra.FROM_URI".
        final Intent intent = new Intent("com.example.audiocache.AudioCache.action." + action);
        intent.putExtra("com.example.audiocache.extra." + extra, value);
        // Flags 0 and start id 1 for each command.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private List<String> broadcasts() {
        // Keeps only this service's broadcasts and reduces each to the text after the last dot, so
        // "...AudioCache.broadcast.STATUS_CHANGE" becomes "STATUS_CHANGE".
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
            .filter(a -> a.startsWith("com.example.audiocache.AudioCache.broadcast."))
            .map(a -> a.substring(a.lastIndexOf('.') + 1)).collect(Collectors.toList());
    }

    private Intent last(final String what) {
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest, so the latest broadcast of that kind wins; an AssertionError is
        // thrown when there is none.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).getAction().equals("com.example.audiocache.AudioCache.broadcast." + what))
                return sent.get(i);
        throw new AssertionError("no " + what);
    }

    @Test
    public void downloadsIntoTheCacheThenAnswersAlreadyInCache() throws Exception {
        final String uri = base + "/track.ogg";
        command("DOWNLOAD", "FROM_URI", uri);
        // Checked right after the command, before the download has run, so the status is still
        // QUEUED.
        assertEquals(CacheStatus.QUEUED, service.getStatus(uri));
        host.settle(() -> service.getStatus(uri) == CacheStatus.DOWNLOADED);
        assertTrue(service.isCached(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getPath(uri)).toPath()));
        assertFalse(new File(service.getTempPath(uri)).exists());
        // The exact order is checked: three status changes with a DOWNLOADING and a DOWNLOADED
        // broadcast in between, and no others.
        assertEquals(List.of("STATUS_CHANGE", "STATUS_CHANGE", "DOWNLOADING", "STATUS_CHANGE", "DOWNLOADED"),
            broadcasts());

        command("DOWNLOAD", "FROM_URI", uri);
        // A second request for a cached file is answered with the cached path and no new download.
        assertEquals(service.getPath(uri), last("ALREADY_IN_CACHE").getStringExtra("com.example.audiocache.extra.TO_PATH"));
        // The repeat command is also expected to start no other service.
        assertTrue(shadowOf(app).peekNextStartedService() == null);
    }

    @Test
    public void refusedDownloadsEndInErrorAndLeaveNoFile() throws Exception {
        for (final String path : new String[] { "/page", "/missing" }) {
            final String uri = base + path;
            // true means the download was accepted; the outcome comes later as an ERROR status.
            assertTrue(service.download(uri, false, false));
            host.settle(() -> service.getStatus(uri) == CacheStatus.ERROR);
            final Intent error = last("ERROR");
            assertEquals(uri, error.getStringExtra("com.example.audiocache.extra.FILE"));
            assertTrue(error.getStringExtra("com.example.audiocache.extra.ERROR_MESSAGE").contains(
                path.equals("/page") ? "text/html" : "404"));
            // A refused download must leave neither the final file nor the temp file behind.
            assertFalse(service.isCached(uri));
            assertFalse(new File(service.getPath(uri)).exists());
            assertFalse(new File(service.getTempPath(uri)).exists());
        }
    }

    @Test
    public void withoutNetworkNothingIsDownloadedOrDeleted() {
        // With no active network info, NetworkUtils.isConnected reads false; the test expects the
        // service to refuse both download and delete.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final String uri = base + "/track.ogg";
        assertFalse(service.download(uri, false, false));
        assertFalse(service.isTracked(uri));
        assertFalse(service.deleteItem(uri));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        final String uri = base + "/endless";
        service.download(uri, false, false);
        // Waits until the download is really running, so the cancel hits a live transfer rather
        // than a queued one.
        host.settle(() -> service.getStatus(uri) == CacheStatus.DOWNLOADING);
        service.cancelDownload(uri);
        host.settle(() -> service.getStatus(uri) == CacheStatus.CANCELLED);
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getTempPath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        final String uri = base + "/track.ogg";
        service.download(uri, false, false);
        host.settle(() -> service.isCached(uri));
        final File file = new File(service.getPath(uri));
        command("DELETE", "FROM_URI", uri);
        // Deletion is checked only after the DELETED broadcast, since it happens after the command
        // returns.
        host.settle(() -> broadcasts().contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // A deleted entry goes back to READY, not NONE, so it stays tracked.
        assertEquals(CacheStatus.READY, service.getStatus(uri));
        assertEquals(file.getPath(), last("DELETED").getStringExtra("com.example.audiocache.extra.TO_PATH"));
    }

    @Test
    public void deletingAFileThatIsAlreadyGoneOnlyResetsTheEntry() {
        final String uri = base + "/gone.ogg";
        // Marks an entry cached and downloaded with no file on disk, so the delete has nothing to
        // remove.
        service.setCached(uri, true);
        service.setStatus(uri, CacheStatus.DOWNLOADED);
        assertTrue(service.deleteItem(uri));
        assertFalse(service.isCached(uri));
        assertEquals(CacheStatus.READY, service.getStatus(uri));
        // With no file removed, the entry is only reset and no DELETED broadcast goes out.
        assertFalse(broadcasts().contains("DELETED"));
    }

    @Test
    public void switchingSavesTheOpenCacheFileAndLoadsTheOther() throws Exception {
        final String uri = base + "/track.ogg";
        command("LOAD_CACHE", "FILENAME", "first.dat");
        host.settle(() -> "first.dat".equals(service.cacheFile));
        // Loading a cache file that does not exist is expected not to create it.
        assertFalse(new File(app.getFilesDir(), "first.dat").exists());
        service.setStatus(uri, CacheStatus.READY);

        service.switchCache("second.dat");
        host.settle(() -> "second.dat".equals(service.cacheFile));
        assertTrue(broadcasts().contains("SAVED"));
        // The second cache starts without the first cache's entry, and the switch broadcasts SAVED
        // for the cache it left.
        assertFalse(service.isTracked(uri));

        service.switchCache("first.dat");
        host.settle(() -> "first.dat".equals(service.cacheFile));
        // Switching back finds the READY entry again, so the save on leaving kept it.
        assertEquals(CacheStatus.READY, service.getStatus(uri));
        // The loaded cache reports its changes too.
        service.setStatus(uri, CacheStatus.QUEUED);
        assertEquals("QUEUED", last("STATUS_CHANGE").getStringExtra("com.example.audiocache.extra.STATUS"));
    }

    @Test
    public void entriesAreTrackedOnceAStatusIsSetAndEachChangeIsBroadcast() {
        final String uri = base + "/track.ogg";
        assertFalse(service.isTracked(uri));
        assertEquals(CacheStatus.NONE, service.getStatus(uri));
        // An untracked entry reads as the one shared CacheItem.empty() instance.
        assertSame(CacheItem.empty(), service.getItem(uri));
        // Setting any status starts tracking the entry and records the progress given, 40 here.
        service.setProgressStatus(uri, 40, CacheStatus.DOWNLOADING);
        assertTrue(service.isTracked(uri));
        assertEquals(40, service.getItem(uri).progress);
        final Intent change = last("STATUS_CHANGE");
        assertEquals(uri, change.getStringExtra("com.example.audiocache.extra.FILE"));
        assertEquals("DOWNLOADING", change.getStringExtra("com.example.audiocache.extra.STATUS"));
        // Each cached file lives directly in the cache directory, under a name that keeps the
        // link's last segment.
        assertEquals(service.getCachePath(), new File(service.getPath(uri)).getParent());
        assertTrue(service.getFileName(uri).endsWith("track.ogg"));
    }
}
