package com.pelrovan.noti_queue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.pelrovan.net.AppUtils;

class NotificationBuilderTask extends AsyncTask<String, String, Bitmap> {
    private String text;
    private String title;
    String smallIconName;
    private String imageUrl;
    private String intentUrl;
    private String intentType;
    private Intent clickIntent;
    private String adCode;
    private int adIndex;
    private String packageName;
    private String sticky;
    Context context;
    private String defaultText;
    final NotiService service;

    public NotificationBuilderTask(NotiService s, Context ctx) {
        this.service = s;
        this.context = ctx;
    }

    protected Bitmap loadBitmap(String... params) {
        //parameters arrangement from service
        smallIconName = params[5];
        packageName = params[9];
        adIndex = Integer.parseInt(params[8]);
        defaultText = params[7];
        adCode = params[6];
        intentType = params[4];
        intentUrl = params[2];
        this.text = params[0];
        this.title = params[1];
        this.imageUrl = params[3];
        clickIntent = new Intent(service, Noti_Click_Handler.class);
        sticky = params[10];

        Bitmap notiImage = null;

        try {
            String fullname = service.context.getFilesDir() + AppUtils.notiAdDir + "/" + service.fileName(params[3]);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            notiImage = BitmapFactory.decodeFile(fullname, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notiImage;
    }

    protected void onBitmapLoaded(Bitmap result) {
        super.onPostExecute(result);
        this.showNotification(result);
    }

    private void showNotification(Bitmap notiImage) {
        //small icon id
        int smallIconId = service.context.getResources().getIdentifier(smallIconName, "drawable", service.context.getPackageName());
        int layout_id = service.context.getResources().getIdentifier("noti_click", "layout", service.context.getPackageName());
        int imageid = service.context.getResources().getIdentifier("notification_image", "id", service.context.getPackageName());
        int title_id = service.context.getResources().getIdentifier("notification_title", "id", service.context.getPackageName());
        int message_id = service.context.getResources().getIdentifier("notification_text", "id", service.context.getPackageName());
        int NOTIFICATION_ID = 1;
        NotificationManager mNotificationManager = (NotificationManager) service.context.getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        Notification notification = new Notification(smallIconId, title, when);
        RemoteViews contentView = new RemoteViews(service.context.getPackageName(), layout_id);
        contentView.setImageViewBitmap(imageid, notiImage);
        contentView.setTextViewText(title_id, title);
        contentView.setTextViewText(message_id, text);
        notification.contentView = contentView;

        clickIntent.putExtra("ad_index", adIndex);
        clickIntent.putExtra("ad_code", adCode);
        clickIntent.putExtra("intent_type", intentType);
        clickIntent.putExtra("intent", intentUrl);
        clickIntent.putExtra("defualt_text", defaultText);
        clickIntent.putExtra("img_url", imageUrl);
        clickIntent.putExtra("smallIcon_name", smallIconName);
        clickIntent.putExtra("title", title);
        clickIntent.putExtra("packagename", packageName);

        PendingIntent contentIntent = PendingIntent.getService(context, 0, clickIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;


        if (sticky.equals("1"))
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onBitmapLoaded(result);

    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }
}
