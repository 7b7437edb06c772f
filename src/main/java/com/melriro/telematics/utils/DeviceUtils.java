/*
 * Reports device details and checks whether this app's process is the top foreground process. The
 * check walks the running processes and reads each one's processState field by reflection.
 */
package com.melriro.telematics.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.text.log.Logger;

import java.lang.reflect.Field;
import java.util.Locale;

public class DeviceUtils {
  public static String getDeviceInfo() {
    // US locale keeps the API level in ASCII digits, and the string starts with a newline so it
    // can be appended to other log text.
    return String.format(Locale.US, "\n %s api %d %s %s"
        , Build.MODEL, Build.VERSION.SDK_INT, Build.VERSION.CODENAME, Build.VERSION.RELEASE);
  }

  /**
   * Checks via reflection whether this app's process is the foreground top process.
   */
  @Deprecated
  public static boolean isAppOnTop(Context ctx) {
    try {
      if (ctx != null) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
          // Looks up the field declared on RunningAppProcessInfo; a lookup that fails throws and
          // is handled by the catch below.
          Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
          if (processStateField != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
              // Only a foreground process that carries this app's package name and has a zero
              // importance reason is examined further.
              if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                  && processInfo.importanceReasonCode == 0
                  && ctx.getPackageName().equals(processInfo.processName)) {
                if (processStateField.getInt(processInfo) == 2 /* PROCESS_STATE_TOP */) {
                  return true;
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Logger.i("DeviceUtils", "isAppTopActivity error", e);
    }
    return false;
  }
}
