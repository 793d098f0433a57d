/*
 * Decodes one ad's main image from the offline directory on a worker thread and sets it on an
 * ImageView, retrying while the file does not exist yet.
 */
package com.pelrovan.list.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.pelrovan.net.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class  RetryImageLoadTask extends AsyncTask<Void, Void, Bitmap>{
	public ImageView imageView;
	public int index;
	public Context context;

	final RetryImageLoader loader;
	
	RetryImageLoadTask(RetryImageLoader loader)
    {this. loader = loader; }

    
    protected Bitmap loadBitmap(Void... params)
    {    	
		Bitmap bitmap=null;
		// The delay grows by a second per missing-file attempt: with maxRetries 3 and no file, the
		// task waits 1, 2 and 3 seconds, six in all, and returns null.
		int sleep=1000;
		//getting file name from link itself
		File file = new File(context.getFilesDir()+AppUtils.offlineListDir, loader.fileName(OfflineAdLoader.images.get(index)));
		Boolean done=false;
		int tries=0;
		//retry with a growing delay until the file exists, at most maxRetries times
        while(!done && tries++ < AppUtils.maxRetries)
        {
              try
              {
              FileInputStream in = new FileInputStream(file);
              BitmapFactory.Options options = new BitmapFactory.Options();
	      	  options.inSampleSize = 2;
	      	  options.inJustDecodeBounds=false;
  	      	  bitmap = BitmapFactory.decodeStream(in,null, options);
  	      	  done=true;
  	      	}
  	      	catch (FileNotFoundException e) {
  	      		try
  	      		{
      			Thread.sleep(sleep);
      		    sleep+=1000; 
      		  } catch (InterruptedException e1) 
      		  {
      			e1.printStackTrace();
      			// An interrupt stops the retries at once and leaves bitmap null.
      			break;
      		  }
  	      		e.printStackTrace();
  	      	}
      }
		return bitmap;
    }

	
    protected void onBitmapLoaded(Bitmap result) {
        // Runs on the UI thread, so a null bitmap clears the view's image.
        imageView.setImageBitmap(result);
        super.onPostExecute(result);
    }


	@Override
	protected void onPostExecute(Bitmap result) {
		onBitmapLoaded(result);
	}


	@Override
	protected Bitmap doInBackground(Void... params) {
		return loadBitmap(params);
	}

   
   
   
}
