package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melriro.telematics.authentication.LogonActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs in through the launcher's form, as a user does. */
public final class SignIn {
    private SignIn() {
    }

    /** The screen the app opens next, or null when the form stays (with its error shown). */
    public static Intent through(String user, String password) throws InterruptedException {
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        View root = logon.getWindow().getDecorView();
        ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText(user);
        ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText(password);
        root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
        Intent[] next = new Intent[1];
        LocalHttp.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || ((View) root.findViewWithTag(LogonActivity.TAG_ERROR)).getVisibility() == View.VISIBLE);
        return next[0];
    }

    public static Intent driver() throws InterruptedException {
        return through("driver@example.com", "Drive2024");
    }
}
