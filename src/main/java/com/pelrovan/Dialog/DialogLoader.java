/*
 * Fills a shared DialogData from an XML string and hands showing off to it. parseDialog parses the
 * string with parseXml and reads eleven text fields from the first Dialog element into dialogData.
 * Each field gets either its text or a default. It then sets dialogData.ready when both message
 * and intent are non-empty. Each field is read in its own try block, so one missing tag sets only
 * that field to its default and the others are still read. A failure outside those blocks,
 * including a null document from parseXml, is sent to ErrorReporter on a background task and
 * printed.
 */
package com.pelrovan.Dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ErrorReporter;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DialogLoader {
    /**
     * Static, so each constructor call replaces the value seen by every DialogLoader; it is read
     * only to build the ErrorReporter in parseDialog.
     */
    static Context context;
    DialogData dialogData;

    public DialogLoader(Context context, DialogData dialogData) {
        this.context = context;
        this.dialogData = dialogData;
    }

    /**
     * Delegates to DialogData.show; parseDialog never calls this, so the caller decides when to
     * show and whether to check dialogData.ready first.
     */
    public void show(){
        dialogData.show();
    }

    /**
     * Writes into dialogData in place. ready is only ever set to true here, never back to false,
     * so a true left by an earlier parse survives a later parse that finds no Dialog element.
     */
    public void parseDialog(String xml) {
        try {
            Document doc = parseXml(xml);
            // normalize merges adjacent text nodes, so the item(0) child read for each field below
            // holds the element's whole text rather than a fragment.
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("Dialog");

            // With no Dialog element no field is touched, and ready keeps whatever value it had.
            if (nodeList.getLength() == 0) {
                return;
            }
            // Only the first Dialog element is read
            if (0 < nodeList.getLength()) {
                Node dialogNode = nodeList.item(0);

                if (dialogNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element dialogElement = (Element) dialogNode;

                    try {
                        // Same pattern for every field below: take the first descendant with the
                        // tag, then the value of its first child node. A missing tag makes item(0)
                        // null, so getChildNodes throws and the catch sets the default. An empty
                        // tag such as <adID/> has no child and gives "". Example: <adID>42</adID>
                        // yields "42". getElementsByTagName searches all descendants, so a
                        // same-named element nested deeper inside Dialog can be the one matched.
                        NodeList adIdNodeList = dialogElement.getElementsByTagName("adID");
                        Element adIdElement = (Element) adIdNodeList.item(0);
                        adIdNodeList = adIdElement.getChildNodes();
                        Node adIdNode = adIdNodeList.item(0);
                        dialogData.adId = adIdNode!=null?adIdNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.adId="";
                    }

                    try {
                        NodeList intentNodeList = dialogElement.getElementsByTagName("intent");
                        Element intentElement = (Element) intentNodeList.item(0);
                        intentNodeList = intentElement.getChildNodes();
                        Node intentNode = intentNodeList.item(0);
                        dialogData.intent = intentNode!=null?intentNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.intent = "";
                    }

                    try {
                        NodeList intentTypeNodeList = dialogElement.getElementsByTagName("intentType");
                        Element intentTypeElement = (Element) intentTypeNodeList.item(0);
                        intentTypeNodeList = intentTypeElement.getChildNodes();
                        Node intentTypeNode = intentTypeNodeList.item(0);
                        dialogData.intentType = intentTypeNode!=null?intentTypeNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.intentType = "";
                    }


                    try {
                        NodeList smsEmailNodeList = dialogElement.getElementsByTagName("sms_email");
                        Element smsEmailElement = (Element) smsEmailNodeList.item(0);
                        smsEmailNodeList = smsEmailElement.getChildNodes();
                        Node smsEmailNode = smsEmailNodeList.item(0);
                        dialogData.smsEmail = smsEmailNode!=null?smsEmailNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.smsEmail = "";
                    }

                    try {
                        NodeList messageNodeList = dialogElement.getElementsByTagName("message");
                        Element messageElement = (Element) messageNodeList.item(0);
                        messageNodeList = messageElement.getChildNodes();
                        Node messageNode = messageNodeList.item(0);
                        dialogData.message = messageNode!=null?messageNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.message = "";
                    }

                    try {
                        NodeList titleNodeList = dialogElement.getElementsByTagName("title");
                        Element titleElement = (Element) titleNodeList.item(0);
                        titleNodeList = titleElement.getChildNodes();
                        Node titleNode = titleNodeList.item(0);
                        dialogData.title = titleNode!=null?titleNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.title = "";
                    }

                    try {
                        NodeList yesNodeList = dialogElement.getElementsByTagName("dialog_yes");
                        Element yesElement = (Element) yesNodeList.item(0);
                        yesNodeList = yesElement.getChildNodes();
                        Node yesNode = yesNodeList.item(0);
                        dialogData.yesText = yesNode!=null?yesNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.yesText = "";
                    }

                    try {
                        NodeList noNodeList = dialogElement.getElementsByTagName("dialog_no");
                        Element noElement = (Element) noNodeList.item(0);
                        noNodeList = noElement.getChildNodes();
                        Node noNode = noNodeList.item(0);
                        dialogData.noText = noNode!=null?noNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.noText = "";
                    }

                    try {
                        // The three color fields fall back to AppUtils colors only when the tag is
                        // missing or unreadable; a tag that is present but empty still gives "".
                        NodeList backColorNodeList = dialogElement.getElementsByTagName("back_color");
                        Element backColorElement = (Element) backColorNodeList.item(0);
                        backColorNodeList = backColorElement.getChildNodes();
                        Node backColorNode = backColorNodeList.item(0);
                        dialogData.backColor = backColorNode!=null?backColorNode.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.backColor = AppUtils.lightGrayColor;
                    }

                    try {
                        NodeList color1NodeList = dialogElement.getElementsByTagName("color1");
                        Element color1Element = (Element) color1NodeList.item(0);
                        color1NodeList = color1Element.getChildNodes();
                        Node color1Node = color1NodeList.item(0);
                        dialogData.color1 = color1Node!=null?color1Node.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.color1 = AppUtils.blackColor;
                    }

                    try {
                        NodeList color2NodeList = dialogElement.getElementsByTagName("color2");
                        Element color2Element = (Element) color2NodeList.item(0);
                        color2NodeList = color2Element.getChildNodes();
                        Node color2Node = color2NodeList.item(0);
                        dialogData.color2 = color2Node!=null?color2Node.getNodeValue():"";
                    }
                    catch (Exception e){
                        dialogData.color2 = AppUtils.blueColor;
                    }

                }
            }
            // Only message and intent decide readiness; title, button texts and colors may all be
            // empty.
            if (!dialogData.message.equals("") && !dialogData.intent.equals(""))
            {
                dialogData.ready = true;
            }
        } catch (Exception e) {
            // On Honeycomb and later the report runs on the shared thread pool rather than the
            // default serial AsyncTask executor; older versions only offer execute.
            ErrorReporter errorReporter = new ErrorReporter(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "parsing xml", e.toString(), "Splash");
            } else {
                errorReporter.execute("parsing xml", e.toString(), "Splash");
            }
            e.printStackTrace();
        }
    }

    /**
     * On a parse failure this logs and returns null. parseDialog then calls getDocumentElement on
     * that null, and the resulting exception reaches its outer catch.
     */
    public Document parseXml(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports the feature
        try {
            // If the factory rejects this feature, the exception is ignored and parsing continues
            // with the factory's default settings.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
        // return DOM
        return doc;
    }
}
