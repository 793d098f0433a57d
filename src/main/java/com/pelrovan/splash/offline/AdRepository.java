/*
 * Parses the offline ad XML into one static list per field, where index i of every list describes
 * the same splash ad, and picks the ad to show. Callers construct it to set the shared context,
 * then call clearLists and loadAds. loadAds fills the lists, sets noAds and calls choose, which
 * weighs ClickStore display counts and checks for stored images. A parse failure is reported and
 * can leave the lists partly filled.
 */
package com.pelrovan.splash.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.splash.AdConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The splash ads of the offline XML (offline_ad_type splash) in static parallel lists, and the one
 * chosen to show.
 */
public class AdRepository {

    /**
     * Shared by every static method; the constructor must set it before loadAds or choose runs.
     */
    public static Context context;
    /**
     * These lists grow together, one entry per splash ad, and must keep the same length; a new
     * list needs a line in clearLists and in loadAds.
     */
    public static ArrayList<String> adIds = new ArrayList<>(), images = new ArrayList<>(), intentTypes = new ArrayList<>(),
            intents = new ArrayList<>(), titles = new ArrayList<>(), messages = new ArrayList<>(), defaultTexts = new ArrayList<>(),
            toasts = new ArrayList<>(), backColors = new ArrayList<>(), color1s = new ArrayList<>(), color2s = new ArrayList<>(),
            yesButtons = new ArrayList<>(), noButtons = new ArrayList<>(), maxDisplayTimes = new ArrayList<>(),
            dialogMessages = new ArrayList<>(), dialogTitles = new ArrayList<>(), dialogYesTexts = new ArrayList<>(),
            dialogNoTexts = new ArrayList<>(), dialogBackColors = new ArrayList<>(), dialogColor1s = new ArrayList<>(),
            dialogColor2s = new ArrayList<>();
    public static ArrayList<Boolean> showCloseButtons = new ArrayList<>(), hasDialogs = new ArrayList<>();
    /** The ad to show, -1 when none may be shown. */
    public static int selectedIndex = -1;
    /** The offline XML holds no splash ad. */
    public static Boolean noAds = true;

    public AdRepository(Context context) {
        AdRepository.context = context;
    }

    public static void clearLists() {
        for (ArrayList list : new ArrayList[]{adIds, images, intentTypes, intents, titles, messages, defaultTexts, toasts,
                backColors, color1s, color2s, yesButtons, noButtons, maxDisplayTimes, dialogMessages, dialogTitles,
                dialogYesTexts, dialogNoTexts, dialogBackColors, dialogColor1s, dialogColor2s, showCloseButtons, hasDialogs}) {
            list.clear();
        }
        // Reset along with the lists, so an index from an earlier load cannot point past shorter
        // new lists.
        selectedIndex = -1;
    }

    public static void loadAds() {
        try {
            File file = new File(context.getFilesDir() + AppUtils.offlineAdXmlDir, AppUtils.xmlFileName);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(file), null);
            doc.getDocumentElement().normalize();
            NodeList ads = doc.getElementsByTagName("ad");
            for (int index = 0; index < ads.getLength(); index++) {
                Element ad = (Element) ads.item(index);
                // Ads of other offline types are skipped, so the indices count splash ads only,
                // not positions in the XML.
                if (!AdConfig.text(ad, "offline_ad_type", "").equals(AppUtils.typeSplash))
                    continue;
                adIds.add(AdConfig.text(ad, "adID", ""));
                images.add(AdConfig.text(ad, "image", ""));
                intentTypes.add(AdConfig.text(ad, "intentType", ""));
                intents.add(AdConfig.text(ad, "intent", ""));
                titles.add(AdConfig.text(ad, "title", ""));
                messages.add(AdConfig.text(ad, "message", ""));
                defaultTexts.add(AdConfig.text(ad, "defualt_text", ""));
                toasts.add(AdConfig.text(ad, "toast", ""));
                backColors.add(AdConfig.text(ad, "back_color", ""));
                color1s.add(AdConfig.text(ad, "color1", ""));
                color2s.add(AdConfig.text(ad, "color2", ""));
                yesButtons.add(AdConfig.text(ad, "yes_button", ""));
                noButtons.add(AdConfig.text(ad, "no_button", ""));
                // Trimmed so that choose can parse it; an empty value means the ad has no display
                // cap.
                maxDisplayTimes.add(AdConfig.text(ad, "max_display_times", "").trim());
                // Only a trimmed 1 shows the close button; a missing tag falls back to 0.
                showCloseButtons.add(AdConfig.text(ad, "close_button", "0").trim().equals("1"));

                Element dialog = (Element) ad.getElementsByTagName("dialog").item(0);
                hasDialogs.add(dialog != null);
                // An ad without a dialog gets a fresh empty element, so the reads below take their
                // defaults and every dialog list still gains an entry.
                if (dialog == null) {
                    dialog = doc.createElement("dialog");
                }
                dialogMessages.add(AdConfig.text(dialog, "message", ""));
                dialogTitles.add(AdConfig.text(dialog, "title", ""));
                dialogYesTexts.add(AdConfig.text(dialog, "dialog_yes", ""));
                dialogNoTexts.add(AdConfig.text(dialog, "dialog_no", ""));
                // Missing dialog colors take the light gray, black and blue defaults from
                // AppUtils.
                dialogBackColors.add(AdConfig.text(dialog, "back_color", AppUtils.lightGrayColor));
                dialogColor1s.add(AdConfig.text(dialog, "color1", AppUtils.blackColor));
                dialogColor2s.add(AdConfig.text(dialog, "color2", AppUtils.blueColor));
            }
            // True when no ad has the splash type, including an XML with no ads at all.
            noAds = adIds.isEmpty();
            // choose runs only after the lists are complete, so after a parse error selectedIndex
            // stays at the -1 that clearLists set.
            selectedIndex = choose();
        } catch (Exception e) {
            ErrorReporter reporter = new ErrorReporter(context);
            String[] report = {"parsing xml", e.toString(), "OfflineSplash"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report);
            else
                reporter.execute(report);
            e.printStackTrace();
        }
    }

    /**
     * The least shown ad among those under their max_display_times whose image, if they have one,
     * is stored; -1 when there is none. The first of equals wins.
     */
    static int choose() {
        // Uses the OfflineSplash prefix; getClicks returns the display count that MainActivity
        // records with recordClick.
        ClickStore displays = new ClickStore(context);
        int chosen = -1;
        int fewest = Integer.MAX_VALUE;
        for (int i = 0; i < adIds.size(); i++) {
            int shown = displays.getClicks(adIds.get(i));
            // With max_display_times 3, an ad shown 3 times is skipped and one shown 2 times
            // stays; under loadAds, a cap that is not a number throws into its catch.
            if (!maxDisplayTimes.get(i).equals("") && shown >= Integer.parseInt(maxDisplayTimes.get(i)))
                continue;
            String image = images.get(i);
            // An ad with an image qualifies only once that file exists in the offline splash
            // folder, so an ad whose download failed is passed over.
            if (!image.equals("") && !new File(context.getFilesDir() + AppUtils.offlineSplashDir, image.substring(image.lastIndexOf('/') + 1)).exists())
                continue;
            // Strict less-than keeps the first of equal counts: counts 2, 0, 0 pick index 1.
            if (shown < fewest) {
                fewest = shown;
                chosen = i;
            }
        }
        return chosen;
    }
}
