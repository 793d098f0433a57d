/*
 * Robolectric tests for the SDK's network calls. They cover the offline XML download and storage,
 * the device fields posted with it, and the banner code's trimming and fallback. They also cover
 * offline view and click reports, error reports, HttpPoster on a non-OK reply, and the advertising
 * ID. setUp calls TestHost.serve before each test, so every test starts with empty replies, fresh
 * SDK flags and a service whose received(path) lists the posted forms in arrival order. Tests that
 * point AppUtils.webServiceBase elsewhere rely on the next serve() to restore it.
 */
package com.pelrovan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import adservice.AdService;
import playservices.AdvertisingIdService;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    Application app;
    AdService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = TestHost.serve();
    }

    @Test
    public void offlineXmlIsStored() throws Exception {
        // ensureDownloaded posts to goi/ and returns true once the reply is stored.
        assertTrue(new OfflineDownloader(app).ensureDownloaded());
        File xml = new File(app.getFilesDir() + AppUtils.offlineAdXmlDir, AppUtils.xmlFileName);
        // HttpPoster joins the reply's lines
        assertEquals(service.file("offline.xml").replace("\n", ""), new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
        // a failed request keeps the stored file and counts as not downloaded
        OfflineDownloader.downloaded = false;
        AppUtils.webServiceBase = TestHost.unreachable();
        assertFalse(new OfflineDownloader(app).ensureDownloaded());
        assertEquals(service.file("offline.xml").replace("\n", ""), new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
    }

    @Test
    public void deviceFieldsArePosted() throws Exception {
        // Location permission is granted so that the last known GPS fix can be read and posted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is split into mcc and mnc: the first three digits give 432, the
        // remaining 35 is the mnc.
        shadowOf(telephony).setNetworkOperator("43235");
        GsmCellLocation cell = new GsmCellLocation();
        // lac 21 and cid 4021 are expected back as the strings "21" and "4021".
        cell.setLacAndCid(21, 4021);
        shadowOf(telephony).setCellLocation(cell);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.7);
        location.setLongitude(51.4);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given a last fix, posted as latitude 35.7 and longitude
        // 51.4.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // the ID is stored by the first run and read back by the next
        new File("/mnt/sdcard/AndroidID.txt").delete();
        new File("/mnt/sdcard").mkdirs();
        // The ID is read before the download, and the posted phoneId1 must equal it.
        String id = new AndroidIdProvider(app).getId();
        new OfflineDownloader(app).ensureDownloaded();

        // The first form posted to goi/ holds the device fields.
        Map<String, String> form = service.received("goi/").get(0);
        // A new InstallationIdProvider must return the same ID that was posted as phoneId2.
        assertEquals(new InstallationIdProvider(app).getId(), form.get("phoneId2"));
        assertEquals(id, form.get("phoneId1"));
        assertEquals("com.pelrovan", form.get("packageName"));
        assertEquals("2361", form.get("Version"));
        assertEquals("2.361", form.get("VersionName"));
        // screenSize is width, then "x", then height, in pixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels + "x" + app.getResources().getDisplayMetrics().heightPixels, form.get("screenSize"));
        assertEquals("432", form.get("mcc"));
        assertEquals("35", form.get("mnc"));
        assertEquals("21", form.get("lac"));
        assertEquals("4021", form.get("cid"));
        assertEquals("35.7", form.get("latitude"));
        assertEquals("51.4", form.get("longitude"));
    }

    @Test
    public void bannerCodeIsKeptAndReturned() {
        // The stored visibility keeps the full code, 1101; fetchCode returns it without its first
        // character, 101.
        assertEquals("101", new ServerRequest(app).fetchCode("com.pelrovan"));
        assertEquals("1101", new BannerVisibilityStore(app).getVisibility());
    }

    @Test
    public void bannerCodeRepliesAreTrimmedOrFallBack() {
        // A reply of seven characters returns its one digit as is.
        service.reply("gbm/", "{\"d\":1}");
        assertEquals("1", new ServerRequest(app).fetchCode("com.pelrovan"));
        // ten characters: the first five and the last are dropped
        service.reply("gbm/", "{\"d\":1234}");
        assertEquals("234", new ServerRequest(app).fetchCode("com.pelrovan"));
        assertEquals("1234", new BannerVisibilityStore(app).getVisibility());
        // a code of two characters falls back to the stored one
        service.reply("gbm/", "{\"d\":12}");
        assertEquals("234", new ServerRequest(app).fetchCode("com.pelrovan"));
    }

    @Test
    public void offlineCountsAreSentAndReset() throws Exception {
        // Two views and a click for a plus one view for b go out as View_a 2, Click_a 1 and View_b
        // 1.
        OfflineReportStore store = new OfflineReportStore(app);
        store.recordView("a");
        store.recordView("a");
        store.recordClick("a");
        store.recordView("b");
        new OfflineReporter(app).execute();
        // execute() starts an AsyncTask, so the test waits for the form to arrive rather than for
        // the task.
        TestHost.await(() -> service.received("gacav/").size() == 1);
        Map<String, String> form = service.received("gacav/").get(0);
        assertEquals("2", form.get("View_a"));
        assertEquals("1", form.get("Click_a"));
        assertEquals("1", form.get("View_b"));
        // -1 from nextActiveIndex means no ad has counts left after a successful report.
        assertEquals(-1, new OfflineReportStore(app).nextActiveIndex());

        // the counts gathered after a report go out with the next one
        new OfflineReportStore(app).recordView("c");
        OfflineReporter reporter = new OfflineReporter(app);
        // forceSend is set before execute(), because execute() starts the task that reads it.
        reporter.forceSend = true;
        reporter.execute();
        TestHost.await(() -> service.received("gacav/").size() == 2);
        assertEquals("1", service.received("gacav/").get(1).get("View_c"));

        // counts that can't be sent are kept for the next report
        new OfflineReportStore(app).recordView("d");
        // With the base on a closed port this report fails, so c, sent earlier, is gone and d is
        // the only entry, at index 0 with its one view.
        AppUtils.webServiceBase = TestHost.unreachable();
        reporter = new OfflineReporter(app);
        reporter.forceSend = true;
        reporter.execute();
        TestHost.awaitTasks();
        assertEquals("d", new OfflineReportStore(app).getName(0));
        assertEquals(1, new OfflineReportStore(app).getViews(0));
    }

    @Test
    public void errorIsPosted() {
        // The three arguments are posted in order as source, details and adType to le/.
        new ErrorReporter(app).execute("parsing xml", "java.io.IOException", "Splash");
        TestHost.await(() -> service.received("le/").size() == 1);
        Map<String, String> form = service.received("le/").get(0);
        assertEquals("parsing xml", form.get("source"));
        assertEquals("java.io.IOException", form.get("details"));
        assertEquals("Splash", form.get("adType"));
    }

    @Test
    public void nonOkReplyGivesEmptyBodyAndCountsAsFailed() {
        // service.server is an HttpServer; a length of -1 sends the 500 with no body.
        service.server.createContext("/broken/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        ArrayList<Pair<String, String>> fields = new ArrayList<>();
        fields.add(new Pair<>("a", "1"));
        // HttpPoster.send returns an empty string for a non-OK reply.
        assertEquals("", new HttpPoster().send(HttpMethod.POST, service.base + "broken/", new ArrayList<>(), fields));
        AppUtils.webServiceBase = service.base + "broken/";
        assertFalse(new OfflineDownloader(app).ensureDownloaded());
        new OfflineReportStore(app).recordView("e");
        OfflineReporter reporter = new OfflineReporter(app);
        reporter.execute();
        TestHost.awaitTasks();
        // The failed report keeps e's single view.
        assertEquals(1, new OfflineReportStore(app).getViews(0));
    }

    @Test
    public void advertisingIdIsReadThroughPlayServicesAndKept() throws Exception {
        // install makes the given ID available through a Play services binding in this
        // application.
        AdvertisingIdService.install(app, "38400000-8cf0-11bd-b23e-10b96e40000d");
        // getAdvertisingId runs on its own thread. TestHost.await keeps running the main looper
        // meanwhile, so main-thread work the binding needs can go on; a bare id.get() would leave
        // the looper stopped.
        Future<String> id = Executors.newSingleThreadExecutor().submit(() -> new AdvertisingId(app).getAdvertisingId());
        TestHost.await(id::isDone);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", id.get());
        // kept: a later instance answers without binding, even on the main thread
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", new AdvertisingId(app).getAdvertisingId());
    }

    @Test
    public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
        // With nothing installed, the ID comes back as an empty string, not null.
        Future<String> id = Executors.newSingleThreadExecutor().submit(() -> new AdvertisingId(app).getAdvertisingId());
        TestHost.await(id::isDone);
        assertEquals("", id.get());
    }
}
