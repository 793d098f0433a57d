/*
 * Checks AdConfig's parsing defaults by writing xml0.xml into the files directory and reading its
 * static lists. Loading an empty <ads> afterwards shows that splashEmpty is set and that
 * trackingDisabled returns to false.
 */
package com.pelrovan.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelrovan.net.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * The order matters: the file is written, AdConfig gets its context, init() clears the static
     * lists, and loadXml reads the file by name.
     */
    static void load(String xml) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "xml0.xml").toPath(), xml.getBytes("UTF-8"));
        new AdConfig(app);
        AdConfig.init();
        AdConfig.loadXml("xml0.xml");
    }

    @Test
    public void missingTagsTakeTheirDefaults() throws Exception {
        load("<ads><tracking_disabled>1</tracking_disabled><ad><adID>a</adID><ad_type>image</ad_type><title></title>"
                + "<dialog><message>Sure?</message><back_color></back_color></dialog></ad></ads>");
        assertFalse(AdConfig.splashEmpty);
        assertTrue(AdConfig.trackingDisabled);
        // A missing or empty tag gives the defaults checked here: an empty label, "0" insists, no
        // close button and not enabled.
        assertEquals("", AdConfig.labels.get(0));
        assertEquals("0", AdConfig.insistCounts.get(0));
        assertFalse(AdConfig.showCloseButtons.get(0));
        assertFalse(AdConfig.enabled.get(0));
        // a dialog's own message, not the ad's; an empty colour stays empty, a missing one takes its default
        assertTrue(AdConfig.hasDialogs.get(0));
        assertEquals("", AdConfig.messages.get(0));
        assertEquals("Sure?", AdConfig.dialogMessages.get(0));
        assertEquals("", AdConfig.dialogBackColors.get(0));
        assertEquals(AppUtils.blackColor, AdConfig.dialogColor1s.get(0));

        // Reusing load calls init() again, which is why trackingDisabled reads false after the
        // first load set it.
        load("<ads></ads>");
        assertTrue(AdConfig.splashEmpty);
        assertFalse(AdConfig.trackingDisabled);
    }
}
