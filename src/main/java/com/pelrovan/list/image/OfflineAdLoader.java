/*
 * Parses the offline ad XML under the app's files directory into static parallel string lists,
 * keeping only ads whose offline_ad_type equals AppUtils.typeList. The constructor must run first
 * to set the static context that loadXml reads. loadXml only appends, so callers clear the lists
 * with clearLists before reloading; otherwise the same ads appear twice. A parse failure is
 * reported through ErrorReporter and leaves whatever was already appended.
 */
package com.pelrovan.list.image;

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
 * The list ads of the offline XML (offline_ad_type list) in static parallel lists: entry i of every
 * list describes the same ad.
 */
public class OfflineAdLoader {

    /**
     * Static, so every loader instance and static call share the most recently given context.
     */
    static Context context;
    public static ArrayList<String> adIds = new ArrayList<>(), intentTypes = new ArrayList<>(), intents = new ArrayList<>(),
            images = new ArrayList<>(), titles = new ArrayList<>(), messages = new ArrayList<>(), icons = new ArrayList<>(),
            smallIcons = new ArrayList<>(), maxDisplayTimes = new ArrayList<>(), notiConditions = new ArrayList<>(),
            defaultTexts = new ArrayList<>();

    public OfflineAdLoader(Context context) {
        OfflineAdLoader.context = context;
    }

    public static void clearLists() {
        // Clears all eleven lists together, so index i keeps referring to the same ad in every
        // list.
        for (ArrayList<String> list : new ArrayList[]{adIds, intentTypes, intents, images, titles, messages, icons,
                smallIcons, maxDisplayTimes, notiConditions, defaultTexts}) {
            list.clear();
        }
    }

    public static void loadXml() {
        try {
            // The path is filesDir plus AppUtils.offlineAdXmlDir, which is joined as plain text,
            // with AppUtils.xmlFileName inside that directory.
            File file = new File(context.getFilesDir() + AppUtils.offlineAdXmlDir, AppUtils.xmlFileName);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(file), null);
            doc.getDocumentElement().normalize();
            NodeList ads = doc.getElementsByTagName("ad");
            for (int index = 0; index < ads.getLength(); index++) {
                Element ad = (Element) ads.item(index);
                // An ad of another type adds nothing to any list, so the indexes here do not match
                // the ads' positions in the XML.
                if (!text(ad, "offline_ad_type").equals(AppUtils.typeList))
                    continue;
                adIds.add(text(ad, "adID"));
                intentTypes.add(text(ad, "intentType"));
                intents.add(text(ad, "intent"));
                images.add(text(ad, "image"));
                titles.add(text(ad, "title"));
                messages.add(text(ad, "message"));
                icons.add(text(ad, "icon"));
                smallIcons.add(text(ad, "small_icon"));
                // These two are trimmed because they are later read as numbers or conditions; the
                // other fields keep their whitespace.
                maxDisplayTimes.add(text(ad, "max_display_times").trim());
                notiConditions.add(text(ad, "noti_condition").trim());
                // The tag is spelled defualt_text, exactly as the XML names it.
                defaultTexts.add(text(ad, "defualt_text"));
            }
        } catch (Exception e) {
            ErrorReporter reporter = new ErrorReporter(context);
            // executeOnExecutor with the thread pool is used from Honeycomb on; older versions
            // fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "parsing xml", e.toString(), "OfflineList");
            else
                reporter.execute("parsing xml", e.toString(), "OfflineList");
            e.printStackTrace();
        }
    }

    /**
     * The text of the first tag of that name in the ad, "" when it is empty or missing.
     */
    private static String text(Element ad, String tag) {
        // getElementsByTagName searches every depth, so a nested tag of the same name can match if
        // it comes first in document order. AdConfig.text, by contrast, looks only at direct
        // children.
        Node tagNode = ad.getElementsByTagName(tag).item(0);
        Node child = (tagNode != null) ? tagNode.getFirstChild() : null;
        return (child != null) ? child.getNodeValue() : "";
    }
}
