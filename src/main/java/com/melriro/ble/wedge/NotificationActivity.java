package com.melriro.ble.wedge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

public final class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened with no task behind it: launch the app and hand over the notification extras
        if (isTaskRoot()) {
            Intent intent = new Intent("telematics.intent.action.Launch");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // requireNonNull throws when the launching intent has no extras, so this path needs a
            // notification that carries some.
            intent.putExtras(Objects.requireNonNull(getIntent().getExtras()));
            startActivity(intent);
        }
        // Runs in both branches, so this activity never stays on screen.
        finish();
    }
}
