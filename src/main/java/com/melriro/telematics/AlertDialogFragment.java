package com.melriro.telematics;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows a web page (loadUrl) under an optional title and message, with one close
 * button. Its content is the given layout; the page goes into the first WebView of that layout, or
 * into a new one when it has none. Arguments: "title", "message", "positive" (the button label).
 */
public class AlertDialogFragment extends DialogFragment {

    private int layoutResource;
    private WebView webView;
    private String url;
    private LoadingListener loadingListener;

    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    /**
     * May be called before the dialog is created; the page then loads once it is. The listener
     * hears when the page starts and stops loading.
     */
    public void loadUrl(String url, LoadingListener listener) {
        this.url = url;
        this.loadingListener = listener;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (args.getString("title") != null) builder.setTitle(args.getString("title"));
        if (args.getString("message") != null) builder.setMessage(args.getString("message"));
        builder.setPositiveButton(args.getString("positive", getString(android.R.string.ok)),
                (dialog, which) -> dismiss());

        View content = layoutResource != 0
                ? LayoutInflater.from(requireContext()).inflate(layoutResource, null, false) : null;
        webView = findWebView(content);
        if (webView == null) {
            webView = new WebView(requireContext());
            if (content instanceof ViewGroup) {
                ((ViewGroup) content).addView(webView);
            } else {
                content = webView;
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingListener != null) loadingListener.showLoading(AlertDialogFragment.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingListener != null) loadingListener.hideLoading(AlertDialogFragment.this);
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
        builder.setView(content);
        return builder.create();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }
}
