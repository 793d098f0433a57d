/*
 * Shows an ad as an AlertDialog built from a vertical layout with a title and a message. The
 * colours are parsed only when they are non-empty. The yes button can record a click in
 * OfflineReportStore and then opens the target through openTarget; the no button only dismisses
 * the dialog. openTarget is shared: it maps the ad's intent type to a view, video, call, SMS,
 * email or edit intent and starts it as a new task, so notification clicks reuse it from a service
 * context.
 */
package com.pelrovan.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.MarketChecker;
import com.pelrovan.net.OfflineReportStore;

/**
 * A dialog ad: the title and the message in the given colours, yes opening the ad's target and
 * no closing it.
 */
public class AdDialog {
    final Context context;
    /**
     * Every string must be non-null: show() compares the colours with equals, and openTarget
     * switches on intentType and may split defaultText.
     */
    final String adId, message, title, yesText, noText, backColor, color1, color2, intent, intentType, identity, defaultText;
    /** Counts the yes as a click: DialogData sets it; MainActivity counts its own tap first. */
    boolean countsClick = false;

    public AdDialog(Context context, String adId, String message, String title, String yesText, String noText,
                    String backColor, String color1, String color2, String intent, String intentType,
                    String identity, String defaultText) {
        this.context = context;
        this.adId = adId;
        this.message = message;
        this.title = title;
        this.yesText = yesText;
        this.noText = noText;
        this.backColor = backColor;
        this.color1 = color1;
        this.color2 = color2;
        this.intent = intent;
        this.intentType = intentType;
        this.identity = identity;
        this.defaultText = defaultText;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on text it cannot read, so a malformed
     * colour stops the dialog from showing at all.
     */
    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        // An empty colour keeps the default, as MainActivity does.
        if (!backColor.equals(""))
            layout.setBackgroundColor(Color.parseColor(backColor));
        if (!color1.equals(""))
            titleView.setTextColor(Color.parseColor(color1));
        if (!color2.equals(""))
            messageView.setTextColor(Color.parseColor(color2));
        layout.addView(titleView);
        layout.addView(messageView);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only DialogData turns countsClick on. A dialog opened from MainActivity
                        // leaves it false, so one tap is not counted twice.
                        if (countsClick)
                            new OfflineReportStore(context).recordClick(adId);
                        openTarget(context, intentType, intent, defaultText);
                    }
                })
                .setNegativeButton(noText, null)
                .show();
    }

    /**
     * Opens an ad's target by its intent type, as MainActivity.start_intent does: view (through
     * the market app the target names), video, call, sms, email (defaultText holds the subject and
     * the body) and edit. Other types, and an empty view or edit target, open nothing.
     */
    public static void openTarget(Context context, String intentType, String target, String defaultText) {
        // applyMarketPackage takes the array and the target and returns the URI text to open. The
        // array lets it act on the same intent that is then started.
        Intent[] intents = {null};
        switch (intentType) {
            case "view":
                if (target.equals(""))
                    return;
                intents[0] = new Intent(Intent.ACTION_VIEW);
                // The installed markets are listed first so applyMarketPackage can choose among
                // them for this target.
                MarketChecker markets = new MarketChecker();
                markets.listInstalledMarkets(context);
                intents[0].setData(Uri.parse(markets.applyMarketPackage(intents, target)));
                break;
            case "video":
                intents[0] = new Intent(Intent.ACTION_VIEW);
                intents[0].setDataAndType(Uri.parse(target), "video/*");
                break;
            case "call":
                intents[0] = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + target));
                break;
            case "sms":
                intents[0] = new Intent(Intent.ACTION_VIEW);
                intents[0].setType("vnd.android-dir/mms-sms");
                intents[0].putExtra("address", target);
                intents[0].putExtra("sms_body", defaultText);
                break;
            case "email":
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/html");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{target});
                // String.split treats AppUtils.separator as a regular expression. For example
                // "Offer<sep>Details" gives subject "Offer" and body "Details". Text with no
                // separator yields one segment, so both the subject and the body stay empty.
                String[] segments = defaultText.split(AppUtils.separator);
                email.putExtra(Intent.EXTRA_SUBJECT, segments.length > 1 ? segments[0] : "");
                email.putExtra(Intent.EXTRA_TEXT, segments.length > 1 ? segments[1] : "");
                // The chooser lets the user pick an email app, and it is the chooser intent that
                // gets the new-task flag and is started.
                intents[0] = Intent.createChooser(email, "Send Email");
                break;
            case "edit":
                if (target.equals(""))
                    return;
                intents[0] = new Intent(Intent.ACTION_EDIT, Uri.parse(target));
                break;
            default:
                return;
        }
        // The context may be a service or application context, and starting an activity from one
        // requires FLAG_ACTIVITY_NEW_TASK.
        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intents[0]);
    }
}
