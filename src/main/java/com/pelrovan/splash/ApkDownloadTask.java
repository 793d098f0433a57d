package com.pelrovan.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrovan.net.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<String, String, Void> {

	final MainActivity activity;
	public ApkDownloadTask(MainActivity a) {
		activity = a;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			activity.weight_txt.setText(progress[0]);
			activity.percent_txt.setText(progress[1]);
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
		cancelled=false;
	}

	public Boolean cancelled;
	@Override
	protected Void doInBackground(String... args) {
		try {
			URL url = new URL(args[0]);

			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			int updatesize=c.getContentLength();
			MainActivity.apk_size=updatesize;
			activity.bar.setMax(updatesize);
			File file = new File("/mnt/sdcard/Download/");
			file.mkdirs();
			File outputFile = new File(file, "update.apk");
			if (outputFile.exists()) {
				outputFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(outputFile);

			InputStream is = c.getInputStream();

			byte[] buffer = new byte[1024];
			int length = 0;
			int total=0;
			while ((length = is.read(buffer)) != -1) {
				total += length;
							fos.write(buffer, 0, length);
							Log.d("download zzt oooo", length + "");

				if(total>updatesize)total=updatesize;
				activity.bar.setProgress(total);

				double d = ((double)total+0.000001)/(double)updatesize;
				int percent = (int) (d * 100);
				if(percent>100)
					percent=100;
				this.publishProgress(
						String.format("%d KB/ %d KB", total / 1024,updatesize / 1024),
						String.format("%d", percent) + "%");

				if(cancelled){fos.close();is.close();return null;}
			}

			fos.close();
			is.close();
			try{
					if(cancelled)return null;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/Download/" + "update.apk")), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
			}catch (Exception v){
				activity.install_result("3");
			}




		} catch (Exception e) {
			Log.e("UpdateAPP", "Update error! " + e);
			if(AppUtils.hasWriteStoragePermission(activity)){
				activity.install_result("2");
			}else{
				activity.install_result("0");
			}

		}
		return null;
	}


	@Override
	protected void onPostExecute(Void result) {

		if(cancelled)return;
		Handler handler = new Handler();
		handler.postDelayed(new PostDownloadRunnable(this), 30 * 1000);
		super.onPostExecute(result);
		activity.finish();
	}
}
