/*
 * Drives the app's screens in Robolectric tests. Activities are built from intents the application
 * has started, and the sign-in form is found by view tags, filled and submitted. `await` then
 * waits until either a next activity is started or the error view shows. Side-navigation rows are
 * clicked by searching each row's view tree for its title, and the backend's JSON data is searched
 * by key for test assertions.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melriro.telematics.R;
import com.melriro.telematics.authentication.LogonActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The user's way through the app under the host: the sign-in form, the side navigation, the next screen. */
public final class AppFlow {
    private AppFlow() {
    }

    /** The activity the app started last (null when none), created and shown. */
    public static Activity next() {
        // Robolectric's `getNextStartedActivity` takes the intent off the shadow's queue, so each
        // call moves on to a later start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : open(started);
    }

    public static Activity open(Intent intent) {
        try {
            // The intent must name its component. `setup()` creates, starts, resumes and shows the
            // activity before `get()` returns it.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test, so callers need not handle a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Signs in through the launcher's form; gives the screen the app opens next (null on a refusal). */
    public static Activity signIn(String user, String password) throws InterruptedException {
        return signIn(Robolectric.buildActivity(LogonActivity.class).setup().get(), user, password);
    }

    public static Activity signIn(Activity logon, String user, String password) throws InterruptedException {
        View root = logon.getWindow().getDecorView();
        ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText(user);
        ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText(password);
        root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the peeked intent. Peeking leaves it queued, so `next()`
        // below still takes and opens it. If neither condition holds within the 10-second limit,
        // `await` simply returns.
        LocalHttp.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                || ((View) root.findViewWithTag(LogonActivity.TAG_ERROR)).getVisibility() == View.VISIBLE);
        // Both a refusal (error view shown) and a timeout give null.
        return next[0] == null ? null : next();
    }

    /** Clicks the side-navigation row with this title. */
    public static void sideNav(Activity main, String title) {
        ExpandableListView nav = main.findViewById(R.id.side_nav_list);
        // Rows under collapsed groups are not in the flat adapter's positions, so every group is
        // expanded first.
        for (int g = 0; g < nav.getExpandableListAdapter().getGroupCount(); g++) nav.expandGroup(g);
        ListAdapter rows = nav.getAdapter();
        for (int position = 0; position < rows.getCount(); position++) {
            // A fresh row view is built only to read its texts. The click then uses that row with
            // its flat position and id.
            View row = rows.getView(position, null, nav);
            if (hasText(row, title)) {
                nav.performItemClick(row, position, rows.getItemId(position));
                return;
            }
        }
        throw new AssertionError("no side-nav row " + title);
    }

    private static boolean hasText(View view, String text) {
        // The match is exact and case-sensitive. `contentEquals` compares characters, so styled
        // text still matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The non-empty texts of the view and its children, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // The view's own text comes before its children's, depth first. A row holding "Trips" and
        // an empty label gives ["Trips"].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The stand-in's record of this user. */
    public static JsonObject user(BackendServer backend, String userId) {
        return record(backend, "users", "userId", userId);
    }

    /** The stand-in's record in this list whose key has this value. */
    public static JsonObject record(BackendServer backend, String list, String key, String value) {
        // The scan reads the backend's current data, so it reflects changes made during the test.
        // The first match wins.
        for (JsonElement record : backend.getData().getAsJsonArray(list)) {
            if (value.equals(record.getAsJsonObject().get(key).getAsString())) return record.getAsJsonObject();
        }
        throw new AssertionError("no " + list + " record " + value);
    }
}
