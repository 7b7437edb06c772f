package com.melriro.telematics.guests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.guests.Invite;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testutil.LocalHttp;
import testutil.AppFlow;
import testutil.StubBackend;

/** Invitations (no screen of the app shows them): listed, answered, cancelled and sent at the backend. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubBackend.Running backend = new StubBackend.Running();

    @Before
    public void setUp() throws Exception {
        assertNotNull(AppFlow.signIn("driver@example.com", "Drive2024"));
    }

    @Test
    public void theDriversInvitationsAreListedAcceptedAndCancelled() throws Exception {
        assertEquals("[7001, 7002]", ids());
        act("7002", InvitationActionRequest.InvitationRequestType.ACCEPT);
        act("7001", InvitationActionRequest.InvitationRequestType.CANCEL);
        assertEquals("ACCEPTED", invitation("7002").get("status").getAsString());
        assertEquals("[7002]", ids()); // a cancelled one is no longer listed
    }

    @Test
    public void anInvitationIsSentWhenItsFieldsAreThere() throws Exception {
        InvitesProvider invites = new InvitesProvider(context);
        assertFalse(invites.isValidInvitationList("5001", "ACCOUNT", "", "Lee", "alex@example.com", new ArrayList<>()));
        assertTrue(invites.isValidInvitationList("5001", "ACCOUNT", "Alex", "Lee", "alex@example.com", new ArrayList<>()));
        NetworkResponse[] sent = new NetworkResponse[1];
        invites.sendInvitation("ACCOUNT", "5001", "Alex", "Lee", "", "alex@example.com", "5001", "1001", null,
                new ApiRequest.ResponseCallback<NetworkResponse>() {
                    @Override public void onSuccess(NetworkResponse data) { sent[0] = data; }
                    @Override public void onError(int code, String errorCode, String message) { }
                });
        LocalHttp.await(() -> sent[0] != null);
        assertEquals(201, sent[0].statusCode);
        JsonObject held = invitation("7003");
        assertEquals("alex@example.com", held.get("toUserEmail").getAsString());
        assertEquals("1001", held.get("fromUserId").getAsString());
    }

    private void act(String id, InvitationActionRequest.InvitationRequestType type) {
        InvitationActionRequest.InvitationActionBuilder builder = new InvitationActionRequest.InvitationActionBuilder();
        builder.withUserId("1001");
        builder.setInvitationId(id).setMethod(type).build(context).executeWithParams(context);
    }

    private String ids() throws InterruptedException {
        List<Invite>[] got = new List[1];
        new InvitesProvider(context).fetchInvites("1001", new ApiRequest.ResponseCallback<List<Invite>>() {
            @Override public void onSuccess(List<Invite> data) { got[0] = data; }
            @Override public void onError(int code, String errorCode, String message) { got[0] = Collections.emptyList(); }
        });
        LocalHttp.await(() -> got[0] != null);
        List<String> ids = new ArrayList<>();
        for (Invite invite : got[0]) ids.add(invite.invitationId);
        Collections.sort(ids);
        return ids.toString();
    }

    private JsonObject invitation(String id) {
        synchronized (backend.server.getData()) {
            for (JsonElement e : backend.server.getData().getAsJsonArray("invitations")) {
                if (id.equals(e.getAsJsonObject().get("invitationId").getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }
}
