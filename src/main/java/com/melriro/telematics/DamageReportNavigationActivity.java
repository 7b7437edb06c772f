package com.melriro.telematics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Activity to manage damage report navigation
 */
public class DamageReportNavigationActivity extends ImsFragmentActivity {

    private Button reportButton;

    /**
     * The button must exist in the layout; it is used without a null check.
     */
    private void setupReportButton() {
        reportButton = (Button) findViewById(IdResources.dmg_report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new report screen, which loads the configured report URL from
                // scratch.
                Intent intent = new Intent(getApplicationContext(), DamageReportActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called when the activity is starting. This is where most initialization should go: calling
     * setContentView(int) to inflate the activity's UI, using findViewById(int) to programmatically
     * interact with widgets in the UI, calling managedQuery(android.net.Uri, String[], String,
     * String[], String) to retrieve cursors for data being displayed, etc.
     * <p>
     * You can call finish() from within this function, in which case onDestroy() will be immediately
     * called after onCreate() without any of the rest of the activity lifecycle (onStart(),
     * onResume(), onPause(), etc) executing.
     * <p>
     * Derived classes must call through to the super class's implementation of this method. If they
     * do not, an exception will be thrown.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut
     *                           down then this Bundle contains the data it most recently supplied in
     *                           onSaveInstanceState(Bundle). Note: Otherwise it is null.
     * @see #onStart
     * @see #onSaveInstanceState
     * @see #onRestoreInstanceState
     * @see #onPostCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout has to be set before setupReportButton, which looks the button up in it.
        setContentView(LayoutResources.activity_damage_report_navigation);
        setupReportButton();
    }

    @Override
    protected String getScreenName() {
        // This name differs from the web report screen, which uses "DamageReportWebView".
        return "DamageReport";
    }
}
