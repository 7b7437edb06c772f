/*
 * Wraps ContextCompat.checkSelfPermission, returning PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED for the named permission.
 */
package com.melriro.globaltrackingalgorithm;

import android.content.Context;

public class PermissionChecker
{
	public static int checkPermission(Context context, String permName)
	{
		return androidx.core.content.ContextCompat.checkSelfPermission(context, permName);
	}
}
