/*
 * Builds the About screen: it shows the app version and, in some configurations, a build tag, then
 * wires links to legal and information pages. Each link click does one of three things: opens a
 * URL held in string resources, starts EulaActivity, or opens WebViewActivity with "url" and
 * "screen_name" extras. The optional links are made visible only when their boolean resource is
 * true and their view exists in the layout. Only the terms, privacy and patents clicks are
 * reported to analytics. Up navigation rebuilds the parent task when needed, rather than only
 * finishing.
 */
package com.melriro.telematics;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.eula.WebViewActivity;
import com.melriro.telematics.tripdetection.AboutTripDetection;
import com.melriro.telematics.utils.SmallAlertDialogFragment;

public class AboutActivity extends ImsFragmentActivity {

    /**
     * The "message" and "positive" keys are the arguments passed to SmallAlertDialogFragment, so
     * the dialog shows the given text with a single close button.
     */
    private void showMessageDialog(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        SmallAlertDialogFragment ef = new SmallAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", msg);
        args.putString("positive", getString(StringResources.close));
        ef.setArguments(args);
        ef.show(fm, "eula_fragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.activity_about);


        // The app name is formatted into the side_nav_about string, so the title carries the app's
        // own name.
        setTitle(getString(StringResources.side_nav_about, getString(StringResources.app_name)));

        if (getPackageManager() != null) {
            // Any exception while reading package info is only logged, and the version view keeps
            // whatever text the layout gives it.
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                String version = null;

                TextView tv = (TextView) findViewById(IdResources.version);
                if (tv != null) {
                    // The version reads versionName, a dot, then versionCode; for example, name
                    // "2.3" and code 41 give "2.3.41".
                    version = String.format("%1$s.%2$s", info.versionName,
                            info.versionCode);
                    tv.setText(getString(StringResources.about_appVersion_s, version));
                    // Tapping the version opens AboutTripDetection only when the config enables
                    // trip detection info; otherwise the view has no click action.
                    if (AppConfig.getInstance(getBaseContext()).isTripDetectionInfoEnabled()) {
                        tv.setOnClickListener(v -> startActivity(
                                new Intent(getBaseContext(),
                                        AboutTripDetection.class)));
                    }
                }
            } catch (Exception e) {
                Log.e("AboutActivity", "get app version error", e);
            }
        }
        TextView buildTag = (TextView) findViewById(IdResources.tag);
        if (buildTag != null) {
            // The tag is shown when the config asks for it or when the app_build_tag resource is
            // empty. Otherwise its visibility is left as the layout sets it.
            if (AppConfig.getInstance(this).isBuildTagVisible() || getString(StringResources.app_build_tag).isEmpty()) {
                buildTag.setVisibility(View.VISIBLE);
                // The tag text is the config's build description and the git description, on two
                // lines.
                buildTag.setText(AppConfig.getInstance(this).getBuildDescription()
                        + "\n" + getString(StringResources.git_description));
            }
        }

        // These three views must exist in the layout, because their click listeners are set
        // without null checks.
        TextView terms = (TextView) findViewById(IdResources.terms);
        TextView privacy = (TextView) findViewById(IdResources.privacy);
        TextView licenses = (TextView) findViewById(IdResources.licenses);

        terms.setOnClickListener(v -> {
            // A config flag chooses between an external EULA URL and the in-app EulaActivity.
            // Terms passes false to startEula and privacy passes true.
            if (AppConfig.getInstance(AboutActivity.this).useCustomEulaUrl()) {
                IntentHelper.openUrlFromResource(AboutActivity.this, StringResources.custom_url_eula);
            } else {
                EulaActivity.startEula(AboutActivity.this, false);
            }
            AnalyticsFactory.createAnalytics(getApplicationContext()).trackTermsClicked();
        });

        boolean showPrivacyPolicy = getResources().getBoolean(BoolResources.show_privacy_policy);
        // Hiding the privacy view leaves its listener attached; the listener just cannot be
        // tapped.
        if (!showPrivacyPolicy) {
            privacy.setVisibility(View.GONE);
        }
        privacy.setOnClickListener(v -> {
            // Unlike terms, privacy decides by whether its custom URL string is non-empty, not by
            // a config flag.
            if (!getString(StringResources.custom_url_privacy_policy).isEmpty()) {
                IntentHelper.openUrlFromResource(AboutActivity.this, StringResources.custom_url_privacy_policy);
            } else {
                EulaActivity.startEula(AboutActivity.this, true);
            }
            AnalyticsFactory.createAnalytics(getApplicationContext()).trackPrivacyPolicyClicked();
        });

        View patentsView = findViewById(IdResources.patents);
        boolean showPatentsLink = getResources().getBoolean(BoolResources.show_links_to_patents);
        // Patents is the first of four links that follow the same pattern of a resource flag, a
        // view check and a WebViewActivity launch. Of the four, only patents tracks the click.
        if (showPatentsLink && patentsView != null) {
            patentsView.setVisibility(View.VISIBLE);
            patentsView.setOnClickListener(v -> {
                Intent patentsIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url",
                        getResources().getString(StringResources.patents_page_url_string));
                b.putString("screen_name", "Patents");
                patentsIntent.putExtras(b);
                startActivity(patentsIntent);

                AnalyticsFactory.createAnalytics(getApplicationContext()).trackPatentsClicked();
            });
        }

