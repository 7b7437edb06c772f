/*
 * Serves HTTP on a free loopback port and records each request's path and body in arrival order.
 * It answers with queued status-and-body pairs in order, falling back to 200 with no body once the
 * queue is empty. The static `await` spins the main looper for up to ten seconds, and other test
 * helpers use it.
 */
package testutil;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A loopback HTTP server for tests: answers every request with the next queued status and body. */
public final class LocalHttp implements AutoCloseable {
    /**
     * The server's handler thread appends while the test thread reads, hence copy-on-write lists.
     */
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Each entry is {`Integer` status, `String` body}.
     */
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalHttp() throws IOException {
        // Port 0 lets the system pick a free port, which `url` reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().toString());
            bodies.add(read(exchange.getRequestBody()));
            Object[] answer = answers.isEmpty() ? new Object[]{200, ""} : answers.remove(0);
            byte[] out = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // -1 tells the exchange there is no body. Otherwise the byte length is sent, for
            // example "ok" gives 2.
            exchange.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public LocalHttp answer(int status, String body) {
        answers.add(new Object[]{status, body});
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds (AsyncTask results arrive through it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is wall-clock time. On timeout `await` returns quietly, so callers recheck the
        // condition themselves.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last pass runs work posted just as the condition became true.
        ShadowLooper.idleMainLooper();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        // ISO-8859-1 turns each byte into one character, keeping any body byte for byte.
        return out.toString("ISO-8859-1");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
