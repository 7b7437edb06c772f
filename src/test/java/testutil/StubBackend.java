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
        resetVolley();
        forgetEarlierProcess();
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

    /**
     * Each test is a new process of the app: the job queues of an earlier test's JobIntentServices
     * are dropped (they would queue with that test's JobScheduler), and local broadcasts reach
     * their receivers with this test's application.
     */
    private static void forgetEarlierProcess() {
        try {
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
