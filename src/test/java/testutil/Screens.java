package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriro.telematics.authentication.LogonActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Goes through the app as a user does: signs in through the launcher and opens the screens it starts. */
public final class Screens {
    private Screens() {
    }

    /** Signs in through the sign-in form; the intent of the screen it opens next, or null when it stays. */
    public static Intent signIn(String user, String password) throws Exception {
        Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        View root = logon.getWindow().getDecorView();
        ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText(user);
        ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText(password);
        root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
        Intent[] next = new Intent[1];
        LocalHttp.await(() -> (next[0] = nextStarted()) != null
                || ((View) root.findViewWithTag(LogonActivity.TAG_ERROR)).getVisibility() == View.VISIBLE);
        return next[0];
    }

    /** The non-empty texts of the view and its children, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The next activity started by the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates and resumes the activity the intent names, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
