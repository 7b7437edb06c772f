/*
 * Checks the shared sender behind SenderHolder against a LocalHttp server loaded with canned
 * answers. Each send reports its outcome through a ResponseCallback, and the callback's type
 * argument decides what the answer becomes: a JSONObject, a JSONArray or raw bytes. The test waits
 * for the callback before asserting. The test relies on answers being served in the order they
 * were queued. An error status arrives as a RequestException that keeps the HTTP code, and the
 * result then carries no value.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import testutil.LocalHttp;

@RunWith(RobolectricTestRunner.class)
public class DefaultRequestSenderTest {

    @Test
    public void postsTheBodyAndTypesTheAnswerFromTheCallback() throws Exception {
        // Two answers are queued because two requests follow: the first request gets the JSON
        // object and the second gets the empty body.
        try (LocalHttp server = new LocalHttp().answer(200, "{\"id\":7}").answer(200, "")) {
            // The callback may run on another thread, so its result is handed back through an
            // AtomicReference and polled with LocalHttp.await rather than read right after send.
            AtomicReference<Result<JSONObject>> object = new AtomicReference<>();
            SenderHolder.sender.send(new URL(server.url("/one")), "hello".getBytes(), new HashMap<>(),
                    new ResponseCallback<JSONObject>() {
                        @Override
                        public void onResponse(Result<JSONObject> result) {
                            object.set(result);
                        }
                    });
            LocalHttp.await(() -> object.get() != null);
            assertEquals(7, object.get().getValue().getInt("id"));
            // server.bodies records request bodies in arrival order, so index 0 holds the "hello"
            // bytes sent to /one.
            assertEquals("hello", server.bodies.get(0));

            AtomicReference<Result<JSONArray>> array = new AtomicReference<>();
            // A null body is sent here; only the typed answer is asserted.
            SenderHolder.sender.send(new URL(server.url("/two")), null, new HashMap<>(),
                    new ResponseCallback<JSONArray>() {
                        @Override
                        public void onResponse(Result<JSONArray> result) {
                            array.set(result);
                        }
                    });
            LocalHttp.await(() -> array.get() != null);
            assertEquals("an empty answer is an empty array", 0, array.get().getValue().length());
        }
    }

    @Test
    public void anErrorStatusBecomesARequestExceptionWithTheCode() throws Exception {
        // One 410 answer with a text body; the assertions show that the body is not delivered as
        // the value.
        try (LocalHttp server = new LocalHttp().answer(410, "gone")) {
            AtomicReference<Result<byte[]>> result = new AtomicReference<>();
            SenderHolder.sender.send(new URL(server.url("/x")), new byte[0], new HashMap<>(),
                    new ResponseCallback<byte[]>() {
                        @Override
                        public void onResponse(Result<byte[]> r) {
                            result.set(r);
                        }
                    });
            LocalHttp.await(() -> result.get() != null);
            // On an error the Result holds no value, and the error is typed: getType marks an
            // invalid status and getCode keeps the HTTP status, 410 here.
            assertNull(result.get().getValue());
            assertTrue(result.get().getError() instanceof RequestException);
            RequestException e = (RequestException) result.get().getError();
            assertEquals(RequestException.ErrorType.INVALID_STATUS_CODE, e.getType());
            assertEquals(410, e.getCode());
        }
    }
}
