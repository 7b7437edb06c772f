/*
 * Tests the app's network layer against a BackendServer that is started before each test and
 * stopped after it. It covers sign-in through LoginTask, Volley GETs through UserProvider, form
 * posts, blocking fetches through DeviceRequest and NetworkUtils, ticket renewal, mapping of
 * server error bodies, and the no-network case. Asynchronous results land in an AtomicReference
 * that LocalHttp.await polls until it is set. Tests read and change backend.getData(), the JSON
 * the server answers from, both to set state such as the ticket lifetime and to check what the
 * requests stored.
 */
package com.melriro.telematics.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.GrantingTicketManager;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.devices.Device;
import com.melriro.telematics.data.devices.DeviceRequest;
import com.melriro.telematics.data.users.provider.UserProvider;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.pushnotification.TokenRegistrar;
import com.melriro.telematics.utils.ServiceException;
import com.melriro.telematics.utils.ServiceException.ErrorType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;
import testutil.StubBackend;
import testutil.LocalHttp;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private static final String USER = "driver@example.com";
    private static final String PASSWORD = "Drive2024";

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a fresh server, so records written by one test do not reach another.
        backend = StubBackend.start();
    }

    @After
    public void stopBackend() throws Exception {
        StubBackend.stop(backend);
    }

    /** Signs in the way the sign-in screen does; returns the task's result. */
    private void signIn(String password, AtomicReference<ErrorType> result) throws Exception {
        // The callback gets ErrorType.NA on success, as the no-argument overload asserts, or
        // another ErrorType on failure.
        new LoginTask(context, USER, password, (request, errorType) -> result.set(errorType)).execute();
        LocalHttp.await(() -> result.get() != null);
    }

    private void signIn() throws Exception {
        AtomicReference<ErrorType> result = new AtomicReference<>();
        signIn(PASSWORD, result);
        assertEquals(ErrorType.NA, result.get());
    }

    /** The user's profile through UserProvider (Volley): the profile, or "code errorCode errorMessage". */
    private Object loadProfile(String userId) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The error path folds the status code, errorCode and errorMessage into one string, so a
        // test compares the whole error at once.
        new UserProvider(context).getUserProfile(userId, false, new ApiRequest.ResponseCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile data) {
                answer.set(data);
            }

            @Override
            public void onError(int code, String errorCode, String errorMessage) {
                answer.set(code + " " + errorCode + " " + errorMessage);
            }
        });
        LocalHttp.await(() -> answer.get() != null);
        return answer.get();
    }

    private DeviceRequest devices(String deviceId) {
        // Activation request for user 1001. A null device id is used when listing that user's
        // devices.
        return new DeviceRequest.ActivationRequest().setUserId("1001").setDeviceId(deviceId).build(context);
    }

    private void setTicketTtl(int seconds) {
        // The change is made while holding the data object's monitor, so it does not interleave
        // with other code that synchronizes on the same object.
        synchronized (backend.getData()) {
            backend.getData().addProperty("ticketTtlSeconds", seconds);
        }
    }

    private JsonObject record(String list, String key, String value) {
        // Linear search for the first record whose field, read as a string, equals value. If no
        // record matches, the test fails with a message that names the list and the key.
        for (JsonElement e : backend.getData().getAsJsonArray(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " record with " + key + "=" + value);
    }

    @Test
    public void signInKeepsTheTicketsAndSignedInGetsComeBackParsed() throws Exception {
        signIn();
        // Sign-in stores a granting ticket with the TGT- prefix, a service ticket with the ST-
        // prefix, and the user id.
        assertTrue(GrantingTicketManager.getTGTid(context).startsWith("TGT-"));
        assertTrue(GrantingTicketManager.getServiceTicket(context).startsWith("ST-"));
        assertEquals("1001", SessionManager.getUserId(context));

        UserProfile profile = (UserProfile) loadProfile("1001");
        JsonObject stored = record("users", "userId", "1001");
        assertEquals(stored.get("firstName").getAsString(), profile.getFirstName());
        assertEquals(stored.get("city").getAsString(), profile.getCity());
        assertTrue("marked as the signed-in user", profile.isCurrentUser());

        AtomicReference<ErrorType> refused = new AtomicReference<>();
        // A wrong password maps to LOGIN_AUTH_FAIL.
        signIn("wrong-password", refused);
        assertEquals(ErrorType.LOGIN_AUTH_FAIL, refused.get());
    }

    @Test
    public void formPostsReachTheBackendAndAreStored() throws Exception {
        signIn();
        // The record is read right after the call without any wait, so sendToken returns only
        // after the post has been stored.
        new TokenRegistrar().sendToken(context, "push-token-1", "device-7");
        JsonObject push = record("pushRegistrations", "identifier", "device-7");
        assertEquals("push-token-1", push.get("deviceToken").getAsString());
        // The test never sets appId; the value 2 is supplied by the app.
        assertEquals("2", push.get("appId").getAsString());
        assertEquals("1001", push.get("userId").getAsString());

        // Also blocking: the device record is read at once and must show user 1001 active for data
        // collection.
        devices("device-7").submit(context, DeviceRequest.ActivationType.ACTIVATE_FOR_DATA_COLLECTION);
        JsonObject device = record("devices", "deviceId", "device-7");
        assertEquals("1001", device.get("userId").getAsString());
        assertTrue(device.get("activeForDataCollection").getAsBoolean());
    }

    @Test
    public void anExpiredTicketIsRenewedAndTheRequestRetried() throws Exception {
        // A zero lifetime makes the service ticket issued at sign-in expire at once. The 20 ms
        // sleep passes its expiry, and the lifetime is then raised so that the renewed ticket
        // lasts.
        setTicketTtl(0);
        signIn();
        String tgt = GrantingTicketManager.getTGTid(context);
        String expired = GrantingTicketManager.getServiceTicket(context);
        Thread.sleep(20);
        setTicketTtl(3600);

        // The Volley request fails on the expired ticket. The layer gets a new service ticket
        // while keeping the same granting ticket and retries, so the caller still receives the
        // profile.
        Object answer = loadProfile("1001");
        assertTrue("Volley request retried after renewal: " + answer, answer instanceof UserProfile);
        assertEquals("1001", ((UserProfile) answer).getUserId());
        assertNotEquals(expired, GrantingTicketManager.getServiceTicket(context));
        assertEquals(tgt, GrantingTicketManager.getTGTid(context));

        // the same for a plain GET through NetworkUtils.fetch
        setTicketTtl(0);
        // Issues a fresh service ticket under the zero lifetime, so it too expires at once.
        assertEquals(ErrorType.NA, LoginTask.reauthenticate(context));
        expired = GrantingTicketManager.getServiceTicket(context);
        Thread.sleep(20);
        setTicketTtl(3600);
        Device[] none = devices(null).fetchDevices(context);
        // The user has no devices. An empty array, rather than an exception, shows that the
        // retried request succeeded.
        assertEquals(0, none.length);
        assertNotEquals(expired, GrantingTicketManager.getServiceTicket(context));
    }

    @Test
    public void serverErrorBodiesGiveTheServersTypeAndMessage() throws Exception {
        signIn();
        // The 404 body's type and message come through the Volley callback unchanged.
        assertEquals("404 RESOURCE_NOT_FOUND Not found: user 9999", loadProfile("9999"));

        // With the terms marked unaccepted, the backend answers 403. The blocking path turns this
        // into a ServiceException carrying EULA_NOT_ACCEPTED, the body's message and the status
        // code.
        record("users", "userId", "1001").addProperty("eulaAccepted", false);
        try {
            devices(null).fetchDevices(context);
            fail("a 403 must throw");
        } catch (ServiceException e) {
            assertEquals(ErrorType.EULA_NOT_ACCEPTED, e.getErrorType());
            assertEquals("The terms and conditions have not been accepted.", e.getMessage());
            assertEquals(403, e.getStatusCode());
        }
    }

    @Test
    public void aBodyCutOffBeforeItsEndIsAnErrorNotAnEmptySuccess() throws Exception {
        // A one-connection loopback socket announces a chunked 200 response, sends one 5-byte
        // chunk and closes without the terminating zero-size chunk.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    // The request is read first, so the reply goes out only after the client has
                    // sent it.
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n{\"a\":\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            // fetch must throw with ErrorType OTHER instead of returning the partial body or an
            // empty result.
            NetworkUtils.fetch("http://127.0.0.1:" + server.getLocalPort() + "/api/v2/users/1001", null);
            fail("a body cut off must throw");
        } catch (ServiceException e) {
            assertEquals(ErrorType.OTHER, e.getErrorType());
        }
    }

    @Test
    public void withoutANetworkRequestsFailWithNoInternetConnection() throws Exception {
        // Clearing the active network info makes the layer see no connection, so neither sign-in
        // nor a fetch reaches the backend.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AtomicReference<ErrorType> result = new AtomicReference<>();
        signIn(PASSWORD, result);
        assertEquals(ErrorType.NO_INTERNET_CONNECTION, result.get());
        // No granting ticket is stored, which reads back as the empty string.
        assertEquals("", GrantingTicketManager.getTGTid(context));
        try {
            devices(null).fetchDevices(context);
            fail("no network must throw");
        } catch (ServiceException e) {
            assertEquals(ErrorType.NO_INTERNET_CONNECTION, e.getErrorType());
        }
    }
}
