package testutil;

import com.melriro.telematics.network.NetworkUtils;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubs.backend.BackendServer;

/** Starts the stand-in backend on loopback with a copy of its sample records and points the app at it. */
public final class StubBackend {
    private StubBackend() {
    }

    public static BackendServer start() throws IOException {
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
