/*
 * Chooses between the two registerReceiver overloads at run time by SDK level, so one call serves
 * both old and new Android releases.
 */
package com.melriro.globaltrackingalgorithm.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers app-internal broadcast receivers: not exported on Android 13+, where the flag exists.
 */
public final class Receivers {

    private Receivers() {
    }

    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // RECEIVER_NOT_EXPORTED is defined only from API 33, so older releases take this plain
            // call.
            context.registerReceiver(receiver, filter);
        }
    }
}
