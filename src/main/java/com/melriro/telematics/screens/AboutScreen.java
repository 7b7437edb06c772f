/*
 * Shows the About screen: the app version, an optional build tag, an optional logo and a list of
 * links. onCreate asks the link provider from AppConfig's features to fill the links list; that
 * provider may be this activity, through populateLinks. It then hands the same list to
 * LinkAdapter, so adapter positions and the indexes used in onItemClick agree. A click opens the
 * link through AboutLink.open and logs analytics for three of the keys. The up button returns to
 * the declared parent activity, rebuilding the task stack when needed.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BoolResources;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.StringResources;
import com.melriro.telematics.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.debug.DebugException;
import com.melriro.telematics.debug.DebugTools;
import com.melriro.telematics.device.IntentHelper;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.eula.WebViewActivity;
import com.melriro.telematics.tripdetection.AboutTripDetection;
import com.melriro.utility.android.AppVersionInfo;
import app.text.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AboutScreen extends ImsFragmentActivity implements LinkProvider, AdapterView.OnItemClickListener {
    private static final String logTag = AboutScreen.class.getSimpleName();
    /**
     * Filled once in onCreate and shared with the adapter; onItemClick reads it by the clicked
     * position.
     */
    private final List<AboutLink> links = new ArrayList();

    /**
     * A list entry described only by resource IDs, where 0 means the resource is not set. The key
     * identifies the link for the web view and for analytics.
     */
    public static class AboutLink {
        protected final String key;
        protected final int messageRes;
        protected final boolean showInApp;
        protected final int titleRes;
        protected final int urlRes;
        protected final int actionRes;

        public AboutLink(String key, int title, int message, int url,int action, boolean inApp) {
            this.key = key;
            this.titleRes = title;
            this.messageRes = message;
            this.urlRes = url;
            this.actionRes = action;
            this.showInApp = inApp;
        }

        /**
         * Returns true, so for the links built in populateLinks only the bool flag in
         * addLinkIfVisible decides visibility.
         */
        public boolean isAvailable(Context context) {
            return true;
        }

        /**
         * Picks the first usable target in this order: message dialog, page URL, action URL, then
         * the EULA. A resource counts as missing when its ID is 0 or its string is empty, and the
         * ID test runs first so getString never receives 0. For example, Privacy has no message or
         * page URL, so it opens custom_url_privacy_policy if that string has text and otherwise
         * starts the EULA in-app. Licenses has a message and shows it in a dialog.
         */
        protected void open(Context context, View view) {
            if (this.messageRes == 0 || context.getString(this.messageRes).isEmpty()) {
                 if (this.urlRes == 0 || context.getString(this.urlRes).isEmpty()) {
                     if (actionRes == 0 || context.getString(this.actionRes).isEmpty()) {
                         EulaActivity.startEula(context, this.showInApp);
                     } else{
                         IntentHelper.openUrlFromResource(context, actionRes);
                     }
                 } else {
                     WebViewActivity.start(context, this.key, this.urlRes);
                 }
            } else {
                new ScreenDialogBuilder(context, this.titleRes, this.messageRes, StringResources.close, 0).show();
            }

        }
    }

    /**
     * Relies on the root of the item layout being an AppCompatTextView. The text that ArrayAdapter
     * sets is replaced with the link's title resource.
     */
    private static class LinkAdapter extends ArrayAdapter<AboutLink> {
        public LinkAdapter(Context context, List<AboutLink> list) {
            super(context, LayoutIds.about_screen_link_item, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) super.getView(i, view, viewGroup);
            AboutLink item = (AboutLink) getItem(i);
            if (item != null) {
                appCompatTextView.setText(item.titleRes);
            }
            return appCompatTextView;
        }
    }

    protected void addLinkIfVisible(List<AboutLink> list, int i, AboutLink aboutLink) {
        // A flag ID of 0 means the link is always shown; any other ID is read as a bool resource.
        // Eula and Licenses are added with 0, so they always appear.
        if ((i == 0 || getResources().getBoolean(i)) && aboutLink.isAvailable(this)) {
            list.add(aboutLink);
        }
    }

    @Override
    protected String getScreenName() {
        return "About";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_about_screen);
        setTitle(getString(StringResources.side_nav_about, new Object[]{getString(StringResources.app_name)}));
        TextView textView = (TextView) findViewById(ViewIds.version);
        if (textView != null) {
            // Only major and minor are shown, joined with a dot; for example, 3 and 7 give "3.7".
            textView.setText(getString(StringResources.about_appVersion_s, new Object[]{AppVersionInfo.getVersionMajor(this) + "." + AppVersionInfo.getVersionMinor(this)}));
            // Tapping the version opens the trip detection screen, but only when that feature is
            // enabled in the config.
            if (AppConfig.get(getBaseContext()).isTripDetectionEnabled()) {
                textView.setOnClickListener(v -> startActivity(new Intent(getBaseContext(), AboutTripDetection.class)));
            }
        }
        TextView textView2 = (TextView) findViewById(ViewIds.tag);
        // The tag appears in developer mode or when the build tag resource is empty. It then shows
        // the config build tag above the git description.
        if (textView2 != null && (AppConfig.get(this).isDeveloperMode() || getString(StringResources.app_build_tag).isEmpty())) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(AppConfig.get(this).getBuildTag() + "\n" + getString(StringResources.git_description));
            // Long press on the build tag offers a test crash
            textView2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ScreenDialogBuilder createPlainDialog = new ScreenDialogBuilder(AboutScreen.this);
                    createPlainDialog.setMessageText("Are you sure you want to crash the app?");
                    createPlainDialog.setOkCancelButtons();
                    createPlainDialog.setCallback(new ScreenDialogBuilder.OptionalDialogCallback() {
                        @Override
                        public void onPositive() {
                            super.onPositive();
                            Logger.info(AboutScreen.logTag, "Trigger crash");
                            DebugTools.crashWith(AboutScreen.this, "test", new DebugException("test"));
                            DebugTools.crash(AboutScreen.this);
                        }
                    });
                    createPlainDialog.show();
                    return true;
                }
            });
        }
        ImageView imageView = (ImageView) findViewById(ViewIds.powered_by_drivesync);
        // The layout must contain this image; it is hidden when the logo flag is false.
        if (!getResources().getBoolean(BoolResources.enable_powered_by_drivesync_logo)) {
            imageView.setVisibility(View.GONE);
        }
        // The layout must contain this list. The links are filled before the adapter is built over
        // the same list.
        ListView listView = (ListView) findViewById(ViewIds.about_link_list);
        listView.setOnItemClickListener(this);
        AppConfig.get(this).getFeatures().getLinkProvider().populateLinks(this, this.links);
        listView.setAdapter(new LinkAdapter(this, this.links));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the links list directly, matching the adapter's order.
        AboutLink aboutLink = this.links.get(position);
        if (aboutLink != null) {
            // The link is opened before analytics is logged. Keys other than Patents, Privacy and
            // Eula log nothing.
            aboutLink.open(this, view);
            String str = aboutLink.key;
            if (str != null) {
                // c starts at a value that matches none of 0, 1 or 2, so unmatched keys fall
                // through. Each number comparison only leads to an equals check, so a key is
                // mapped only when it equals Eula, Patents or Privacy exactly.
                char c = 65535;
                int hashCode = str.hashCode();
                if (hashCode != 2171461) {
                    if (hashCode != 873124843) {
                        if (hashCode == 1350155112 && str.equals("Privacy")) {
                            c = 1;
                        }
                    } else if (str.equals("Patents")) {
                        c = 0;
                    }
                } else if (str.equals("Eula")) {
                    c = 2;
                }
                if (c == 0) {
                    AnalyticsFactory.createAnalytics(this).logPatents();
                } else if (c != 1) {
                    if (c == 2) {
                        AnalyticsFactory.createAnalytics(this).logEula();
                    }
                } else {
                    AnalyticsFactory.createAnalytics(this).logPrivacy();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (up) item is handled here; other items go to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // When the parent is not in this task, a new stack ending in the parent is started.
        // Otherwise the activity navigates up within the current task.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(upIntent);
            stackBuilder.startActivities();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
        return true;
    }

    @Override
    public void populateLinks(Context context, List<AboutLink> list) {
        // The order here is the on-screen order. Only Privacy sets showInApp, and only Licenses
        // sets a message, so Licenses is the only entry that can open a dialog.
        addLinkIfVisible(list, 0, new AboutLink("Eula", StringResources.about_terms_title, 0, 0, 0,false));
        addLinkIfVisible(list, BoolResources.show_links_to_patents, new AboutLink("Patents", StringResources.about_patents_title, 0, StringResources.patents_page_url_string, 0,false));
        addLinkIfVisible(list, BoolResources.show_links_to_disclosure, new AboutLink("Disclosure", StringResources.about_disclosure_title, 0, StringResources.disclosure_page_url_string, 0,false));
        addLinkIfVisible(list, BoolResources.show_links_to_vehicle_warranty, new AboutLink("Warranty", StringResources.about_vehicle_warranty_title, 0, StringResources.vehicle_warranty_page_url_string, 0,false));
        addLinkIfVisible(list, BoolResources.show_links_to_terms_and_conditions, new AboutLink("Terms", StringResources.about_terms_and_conditions_title, 0, StringResources.terms_and_conditions_page_url_string, 0,false));
        addLinkIfVisible(list, BoolResources.show_privacy_policy, new AboutLink("Privacy", StringResources.about_privacyTitle, 0, 0, StringResources.custom_url_privacy_policy,true));
        addLinkIfVisible(list, 0, new AboutLink("Licenses", StringResources.about_licensesTitle, StringResources.licenses, 0, StringResources.custom_url_eula,false));
    }
}
