package testutil;

import android.content.Context;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The system's part at a process start that Robolectric leaves out: the application runs in its
 * default process (named after the package), and the manifest's content provider of
 * androidx.startup is created, which starts WorkManager. Each test is a new process, so what a
 * previous one started is forgotten first.
 */
public final class Providers {
    private Providers() {
    }

    public static void install(Context context) throws ReflectiveOperationException {
        context.getApplicationInfo().processName = context.getPackageName();
        forget(AppInitializer.class, "sInstance");
        forget(WorkManagerImpl.class, "sDefaultInstance");
        forget(WorkManagerImpl.class, "sDelegatedInstance");
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");
    }

    private static void forget(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
