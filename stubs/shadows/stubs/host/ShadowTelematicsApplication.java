package stubs.host;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.melriro.telematics.TelematicsApplication;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part of the application's start that Robolectric leaves out: a device creates the
 * content providers of the manifest before the application's onCreate (WorkManager's start-up
 * provider among them) in the app's default process, with the network up and validated, as this
 * shadow does before it calls the real onCreate.
 */
@Implements(TelematicsApplication.class)
public class ShadowTelematicsApplication extends ShadowApplication {
    @RealObject private TelematicsApplication real;

    @Implementation
    protected void onCreate() throws Exception {
        // the app runs in its default process, named as its package is (WorkManager schedules only there)
        ShadowApplication.setProcessName(real.getApplicationInfo().processName);
        // the device's network is up and validated, as a working connection is
        ConnectivityManager connectivity = (ConnectivityManager) real.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // each start is a new process: nothing the start-up provider, WorkManager or FileProvider
        // (its paths) made in an earlier start is left
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ProviderInfo[] providers = real.getPackageManager()
                .getPackageInfo(real.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                        .create(provider); // as the manifest declares it (FileProvider checks its grants)
            }
        }
        reflector(ApplicationReflector.class, real).onCreate();
    }

    @ForType(TelematicsApplication.class)
    interface ApplicationReflector {
        @Direct
        void onCreate();
    }
}
