/*
 * Serves in-memory files over HTTP for the network tests and offers a polling helper. put stores a
 * content type and body under a path and returns its full URL on the server's port. The handler
 * looks up the request path and answers with headers only for HEAD and with the body otherwise,
 * then counts the request. await lets the main looper run between checks of a condition.
 */
package com.mivatec.allvideosdownloader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A local HTTP server on 127.0.0.1 serving files put into it; anything else is 404.
 */
class TestServer implements AutoCloseable {
    final HttpServer server;
    /**
     * Values are {content type, body} pairs keyed by URI path; the concurrent map lets tests
     * replace a file while the server thread reads it.
     */
    final Map<String, Object[]> files = new ConcurrentHashMap<>();
    /**
     * Counted after every exchange is closed, 404s included, so tests can check that polling has
     * stopped.
     */
    final AtomicInteger requests = new AtomicInteger();

    TestServer() throws IOException {
        // Port 0 takes a free port, read back in url; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is matched, so query strings are ignored.
            Object[] file = files.get(exchange.getRequestURI().getPath());
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = (byte[]) file[1];
                exchange.getResponseHeaders().set("Content-Type", (String) file[0]);
                if (exchange.getRequestMethod().equals("HEAD")) {
                    // For HEAD the length header is set by hand and -1 is passed, so no body is
                    // sent but clients can still read the size.
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
            exchange.close();
            requests.incrementAndGet();
        });
        server.start();
    }

    String put(String path, String type, byte[] body) {
        files.put(path, new Object[]{type, body});
        return url(path);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, so later requests cannot connect, which tests use as a
        // server that has gone.
        server.stop(0);
    }

    /** Waits until the saved download queue holds this many videos. */
    static void awaitQueued(int count) throws InterruptedException {
        await(() -> DownloadQueues.load(org.robolectric.RuntimeEnvironment.getApplication()).getList().size() == count);
    }

    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about five seconds, idling the main looper each
        // round. A condition still false at the end is not an error, so callers must assert the
        // outcome. A final idle runs any work left by the last change.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
