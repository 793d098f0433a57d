/*
 * The start: does what a host app does with the SDK, and no more. Robolectric stands in for
 * Android: it runs the activity and the services the SDK starts. The SDK talks to the stand-in ad
 * service of stubs/. Run with: mvn -q -Pstart test
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrovan.net.AppUtils;
import com.pelrovan.noti_queue.ImageDownloadTask;
import com.pelrovan.noti_queue.NotiService;
import com.pelrovan.noti_queue.Noti_manager;
import com.pelrovan.splash.MainActivity;
import com.pelrovan.splash.Splash;
import com.pelrovan.splash.SplashDownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import adservice.AdService;
import playservices.AdvertisingIdService;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Runs the SDK as a host would, in this order: it points the SDK at the ad service, shows a
     * splash ad, posts a notification ad and checks the forms the service received. Each stage
     * waits for the SDK's background work before the next one reads its results.
     */
    @Test
    public void host() throws Exception {
        AdService service = AdService.start();
        // The SDK builds request URLs from webServiceBase and adsServicePath. An empty path sends
        // every call straight to service.base followed by the endpoint. Both are set before any
        // SDK class makes a request.
        AppUtils.webServiceBase = service.base;
        AppUtils.adsServicePath = "";
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app an advertising ID service that answers with this ID, so the SDK's
        // advertising ID lookup has a service to bind to.
        AdvertisingIdService.install(app, "38400000-8cf0-11bd-b23e-10b96e40000d");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Ad service stand-in at " + service.base);

        // The host's own activity shows a splash ad.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Splash splash = new Splash(host);
        // Splash downloads its ad XML in the background. set_identity and Display run only after
        // SplashDownloadTask reports success.
        waitFor(() -> SplashDownloadTask.downloadSucceeded);
        splash.set_identity("host-user-1");
        splash.Display();
        // Robolectric records the activity that Display started instead of launching it. The test
        // builds MainActivity from that same intent, so the activity sees the extras the SDK put
        // in it.
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // isFinishing tells whether MainActivity closed itself during setup instead of staying
        // open to show the ad.
        System.out.println("\nSplash ad: " + started.getComponent().getShortClassName() + " (" + started.getStringExtra("state") + ")"
                + (ad.isFinishing() ? ", closed" : ", open"));
        describe(ad.getWindow().getDecorView(), "  ");

        // ... and the notification ads.
        new ImageDownloadTask(app, 0).execute();
        // started() waits until the SDK has asked for Noti_manager, then runs that service by
        // hand. Noti_manager in turn starts NotiService, so the second lookup only succeeds after
        // the first service has run.
        Robolectric.buildService(Noti_manager.class, started(Noti_manager.class)).create().startCommand(0, 1);
        Robolectric.buildService(NotiService.class, started(NotiService.class)).create().startCommand(0, 1);
        // NotiService posts its notification from a runnable on the main looper, so the loop keeps
        // idling that looper until a notification exists.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        System.out.println("\nNotification posted:");
        // The notification's RemoteViews are inflated into a throwaway FrameLayout parent so that
        // describe can walk the real views.
        describe(notification.contentView.apply(app, new FrameLayout(app)), "  ");

        // Both reports are sent in the background. The loop waits until the service has a form for
        // each endpoint before printing.
        waitFor(() -> !service.received("savi/").isEmpty() && !service.received("gacav/").isEmpty());
        System.out.println("\nForms the ad service received:");
        List<AdService.Form> forms = service.forms;
        // The service's threads may still be adding forms, so the list's lock is held while it is
        // iterated.
        synchronized (forms) {
            for (AdService.Form form : forms) {
                System.out.println("  " + form.endpoint + " packageName=" + form.fields.get("packageName")
                        + (form.fields.containsKey("adId") ? " adId=" + form.fields.get("adId") : "")
                        + (form.fields.containsKey("token_identity") ? " token_identity=" + form.fields.get("token_identity") : "")
                        + " GAI=" + form.fields.get("GAI") + " (" + form.fields.size() + " fields)");
            }
        }
        service.stop();
    }

    /** The intent that started the service, once the SDK has started it. */
    static Intent started(Class<?> service) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] found = {null};
        waitFor(() -> {
            // getNextStartedService takes intents off Robolectric's queue in start order. Intents
            // for other services are consumed and dropped, so a service started before the wanted
            // one can no longer be found by a later call.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(service.getName()))
                found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Prints the images and texts of a view tree that show. */
    static void describe(View view, String indent) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            System.out.println(indent + "image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        if (view instanceof ViewGroup) {
            // Children print at the same indent, so the output is a flat list of what shows rather
            // than a tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /** Lets Android's main thread run until done holds, as the SDK's background tasks go on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 2000 rounds of about 10 ms, roughly 20 seconds, and returns without
        // error. A condition that never held shows up later, for example when
        // getAllNotifications().get(0) throws.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle lets the callbacks posted in the last round run before the caller reads
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
