/*
 * Loads a user's invitations and creates new ones, choosing what to include from the AppConfig
 * feature flags. fetchInvites turns those flags into type filters for InvitationListRequest. The
 * validation methods check a prospective invitation's fields under the same flags, and the send
 * methods build a JSON body and post it through an InvitationRequest. Every request started here
 * is added to mRequestList.
 */
package com.melriro.telematics.guests;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.profile.UserProfile;

import com.android.volley.NetworkResponse;

import app.text.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitesProvider extends BaseProvider {

    public InvitesProvider(Context context) {
        super(context);
    }

    public void fetchInvites(String userId, ApiRequest.ResponseCallback<List<Invite>> callback) {
        List<String> modules = new ArrayList<>();
        if (AppConfig.getInstance(mContext).isLeaderboardEnabled())
            modules.add("leaderboard");
        // The leaderboard module is added whenever it is enabled, but vehicle and account are
        // mutually exclusive. Vehicle needs guests and vehicle sharing on and a non
        // MOBILE_FLEXIBLE enrollment, while account needs guests on and MOBILE_FLEXIBLE
        // enrollment. For example, guests on, sharing off and any other enrollment adds neither.
        if (AppConfig.getInstance(mContext).isGuestsEnabled() && AppConfig.getInstance(mContext).isVehicleSharingEnabled() && AppConfig.getInstance(mContext).getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE)
            modules.add("vehicle");
        else if (AppConfig.getInstance(mContext).isGuestsEnabled() && AppConfig.getInstance(mContext).getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE)
            modules.add("account");

        InvitationListRequest request = new InvitationListRequest(mContext);
        String urlString = request.buildUrl(userId, modules);
        request.sendGetRequest(0, urlString, callback);
        mRequestList.add(request);
    }

    /**
     * Converts the list to an array and delegates, so both entry points apply identical rules.
     */
    public boolean isValidInvitationList(String activationId, String invitationType, String toUserFirstName, String toUserLastName, String toUserEmail, List<String> vehicleIdList) {
        String[] vehicleIdArray = new String[vehicleIdList.size()];
        vehicleIdList.toArray(vehicleIdArray);

        return isValidInvitationArray(activationId, invitationType, toUserFirstName, toUserLastName, toUserEmail, vehicleIdArray);
    }

    public boolean isValidInvitationArray(String activationId, String invitationType, String toUserFirstName, String toUserLastName, String toUserEmail, String[] vehicleIdArray) {
        AppConfig config = AppConfig.getInstance(mContext);

        // Vehicle ids are checked only under this condition, which unlike fetchInvites ignores the
        // guests flag. An empty array passes, but any null or blank id rejects the invitation.
        if (config.isVehicleSharingEnabled() && config.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            for (String vehicleId : vehicleIdArray) {
                if (vehicleId == null || vehicleId.trim().isEmpty())
                    return false;
            }
        }

        // Blank means empty after trim, so a value of only spaces counts as missing.
        boolean isValid = activationId != null && !activationId.trim().isEmpty()
                && invitationType != null && !invitationType.trim().isEmpty()
                && toUserFirstName != null && !toUserFirstName.trim().isEmpty()
                && toUserEmail != null && !toUserEmail.trim().isEmpty();

        if (config.isLastNameInviteEnabled())
            isValid = isValid && (toUserLastName != null && !toUserLastName.trim().isEmpty());

        return isValid;
    }

    /**
     * Takes the request as a parameter so a caller can pass an InvitationRequest subclass, for
     * example one overriding processResponse. sendInvitation passes a plain one.
     */
    public void sendInvitationWithRequest(InvitationRequest request, String activationId, String invitationType,
                                          String toUserFirstName, String toUserLastName, String toUserPhone, String toUserEmail, String fromAccountIds,
                                          String fromUserId, List<String> vehicleIds, ApiRequest.ResponseCallback<NetworkResponse> callback) {
        JSONObject requestBody = new JSONObject();
        try {
            // A null activationId is only logged, and the body is still built and posted.
            if (activationId == null) {
                Logger.log("invitation", "activationId missing while sending invitation, this will fail...");
            }
            requestBody.put("activationId", activationId);
            requestBody.put("invitationType", invitationType);
            requestBody.put("toUserFirstName", toUserFirstName);
            requestBody.put("toUserLastName", toUserLastName);
            // The phone is sent only when non-empty, and fromAccountIds only when non-null.
            if (!toUserPhone.isEmpty())
                requestBody.put("toUserPhoneNumber", toUserPhone);
            requestBody.put("toUserEmail", toUserEmail);
            if (fromAccountIds != null)
                requestBody.put("fromAccountIds", fromAccountIds);
            requestBody.put("fromUserId", fromUserId);
            // Vehicle ids are sent as one comma-joined string, not a JSON array, so [v1, v2, v3]
            // becomes "v1,v2,v3". A null or empty list omits the key.
            if (vehicleIds != null && vehicleIds.size() > 0) {
                Iterator<String> iterator = vehicleIds.iterator();
                StringBuilder vehicleIdCombined = new StringBuilder();
                while (iterator.hasNext()) {
                    String loopVehicleId = iterator.next();
                    vehicleIdCombined.append(loopVehicleId);
                    if (iterator.hasNext())
                        vehicleIdCombined.append(",");
                }
                requestBody.put("vehicleIds", vehicleIdCombined.toString());
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }

        request.sendPostRequest(request.getInvitationsUrl(), requestBody, callback, true, true);
        mRequestList.add(request);
    }

    public void sendInvitation(String invitationType, String activationId, String firstName, String lastName,
                               String phone, String email, String accountId, String userId, List<String> vehicleIdList,
                               ApiRequest.ResponseCallback<NetworkResponse> callback) {
        // sendInvitation takes invitationType before activationId, and this call swaps them back
        // into the order sendInvitationWithRequest expects.
        sendInvitationWithRequest(new InvitationRequest(mContext), activationId, invitationType,
                firstName, lastName, phone, email, accountId, userId, vehicleIdList, callback);
    }
}
