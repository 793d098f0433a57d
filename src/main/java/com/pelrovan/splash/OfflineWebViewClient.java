/*
 * WebView callbacks for the ad page. Every finished load hides the spinner and shows
 * MainActivity's buttons, and the first load also sends the display report unless
 * AdConfig.trackingDisabled is set. Tapped links are routed by the selected ad's type in AdConfig.
 */
package com.pelrovan.splash;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrovan.net.AppUtils;

/**
 * Hides the spinner and shows the buttons once the ad's page has loaded, and reports the view the
 * first time it has loaded (MainActivity's First_WebView_Load). A tapped link stays in
 * the WebView for webview_with_button_stay_in and opens outside for the other webview types.
 */
class OfflineWebViewClient extends WebViewClient {
    final MainActivity activity;
    final ProgressBar spinner;
    final AdConfig adconfig;

    OfflineWebViewClient(MainActivity activity, ProgressBar spinner, AdConfig adconfig) {
        this.activity = activity;
        this.spinner = spinner;
        this.adconfig = adconfig;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        spinner.setVisibility(View.GONE);
        activity.vis_buttons();
        // First_WebView_Load is cleared before the report is sent, so later loads and redirects
        // never send a second display message.
        if (activity.First_WebView_Load) {
            activity.First_WebView_Load = false;
            if (!AdConfig.trackingDisabled)
                activity.senddisplaymessage();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the link itself.
        if (AdConfig.adTypes.get(AdConfig.selectedIndex).equals(AppUtils.typeWebviewStayIn))
            return false;
        // The click is flagged on MainActivity before the URL goes to an outside ACTION_VIEW
        // activity; returning true keeps the WebView from loading it.
        activity.Clicked_on_WebView = true;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
