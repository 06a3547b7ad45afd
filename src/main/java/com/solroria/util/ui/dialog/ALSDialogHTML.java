package com.solroria.util.ui.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solroria.webview.RawResourceWebViewClient;

/**
 * Shows the raw HTML resource "HtmlResource", or the text "Html", with its template fields filled.
 * It fills most of the display unless "UseNormalDialogSize" is true.
 */
public class ALSDialogHTML extends ALSDialog {

    public ALSDialogHTML(Context context) {
        super(context);
    }

    public ALSDialogHTML(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup parent) {
        WebView webView = new WebView(getContext());
        if (!getArguments().getBoolean("UseNormalDialogSize")) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            webView.setMinimumWidth(metrics.widthPixels);
            webView.setMinimumHeight((int) (metrics.heightPixels * 0.95));
        }
        RawResourceWebViewClient.attachTo(getContext(), webView, getArguments().getInt("HtmlResource"),
                getArguments().getCharSequence("Html"));
        return webView;
    }
}
