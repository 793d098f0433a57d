/*
 * Shared by every test. serve() starts the ad service once and, before each test, resets it and
 * the SDK's static state; it also sends every AsyncTask to a thread pool that counts running
 * tasks. await runs the Robolectric main looper until a condition holds, and awaitTasks uses it
 * with that count to wait for background work and its main-thread results. Call serve() first:
 * without it AsyncTasks are not counted and awaitTasks returns at once.
 */
package com.pelrovan.net;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import adservice.AdService;

/**
 * What the tests share: the stand-in ad service the SDK is pointed at, and the SDK's static state
 * reset between tests, as a new process would have it.
 */
public class TestHost {
    /**
     * Created by the first serve() and reused by later calls.
     */
    static AdService service;
    /** The SDK's AsyncTasks run on these threads, counted so that a test can wait for them. */
    static final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * pending is raised before a task is handed to the pool, so it is never zero while a task is
     * still queued.
     */
    static final AtomicInteger pending = new AtomicInteger();

    public static AdService serve() throws IOException {
        if (service == null) {
            service = AdService.start();
        }
        // reset drops replies and received forms left by the previous test.
        service.reset();
        AppUtils.webServiceBase = service.base;
        // With an empty adsServicePath, requests land under service.base at paths such as goi/.
        AppUtils.adsServicePath = "";
        // These statics outlive a test, so each is put back to its starting value.
        OfflineDownloader.downloaded = false;
        OfflineDownloader.downloadResult = false;
        AdvertisingId.loaded = false;
        OfflineReporter.enabled = true;
        // Every AsyncTask now runs on the pool. The finally lowers pending even when a task
        // throws, which would otherwise leave awaitTasks waiting until its timeout.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        return service;
    }

    /** A base URL on a port that nothing listens on, so that every request to it fails. */
    public static String unreachable() throws IOException {
        // Port 0 picks a free port, which is read and then released as the socket closes, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
        }
    }

    /** Each test starts online; this takes the device off the network. */
    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds, while the SDK's background tasks go on. */
    public static void await(BooleanSupplier done) {
        // A condition still false after 20 seconds fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs what background tasks posted to the main thread, such as onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle delivers what the last step posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the SDK's AsyncTasks are all done and their results delivered. */
    public static void awaitTasks() {
        // An idle can run onPostExecute, which may start another AsyncTask. The loop repeats until
        // pending is still zero after the last idle.
        do {
            await(() -> pending.get() == 0);
        } while (pending.get() > 0);
    }
}
