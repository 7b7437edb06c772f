/*
 * Opens a web page inside SimpleWebFragment. start resolves a string resource to the address and
 * puts it in the intent together with a title. onCreate uses the title and adds the fragment under
 * a tag only when none exists yet, copying the address into the fragment's argument key.
 */
package com.melriro.telematics.eula;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.ImsFragmentActivity;

public class WebViewActivity extends ImsFragmentActivity {

    /**
     * resId must name a string resource that holds the page address. The title becomes both the
     * window title and the screen name.
     */
    public static void start(Context caller, String title, int resId) {
        Intent intent = new Intent(caller, WebViewActivity.class);
        Bundle bundle = new Bundle();
        String url = caller.getString(resId);
        bundle.putString("url", url);
        bundle.putString("screen_name", title);
        intent.putExtras(bundle);
        caller.startActivity(intent);
    }

    /**
     * Must match the key that SimpleWebFragment reads from its arguments.
     */
    private static final String URL_KEY = "url_key_simple_web";

    private void setUrlArgument(Fragment fragment, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getExtras().getString("url");
        setTitle(getIntent().getExtras().getString("screen_name"));
        SimpleWebFragment fragment;
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager restores the fragment with its arguments, so this
        // check stops a second copy from being added.
        if (fm.findFragmentByTag("webview_fragment") == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = SimpleWebFragment.newInstance();
            setUrlArgument(fragment, url);
            ft.add(android.R.id.content, fragment, "webview_fragment");
            commitTransaction(ft);
        }

    }

    @Override
    protected String getScreenName() {
        return getIntent().getExtras().getString("screen_name");
    }
}
