/*
 * Holds a fetched leaderboard, its typed entries and the user's opt-in and placement flags, plus a
 * lookup for the user's own row.
 */
package com.melriro.telematics.leaderboard.model;

import java.util.List;

public class LeaderboardData<ItemType extends LeaderboardItem> {

    private PersonalLeaderboard leaderboard;
    private List<ItemType> leaderboardEntries;
    private boolean optedIn;
    private boolean inTop;
    private boolean inLeaderboard;

    /**
     * Returns the index of the first entry, in list order, whose id equals any of the given ids,
     * so entry ids [a, b, c] with [c, b] give 1, not 2; returns -1 when entries are null, empty or
     * unmatched.
     */
    public int indexOfEntry(List<String> alternateIds) {
        if (leaderboardEntries != null && !leaderboardEntries.isEmpty()) {
            for (int i=0; i<leaderboardEntries.size(); i++) {
                for (String id : alternateIds) {
                    if (leaderboardEntries.get(i).getId().equals(id)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    public PersonalLeaderboard getLeaderboard() {
        return leaderboard;
    }

    public List<ItemType> getLeaderboardEntries() {
        return leaderboardEntries;
    }

    public boolean isInTop() {
        return inTop;
    }

    public boolean isOptedIn() {
        return optedIn;
    }

    public void setLeaderboard(PersonalLeaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }
}
