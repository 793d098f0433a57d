/*
 * Parses the splash ad XML that SplashDownloadTask stored in the files directory into static
 * parallel lists, one entry per ad element. It also sets trackingDisabled from the root element
 * and splashEmpty from whether any ad was read. The constructor must run first to set the static
 * context. init clears the lists and resets selectedIndex, and loadXml only appends, so init
 * belongs before each load. Every tag is read from direct children only, which keeps an ad's
 * fields apart from those of its nested dialog element.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The online splash ads, parsed from the XML that SplashDownloadTask stored, in static parallel
 * lists: entry i of every list describes the same ad.
 */
public class AdConfig {

    /**
     * Static and shared: the latest AdConfig constructor call decides which files directory
     * loadXml reads.
     */
    static Context context;
    public static ArrayList<String> adIds = new ArrayList<>(), adTypes = new ArrayList<>(), intentTypes = new ArrayList<>(),
            targets = new ArrayList<>(), images = new ArrayList<>(), urls = new ArrayList<>(), titles = new ArrayList<>(),
            messages = new ArrayList<>(), backColors = new ArrayList<>(), color1s = new ArrayList<>(), color2s = new ArrayList<>(),
            labels = new ArrayList<>(), visitUrls = new ArrayList<>(), yesButtons = new ArrayList<>(), noButtons = new ArrayList<>(),
            clickToasts = new ArrayList<>(), packages = new ArrayList<>(), insistCounts = new ArrayList<>(),
            dialogDefaultTexts = new ArrayList<>(), dialogMessages = new ArrayList<>(), dialogTitles = new ArrayList<>(),
            dialogYesTexts = new ArrayList<>(), dialogNoTexts = new ArrayList<>(), dialogBackColors = new ArrayList<>(),
            dialogColor1s = new ArrayList<>(), dialogColor2s = new ArrayList<>();
    /**
     * The Boolean lists hold one entry per ad, at the same indexes as the string lists.
     */
    public static ArrayList<Boolean> enabled = new ArrayList<>(), showCloseButtons = new ArrayList<>(), hasDialogs = new ArrayList<>();
    /** The ad shown: the first one the server sent. */
    public static int selectedIndex = 0;
    /** Set by loadXml: the reply held no ad, or asked for no display reports. */
    public static Boolean splashEmpty = false, trackingDisabled = false;

    public AdConfig(Context context) {
        AdConfig.context = context;
    }

    /**
     * Clears every list and selectedIndex only. splashEmpty and trackingDisabled keep their values
     * until the next successful loadXml.
     */
    public static void init() {
        for (ArrayList list : new ArrayList[]{adIds, adTypes, intentTypes, targets, images, urls, titles, messages,
                backColors, color1s, color2s, labels, visitUrls, yesButtons, noButtons, clickToasts, packages, insistCounts,
                dialogDefaultTexts, dialogMessages, dialogTitles, dialogYesTexts, dialogNoTexts, dialogBackColors,
                dialogColor1s, dialogColor2s, enabled, showCloseButtons, hasDialogs}) {
            list.clear();
        }
        selectedIndex = 0;
    }

    /**
     * Reads files/name. An offline ad has no name and leaves the lists as they are.
     */
    public static void loadXml(String name) {
        // A null name returns before parsing, so splashEmpty and trackingDisabled are left
        // unchanged.
        if (name == null) {
            return;
        }
        try {
            // The name is resolved relative to the app's files directory.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new FileInputStream(new File(context.getFilesDir(), name)), null);
            doc.getDocumentElement().normalize();
            // Only a direct child of the root counts, and the text is trimmed, so " 1 " disables
            // tracking. A missing tag defaults to "0".
            trackingDisabled = text(doc.getDocumentElement(), "tracking_disabled", "0").trim().equals("1");
            NodeList ads = doc.getElementsByTagName("ad");
            // getElementsByTagName finds ad elements at any depth below the root, in document
            // order.
            for (int index = 0; index < ads.getLength(); index++) {
                Element ad = (Element) ads.item(index);
                adIds.add(text(ad, "adID", ""));
                adTypes.add(text(ad, "ad_type", ""));
                intentTypes.add(text(ad, "intentType", ""));
                targets.add(text(ad, "intent", ""));
                images.add(text(ad, "image", ""));
                urls.add(text(ad, "url", ""));
                titles.add(text(ad, "title", ""));
                messages.add(text(ad, "message", ""));
                backColors.add(text(ad, "back_color", ""));
                color1s.add(text(ad, "color1", ""));
                color2s.add(text(ad, "color2", ""));
                labels.add(text(ad, "label", ""));
                visitUrls.add(text(ad, "visit_url", ""));
                // Flags become true only for the trimmed text "1"; any other value, or a missing
                // tag, gives false.
                enabled.add(text(ad, "label_enabled", "0").trim().equals("1"));
                yesButtons.add(text(ad, "yes_button", ""));
                noButtons.add(text(ad, "no_button", ""));
                showCloseButtons.add(text(ad, "close_button", "0").trim().equals("1"));
                clickToasts.add(text(ad, "toast", ""));
                packages.add(text(ad, "package", ""));
                // insist is kept as trimmed text, "0" when missing, for later numeric use.
                insistCounts.add(text(ad, "insist", "0").trim());
                dialogDefaultTexts.add(text(ad, "defualt_text", ""));

                // The dialog's colours take the defaults that DialogLoader gives a missing tag.
                Element dialog = (Element) ad.getElementsByTagName("dialog").item(0);
                hasDialogs.add(dialog != null);
                if (dialog == null) {
                    // The created element has no children, so every lookup below returns its
                    // fallback: "" for the texts and the default colours for the three colour
                    // fields.
                    dialog = ad.getOwnerDocument().createElement("dialog");
                }
                dialogMessages.add(text(dialog, "message", ""));
                dialogTitles.add(text(dialog, "title", ""));
                dialogYesTexts.add(text(dialog, "dialog_yes", ""));
                dialogNoTexts.add(text(dialog, "dialog_no", ""));
                // Only a missing colour tag gets the default; an empty tag yields "", which
                // AdDialog treats as keeping its own default colour.
                dialogBackColors.add(text(dialog, "back_color", AppUtils.lightGrayColor));
                dialogColor1s.add(text(dialog, "color1", AppUtils.blackColor));
                dialogColor2s.add(text(dialog, "color2", AppUtils.blueColor));
            }
            // Computed from the whole list, so ads left from a load that was not preceded by init
            // also count.
            splashEmpty = adIds.isEmpty();
        } catch (Exception e) {
            // A failed parse leaves splashEmpty as it was and may leave some lists one entry
            // longer than others for the ad that was being read.
            ErrorReporter reporter = new ErrorReporter(context);
            String[] report = {"parsing xml", e.toString(), "Splash"};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, report);
            else
                reporter.execute(report);
            e.printStackTrace();
        }
    }

    /**
     * The text of parent's own child tag: "" when the tag is empty, fallback when it is missing.
     */
    public static String text(Element parent, String tag, String fallback) {
        // Only direct children are searched. For an ad with a nested dialog, text(ad, "title", "")
        // returns the ad's own title and never the dialog's title element.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tag)) {
                Node child = node.getFirstChild();
                return (child != null) ? child.getNodeValue() : "";
            }
        }
        return fallback;
    }
}
