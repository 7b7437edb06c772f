package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriro.telematics.authentication.LogonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.backend.BackendServer;
import testutil.AppFlow;
import testutil.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (not part of the test run):
 * {@code mvn -B test -Dtest=StartApp [-Dscreen=<activity class>] [-Dsignin=user:password] [-Dnav=<side-nav title>] [-Dtap=<text>]}.
 * Starts the stand-in backend on loopback, lets Robolectric create the application from the
 * manifest, launches the launcher activity (or the one named by -Dscreen), signs in through the
 * form when -Dsignin is given, then prints the visible texts of the screen it ends on and writes
 * a PNG of its window to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = StubBackend.start();
        try {
            String screen = System.getProperty("screen", "");
            Class<? extends Activity> type = screen.isEmpty() ? LogonActivity.class
                    : Class.forName(screen.contains(".") ? screen : "com.melriro.telematics." + screen).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            String signin = System.getProperty("signin", "");
            if (!signin.isEmpty()) {
                View root = activity.getWindow().getDecorView();
                ((TextView) root.findViewWithTag(LogonActivity.TAG_USERNAME)).setText(signin.split(":", 2)[0]);
                ((TextView) root.findViewWithTag(LogonActivity.TAG_PASSWORD)).setText(signin.split(":", 2)[1]);
                root.findViewWithTag(LogonActivity.TAG_SIGN_IN).performClick();
                Intent next = null;
                for (int i = 0; i < 500 && next == null; i++) {
                    ShadowLooper.idleMainLooper();
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    Thread.sleep(10);
                }
                if (next != null) {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                    activity = controller.setup().get();
                }
            }
            String nav = System.getProperty("nav", "");
            if (!nav.isEmpty()) {
                // -Dnav=<title>: the main screen's side-navigation entry with this title
                AppFlow.sideNav(activity, nav);
                ShadowLooper.idleMainLooper();
                Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                activity = opened != null ? AppFlow.open(opened) : activity;
            }
            String tap = System.getProperty("tap", "");
            if (!tap.isEmpty()) {
                // -Dtap=<text>: once the screen shows this text, taps it (the row or button holding it)
                View target = null;
                for (int i = 0; i < 300 && (target = withText(activity.getWindow().getDecorView(), tap)) == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(10);
                }
                while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                if (target != null) {
                    target.performClick();
                }
                ShadowLooper.idleMainLooper();
                Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                activity = opened != null ? AppFlow.open(opened) : activity;
            }
            // Screens that load (a map and what it shows): let the main thread's clock run a moment
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
            show(activity);
        } finally {
            StubBackend.stop(backend);
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getPath());
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
