package com.pelrovan.net;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import adservice.AdService;

/**
 * What the tests share: the stand-in ad service the SDK is pointed at, and the SDK's static state
 * reset between tests, as a new process would have it.
 */
public class TestHost {
    static AdService service;

    public static AdService serve() throws IOException {
        if (service == null) {
            service = AdService.start();
        }
        service.reset();
        AppUtils.webServiceBase = service.base;
        AppUtils.adsServicePath = "";
        OfflineDownloader.downloaded = false;
        OfflineDownloader.downloadResult = false;
        AdvertisingId.loaded = false;
        OfflineReporter.enabled = true;
        return service;
    }

    /** Each test starts online; this takes the device off the network. */
    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds, while the SDK's background tasks go on. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
