/*
 * Robolectric tests for notification ads. posted() drives ImageDownloadTask, then Noti_manager,
 * then NotiService, starting each service by hand as Android would, and returns the posted
 * notification. tap() replays its content intent through Noti_Click_Handler. The other tests check
 * AdQueue.chooser against connectivity and display caps, and removeInvalid against missing images
 * and installed packages. AdQueue keeps its ads in static parallel lists, so each of these tests
 * clears and reloads them first.
 */
package com.pelrovan.noti_queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.OfflineDownloader;
import com.pelrovan.net.OfflineReportStore;
import com.pelrovan.net.PreferenceCounter;
import com.pelrovan.net.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class NotiTest {
    Application app;
    AdService service;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = TestHost.serve();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The host starts ImageDownloadTask; Android runs the services it starts. */
    Notification posted() {
        new ImageDownloadTask(app, 0).execute();
        // The task's own work and the service start it leads to must finish before the started
        // service can be read.
        TestHost.awaitTasks();
        // getNextStartedService removes the intent from Robolectric's queue, so it is read only
        // once.
        Intent manager = shadowOf(app).getNextStartedService();
        assertEquals(Noti_manager.class.getName(), manager.getComponent().getClassName());
        Robolectric.buildService(Noti_manager.class, manager).create().startCommand(0, 1);
        // Noti_manager starts NotiService later, so the test waits until a start appears instead
        // of reading it at once.
        TestHost.await(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(NotiService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestHost.awaitTasks();
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /** A tap on the notification: Android starts the service its PendingIntent names. */
    void tap(Notification notification) {
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(Noti_Click_Handler.class, click).create().startCommand(0, 1);
    }

    static String text(Notification notification, String id) {
        Context app = RuntimeEnvironment.getApplication();
        // apply inflates the RemoteViews into a real view tree, so its TextViews can be read by
        // resource name.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()))).getText().toString();
    }

    @Test
    public void imageDownloadPostsTheAdsNotification() {
        Notification notification = posted();
        assertEquals("Weekend sale", text(notification, "notification_title"));
        assertEquals("Half price on every book until Sunday", text(notification, "notification_text"));
        assertEquals(app.getResources().getIdentifier("noti_icons_bell", "drawable", app.getPackageName()), notification.icon);
    }

    @Test
    public void tapOpensTargetAndCountsClick() {
        tap(posted());
        // Idling runs the activity start and toast the click handler posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://shop.example/noti", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("Opening the sale", ShadowToast.getTextOfLatestToast());
        OfflineReportStore store = new OfflineReportStore(app);
        // The click is counted locally under the ad's ID.
        assertEquals("noti-online", store.getName(0));
        assertEquals(1, store.getClicks(0));
    }

    @Test
    public void downloadInstallTapDownloadsAndReportsInstall() throws Exception {
        // The search strings must match offline.xml's whitespace exactly; otherwise replace leaves
        // the XML unchanged and the test runs a view ad.
        service.reply("goi/", service.file("offline.xml").replace("<intentType>view</intentType>\n        <intent>http://shop.example/noti</intent>",
                "<intentType>download_install</intentType>\n        <intent>" + service.base + "files/app.apk</intent>")
                .replace("<package></package>", "<package>example.shop.app</package>"));
        tap(posted());
        TestHost.awaitTasks();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // Starting the download and installer leaves the notification posted.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "example.shop.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Moving the main looper's clock 30 seconds ahead runs the delayed work that finds the
        // package installed and posts status 4 to adi/.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestHost.await(() -> !service.received("adi/").isEmpty());
        assertEquals("4", service.received("adi/").get(0).get("status"));
        assertEquals("noti-online", service.received("adi/").get(0).get("adId"));
    }

    @Test
    public void choiceFollowsConnectivityAndDisplayCap() throws Exception {
        // an empty condition counts as online
        service.reply("goi/", service.file("offline.xml").replace("<noti_condition>online</noti_condition>", "<noti_condition></noti_condition>"));
        new OfflineDownloader(app).ensureDownloaded();
        // The service is only created, never started, to call chooser directly.
        Noti_manager manager = Robolectric.buildService(Noti_manager.class).create().get();
        new AdQueue(app);
        AdQueue.clearAll();
        AdQueue.loadFromXml();
        // Online, index 0 is chosen; offline, index 1.
        assertEquals(0, manager.chooser());
        TestHost.goOffline();
        assertEquals(1, manager.chooser());
        new PreferenceCounter(app, "noti-offline").increment();
        new PreferenceCounter(app, "noti-offline").increment();
        // After two counted displays the offline ad is no longer picked, and with no other
        // eligible ad chooser returns -1.
        assertEquals(-1, manager.chooser());
        // a capped ad first, with fewer views, doesn't hide a later ad under its cap
        AdQueue.adIds.add("noti-later");
        AdQueue.offlineFlags.add(true);
        AdQueue.maxDisplayTimes.add("5");
        for (int i = 0; i < 3; i++)
            new PreferenceCounter(app, "noti-later").increment();
        // noti-later, at 3 of 5 views, is chosen even though the capped ad comes before it.
        assertEquals(2, manager.chooser());
        // each counter writes its own ad's count
        PreferenceCounter later = new PreferenceCounter(app, "noti-later");
        // A counter built after later must not redirect later's writes: its two increments bring
        // noti-later to 5 of 5, so chooser returns -1.
        new PreferenceCounter(app, "noti-offline");
        later.increment();
        later.increment();
        assertEquals(-1, manager.chooser());
    }

    @Test
    public void removeInvalidDropsAdsWithoutImageOrAlreadyInstalled() throws Exception {
        // The edits give noti-online a package and a download_install intent, and point the call
        // ad at call.png, a file never created.
        service.reply("goi/", service.file("offline.xml").replace("<package></package>", "<package>example.shop.app</package>")
                .replace("<intentType>view</intentType>\n        <intent>http://shop.example/noti</intent>", "<intentType>download_install</intentType>\n        <intent>x</intent>")
                .replace("<image>" + service.base + "files/noti.png</image>\n        <intentType>call", "<image>" + service.base + "files/call.png</image>\n        <intentType>call"));
        new OfflineDownloader(app).ensureDownloaded();
        new AdQueue(app);
        AdQueue.clearAll();
        AdQueue.loadFromXml();
        File images = new File(app.getFilesDir() + AppUtils.notiAdDir);
        images.mkdirs();
        // Only noti.png exists, so ads whose image is call.png are dropped by removeInvalid.
        new File(images, "noti.png").createNewFile();

        AdQueue.removeInvalid();
        assertEquals("[noti-online]", AdQueue.adIds.toString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "example.shop.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Once its package is installed, noti-online is dropped as well.
        AdQueue.removeInvalid();
        assertEquals("[]", AdQueue.adIds.toString());
    }
}
