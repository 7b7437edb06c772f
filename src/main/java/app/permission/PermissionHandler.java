/*
 * Contract for a pluggable permission strategy: canHandle decides whether an implementation
 * applies to a Permission, and the check, request and result methods then act on it and report
 * outcomes through PermissionManager.Callback.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.screens.Permission;

public interface PermissionHandler {
	boolean canHandle(Permission p);

	void requestPermission(Activity activity, Permission p, String rationale, PermissionManager.Callback callback);

	void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults, PermissionManager.Callback callback);

	boolean hasPermission(Context context, Permission p);

	void requestPermissionFromFragment(Fragment fragment, Permission p, String rationale, PermissionManager.Callback callback);
}
