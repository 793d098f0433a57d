/*
 * Robolectric tests for DialogLoader and DialogData. The first parses a full dialog XML, shows it,
 * checks its texts, and checks that the positive button starts the intent URL and that
 * OfflineReportStore records one click for the ad id. The second checks the parse defaults and
 * that a dialog without an intent is not ready and shows nothing.
 */
package com.pelrovan.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.OfflineReportStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh activity that hosts
     * the dialog and records the activities it starts.
     */
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Depth-first search that is true if this view or any of its descendants is a TextView whose
     * text equals text exactly.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }

    @Test
    public void parsedDialogShowsAndYesOpensTarget() {
        DialogData data = new DialogData();
        DialogLoader loader = new DialogLoader(host, data);
        loader.parseDialog("<Dialog><adID>d1</adID><intent>http://shop.example/d</intent><intentType>view</intentType>"
                + "<title>New books</title><message>See what came in</message><dialog_yes>Show</dialog_yes><dialog_no>No</dialog_no></Dialog>");
        loader.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "New books"));
        assertTrue(shows(dialog.getWindow().getDecorView(), "See what came in"));
        assertEquals("Show", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity and
        // the store are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://shop.example/d", shadowOf(host).getNextStartedActivity().getDataString());
        OfflineReportStore store = new OfflineReportStore(host);
        // Slot 0 holds the first stored ad, so this check depends on the store starting empty in a
        // fresh test app.
        assertEquals("d1", store.getName(0));
        assertEquals(1, store.getClicks(0));
    }

    @Test
    public void parseRules() {
        DialogData data = new DialogData();
        new DialogLoader(host, data).parseDialog("<Dialog><message>Hi</message><back_color></back_color></Dialog>");
        // An empty back_color tag gives an empty string, while the missing color1 and color2 take
        // the black and blue defaults.
        assertEquals("", data.backColor);
        assertEquals(AppUtils.blackColor, data.color1);
        assertEquals(AppUtils.blueColor, data.color2);
        // no intent: not ready, and show() shows nothing
        assertFalse(data.ready);
        data.show();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
