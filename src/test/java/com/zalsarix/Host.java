package com.zalsarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part where Robolectric only records it, and the device's part where the app
 * plays or reads a track.
 */
final class Host {
    /**
     * Vorbis comment keys are matched case-insensitively (see the toUpperCase below), so these
     * keys are upper case; DATE feeds the retriever's year.
     */
    private static final Map<String, Integer> TAGS = Map.of(
        "TITLE", MediaMetadataRetriever.METADATA_KEY_TITLE,
        "ARTIST", MediaMetadataRetriever.METADATA_KEY_ARTIST,
        "ALBUM", MediaMetadataRetriever.METADATA_KEY_ALBUM,
        "GENRE", MediaMetadataRetriever.METADATA_KEY_GENRE,
        "DATE", MediaMetadataRetriever.METADATA_KEY_YEAR);

    /** One running instance per started service, as Android keeps them. */
    private final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
    /**
     * Shared by all services and only ever increased, so each start command gets a new id.
     */
    private int startId;

    /** Delivers each intent that the app started a service with. */
    void runStartedServices() throws ClassNotFoundException {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric records each bindService here too; such an intent names the service
            // alone, as does a bare start, which asks the service for nothing but to run.
            if (intent.getAction() == null && intent.getExtras() == null)
                continue;
            final String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = started.get(name);
            if (service == null) {
                // The service is built and created only on its first intent; later intents reach
                // the same instance.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                started.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the main looper and the started services until the condition holds. */
    void settle(final BooleanSupplier condition) throws Exception {
        // The condition is checked only after a pass of looper and services, so one already true
        // still costs one pass; after 10 seconds the test fails.
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Keys an asset's descriptor by its place, so the app's own openFd finds the same answers. */
    static DataSource source(final AssetFileDescriptor afd) {
        // Each openFd gives a new descriptor, so a source is keyed by the asset's start offset
        // instead, and every open of one asset gives an equal source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    /**
     * The device's part: the media player and the tag reader answer for the playlist's bundled
     * tracks with the length and Vorbis comments of their files; a stream plays without end.
     */
    static void deviceAnswers(final Context context) throws IOException {
        final Map<DataSource, Integer> lengths = new HashMap<>();
        for (final String link : context.getResources().getStringArray(R.array.playlist_links)) {
            // A stream link has no asset; with no length recorded, it plays for Integer.MAX_VALUE
            // ms.
            if (link.contains("://"))
                continue;
            final byte[] ogg;
            try (InputStream in = context.getAssets().open(link)) {
                ogg = in.readAllBytes();
            }
            final DataSource source;
            try (AssetFileDescriptor afd = context.getAssets().openFd(link)) {
                source = source(afd);
            }
            final ByteBuffer data = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
            // Length: the last page's granule position over the identification header's rate.
            final long samples = data.getLong(find(ogg, "OggS", ogg.length - 4, -1) + 6);
            // The rate sits 12 bytes past the identification header's start, after version and
            // channels. Multiplying in long before dividing avoids overflow: 441000 samples at
            // 44100 Hz give 10000 ms.
            final int millis = (int) (samples * 1000 / data.getInt(find(ogg, "\1vorbis", 0, 1) + 12));
            lengths.put(source, millis);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(millis));
            // Comments: after the vendor string, a count, then "KEY=value" each with its length.
            int at = find(ogg, "\3vorbis", 0, 1) + 7;
            // Skips the vendor string's length field and its bytes.
            at += 4 + data.getInt(at);
            final int count = data.getInt(at);
            at += 4;
            for (int i = 0; i < count; i++) {
                final int length = data.getInt(at);
                // Splitting at the first "=" only keeps any "=" inside the value.
                final String[] comment = new String(ogg, at + 4, length, StandardCharsets.UTF_8).split("=", 2);
                at += 4 + length;
                final Integer key = TAGS.get(comment[0].toUpperCase());
                if (key != null)
                    ShadowMediaMetadataRetriever.addMetadata(source, key, comment[1]);
            }
        }
        // Sources with no recorded length, such as streams, report Integer.MAX_VALUE ms.
        ShadowMediaPlayer.setMediaInfoProvider(
            source -> new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(source, Integer.MAX_VALUE), 0));
    }

    /**
     * Scans from "from" in steps of "step" (-1 searches backward) for a match that fits wholly in
     * the data. Throws if none is found.
     */
    private static int find(final byte[] data, final String what, final int from, final int step) {
        final byte[] needle = what.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = from; i >= 0 && i + needle.length <= data.length; i += step) {
            int j = 0;
            while (j < needle.length && data[i + j] == needle[j])
                j++;
            if (j == needle.length)
                return i;
        }
        throw new IllegalArgumentException("no " + what);
    }
}