        // Same pattern as patents, with the disclosure URL and screen name and no analytics call.
        View disclosureView = findViewById(IdResources.disclosure);
        boolean showDisclosureLink = getResources().getBoolean(BoolResources.show_links_to_disclosure);
        if (showDisclosureLink && disclosureView != null) {
            disclosureView.setVisibility(View.VISIBLE);
            disclosureView.setOnClickListener(v -> {
                Intent disclosureIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url",
                        getResources().getString(StringResources.disclosure_page_url_string));
                b.putString("screen_name", "Disclosure");
                disclosureIntent.putExtras(b);
                startActivity(disclosureIntent);
            });
        }

        // Same pattern again, for the vehicle warranty page.
        View vehicleWarrantyView = findViewById(IdResources.vehiclewarranty);
        boolean showVehicleWarrantyLink = getResources().getBoolean(BoolResources.show_links_to_vehicle_warranty);
        if (showVehicleWarrantyLink && vehicleWarrantyView != null) {
            vehicleWarrantyView.setVisibility(View.VISIBLE);
            vehicleWarrantyView.setOnClickListener(v -> {
                Intent vehicleWarrantyIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url",
                        getResources().getString(StringResources.vehicle_warranty_page_url_string));
                b.putString("screen_name", "Vehicle Warranty");
                vehicleWarrantyIntent.putExtras(b);
                startActivity(vehicleWarrantyIntent);
            });
        }

        // Same pattern again, for the terms and conditions page.
        View termsAndConditionsView = findViewById(IdResources.termsandconditions);
        boolean showTermsAndConditionLink = getResources().getBoolean(BoolResources.show_links_to_terms_and_conditions);
        if (showTermsAndConditionLink && termsAndConditionsView != null) {
            termsAndConditionsView.setVisibility(View.VISIBLE);
            termsAndConditionsView.setOnClickListener(v -> {
                Intent termsAndConditionsIntent = new Intent(AboutActivity.this, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url",
                        getResources().getString(StringResources.terms_and_conditions_page_url_string));
                b.putString("screen_name", "Terms and Conditions");
                termsAndConditionsIntent.putExtras(b);
                startActivity(termsAndConditionsIntent);
            });
        }

        licenses.setOnClickListener(v -> {
            // Licenses reuse the custom EULA URL when it is set; otherwise the licenses text is
            // shown in the message dialog.
            if (!getString(StringResources.custom_url_eula).isEmpty()) {
                IntentHelper.openUrlFromResource(AboutActivity.this, StringResources
                        .custom_url_eula);
            } else {
                showMessageDialog(getString(StringResources.licenses));
            }
        });
    }

    /* Action Bar */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                Intent nav = NavUtils.getParentActivityIntent(this);
                // This is true when the activity is not in its parent's task, for example when it
                // was started from another app. In that case a fresh back stack is built up to the
                // parent; otherwise the activity navigates up within the current task.
                if (NavUtils.shouldUpRecreateTask(this, nav))
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(nav)
                            .startActivities();
                else
                    NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getScreenName() {
        return "About";
    }
}
