package com.zalsarix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a SHOUTcast version 1 stream server, which can't be had here. At its root it
 * streams the bytes of an audio file round and round, paced at its bitrate, to any number of
 * listeners up to its max; at /7.html it answers its status line from its own state.
 */
public final class StreamServer {
    private static final int CHUNK = 1024;

    private final byte[] audio;
    private final int maxListeners;
    private final int bitrate;
    private final Set<String> addresses = new HashSet<String>();
    private int listeners;
    private int peakListeners;
    private volatile String title = "";
    private HttpServer server;
    private ExecutorService executor;

    public StreamServer(final byte[] audio, final int maxListeners, final int bitrate) {
        this.audio = audio;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    /** Listens at the host and port of the stream's URL. */
    public void start(final String url) throws IOException {
        final URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                stream(exchange);
            }
        });
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                status(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void status(final HttpExchange exchange) throws IOException {
        final String line;
        synchronized (this) {
            // The second field is fixed at 1 in this stub; a SHOUTcast server reports 0 there
            // while no source is connected.
            line = listeners + ",1," + peakListeners + "," + maxListeners + ","
                + addresses.size() + "," + bitrate + "," + title;
        }
        final byte[] body = ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void stream(final HttpExchange exchange) throws IOException {
        synchronized (this) {
            if (listeners >= maxListeners) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            addresses.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            exchange.sendResponseHeaders(200, 0);
            final OutputStream out = exchange.getResponseBody();
            for (int at = 0;; at = (at + CHUNK) % audio.length) {
                final int length = Math.min(CHUNK, audio.length - at);
                out.write(audio, at, length);
                out.flush();
                // A bitrate in kbit/s is that many bits a millisecond.
                Thread.sleep(length * 8L / bitrate);
            }
        } catch (final IOException | InterruptedException e) {
            // The listener went away, or the server stops.
        } finally {
            synchronized (this) {
                listeners--;
            }
            exchange.close();
        }
    }
}
