/*
 * Thin facade that turns leaderboard operations into request objects, each sent with a method code
 * and parameters built by the request itself, with results delivered to the caller's callback.
 * Each request sent this way is added to the inherited mRequestList after sending. Create and
 * update switch to LeaderboardImageUploadRequest when an image file is given; that request starts
 * through execute and is not added to mRequestList. Several convenience methods only fill in
 * default arguments and delegate to another method.
 */
package com.melriro.telematics.leaderboard.provider;

import android.content.Context;

import com.melriro.telematics.api.leaderboard.CreateLeaderboardRequest;
import com.melriro.telematics.api.leaderboard.DeleteLeaderboardRequest;
import com.melriro.telematics.api.leaderboard.GetFilteredLeaderboardRequest;
import com.melriro.telematics.api.leaderboard.GetLeaderboardDataByKeyRequest;
import com.melriro.telematics.api.leaderboard.GetLeaderboardDataRequest;
import com.melriro.telematics.api.leaderboard.GetLeaderboardMembersByIdRequest;
import com.melriro.telematics.api.leaderboard.GetLeaderboardMembersPageRequest;
import com.melriro.telematics.api.leaderboard.GetLeaderboardMembersRequest;
import com.melriro.telematics.api.leaderboard.GetUserLeaderboardsRequest;
import com.melriro.telematics.api.leaderboard.LeaderboardImageUploadRequest;
import com.melriro.telematics.api.leaderboard.LeaveLeaderboardRequest;
import com.melriro.telematics.api.leaderboard.ModifyLeaderboardRequest;
import com.melriro.telematics.api.leaderboard.RemoveMemberRequest;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ApiRequest.ResponseCallback;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.profile.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardProvider extends BaseProvider {

    public LeaderboardProvider(Context context) {
        super(context);
    }

    // Request method codes: 0 = GET, 1 = POST, 3 = DELETE

    public void addLeaderboardMembers(int leaderboardId, List<UserProfile> members, ResponseCallback<PersonalLeaderboard> callback) {
        // Sends a POST with the member list, using the same request type that updateLeaderboard
        // uses for descriptions but building its parameters with buildMemberParams.
        ModifyLeaderboardRequest request = new ModifyLeaderboardRequest(mContext);
        request.sendGetRequest(1, request.buildMemberParams(leaderboardId, members), callback);
        mRequestList.add(request);
    }

    /**
     * Without an image, this POSTs the name, description and member profiles. With an image, it
     * uploads through LeaderboardImageUploadRequest, passing -1 as the board id where
     * updateLeaderboard passes a real id, and member ids instead of profiles. members must be
     * non-null on the image path, because toUserIds iterates over it.
     */
    public void createLeaderboard(String name, String description, List<UserProfile> members, File image, ResponseCallback<PersonalLeaderboard> callback) {
        if (image == null) {
            CreateLeaderboardRequest request = new CreateLeaderboardRequest(mContext);
            request.sendGetRequest(1, request.buildParams(name, description, members), callback);
            mRequestList.add(request);
        } else {
            LeaderboardImageUploadRequest request = new LeaderboardImageUploadRequest(mContext, name, -1, description, toUserIds(members), image, callback);

            request.execute(new Void[0]);
        }
    }

    public void deleteLeaderboard(int leaderboardId, ResponseCallback<Void> callback) {
        DeleteLeaderboardRequest request = new DeleteLeaderboardRequest(mContext);
        // Delete, leave and remove go through sendGetRequestWithAuthRetry with method code 3 and a
        // trailing false, unlike the member and data fetches, which use plain sendGetRequest.
        request.sendGetRequestWithAuthRetry(3, request.buildParams(leaderboardId), callback, false);
        mRequestList.add(request);
    }

    public void leaveLeaderboard(int leaderboardId, ResponseCallback<Void> callback) {
        LeaveLeaderboardRequest request = new LeaveLeaderboardRequest(mContext);
        request.sendGetRequestWithAuthRetry(3, request.buildParams(leaderboardId), callback, false);
        mRequestList.add(request);
    }

    /**
     * The tenantId is passed to buildParams together with the board id to pick the member to drop.
     */
    public void removeLeaderboardMember(int leaderboardId, String tenantId, ResponseCallback<Void> callback) {
        RemoveMemberRequest request = new RemoveMemberRequest(mContext);
        request.sendGetRequestWithAuthRetry(3, request.buildParams(leaderboardId, tenantId), callback, false);
        mRequestList.add(request);
    }

    public void getLeaderboardMembers(String userId, ResponseCallback<List<UserProfile>> callback) {
        GetLeaderboardMembersRequest request = new GetLeaderboardMembersRequest(mContext);
        request.sendGetRequest(0, request.buildParams(userId), callback);
        mRequestList.add(request);
    }

    /**
     * A keyed lookup that also takes a numeric board id, unlike getLeaderboardDataFor, which
     * passes only the user id, the key and a null filter.
     */
    public void getLeaderboardDataByKey(String userId, int leaderboardId, String leaderboardKey, ResponseCallback<LeaderboardData> callback) {
        GetLeaderboardDataByKeyRequest request = new GetLeaderboardDataByKeyRequest(mContext);
        request.sendGetRequest(0, request.buildParams(userId, leaderboardId, leaderboardKey), callback);
        mRequestList.add(request);
    }

    public void getLeaderboardMembersById(int leaderboardId, ResponseCallback<List<UserProfile>> callback) {
        GetLeaderboardMembersByIdRequest request = new GetLeaderboardMembersByIdRequest(mContext);
        request.sendGetRequest(0, request.buildParams(leaderboardId), callback);
        mRequestList.add(request);
    }

    public void getLeaderboardsForUser(String userId, ResponseCallback<List<PersonalLeaderboard>> callback) {
        GetUserLeaderboardsRequest request = new GetUserLeaderboardsRequest(mContext);
        request.sendGetRequest(0, request.buildParams(userId), callback);
        mRequestList.add(request);
    }

    public void getLeaderboardDataFor(String userId, String leaderboardKey, ResponseCallback<LeaderboardData> callback) {
        // Issues the same request as the filtered overload with a null filter, so
        // GetFilteredLeaderboardRequest.buildParams has to accept a null filter.
        getFilteredLeaderboardData(userId, leaderboardKey, null, callback);
    }

    /**
     * This boolean overload uses a different request type and is sent as a POST with auth retry,
     * not as the GET that the other overload issues.
     */
    public void getFilteredLeaderboardData(boolean flag, ResponseCallback<LeaderboardData> callback) {
        GetLeaderboardDataRequest request = new GetLeaderboardDataRequest(mContext);
        request.sendGetRequestWithAuthRetry(1, request.buildParams(flag), callback, false);
        mRequestList.add(request);
    }

    public void getFilteredLeaderboardData(String userId, String leaderboardKey, LeaderboardFilter filter, ResponseCallback<LeaderboardData> callback) {
        GetFilteredLeaderboardRequest request = new GetFilteredLeaderboardRequest(mContext);
        request.sendGetRequest(0, request.buildParams(userId, leaderboardKey, filter), callback);
        mRequestList.add(request);
    }

    public void getAllLeaderboardMembers(String userId, ResponseCallback<List<UserProfile>> callback) {
        // Passes page -1 for the all-members call; what that value selects is decided inside
        // GetLeaderboardMembersPageRequest.buildParams.
        getLeaderboardMembersPage(userId, -1, callback);
    }

    public void getLeaderboardMembersPage(String userId, int page, ResponseCallback<List<UserProfile>> callback) {
        GetLeaderboardMembersPageRequest request = new GetLeaderboardMembersPageRequest(mContext);
        request.sendGetRequest(0, request.buildParams(userId, page), callback);
        mRequestList.add(request);
    }

    /**
     * Without a file, this POSTs the description for leaderboaradId. With a file, the upload
     * request gets the real id but a null name and null member ids, unlike the create path.
     */
    public void updateLeaderboard(int leaderboaradId, String description, File file, ResponseCallback<PersonalLeaderboard> callback) {
        if (file == null) {
            ModifyLeaderboardRequest request = new ModifyLeaderboardRequest(mContext);
            request.sendGetRequest(1, request.buildParams(leaderboaradId, description), callback);
            mRequestList.add(request);
        } else {
            new LeaderboardImageUploadRequest(mContext, null, leaderboaradId, description, null, file, callback).execute(new Void[0]);
        }
    }

    /**
     * Maps profiles to ids in list order, one id per profile, keeping duplicates; a null list
     * throws NullPointerException.
     */
    private List<String> toUserIds(List<UserProfile> ids) {
        List<String> stringList = new ArrayList<String>();
        for (UserProfile profile : ids) {
            stringList.add(profile.getId());
        }
        return stringList;
    }
}
