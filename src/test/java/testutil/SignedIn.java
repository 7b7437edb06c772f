/*
 * A JUnit rule: before each test it starts the backend and runs `LoginTask` with fixed
 * credentials, waiting for its callback. It fails the setup unless the result is `NA`, and
 * afterwards it stops the backend. The static `call` turns a provider's asynchronous callback into
 * a returned value.
 */
package testutil;

import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.utils.ServiceException.ErrorType;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.backend.BackendServer;

/**
 * A rule: the stand-in backend started and the sample driver signed in as the sign-in screen does
 * (LoginTask); and the results of the providers' calls.
 */
public final class SignedIn extends ExternalResource {
    private BackendServer backend;

    public BackendServer backend() {
        return backend;
    }

    @Override
    protected void before() throws Exception {
        backend = StubBackend.start();
        // This stays null until the callback runs. `NA` counts as success.
        AtomicReference<ErrorType> result = new AtomicReference<>();
        new LoginTask(RuntimeEnvironment.getApplication(), "driver@example.com", "Drive2024",
                (request, errorType) -> result.set(errorType)).execute();
        // If no callback arrives within ten seconds, the result stays null, which is not `NA`, so
        // the rule throws with "null".
        LocalHttp.await(() -> result.get() != null);
        if (result.get() != ErrorType.NA) {
            throw new IllegalStateException("sign-in failed: " + result.get());
        }
    }

    @Override
    protected void after() {
        StubBackend.stop(backend);
    }

    /** What reached the callback of a provider call: its data, or "error <code> <errorCode>". */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object call(Consumer<ApiRequest.ResponseCallback> call) throws InterruptedException {
        // Arrays let the anonymous callback set values the method reads afterwards.
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        call.accept(new ApiRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
                done[0] = true;
            }

            @Override
            public void onError(int code, String errorCode, String errorMessage) {
                // The message is dropped, for example `onError`(404, "NOT_FOUND", ...) gives
                // "error 404 NOT_FOUND".
                answer[0] = "error " + code + " " + errorCode;
                done[0] = true;
            }
        });
        // On timeout nothing was set and null is returned.
        LocalHttp.await(() -> done[0]);
        return answer[0];
    }
}
