/*
 * Sends permission checks and requests to the first registered PermissionHandler whose canHandle
 * accepts the permission, or else to a built-in handler based on EasyPermissions. Requests from an
 * Activity or Fragment all use one shared request code. The host must pass the platform result to
 * onRequestPermissionsResult, which reports the first granted or denied permission to the
 * Callback. When a callback is given and the permission is already held, onGranted fires at once
 * and no prompt is shown.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.screens.Permission;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionManager implements PermissionHandler {
	private static PermissionManager instance;
	// Request code derived from the class hash, limited to the lower 16 bits
	private static final int REQUEST_CODE = PermissionManager.class.hashCode() & 0xffff;

	/**
	 * Consulted in list order, so the first handler whose canHandle returns true takes precedence
	 * over later ones and over the fallback.
	 */
	private final List<PermissionHandler> handlers = new ArrayList<>();

	// Default handler backed by EasyPermissions, used when no registered handler accepts the permission
	private final PermissionHandler fallbackHandler = new PermissionHandler() {
		@Override
		public boolean canHandle(Permission p) {
			// Here p.permission is the regex and "provider" is the input, so a permission whose
			// pattern fully matches "provider" is refused, while a null permission string is
			// accepted.
			return p.permission == null || !"provider".matches(p.permission);
		}

		@Override
		public void requestPermission(Activity activity, Permission p, String rationale, PermissionManager.Callback callback) {
			// The already-granted shortcut runs only when a callback is supplied; with a null
			// callback the request goes ahead even if the permission is held.
			if (callback != null) {
				if (hasPermission(activity, p)) {
					callback.onGranted(p);
					return;
				}
			}
			if (rationale != null) {
				PermissionRequest.Builder builder = new PermissionRequest.Builder(activity, REQUEST_CODE, p.permission);
				builder.setRationale(rationale);
				EasyPermissions.requestPermissions(builder.build());
			} else if (p.permission != null && activity.shouldShowRequestPermissionRationale(p.permission)) {
				activity.requestPermissions(new String[]{p.permission}, REQUEST_CODE);
			} else {
				EasyPermissions.requestPermissions(new PermissionRequest.Builder(activity, REQUEST_CODE, p.permission).build());
			}
		}


		@Override
		public void onRequestPermissionsResult(Fragment fragment, int requestCode, final String[] permissions, final int[] grantResults, Callback callback) {
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new EasyPermissions.PermissionCallbacks() {
				@Override
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				}

				@Override
				public void onPermissionsGranted(int requestCode, List<String> perms) {
					if (perms.size() > 0) {
						// Only the first granted permission is reported, mapped back from its
						// string by Permission.fromPermission.
						callback.onGranted(Permission.fromPermission(perms.get(0)));
					}
				}

				@Override
				public void onPermissionsDenied(int requestCode, List<String> perms) {
					// When any denial is permanent, the app settings dialog is shown instead and
					// onDenied is not called.
					if (EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)) {
						new AppSettingsDialog.Builder(fragment).build().show();
					} else if (perms.size() > 0) {
						callback.onDenied(Permission.fromPermission(perms.get(0)));
					}
				}
			});
		}

		@Override
		public boolean hasPermission(Context context, Permission p) {
			// A null Permission counts as not held, and a Permission with a null permission string
			// counts as held without asking the system.
			return p != null && (p.permission == null || ContextCompat.checkSelfPermission(context, p.permission) == PackageManager.PERMISSION_GRANTED);
		}

		@Override
		public void requestPermissionFromFragment(Fragment fragment, Permission p, String rationale, PermissionManager.Callback callback) {
			if (callback != null) {
				// A detached fragment has no context, so the granted check is skipped and the
				// request is made anyway.
				if (fragment.getContext() != null) {
					if (hasPermission(fragment.getContext(), p)) {
						callback.onGranted(p);
						return;
					}
				}
			}

			if (rationale != null) {
				PermissionRequest.Builder builder = new PermissionRequest.Builder(fragment, REQUEST_CODE, p.permission);
				builder.setRationale(rationale);
				EasyPermissions.requestPermissions(builder.build());
			} else if (p.permission != null && fragment.shouldShowRequestPermissionRationale(p.permission)) {
				fragment.requestPermissions(new String[]{p.permission}, REQUEST_CODE);
			} else {
				EasyPermissions.requestPermissions(new PermissionRequest.Builder(fragment, REQUEST_CODE, p.permission).build());
			}
		}
	};


	private PermissionManager() {

	}

	public static PermissionManager getInstance() {
		if (instance == null) {
			instance = new PermissionManager();
		}
		return instance;
	}

	private PermissionHandler findHandler(Permission p) {
		for (PermissionHandler ph : handlers) {
			if (ph.canHandle(p)) {
				return ph;
			}
		}
		return fallbackHandler;
	}

	@Override
	public boolean canHandle(Permission p) {
		for (PermissionHandler ph : handlers) {
			if (ph.canHandle(p)) {
				return true;
			}
		}
		return fallbackHandler.canHandle(p);
	}

	@Override
	public void requestPermission(Activity activity, Permission p, String rationale, Callback callback) {
		findHandler(p).requestPermission(activity, p, rationale, callback);
	}


	@Override
	public void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults, Callback callback) {
		// Results always go through the fallback, even when a registered handler sent the request.
		fallbackHandler.onRequestPermissionsResult(fragment, requestCode, permissions, grantResults, callback);
	}

	@Override
	public boolean hasPermission(Context context, Permission p) {
		// Rejected here, so registered handlers never receive a null Permission in canHandle.
		if (p == null) {
			return false;
		}
		for (PermissionHandler ph : handlers) {
			if (ph.canHandle(p)) {
				return ph.hasPermission(context, p);
			}
		}

		return fallbackHandler.hasPermission(context, p);
	}

	@Override
	public void requestPermissionFromFragment(Fragment fragment, Permission p, String rationale, Callback callback) {
		findHandler(p).requestPermissionFromFragment(fragment, p, rationale, callback);
	}

	/**
	 * Stops at the first missing permission, and a null or empty list yields true; for example,
	 * [held, missing] returns false after two checks.
	 */
	public boolean hasAllPermissions(Context context, List<Permission> perms) {
		if (perms != null) {
			for (Permission permission : perms) {
				if (!hasPermission(context, permission)) {
					return false;
				}
			}
		}
		return true;
	}

	public interface Callback {
		void onGranted(Permission p);

		void onDenied(Permission p);
	}
}
