/*
 * Checks under Robolectric that AdRepository picks the ad with the fewest recorded displays among
 * those allowed to show. It also checks that an image ad waits for its file, and that the result
 * is -1 once every ad has three displays.
 */
package com.pelrovan.splash.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.OfflineDownloader;
import com.pelrovan.net.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdRepositoryTest {

    /**
     * Clearing the static lists before loadAds makes each call re-read the display counts, so
     * selectedIndex reflects the displays recorded just before the call.
     */
    static int chosen() {
        AdRepository.clearLists();
        AdRepository.loadAds();
        return AdRepository.selectedIndex;
    }

    @Test
    public void choosesTheLeastShownAdThatMayStillShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.serve();
        new OfflineDownloader(app).ensureDownloaded();
        new AdRepository(app);
        ClickStore displays = new ClickStore(app);

        // the image ad waits for its image
        assertEquals(0, chosen());
        assertFalse(AdRepository.noAds);
        File images = new File(app.getFilesDir() + AppUtils.offlineSplashDir);
        images.mkdirs();
        // Index 1 becomes eligible only once this file exists in the offline splash folder.
        new File(images, "offline_splash.png").createNewFile();
        displays.recordClick("splash-texts");
        assertEquals(1, chosen());
        displays.recordClick("splash-image");
        // With one display each, the tie goes to index 0.
        assertEquals(0, chosen());
        // three displays each is the most either may have
        displays.recordClick("splash-texts");
        displays.recordClick("splash-texts");
        displays.recordClick("splash-image");
        displays.recordClick("splash-image");
        assertEquals(-1, chosen());
    }
}
