package testutil;

import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.VolleyManager;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubs.backend.BackendServer;

/** Starts the stand-in backend on loopback with a copy of its sample records and points the app at it. */
public final class StubBackend {
    private StubBackend() {
    }

    public static BackendServer start() throws IOException {
        resetVolley();
        Path data = Files.createTempFile("backend", ".json");
        Files.copy(Path.of("stubs/backend/data.json"), data, StandardCopyOption.REPLACE_EXISTING);
        BackendServer backend = new BackendServer(0, data);
        backend.start();
        System.setProperty(NetworkUtils.BASE_URL_PROPERTY, backend.getBaseUrl());
        return backend;
    }

    public static void stop(BackendServer backend) {
        backend.stop();
        System.clearProperty(NetworkUtils.BASE_URL_PROPERTY);
        resetVolley();
    }

    /** VolleyManager is a process-wide singleton holding an earlier test's application: start afresh. */
    private static void resetVolley() {
        try {
            Field instance = VolleyManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((VolleyManager) instance.get(null)).getRequestQueue().stop();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in for each test: {@code @Rule public final StubBackend.Running backend = new StubBackend.Running();} */
    public static final class Running extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws IOException {
            server = start();
        }

        @Override
        protected void after() {
            stop(server);
        }
    }
}
