/*
 * Loads notification-queue ads from a stored XML file into parallel static lists and prunes the
 * ones that cannot be shown. loadFromXml parses each "ad" element whose offline_ad_type text
 * equals AppUtils.typeNotiQueue and appends one value to every per-ad list, so position i in each
 * list describes the same ad. removeInvalid and removeAt must therefore remove the same position
 * from every list. The static context is set only by the constructor, so an AdQueue must be
 * created before the static methods run. Parse failures are sent through an ErrorReporter task
 * instead of being thrown.
 */
package com.pelrovan.noti_queue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.net.PreferenceCounter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdQueue {

    /**
     * Shared by every static method and set only by the constructor. Until an AdQueue is built it
     * is null, and loadFromXml, cacheAds, fileExists and isAppInstalled all need it.
     */
    static Context context;
    /**
     * Parallel per-ad lists indexed together with adIds. Values are the raw XML text, so numeric
     * fields such as maxDisplayTimes stay strings that callers must parse.
     */
    public static ArrayList<String> adIds = new ArrayList<>(), intentTypes = new ArrayList<>(), intents = new ArrayList<>(),
            images = new ArrayList<>(), titles = new ArrayList<>(), messages = new ArrayList<>(),
            smallIcons = new ArrayList<>(), maxDisplayTimes = new ArrayList<>();
    /**
     * One entry per ad, true only when its noti_condition text is exactly "offline".
     */
    public static ArrayList<Boolean> offlineFlags = new ArrayList<>();
    public static ArrayList<String> defaultTexts = new ArrayList<>(), toasts = new ArrayList<>(), packages = new ArrayList<>(),
            isSticky = new ArrayList<>(), notiDelayMins = new ArrayList<>();
    /**
     * noAdsFlag is set only when the file has no "ad" elements at all. A file whose ads all have
     * another type leaves it unchanged, and nothing here sets it back to false.
     */
    public static Boolean isReady = false, noAdsFlag = false;

    public AdQueue(Context context) {
        this.context = context;
    }

    /**
     * loadFromXml only appends, so this must run before a reload or every ad would be listed
     * twice. The two flags are not reset.
     */
    public static void clearAll() {
        adIds.clear();
        intents.clear();
        intentTypes.clear();
        images.clear();
        titles.clear();
        messages.clear();
        smallIcons.clear();
        maxDisplayTimes.clear();
        offlineFlags.clear();
        defaultTexts.clear();
        toasts.clear();
        packages.clear();
        isSticky.clear();
        notiDelayMins.clear();
    }

    /**
     * Reads files dir + AppUtils.offlineAdXmlDir + AppUtils.xmlFileName and appends each matching
     * ad to the lists. Any exception, including a missing file, stops parsing, and ads added
     * before it stay in the lists.
     */
    public static void loadFromXml() {
        String filename = AppUtils.xmlFileName;
        Document doc;

        try {
            File filesDir = context.getFilesDir();
            // The directory string is appended straight onto the files-dir path, so
            // AppUtils.offlineAdXmlDir needs its own leading separator.
            File file = new File(filesDir + AppUtils.offlineAdXmlDir, filename);
            FileInputStream fileInput = new FileInputStream(file);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.parse(fileInput, null);
            fileInput.close();
            // Normalizing merges adjacent text nodes, so taking item(0) of a tag's children yields
            // the element's whole text.
            doc.getDocumentElement().normalize();
            NodeList info = doc.getElementsByTagName("infos");
            NodeList nList = doc.getElementsByTagName("ad");

            if (nList.getLength() == 0) {
                noAdsFlag = true;
            }
            for (int index = 0; index < nList.getLength(); index++) {

                Node node = nList.item(index);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element ad = (Element) node;
                    Node child;

                    // These tags are required: if one is absent, item(0) is null and the cast
                    // dereference throws into the outer catch. Only the first child node is read,
                    // so an empty element gives a null child and the stored value is "".
                    child = ((Element) ad.getElementsByTagName("offline_ad_type").item(0)).getChildNodes().item(0);
                    // Ads of any other type are skipped, and none of their fields are added to the
                    // lists.
                    if (child != null && child.getNodeValue().equals(AppUtils.typeNotiQueue)) {
                        child = ((Element) ad.getElementsByTagName("adID").item(0)).getChildNodes().item(0);
                        adIds.add((child != null) ? child.getNodeValue() : "");

                        child = ((Element) ad.getElementsByTagName("image").item(0)).getChildNodes().item(0);
                        images.add((child != null) ? child.getNodeValue() : "");

                        child = ((Element) ad.getElementsByTagName("intentType").item(0)).getChildNodes().item(0);
                        intentTypes.add((child != null) ? child.getNodeValue() : "");

                        child = ((Element) ad.getElementsByTagName("intent").item(0)).getChildNodes().item(0);
                        intents.add((child != null) ? child.getNodeValue() : "");

                        child = ((Element) ad.getElementsByTagName("title").item(0)).getChildNodes().item(0);
                        titles.add((child != null) ? child.getNodeValue() : "");

                        child = ((Element) ad.getElementsByTagName("message").item(0)).getChildNodes().item(0);
                        messages.add((child != null) ? child.getNodeValue() : "");

                        child = ((Element) ad.getElementsByTagName("small_icon").item(0)).getChildNodes().item(0);
                        // The icon text gets a prefix, so "bell" is stored as "noti_icons_bell";
                        // an empty tag stores "" with no prefix.
                        smallIcons.add((child != null) ? "noti_icons_" + child.getNodeValue() : "");

                        child = ((Element) ad.getElementsByTagName("max_display_times").item(0)).getChildNodes().item(0);
                        maxDisplayTimes.add((child != null) ? child.getNodeValue().trim() : "");

                        child = ((Element) ad.getElementsByTagName("noti_condition").item(0)).getChildNodes().item(0);
                        String offlineFlag = (child != null) ? child.getNodeValue().trim() : "";
                        // Any text other than "offline", or none, stores false.
                        offlineFlags.add(offlineFlag.equals("offline"));

                        child = ((Element) ad.getElementsByTagName("defualt_text").item(0)).getChildNodes().item(0);
                        defaultTexts.add((child != null) ? child.getNodeValue() : "");

                        // Unlike the fields above, a missing toast tag is caught here and stores
                        // "" without ending the parse.
                        try {
                            child = ((Element) ad.getElementsByTagName("toast").item(0)).getChildNodes().item(0);
                            toasts.add((child != null) ? child.getNodeValue() : "");
                        } catch (Exception e) {
                            toasts.add("");
                        }

                        try {
                            child = ((Element) ad.getElementsByTagName("package").item(0)).getChildNodes().item(0);
                            packages.add((child != null) ? child.getNodeValue() : "");
                        } catch (Exception e) {
                            packages.add("");
                        }

                        try {
                            child = ((Element) ad.getElementsByTagName("isSticky").item(0)).getChildNodes().item(0);
                            // A missing or empty isSticky tag stores "1".
                            isSticky.add((child != null) ? child.getNodeValue() : "1");
                        } catch (Exception e) {
                            isSticky.add("1");
                        }

                        try {
                            child = ((Element) ad.getElementsByTagName("NotiDelayMin").item(0)).getChildNodes().item(0);
                            // A missing or empty NotiDelayMin stores AppUtils.maxRetries as a
                            // string.
                            notiDelayMins.add((child != null) ? child.getNodeValue() : AppUtils.maxRetries + "");
                        } catch (Exception e) {
                            notiDelayMins.add(AppUtils.maxRetries + "");
                        }
                    }
                }
            }
        } catch (Exception e) {

            // The report runs on a background task with the stage label, the exception text and
            // the "Noti_Queue" source.
            ErrorReporter reporter = new ErrorReporter(context);
            String[] mTaskParams = {"parsing xml", e.toString(), "Noti_Queue"};
            // From Honeycomb on, execute() runs tasks one at a time, so the thread pool is used to
            // keep the report from waiting behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mTaskParams);
            else
                reporter.execute(mTaskParams);
            e.printStackTrace();

        }
    }

    /**
     * Builds a PreferenceCounter keyed by each loaded ad id and calls reset on it, once per ad in
     * list order.
     */
    public static void cacheAds() {
        for (int index = 0; index < adIds.size(); index++) {
            String adId = adIds.get(index);
            new PreferenceCounter(context, adId).reset();
        }
    }

    /**
     * Drops an ad when its image file is missing from files dir + AppUtils.notiAdDir, or when it
     * is a "download_install" ad whose package is already installed.
     */
    public static void removeInvalid() {
        for (int index = 0; index < adIds.size(); index++) {
            if (!fileExists(getFileName(images.get(index))) || (intentTypes.get(index).equals("download_install") && isAppInstalled(packages.get(index)))) {
                removeAt(index);
                // removeAt shifts later ads down by one, so the index is stepped back to test the
                // ad that moved into this position.
                index--;
            }
        }
    }

    /**
     * Returns the text after the last '/'. For example, "ads/img/b.png" gives "b.png", and a path
     * with no slash is returned whole, because lastIndexOf gives -1.
     */
    static String getFileName(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf('/') + 1, fullPath.length());
    }

    private static Boolean fileExists(String filName) {
        File filesDir = context.getFilesDir();
        File file = new File(filesDir + AppUtils.notiAdDir, filName);
        return file.exists();
    }

    /**
     * Removes the same position from every per-ad list so that the lists stay aligned.
     */
    private static void removeAt(int index) {

        try {
            adIds.remove(index);
            intents.remove(index);
            intentTypes.remove(index);
            images.remove(index);
            titles.remove(index);
            messages.remove(index);
            smallIcons.remove(index);
            maxDisplayTimes.remove(index);
            offlineFlags.remove(index);
            defaultTexts.remove(index);
            packages.remove(index);
            isSticky.remove(index);
            notiDelayMins.remove(index);
            toasts.remove(index);
        } catch (Exception e) {

        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * yields false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
