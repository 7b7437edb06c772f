package start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.data.permissions.DeviceItemViewModel;
import com.melriro.telematics.pushnotification.RegistrationIntentService;
import com.melriro.telematics.utils.HeartbeatWorker;
import com.melriro.telematics.screens.devices.DeviceListAdapter;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import stubs.devices.WedgeSensor;
import testutil.AppFlow;
import testutil.Jobs;
import testutil.LocalHttp;
import testutil.Push;
import testutil.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (not part of the test run):
 * {@code mvn -B test -Dtest=StartApp [-Dscreen=<activity class>] [-Dsignin=user:password] [-Dnav=<side-nav title>] [-Dlocation=lat,lng] [-Dtap=<text>] [-Ddrive=<file>]}.
 * Starts the stand-in backend on loopback, lets Robolectric create the application from the
 * manifest, launches the launcher activity (or the one named by -Dscreen), signs in through the
 * form when -Dsignin is given, then prints the visible texts of the screen it ends on and writes
 * a PNG of its window to target/screens/. With -Djobs=true the jobs the app queued run after
 * sign-in; with -Dpush=TEXT_KEY[,tripId|vehicleId=id] a push message arrives and its notification
 * opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = StubBackend.start();
        try {
            // -Dwedge=true: the stand-in Wedge sensor is in range (README)
            WedgeSensor wedge = Boolean.getBoolean("wedge")
                    ? WedgeSensor.wedge("Wedge", "C0:FF:EE:00:00:01", "1.4.2", "WS-0001", 87).putInRange() : null;
            String screen = System.getProperty("screen", "");
            Class<? extends Activity> type = screen.isEmpty() ? LogonActivity.class
                    : Class.forName(screen.contains(".") ? screen : "com.melriro.telematics." + screen).asSubclass(Activity.class);
            if (!System.getProperty("drive", "").isEmpty()) {
                testutil.Drive.preparePhone();
            }
            Activity activity = Robolectric.buildActivity(type).setup().get();
            String signin = System.getProperty("signin", "");
            if (!signin.isEmpty()) {
                Activity main = AppFlow.signIn(activity, signin.split(":", 2)[0], signin.split(":", 2)[1]);
                activity = main != null ? main : activity;
            }
            if (Boolean.getBoolean("jobs")) {
                runJobs(backend);
            }
            String push = System.getProperty("push", "");
            if (!push.isEmpty()) {
                activity = openFromPush(push.split("[,=]"));
            }
            String location = System.getProperty("location", "");
            if (!location.isEmpty()) {
                // -Dlocation=<lat>,<lng>: the phone's last known location (RepairPal's estimates need one)
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                Location here = new Location(LocationManager.GPS_PROVIDER);
                here.setLatitude(Double.parseDouble(location.split(",")[0]));
                here.setLongitude(Double.parseDouble(location.split(",")[1]));
                shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(manager).simulateLocation(here);
            }
            if (wedge != null) {
                showDevices(wedge);
            }
            String nav = System.getProperty("nav", "");
            if (!nav.isEmpty()) {
                // -Dnav=<title>: the main screen's side-navigation entry with this title
                AppFlow.sideNav(activity, nav);
                ShadowLooper.idleMainLooper();
                Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                activity = opened != null ? AppFlow.open(opened) : activity;
                for (int i = 0; i < 200; i++) { // the screen's loaders answer through the main looper
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(10);
                }
            }
            Dialog choice = ShadowDialog.getLatestDialog();
            if (!nav.isEmpty() && choice instanceof AlertDialog && choice.isShowing()) {
                // the entry asks first (RepairPal: the vehicle's trouble codes): print it and take the first item
                System.out.println("== dialog");
                printTexts(choice.getWindow().getDecorView());
                if (((AlertDialog) choice).getListView() != null) {
                    ((AlertDialog) choice).getListView().performItemClick(null, 0, 0);
                    activity = AppFlow.next();
                    for (int i = 0; i < 200; i++) {
                        ShadowLooper.idleMainLooper();
                        Thread.sleep(10);
                    }
                }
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
            String drive = System.getProperty("drive", "");
            if (!drive.isEmpty()) {
                feedDrive(backend, drive);
            }
        } finally {
            StubBackend.stop(backend);
        }
    }

    /**
     * -Djobs=true: the system runs the jobs the app has queued (the push token registration, the
     * heartbeat), then what the stand-in holds of them is printed.
     */
    private static void runJobs(BackendServer backend) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("== job RegistrationIntentService ran: " + Jobs.run(app, RegistrationIntentService.class));
        String heartbeat = WorkManager.getInstance(app).getWorkInfosByTag(HeartbeatWorker.class.getName()).get().get(0).getId().toString();
        System.out.println("== job HeartbeatWorker ran: " + Jobs.run(app, SystemJobService.class,
                job -> heartbeat.equals(job.getExtras().getString("EXTRA_WORK_SPEC_ID"))));
        LocalHttp.await(() -> backend.getData().getAsJsonArray("pushRegistrations").size() > 0);
        for (String held : new String[]{"pushRegistrations", "heartbeats"}) {
            System.out.println("== backend " + held + ": " + backend.getData().getAsJsonArray(held));
        }
    }

    /**
     * -Dpush=TEXT_KEY[,tripId|vehicleId=id]: a push message arrives; its notification is printed and
     * the screen its tap opens is started.
     */
    private static Activity openFromPush(String[] message) throws Exception {
        Notification shown = Push.deliver(message[0], Arrays.copyOfRange(message, 1, message.length));
        System.out.println("== notification: " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
                + shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap)
                .setup().get();
    }

    /**
     * -Ddrive=<file>: feeds the drive once trip detection runs, then runs the looper until the
     * stand-in backend holds its upload, and prints the upload record.
     */
    private static void feedDrive(BackendServer backend, String drive) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        testutil.Drive.runUntil(() -> com.melriro.telematics.tripdetection.TripManager.getInstance(app).isMonitoring());
        System.out.println("== trip detection: " + com.melriro.telematics.tripdetection.TripManager.getInstance(app).getStatusJson(app));
        testutil.Drive.feed(java.nio.file.Path.of(drive));
        testutil.Drive.runUntil(() -> backend.getData().getAsJsonArray("uploads").size() > 0);
        System.out.println("== uploads in the backend's data file: " + backend.getData().getAsJsonArray("uploads"));
    }

    /**
     * Lets the sensor advertise (up to 30 s) until the app has stored it read, then prints the
     * app's devices and their rows.
     */
    private static void showDevices(WedgeSensor wedge) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300; i++) {
            ExternalDevice device = DeviceManager.getInstance().getDevice(context, wedge.address);
            if (device != null && !device.getFirmwareVersion().isEmpty()) {
                break;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            WedgeSensor.advertise(context);
            Thread.sleep(100);
        }
        ArrayList<ExternalDevice> devices = DeviceManager.getInstance().loadDevices(context).getAll();
        for (ExternalDevice device : devices) {
            System.out.println("== device " + device.getName() + " " + device.getAddress() + " (" + device.getType()
                    + ") of vehicle " + device.getVehicleId() + ": battery " + device.getBatteryLevel()
                    + "%, firmware " + device.getFirmwareVersion());
        }
        // the app's device rows
        DeviceListAdapter rows = new DeviceListAdapter(new DeviceItemViewModel(context), devices);
        for (int i = 0; i < rows.getItemCount(); i++) {
            DeviceListAdapter.DeviceViewHolder row = rows.onCreateViewHolder(new FrameLayout(context), 0);
            rows.onBindViewHolder(row, i);
            row.getBinding().executePendingBindings();
            printTexts(row.itemView);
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
