package stubs.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.app.Service;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part in running the app's own services, which Robolectric only records: a started
 * service of the manifest is created (once) and gets onStartCommand, a bound one is created and its
 * binder handed to the connection, as a device's activity manager does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceHost extends ShadowContextImpl {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    @Override
    @Implementation
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        ServiceController<? extends Service> service = service(intent);
        if (service != null) {
            Intent started = new Intent(intent);
            new Handler(Looper.getMainLooper()).post(() -> service.withIntent(started).startCommand(0, ++startId));
        }
        return name;
    }

    @Override
    @Implementation
    protected ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceController<? extends Service> service = service(intent);
        if (service == null) {
            return super.bindService(intent, connection, flags);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            IBinder binder = service.get().onBind(intent);
            connection.onServiceConnected(new ComponentName(service.get(), service.get().getClass()), binder);
        });
        return true;
    }

    /** The running instance of the app's service the intent names, created when there is none; null for other services. */
    private static ServiceController<? extends Service> service(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null
                || !RuntimeEnvironment.getApplication().getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> service = running.get(name);
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            running.put(name, service);
        }
        return service;
    }

    @Resetter
    public static void reset() {
        running.clear();
    }
}
