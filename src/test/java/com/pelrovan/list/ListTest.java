/*
 * Robolectric tests for list ads. The first test runs AdDownloadTask against the test ad service,
 * whose offline XML gains two list ads with broken images, and checks that only the intact ad and
 * its files are kept. It then loads the stored images through ImageLoader and RetryImageLoader,
 * and checks that RetryImageLoader gives up after AppUtils.maxRetries tries. The second test
 * writes a list XML by hand and checks the parallel static lists AdListStore builds from it. Both
 * read results from static fields, so each test clears or reloads them first.
 */
package com.pelrovan.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelrovan.list.image.AdDownloadTask;
import com.pelrovan.list.image.ImageLoader;
import com.pelrovan.list.image.OfflineAdLoader;
import com.pelrovan.list.image.RetryImageLoader;
import com.pelrovan.net.AppUtils;
import com.pelrovan.net.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import adservice.AdService;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    /**
     * The application Robolectric creates for the running test; each test gets a new ListTest
     * instance, so this is read again per test.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listAdsAreStoredAndShortImagesDropped() throws Exception {
        // serve() resets the service's replies and the SDK's static flags, and points
        // AppUtils.webServiceBase at the service. It also routes AsyncTasks onto counted threads,
        // which TestHost.awaitTasks relies on below.
        AdService service = TestHost.serve();
        // an image server that announces more bytes than it sends
        ServerSocket cut = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Each connection gets a header promising 5000 bytes but only 100 zero bytes, then
        // try-with-resources closes the socket, so the client meets end of stream early.
        Thread cutter = new Thread(() -> {
            while (true) {
                try (Socket socket = cut.accept()) {
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[100]);
                } catch (Exception e) {
                    // accept() throws once cut is closed after the download, which ends the loop
                    // and the thread.
                    return;
                }
            }
        });
        cutter.start();
        String cutUrl = "http://" + cut.getInetAddress().getHostAddress() + ":" + cut.getLocalPort() + "/cut.png";
        // books is the exact opening of the list-books ad in offline.xml, whitespace included.
        // Replacing it with two new ads followed by books puts list-short and list-gone just
        // before list-books; if the text stopped matching, replace would change nothing.
        String books = "<ad>\n        <offline_ad_type>list</offline_ad_type>\n        <adID>list-books</adID>";
        String xml = service.file("offline.xml");
        // rest closes each inserted ad, supplying the remaining tags the SDK reads for an ad.
        String rest = "<icon>" + service.base + "files/noti.png</icon><intentType>view</intentType><intent>x</intent><title>Cut</title>"
                + "<message></message><small_icon>bell</small_icon><max_display_times>1</max_display_times>"
                + "<noti_condition>online</noti_condition><defualt_text></defualt_text></ad>";
        // and an image on a server that can't be reached
        service.reply("goi/", xml.replace(books, books.replace("list-books", "list-short") + "<image>" + cutUrl + "</image>" + rest
                + books.replace("list-books", "list-gone") + "<image>" + TestHost.unreachable() + "gone.png</image>" + rest + books));

        new AdDownloadTask(app, 0).execute();
        TestHost.awaitTasks();
        // Closing the image server here, after the tasks are done, stops the cutter thread.
        cut.close();
        // list-short (truncated body) and list-gone (refused connection) are both dropped from
        // adIds, leaving only the intact ad.
        assertEquals("[list-books]", OfflineAdLoader.adIds.toString());
        // icons holds a local stored path, not the remote URL.
        assertTrue(OfflineAdLoader.icons.get(0).endsWith("/icon.png"));
        File dir = new File(app.getFilesDir() + AppUtils.offlineListDir);
        assertTrue(new File(dir, "list.png").exists());
        assertTrue(new File(dir, "icon.png").exists());
        // The partly received image is not left on disk.
        assertFalse(new File(dir, "cut.png").exists());

        ImageView icon = new ImageView(app);
        new ImageLoader(app, icon, 0, 48, 48);
        ImageView image = new ImageView(app);
        new RetryImageLoader(app, image, 0);
        TestHost.awaitTasks();
        // both are decoded at half size
        assertEquals(24, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // an image that never arrives is given up after maxRetries tries
        AppUtils.maxRetries = 1;
        // Index 1 of the static images list now names a file the service doesn't have, and the
        // loader below is given index 1.
        OfflineAdLoader.images.add(service.base + "files/gone.png");
        ImageView gone = new ImageView(app);
        new RetryImageLoader(app, gone, 1);
        TestHost.awaitTasks();
        AppUtils.maxRetries = 10;
        // The view ends up with a BitmapDrawable that holds no bitmap.
        assertNull(((BitmapDrawable) gone.getDrawable()).getBitmap());
    }

    @Test
    public void listFileIsParsed() throws Exception {
        // The XML is written straight into files/list_ad, where loadAds("apps.xml") reads it.
        File dir = new File(app.getFilesDir(), "list_ad");
        dir.mkdirs();
        // The four %s are the adID, intentType, package and any extra XML placed before </ad>.
        String ad = "<ad><adID>%s</adID><image>i</image><intentType>%s</intentType><intent>t</intent><title>T</title>"
                + "<message>M</message><icon>c</icon><package>%s</package>%s</ad>";
        // l1 carries a dialog, l2 names a package installed below, and l3 is a download_install ad
        // whose APK is placed on external storage.
        Files.write(new File(dir, "apps.xml").toPath(), ("<ads><infos ProviderLink=\"example\" ProviderTitle=\"Shop\"/>"
                + String.format(ad, "l1", "view", "example.one", "<dialog><message>Sure?</message><back_color></back_color></dialog>")
                + String.format(ad, "l2", "view", "example.installed", "")
                + String.format(ad, "l3", "download_install", "example.three", "")
                + "</ads>").getBytes("UTF-8"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "example.installed";
        // With example.installed present, l2 is left out of adIds.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // the SDK looks for an APK it downloaded on external storage
        File apk = new File("/mnt/sdcard/Download/l3.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The finally deletes the APK even if loading throws, so it can't change another test's
        // statuses.
        try {
            // The constructor gives AdListStore its context before the static calls, and clearAll
            // empties lists left by earlier loads.
            new AdListStore(app);
            AdListStore.clearAll();
            AdListStore.loadAds("apps.xml");
        } finally {
            apk.delete();
        }
        assertEquals("[l1, l3]", AdListStore.adIds.toString());
        assertEquals("[0, 2]", AdListStore.statuses.toString());
        assertEquals("[true, false]", AdListStore.dialogFlags.toString());
        assertEquals("Sure?", AdListStore.dialogMessages.get(0));
        // An empty back_color stays empty, while a missing color1 takes AppUtils.blackColor.
        assertEquals("", AdListStore.backColors.get(0));
        assertEquals(AppUtils.blackColor, AdListStore.color1s.get(0));
        // hasProviderLink comes from the ProviderLink attribute on <infos>.
        assertTrue(AdListStore.hasProviderLink);
    }
}
