/*
 * Decodes one ad's icon from the offline directory on a worker thread and shows it in an
 * ImageView. ImageLoader fills the public fields before starting it, and the file name is the last
 * segment of OfflineAdLoader.icons at index.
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

class  ImageLoadTask extends AsyncTask<Void, Void, Bitmap>{
	public ImageView imageView;
	public int index;
	public Context context;
	public int width;
	public int height;

	final ImageLoader loader;
	
	ImageLoadTask(ImageLoader loader)
    {this. loader = loader; }

    
    protected Bitmap loadBitmap(Void... params)
    {    	
		Bitmap bitmap=null;
		try
		{
			// An index outside the icon list or a missing file leaves bitmap null, and
			// onPostExecute still sets that null on the view.
			File file = new File(context.getFilesDir()+AppUtils.offlineListDir, loader.fileName(OfflineAdLoader.icons.get(index)));
	        	try
	        	{
	        	FileInputStream in = new FileInputStream(file);
	        	BitmapFactory.Options options = new BitmapFactory.Options();
	        	// inSampleSize 2 halves each dimension, so a 200x100 icon decodes to 100x50.
	        	options.inSampleSize = 2;
	        	options.inJustDecodeBounds=false;
  	      		bitmap = BitmapFactory.decodeStream(in,null, options);
  	      		in.close();
  	      	}
  	      	catch (FileNotFoundException e) {
  	      		e.printStackTrace();
  	      	}
		}
		catch(Exception ex)
		{
		}
		return bitmap;
    }

	
    protected void onBitmapLoaded(Bitmap result) {
       try
       {
    	   imageView.setImageBitmap(result);
       }
       catch (Exception ex){}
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
