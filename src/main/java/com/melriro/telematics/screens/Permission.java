/*
 * Maps app-level permission kinds to Android manifest permission strings and back. Each constant
 * holds one string or null. The static helpers turn strings, lists and arrays into constants,
 * matching case-insensitively through TextUtils2, and turn a constant list back into a string
 * array.
 */
package com.melriro.telematics.screens;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextUtils2;

import java.util.ArrayList;
import java.util.List;

public enum Permission {

    /**
     * Below Android Q the background permission does not exist, so BACKGROUND_LOCATION carries the
     * same fine-location string as LOCATION, and a lookup by that string matches both constants.
     */
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION), BACKGROUND_LOCATION(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION),
    ROUGH_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    PHONE_STATE(Manifest.permission.READ_PHONE_STATE), DIAL(null), CALL(Manifest.permission.CALL_PHONE),
    ACTIVITY(Manifest.permission.ACTIVITY_RECOGNITION),
    EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    BLUETOOTH("provider");

    /** The associated permission */
    public final String permission;

    Permission(final String permission) {
        this.permission = permission;
    }

    /**
     * Returns the first match in declaration order, so below Q the fine-location string resolves
     * to LOCATION and never to BACKGROUND_LOCATION; returns null when nothing matches.
     */
    @Nullable
    public static Permission fromPermission(@Nullable final String permission) {
        for (Permission p : Permission.values()) {
            if (TextUtils2.isSameTextIgnoreCase(p.permission, permission)) {
                return p;
            }
        }

        return null;
    }

    @NonNull
    public static List<Permission> fromPermissionList(@Nullable final List<String> permissions) {
        return fromPermissionArray(permissions != null ? permissions.toArray(new String[0]) : null);
    }

    /**
     * Tests every constant against every input string, so one string can add several constants;
     * below Q the fine-location string adds both LOCATION and BACKGROUND_LOCATION. Strings that
     * match nothing are dropped.
     */
    @NonNull
    public static List<Permission> fromPermissionArray(@Nullable final String[] permissions) {
        List<Permission> l = new ArrayList<>();
        if (permissions != null && permissions.length > 0) {
            for (String p : permissions) {
                for (Permission pm : Permission.values()) {
                    if (TextUtils2.isSameTextIgnoreCase(p, pm.permission)) {
                        l.add(pm);
                    }
                }
            }
        }
        return l;
    }

    /**
     * Keeps the list order and copies each constant's string as is, including DIAL's null.
     */
    @NonNull
    public static String[] toPermissionArray(@Nullable final List<Permission> permissions) {
        if (permissions != null && permissions.size() != 0) {
            final int size = permissions.size();
            String[] s = new String[size];
            for (int i = 0; i < size; i++) {
                s[i] = permissions.get(i).permission;
            }

            return s;
        }

        return new String[0];
    }
}
