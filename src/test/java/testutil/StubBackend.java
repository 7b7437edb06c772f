package testutil;

import android.app.Application;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.network.NetworkUtils;
import com.melriro.telematics.network.VolleyManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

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
        forgetEarlierProcess();
        return backend;
    }

    public static void stop(BackendServer backend) {
        backend.stop();
        System.clearProperty(NetworkUtils.BASE_URL_PROPERTY);
    }

    /** The stand-in for each test of a class ({@code @Rule}): started before the test, stopped after it. */
    public static final class Running extends ExternalResource {
        private BackendServer backend;

        @Override
        protected void before() throws IOException {
            backend = start();
        }

        @Override
        protected void after() {
            stop(backend);
        }

        public BackendServer get() {
            return backend;
        }
    }

    /**
     * Each test is a new process of the app: the request queue made for an earlier test's
     * application (which would send that application's stored session) and the job queues of its
     * JobIntentServices are dropped, and local broadcasts reach their receivers with this test's
     * application.
     */
    private static void forgetEarlierProcess() {
        try {
            Field queue = VolleyManager.class.getDeclaredField("instance");
            queue.setAccessible(true);
            queue.set(null, null);
            Field jobQueues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            jobQueues.setAccessible(true);
            ((Map<?, ?>) jobQueues.get(null)).clear();
            Field context = LocalBroadcastManager.class.getDeclaredField("mAppContext");
            context.setAccessible(true);
            Application application = RuntimeEnvironment.getApplication();
            context.set(LocalBroadcastManager.getInstance(application), application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
