/*
 * Drives LeaderboardProvider's callback-based calls through SignedIn.call, which hands back the
 * callback's result as a value: the data on success or, as the assertions show, a string like
 * "error 404 RESOURCE_NOT_FOUND" on failure. The three helpers at the end flatten boards,
 * standings and member ids to strings, so one assertEquals checks a whole list and its order.
 * Within each test the backend's state carries from step to step: creating, joining, leaving and
 * deleting change what the later calls return, so the order of steps inside a test matters. Both
 * tests expect a new board to get id 102, so created boards do not carry over from one test to the
 * other.
 */
package com.melriro.telematics.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.model.LeaderboardItem;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.leaderboard.provider.MemberList;
import com.melriro.telematics.profile.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import testutil.SignedIn;

/** The sample driver's leaderboards through LeaderboardProvider against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    /**
     * JUnit makes a new instance for each test method, so each test gets its own provider.
     */
    private final LeaderboardProvider provider = new LeaderboardProvider(RuntimeEnvironment.getApplication());

    @Test
    public void aLeaderboardIsListedCreatedJoinedAndLeft() throws Exception {
        // Before any change, user 1001 belongs only to board 101. The helper renders each board as
        // "id name".
        assertEquals("[101 Commuters]", leaderboards());
        // Each standing renders as "position name points", in the order the backend returns them.
        assertEquals("[1 Sam S. 91, 2 Dana D. 86]",
                standings(SignedIn.call(callback -> provider.getLeaderboardDataByKey("1001", 101, "overall", callback))));

        // The members returned for user 1001 are copied into a MemberList, so the new board is
        // created with them. The later id check expects 1001 and 1201.
        MemberList members = new MemberList();
        for (Object member : (List<?>) SignedIn.call(callback -> provider.getLeaderboardMembers("1001", callback))) {
            members.addMember((UserProfile) member);
        }
        // Arguments are name, description, member list and an optional image file. Null means no
        // image here, unlike the second test.
        PersonalLeaderboard created = (PersonalLeaderboard) SignedIn.call(
                callback -> provider.createLeaderboard("Weekend", "Saturday drives", members.getMembers(), null, callback));
        assertEquals("[101 Commuters, 102 Weekend]", leaderboards());
        assertEquals("[1001, 1201]", ids(SignedIn.call(callback -> provider.getLeaderboardMembersById(created.getLeaderboardId(), callback))));

        // Called with true, the result then reports opted in and has the same standings as board
        // 101.
        LeaderboardData<?> joined = (LeaderboardData<?>) SignedIn.call(callback -> provider.getFilteredLeaderboardData(true, callback));
        assertTrue(joined.isOptedIn());
        assertEquals("[1 Sam S. 91, 2 Dana D. 86]", standings(joined));

        // A null result means success. After leaving 101 the user's list has board 1 in its place,
        // ahead of the created board 102.
        assertEquals(null, SignedIn.call(callback -> provider.leaveLeaderboard(101, callback)));
        assertEquals("[1 All drivers, 102 Weekend]", leaderboards());
    }

    @Test
    public void filtersRankOnlyMatchingDriversAnImageIsKeptAndOnlyMembersLeave() throws Exception {
        // Called before the filtered query, as in the first test; its result is not checked here.
        SignedIn.call(callback -> provider.getFilteredLeaderboardData(true, callback));
        // Only the third constructor argument is set. With it the ranking keeps a single driver,
        // who is renumbered to position 1 although that driver was second unfiltered.
        LeaderboardFilter hondas = new LeaderboardFilter(null, null, "HONDA", null, null);
        assertEquals("[1 Dana D. 86]",
                standings(SignedIn.call(callback -> provider.getFilteredLeaderboardData("1001", "overall", hondas, callback))));
        // Two filters built separately from equal arguments collapse to one set entry, so
        // LeaderboardFilter's equals and hashCode must be based on these fields.
        Set<LeaderboardFilter> filters = new HashSet<>(List.of(hondas, new LeaderboardFilter(null, null, "HONDA", null, null)));
        assertEquals(1, filters.size());

        // A three-byte temp file is enough to send an image with the new board; the assertion only
        // needs a non-null avatar.
        File image = File.createTempFile("leaderboard", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        PersonalLeaderboard pictured = (PersonalLeaderboard) SignedIn.call(
                callback -> provider.createLeaderboard("Pictured", "", new ArrayList<>(), image, callback));
        assertTrue(pictured.getAvatar() != null && pictured.getLeaderboardId() == 102);

        // Leaving twice: the first call succeeds, and the second yields 404 because the user is no
        // longer a member. Deleting 101 then succeeds, after which asking for its members also
        // yields 404.
        assertEquals(null, SignedIn.call(callback -> provider.leaveLeaderboard(101, callback)));
        assertEquals("error 404 RESOURCE_NOT_FOUND", SignedIn.call(callback -> provider.leaveLeaderboard(101, callback)));
        assertEquals(null, SignedIn.call(callback -> provider.deleteLeaderboard(101, callback)));
        assertEquals("error 404 RESOURCE_NOT_FOUND", SignedIn.call(callback -> provider.getLeaderboardMembersById(101, callback)));
    }

    /**
     * Board list for user 1001 as "id name" strings, in the order the backend returns it.
     */
    private String leaderboards() throws Exception {
        List<String> names = new ArrayList<>();
        for (Object board : (List<?>) SignedIn.call(callback -> provider.getLeaderboardsForUser("1001", callback))) {
            names.add(((PersonalLeaderboard) board).getLeaderboardId() + " " + ((PersonalLeaderboard) board).getName());
        }
        return names.toString();
    }

    /**
     * Takes Object because SignedIn.call returns Object. An error string here would fail the cast
     * with ClassCastException, not with an assertion message.
     */
    private static String standings(Object data) {
        List<String> rows = new ArrayList<>();
        for (Object entry : ((LeaderboardData<?>) data).getLeaderboardEntries()) {
            LeaderboardItem item = (LeaderboardItem) entry;
            rows.add(item.getPosition() + " " + item.getName() + " " + item.getPoints());
        }
        return rows.toString();
    }

    /**
     * Same casting rule as standings; the result is a list of profile ids in the backend's order.
     */
    private static String ids(Object profiles) {
        List<String> ids = new ArrayList<>();
        for (Object profile : (List<?>) profiles) {
            ids.add(((UserProfile) profile).getId());
        }
        return ids.toString();
    }
}
