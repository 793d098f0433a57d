/*
 * Robolectric tests for splash ads. display() sets the gsa/ reply, builds a Splash whose
 * construction starts the downloads, waits for them, then calls Display(); shown() turns the
 * resulting start intent into a running MainActivity. Online views, clicks and installs are
 * checked as forms posted to savi/, saci/ and adi/. Offline views are checked in
 * OfflineReportStore. Clock advances on the main looper drive the install checks and the later
 * SplashAgain. The ad types covered are image, text, webview and popup, and download_install with
 * its progress panel.
 */
package com.pelrovan.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrovan.net.OfflineReportStore;
import com.pelrovan.net.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    Application app;
    AdService service;
    Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = TestHost.serve();
        // This static flag is not reset by serve(), so it is cleared here.
        SplashDownloadTask.downloadSucceeded = false;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host's part: a new Splash, its downloads done, then Display(). */
    Splash display(String... splashXmlEdits) throws Exception {
        // Edits come in pairs of search text and replacement; an odd count would index past the
        // array.
        String xml = service.file("splash.xml");
        for (int i = 0; i < splashXmlEdits.length; i += 2) {
            xml = xml.replace(splashXmlEdits[i], splashXmlEdits[i + 1]);
        }
        // The reply is set before new Splash, whose constructor starts the downloads.
        service.reply("gsa/", xml);
        Splash splash = new Splash(host);
        TestHost.awaitTasks();
        // The identity set here is posted as token_identity with the view.
        splash.set_identity("user-7");
        splash.Display();
        return splash;
    }

    MainActivity shown() {
        // getNextStartedActivity removes the intent, so each start is read once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search in child order for a TextView whose text matches exactly; returns the
     * first match, or null if none.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void onlineImageAdShowsAndReportsItsView() throws Exception {
        display();
        MainActivity activity = shown();
        assertFalse(activity.isFinishing());
        // An image ad puts its ImageView first in relative.
        assertTrue(activity.relative.getChildAt(0) instanceof ImageView);
        assertNotNull(find(activity.relative, "Ad"));
        TestHost.await(() -> !service.received("savi/").isEmpty());
        Map<String, String> view = service.received("savi/").get(0);
        assertEquals("splash-online", view.get("adId"));
        assertEquals("user-7", view.get("token_identity"));
        assertEquals("1", view.get("IsLightView"));
    }

    @Test
    public void offlineTextsAdShowsAndIsCounted() throws Exception {
        // The first Splash, still online, downloads the offline ads. The second is built after
        // goOffline, so it shows the stored offline ad.
        new Splash(host);
        TestHost.awaitTasks();
        TestHost.goOffline();
        new Splash(host).Display();
        MainActivity activity = shown();
        assertFalse(activity.isFinishing());
        assertNotNull(find(activity.relative, "Shop offline"));
        assertNotNull(find(activity.relative, "Visit our store on Main Street"));
        OfflineReportStore store = new OfflineReportStore(app);
        assertEquals("splash-texts", store.getName(0));
        // Offline, the view is counted locally instead of posted.
        assertEquals(1, store.getViews(0));
    }

    @Test
    public void offlineDownloadInstallShowsProgress() throws Exception {
        // The offline ad becomes a download_install ad whose intent is the service's app.apk.
        service.reply("goi/", service.file("offline.xml").replace("<intentType>view</intentType>\n        <intent>http://shop.example/offline</intent>",
                "<intentType>download_install</intentType>\n        <intent>" + service.base + "files/app.apk</intent>"));
        new Splash(host);
        TestHost.awaitTasks();
        TestHost.goOffline();
        new Splash(host).Display();
        MainActivity activity = shown();
        activity.relative.performClick();
        TestHost.awaitTasks();
        assertEquals("100%", activity.percent_txt.getText().toString());
    }

    @Test
    public void tapOpensTargetAndReportsClick() throws Exception {
        display();
        MainActivity activity = shown();
        activity.relative.performClick();
        assertEquals("http://shop.example/splash", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("Opening the shop", ShadowToast.getTextOfLatestToast());
        // A tap on an ordinary ad opens its target, shows the toast and finishes the activity.
        assertTrue(activity.isFinishing());
        TestHost.await(() -> !service.received("saci/").isEmpty());
        assertEquals("splash-online", service.received("saci/").get(0).get("adId"));
    }

    @Test
    public void noClosesAndLabelOpensVisitPage() throws Exception {
        // With close_button 0 the test expects a Later button, which finishes the activity, while
        // the Ad label opens a page and leaves the activity running.
        display("<close_button>1</close_button>", "<close_button>0</close_button>");
        MainActivity activity = shown();
        find(activity.relative, "Ad").performClick();
        assertEquals("http://shop.example/about-ads", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        find(activity.relative, "Later").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adWithDialogShowsItFirst() throws Exception {
        // The dialog is inserted right after defualt_text, inside the ad.
        display("<defualt_text></defualt_text>", "<defualt_text></defualt_text><dialog><title>Leave the app?</title>"
                + "<message>The shop opens in your browser</message><dialog_yes>Go</dialog_yes><dialog_no>Stay</dialog_no></dialog>");
        MainActivity activity = shown();
        activity.relative.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "The shop opens in your browser"));
        // The positive button opens the ad's target.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://shop.example/splash", shadowOf(app).getNextStartedActivity().getDataString());
        // MainActivity counted the tap (saci/); the dialog's yes counts nothing more
        assertEquals(-1, new OfflineReportStore(app).nextActiveIndex());
    }

    @Test
    public void labelIsBlackOverALightImage() throws Exception {
        display("files/splash.png", "files/light.png");
        assertEquals(Color.BLACK, ((TextView) find(shown().relative, "Ad")).getCurrentTextColor());
    }

    MainActivity downloadInstallAdTapped() throws Exception {
        // Both the intent type and the intent are replaced, so the tap downloads app.apk.
        display("<intentType>view</intentType>", "<intentType>download_install</intentType>",
                "<intent>http://shop.example/splash</intent>", "<intent>" + service.base + "files/app.apk</intent>");
        MainActivity activity = shown();
        activity.relative.performClick();
        return activity;
    }

    @Test
    public void downloadInstallShowsProgressAndReportsInstall() throws Exception {
        MainActivity activity = downloadInstallAdTapped();
        TestHost.awaitTasks();
        // Once the download ends, the panel shows "64 KB/ 64 KB" and 100%.
        assertEquals("64 KB/ 64 KB", activity.weight_txt.getText().toString());
        assertEquals("100%", activity.percent_txt.getText().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "example.shop.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Thirty seconds on the main looper clock let the install check run and post status 4 to
        // adi/.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestHost.await(() -> !service.received("adi/").isEmpty());
        assertEquals("4", service.received("adi/").get(0).get("status"));
    }

    @Test
    public void notInstalledAppIsInsistedOnLater() throws Exception {
        MainActivity activity = downloadInstallAdTapped();
        TestHost.awaitTasks();
        // The installer intent is discarded so the next read finds SplashAgain.
        shadowOf(app).getNextStartedActivity();
        // With no install after 30 seconds the activity finishes; five minutes later SplashAgain
        // is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashAgain.class.getName(), again.getComponent().getClassName());
        SplashAgain shown = Robolectric.buildActivity(SplashAgain.class, again).setup().get();
        assertFalse(shown.isFinishing());
        assertTrue(shown.relative.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void panelXAsksToCancel() throws Exception {
        MainActivity activity = downloadInstallAdTapped();
        // The test treats the fifth child of progressLayout as the panel's X.
        activity.progressLayout.getChildAt(4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.downloadTask.cancelled);
        assertTrue(activity.isFinishing());
        // The wait lets the cancelled task end here, not during a later test.
        TestHost.awaitTasks();
    }

    @Test
    public void webviewAdLoadsItsPageThenShowsButtons() throws Exception {
        display("<ad_type>image</ad_type>", "<ad_type>webview_with_button_stay_in</ad_type>",
                "<close_button>1</close_button>", "<close_button>0</close_button>");
        MainActivity activity = shown();
        assertFalse(activity.isFinishing());
        // The webview ad loads page.html, and linear stays invisible until the page finishes
        // loading.
        assertEquals(service.base + "files/page.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.linear.getVisibility());
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, service.base + "files/page.html");
        assertEquals(View.VISIBLE, activity.linear.getVisibility());
        TestHost.await(() -> !service.received("savi/").isEmpty());
        assertEquals("splash-online", service.received("savi/").get(0).get("adId"));
        // a link stays in the page
        assertFalse(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://shop.example/more"));
    }

    @Test
    public void webviewAdWithCloseButtonOpensLinksOutside() throws Exception {
        display("<ad_type>image</ad_type>", "<ad_type>webview_with_button_go_out</ad_type>");
        MainActivity activity = shown();
        assertFalse(activity.isFinishing());
        WebView webView = activity.webView;
        // With webview_with_button_go_out, a link is handled outside the page and opened as a new
        // activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/more"));
        assertEquals("http://shop.example/more", shadowOf(app).getNextStartedActivity().getDataString());
        activity.X_button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupAdOpensItsTargetWithoutTheActivity() throws Exception {
        Splash splash = display("<ad_type>image</ad_type>", "<ad_type>popup</ad_type>");
        // A popup ad opens its target directly; no MainActivity is started.
        assertEquals("http://shop.example/splash", shadowOf(app).getNextStartedActivity().getDataString());
        TestHost.await(() -> !service.received("savi/").isEmpty());
        assertEquals("splash-online", service.received("savi/").get(0).get("adId"));
        // only the first call opens it
        splash.Display();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
