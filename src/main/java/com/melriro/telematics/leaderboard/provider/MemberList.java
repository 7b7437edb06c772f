/*
 * Mutable list of user profiles, plus a name and an image file, that observers watch through
 * java.util.Observable. Each add or remove pushes a MemberChange telling which profile changed and
 * whether it was added.
 */
package com.melriro.telematics.leaderboard.provider;

import com.melriro.telematics.profile.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MemberList extends Observable {

    private String name;

    private File file;

    private List<UserProfile> members = new ArrayList<>();

    public interface MemberListOwner {

        MemberList getMemberList();
    }

    public class MemberChange {

        UserProfile profile;

        boolean added;

        MemberChange(UserProfile profile, boolean added) {
            this.added = added;
            this.profile = profile;
        }

        public boolean isAdded() {
            return added;
        }

        public UserProfile getProfile() {
            return profile;
        }
    }

    private void notifyMembersChanged(Object data) {
        // Observable ignores notifyObservers unless setChanged was called first, so this order is
        // required.
        setChanged();
        notifyObservers(data);
    }

    public void addMember(UserProfile profile) {
        members.add(profile);
        notifyMembersChanged(new MemberChange(profile, true));
    }

    public List<UserProfile> getMembers() {
        // Returns the live list, so edits made through it skip observer notifications.
        return members;
    }

    public int getMemberCount() {
        return members.size();
    }

    public UserProfile getMember(int position) {
        return members.get(position);
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public void removeMemberAt(int position) {
        // Removes by value, so when the list holds duplicate profiles the first equal one is
        // removed, which may not be the one at position.
        removeMember(members.get(position));
    }

    public void removeMember(UserProfile profile) {
        // Observers are notified even when the profile was absent and nothing was removed.
        members.remove(profile);
        notifyMembersChanged(new MemberChange(profile, false));
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }
}
