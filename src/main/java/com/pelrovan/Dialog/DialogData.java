/*
 * Holds one dialog ad's fields, all defaulting to "", until ready is set. show() then hands them
 * to AdDialog with the loader's static context and click counting turned on.
 */
package com.pelrovan.Dialog;

import com.pelrovan.net.AppUtils;

/**
 * A dialog ad as DialogLoader.parseDialog reads it.
 */
public class DialogData {
    public String adId = "", intent = "", intentType = "", smsEmail = "", message = "", title = "",
            yesText = "", noText = "", backColor = "", color1 = "", color2 = "";
    /** Set by parseDialog once the dialog has a message and an intent. */
    public Boolean ready = false;

    /**
     * Shows the dialog in the context DialogLoader was given; a dialog that isn't ready shows
     * nothing.
     */
    public void show() {
        if (!ready)
            return;
        // The identity is AppUtils.emptyText, and smsEmail becomes AdDialog's defaultText: the SMS
        // body, or the email subject and body joined by AppUtils.separator.
        AdDialog dialog = new AdDialog(DialogLoader.context, adId, message, title, yesText, noText, backColor, color1, color2,
                intent, intentType, AppUtils.emptyText, smsEmail);
        // A dialog ad shown this way counts its yes as a click, since nothing else records one.
        dialog.countsClick = true;
        dialog.show();
    }
}
