package com.melriro.telematics.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.StringRes;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melriro.utility.android.AppVersionInfo;

import java.util.List;

import app.text.TextUtils2;
import app.text.log.Logger;

/**
 * Utility to create Intent instances and check if can be resolved before starting a new Activity.
 */
public class IntentHelper {
    private static final String TAG = "b";
    /**
     * Masked to 16 bits because activity request codes must fit in the lower 16 bits. The identity
     * hash can differ between process launches, so compare the code only within one run.
     */
    private static final int PLAY_SERVICES_REQUEST_CODE = IntentHelper.class.hashCode() & 0xFFFF;

    /**
     * Guards every start below. Without a match, startActivity would throw
     * ActivityNotFoundException.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    public static boolean openUrlFromResource(Context context, @StringRes int resId) {
        return openUrl(context, context.getString(resId));
    }

    /**
     * Open any URL using a browser.
     *
     * @param context Activity calling this method.
     * @param url     A valid URL.
     * @return true if any Activity is available to open the URL
     */
    public static boolean openUrl(Context context, String url) {
        // Blank URLs return false before any Intent is built.
        return !TextUtils2.isBlank(url) && startActivityIfResolvable(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Send an email to the specified address and optionally add an activity option to call the specified phone.
     *
     * @param context Activity calling this method.
     * @param email   A valid email address.
     * @param phone   A valid phone number or empty or null.
     * @param title   A valid title to show the user
     * @return true if any email client is available to complete an email Intent
     */
    public static boolean sendEmail(Context context, String email, String phone, String title) {
        // A null email becomes "mailto:" with no address. The prefix is added only when missing,
        // so "mailto:x" and "x" give the same URI.
        email = email != null ? email : "";
        if (!email.startsWith("mailto:")) email = "mailto:" + email;
        Intent emailIntent = null;
        // A dial intent for the phone appears as an extra entry in the chooser next to the email
        // clients. A null or empty phone adds nothing.
        if (phone != null && !phone.isEmpty()) {
            emailIntent = new Intent(Intent.ACTION_DIAL);
            emailIntent.setData(Uri.parse("tel:" + phone));
        }
        Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse(email)), title);
        if (emailIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{emailIntent});
        }
        return startActivityIfResolvable(context, chooserIntent);
    }

    /**
     * @param context Activity calling this method.
     * @param uri     A valid tel: URI.
     * @return true if any Intent is available to handle the tel: URL
     */
    public static boolean dialUri(Context context, Uri uri) {
        return startActivityIfResolvable(context, new Intent(Intent.ACTION_DIAL, uri));
    }

    /**
     * @param context Activity calling this method.
     * @param number  A valid phone number.
     * @return true if any Intent is available to handle the tel: URL
     */
    public static boolean dialNumber(Context context, String number) {
        return startActivityIfResolvable(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Open Play Store or any other Store application using the this application package name to
     * show this app listing in the Store.
     *
     * @param context A valid Context instance.
     * @return true if any Store application can open this app.
     */
    public static boolean openAppStoreListing(Context context) {
        return openMarketPage(context, context.getPackageName());
    }

    /**
     * Open Play Store or any other Store application to show the listing of the given package.
     *
     * @param context     A valid Context instance.
     * @param packageName The package name of the app to show.
     * @return true if any Store application can open the listing.
     */
    public static boolean openMarketPage(Context context, String packageName) {
        return startActivityIfResolvable(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * Open Play Store or other Store application to search.
     *
     * @param context A valid Context instance.
     * @param search  A valid String to search apps.
     * @return true if any Store application can open this app.
     */
    public static boolean openPlayStoreSearch(Context context, String search) {
        return startActivityIfResolvable(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/search?q=" + search + "&c=apps")));
    }

    /**
     * Open an URI with an Activity chosen by its scheme, using a browser for http URIs.
     *
     * @param context A valid Context instance.
     * @param uri     A valid URI using any of these URL schemes: http, mailto, tel, geo or market.
     * @return true if any Activity accepted to open this URI.
     */
    public static boolean openUri(Context context, Uri uri) {
        return openUriWithBrowserOption(context, uri, true);
    }

    /**
     * Open an URI using a given client option either a browser or a specific client determined by
     * the provided URI scheme.
     *
     * @param context    A valid Context instance.
     * @param uri        A valid URI using any of these URL schemes: http, mailto, tel, geo or market.
     * @param useBrowser A boolean to indicate that if sending an Http URI use a browser. This
     *                   param has no affect if sending an URI different than Http.
     * @return true if any Activity accepted to open this URI.
     */
    public static boolean openUriWithBrowserOption(Context context, Uri uri, boolean useBrowser) {
        String uriString = uri.toString();
        // "http" also matches "https". With useBrowser false, an http URI falls through the other
        // checks and returns false.
        if (uriString.startsWith("http") && useBrowser) {
            return startActivityIfResolvable(context, new Intent(Intent.ACTION_VIEW, uri));
        } else if (uriString.startsWith("mailto:")) {
            return startActivityIfResolvable(context, new Intent(Intent.ACTION_SENDTO, uri));
        } else if (uriString.startsWith("tel:")) {
            return startActivityIfResolvable(context, new Intent(Intent.ACTION_DIAL, uri));
        } else if (uriString.startsWith("geo:")) {
            return startActivityIfResolvable(context, new Intent(Intent.ACTION_VIEW, uri));
        } else if (uriString.startsWith("market:")) {
            return startActivityIfResolvable(context, new Intent(Intent.ACTION_VIEW, uri));
        } else { // Some other scheme
            return false;
        }
    }

    /**
     * Open an URI string with an Activity chosen by its scheme, using a browser for http URIs.
     *
     * @param context A valid Context instance.
     * @param uriStr  A valid URI string.
     * @return true if any Activity accepted to open this URI.
     */
    public static boolean openUriString(Context context, String uriStr) {
        return !TextUtils2.isBlank(uriStr) && openUri(context, Uri.parse(uriStr));
    }

    /**
     * Launch a phone application to initiate a phone call.
     * <p>
     * This method will initiate a phone call when CALL_PHONE permission was granted or open a phone
     * application to dial to allow the user to manually continue the process calling the provided
     * phone number.
     *
     * @param context A valid Context instance.
     * @param numId   String resource holding the phone number.
     * @return true if any Activity accepted to open the dialer.
     */
    public static boolean callFromResource(Context context, @StringRes int numId) {
        // 0 is never a valid resource id. Checking it avoids a Resources.NotFoundException from
        // getString.
        return numId != 0 && callNumber(context, context.getString(numId));
    }

    /**
     * Launch a phone application to initiate a phone call.
     * <p>
     * This method will initiate a phone call when CALL_PHONE permission was granted or open a phone
     * application to dial to allow the user to manually continue the process calling the provided
     * phone number.
     *
     * @param context A valid Context instance.
     * @param number  The phone number to call.
     * @return true if any Activity accepted to open the dialer.
     */
    public static boolean callNumber(Context context, String number) {
        if (TextUtils2.isBlank(number)) return false;
        // With CALL_PHONE granted, the call starts directly when an activity can handle it.
        // Otherwise the dialer opens with the number prefilled for the user
        // to confirm.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            return startActivityIfResolvable(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } else {
            return dialUri(context, Uri.parse("tel:" + number));
        }
    }

    /**
     * Verifies if Google Play Services is available on the Activity and if is not available shows
     * an error dialog to the user to solve the issue.
     *
     * @param activity a valid Activity instance.
     * @return the result requestCode if a dialog is shown to solve a Play Service issue, 0 otherwise.
     */
    public static int checkPlayServices(Activity activity) {
        try {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            int result = instance.isGooglePlayServicesAvailable(activity);
            // Non-resolvable errors fall through and return 0, the same as success. The return
            // value cannot tell them apart.
            if (result != ConnectionResult.SUCCESS) {
                if (instance.isUserResolvableError(result)) {
                    instance.getErrorDialog(activity, result, PLAY_SERVICES_REQUEST_CODE).show();
                    return PLAY_SERVICES_REQUEST_CODE;
                }
            }
        } catch (Exception e) {
            Logger.error(e, TAG, "Check Play Services");
        }
        return 0;
    }

    // Settings

    /**
     * Opens the details settings screen of this application.
     *
     * @param context Using a valid Context to start a new activity.
     */
    public static void openAppSettings(Context context) {
        openSettingsAction(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    /**
     * Settings that shows the system Default Apps for browsing the web, dialing, etc.
     *
     * @param context Using a valid Context to start a new activity.
     */
    public static void openDefaultAppsSettings(Context context) {
        // ACTION_MANAGE_DEFAULT_APPS_SETTINGS exists only from API 24 (N). Older versions get the
        // general settings screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (!startActivityIfResolvable(context, new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))) {
                startActivityIfResolvable(context, new Intent(Settings.ACTION_SETTINGS));
            }
        } else {
            startActivityIfResolvable(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Start an activity defined with the Intent provided if can be resolved.
     *
     * @param context A valid Context instance.
     * @param intent  An intent pointing to a valid application to handle the specific action.
     * @return true if successful.
     */
    public static boolean startActivityIfResolvable(Context context, Intent intent) {
        // Returns false instead of throwing when nothing can handle the intent.
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    // Settings Actions Helpers

    /**
     * Setting action to open the system location services options, falling back to the system
     * settings.
     */
    public static void openLocationSettings(Context context) {
        // Falls back to the main settings screen when no location settings screen resolves.
        // Nothing happens if neither resolves.
        if (!startActivityIfResolvable(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))) {
            startActivityIfResolvable(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Opens the given settings action for this application if can be resolved, if not tries the
     * application settings list and then the system settings.
     *
     * @param settingsType An Intent action string.
     */
    public static void openSettingsAction(Context context, String settingsType) {
        Intent intent = new Intent(settingsType);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: data narrows matching to screens that accept it. When none does, the chain
        // below tries the application list and then the main settings.
        intent.setData(Uri.parse("package:" + AppVersionInfo.getPackageInfo(context).packageName));
        if (!startActivityIfResolvable(context, intent)) {
            if (!startActivityIfResolvable(context, new Intent(Settings.ACTION_APPLICATION_SETTINGS))) {
                startActivityIfResolvable(context, new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }
}
