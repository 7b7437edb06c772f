/*
 * Drives the invitation calls against the signed-in backend. It lists the driver's invitations,
 * accepts one and cancels another, validates the fields for a new invitation and sends it. Each
 * result is checked in the backend's own records through invitation.
 */
package com.melriro.telematics.guests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriro.telematics.data.guests.Invite;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testutil.SignedIn;

/** Invitations (no screen of the app shows them): listed, answered, cancelled and sent at the backend. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
    /**
     * The application context that the providers and requests are built with.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void theDriversInvitationsAreListedAcceptedAndCancelled() throws Exception {
        // ids sorts the invitation ids, so the comparison does not depend on the order the backend
        // lists them in.
        assertEquals("[7001, 7002]", ids());
        act("7002", InvitationActionRequest.InvitationRequestType.ACCEPT);
        act("7001", InvitationActionRequest.InvitationRequestType.CANCEL);
        // The accepted invitation stays in the backend with status ACCEPTED.
        assertEquals("ACCEPTED", invitation("7002").get("status").getAsString());
        assertEquals("[7002]", ids()); // a cancelled one is no longer listed
    }

    @Test
    public void anInvitationIsSentWhenItsFieldsAreThere() throws Exception {
        InvitesProvider invites = new InvitesProvider(context);
        // An empty first name makes the list invalid, and filling it in makes the same list valid.
        assertFalse(invites.isValidInvitationList("5001", "ACCOUNT", "", "Lee", "alex@example.com", new ArrayList<>()));
        assertTrue(invites.isValidInvitationList("5001", "ACCOUNT", "Alex", "Lee", "alex@example.com", new ArrayList<>()));
        Object sent = SignedIn.call(callback -> invites.sendInvitation("ACCOUNT", "5001", "Alex", "Lee", "",
                "alex@example.com", "5001", "1001", null, callback));
        // The send answers 201, and the backend holds the new invitation as 7003, with the
        // recipient's address and sender 1001.
        assertEquals(201, ((NetworkResponse) sent).statusCode);
        JsonObject held = invitation("7003");
        assertEquals("alex@example.com", held.get("toUserEmail").getAsString());
        assertEquals("1001", held.get("fromUserId").getAsString());
    }

    /**
     * Builds the action for user 1001 and the given invitation, then runs it; its outcome is only
     * checked through the backend's records.
     */
    private void act(String id, InvitationActionRequest.InvitationRequestType type) {
        InvitationActionRequest.InvitationActionBuilder builder = new InvitationActionRequest.InvitationActionBuilder();
        builder.withUserId("1001");
        builder.setInvitationId(id).setMethod(type).build(context).executeWithParams(context);
    }

    /**
     * Fetches user 1001's invitations through the provider callback, collects their ids and sorts
     * them, returning the list as text such as "[7001, 7002]".
     */
    private String ids() throws InterruptedException {
        List<String> ids = new ArrayList<>();
        for (Object invite : (List<?>) SignedIn.call(callback -> new InvitesProvider(context).fetchInvites("1001", callback))) {
            ids.add(((Invite) invite).invitationId);
        }
        Collections.sort(ids);
        return ids.toString();
    }

    /**
     * Searches the invitations linearly under the data lock and returns the backend's own object,
     * not a copy, or null when no id matches.
     */
    private JsonObject invitation(String id) {
        synchronized (signedIn.backend().getData()) {
            for (JsonElement e : signedIn.backend().getData().getAsJsonArray("invitations")) {
                if (id.equals(e.getAsJsonObject().get("invitationId").getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }
}
