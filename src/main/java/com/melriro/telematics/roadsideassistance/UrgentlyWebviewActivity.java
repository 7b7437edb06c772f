package com.melriro.telematics.roadsideassistance;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.melriro.telematics.InAppWebActivity;
import com.melriro.telematics.StringResources;

/**
 * Opens the roadside assistance provider's web page in the app. The last known location, when
 * the roadside screen had one, is passed to the page as "lat" and "lng" query parameters so the
 * provider can prefill where help is needed.
 */
public class UrgentlyWebviewActivity extends InAppWebActivity {

    public static final String EXTRA_LOCATION = "c.i.t.rsa.location";

    /**
     * The provider page from the urgently_web_url string, with the location appended when known.
     */
    static String buildUrl(String baseUrl, Location location) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        if (location != null) {
            builder.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
            builder.appendQueryParameter("lng", String.valueOf(location.getLongitude()));
        }
        return builder.build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(StringResources.rsa_provider_urgently));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            Location location = getIntent().getParcelableExtra(EXTRA_LOCATION);
            webView.loadUrl(buildUrl(getString(StringResources.urgently_web_url), location));
        }
    }

    @Override
    protected String getScreenName() {
        return "UrgentlyWebview";
    }
}
