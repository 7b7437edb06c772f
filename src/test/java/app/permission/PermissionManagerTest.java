/*
 * Checks PermissionManager against the permissions the Robolectric application has granted. A
 * Permission counts as granted when its Android permission is granted, and a list counts only when
 * each member is. Null is never granted, and a null list passes. DIAL is asserted granted while
 * nothing has been granted to it.
 */
package app.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.melriro.telematics.screens.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PermissionManager manager = PermissionManager.getInstance();

    @Test
    public void answersGrantedAndDenied() {
        assertFalse(manager.hasPermission(app, Permission.LOCATION));
        // Granting ACCESS_FINE_LOCATION through the shadow is what makes LOCATION report granted,
        // as the next assertion shows; CALL stays ungranted, so the pair fails.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(manager.hasPermission(app, Permission.LOCATION));
        assertFalse("one missing permission fails the set",
                manager.hasAllPermissions(app, Arrays.asList(Permission.LOCATION, Permission.CALL)));
    }

    @Test
    public void nullIsNeverGrantedAndAPermissionWithoutStringAlwaysIs() {
        assertFalse(manager.hasPermission(app, null));
        assertTrue(manager.hasPermission(app, Permission.DIAL));
        assertTrue(manager.hasAllPermissions(app, null));
    }
}
