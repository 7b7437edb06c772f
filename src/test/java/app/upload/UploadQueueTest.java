/*
 * Drives UploadQueue against a LocalHttp server and records each listener callback as a "start" or
 * "end" string, so the order of uploads can be asserted. tripFile writes a small file in the cache
 * directory, and queue() builds a queue whose upload URL points at the server. The tests show
 * uploads run one after another, each start followed by its end before the next start. After a 500
 * answer the rest of the queue is ended without being sent. An unreachable URL yields a non-zero
 * status code.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.upload.handler.ZippedFile;
import testutil.LocalHttp;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by listener callbacks that may run on another thread, and polled with
     * LocalHttp.await.
     */
    private final List<String> events = new ArrayList<>();

    private String tripFile(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write("trip data of " + name);
        }
        return file.getPath();
    }

    private UploadQueue queue(LocalHttp server) {
        UploadQueue queue = new UploadQueue(context, new UploadHandlerFactory(),
                new UploadParams("tgt-1", "token-1", "user-1", server.url("/upload")));
        queue.setListener(new UploadListener() {
            @Override
            public void onUploadStarted(ZippedFile file) {
                events.add("start " + new File(file.getFilePath()).getName());
            }

            @Override
            public void onUploadFinished(ZippedFile file, UploadStatus status) {
                // Entries read "end <name> <code>/<httpStatus>"; after a successful upload the
                // tests expect "0/-1", for example "end a.trip 0/-1".
                events.add("end " + new File(file.getFilePath()).getName() + " " + status.code + "/" + status.httpStatus);
            }
        });
        return queue;
    }

    @Test
    public void uploadsFilesOneAtATimeAsZippedMultipart() throws Exception {
        try (LocalHttp server = new LocalHttp()) {
            UploadQueue queue = queue(server);
            assertTrue(queue.enqueue(tripFile("a.trip")));
            // tripFile rewrites the same path, and enqueue returns false for a path that is
            // already queued.
            assertFalse("the same file is queued once", queue.enqueue(tripFile("a.trip")));
            assertTrue(queue.enqueue(tripFile("b.trip")));
            queue.start();
            // Four events: two files, each with a start and an end.
            LocalHttp.await(() -> events.size() == 4);

            assertEquals(List.of("start a.trip", "end a.trip 0/-1", "start b.trip", "end b.trip 0/-1"), events);
            assertEquals(2, server.bodies.size());
            // The multipart bodies name the zip after the trip file, so a.trip is sent as a.zip.
            assertTrue(server.bodies.get(0).contains("filename=\"a.zip\""));
            assertTrue(server.bodies.get(1).contains("filename=\"b.zip\""));
            // Once uploaded, the zip in the files directory is gone.
            assertFalse("the zip is deleted", new File(context.getFilesDir(), "a.zip").exists());
        }
    }

    @Test
    public void aFailedUploadCancelsTheRest() throws Exception {
        // Only one answer, a 500, is queued; the assertions show d.trip never reaches the server.
        try (LocalHttp server = new LocalHttp().answer(500, "")) {
            UploadQueue queue = queue(server);
            queue.enqueue(tripFile("c.trip"));
            queue.enqueue(tripFile("d.trip"));
            queue.start();
            LocalHttp.await(() -> events.size() == 3);

            // d.trip gets an end event with httpStatus -1 but no start event, and the server saw a
            // single body, so the failure of c.trip ended d.trip without a request.
            assertEquals(List.of("start c.trip", "end c.trip 3/500", "end d.trip 10/-1"), events);
            assertEquals(1, server.bodies.size());
        }
    }

    @Test
    public void anUnreachableServerIsAFailureNotASuccess() throws Exception {
        // "not a url" cannot reach any server, so no LocalHttp is needed; the upload must still
        // end with a non-zero code.
        UploadQueue queue = new UploadQueue(context, new UploadHandlerFactory(),
                new UploadParams("t", "k", "u", "not a url"));
        List<UploadStatus> statuses = new ArrayList<>();
        queue.setListener(new UploadListener() {
            @Override
            public void onUploadStarted(ZippedFile file) {
            }

            @Override
            public void onUploadFinished(ZippedFile file, UploadStatus status) {
                statuses.add(status);
            }
        });
        queue.enqueue(tripFile("e.trip"));
        queue.start();
        LocalHttp.await(() -> !statuses.isEmpty());
        assertTrue(statuses.get(0).code != 0);
    }
}
