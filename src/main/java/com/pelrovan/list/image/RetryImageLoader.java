/*
 * Starts a RetryImageLoadTask for the ad image at index as soon as it is built, on the thread pool
 * from Honeycomb on, and gives it fileName to map the image URL to its stored file.
 */
package com.pelrovan.list.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

public class RetryImageLoader {

	public RetryImageLoader(Context context,ImageView view,int index) {
		RetryImageLoadTask task=new RetryImageLoadTask(this);
		task.index=index;
		task.imageView=view;
		task.context=context;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    	
    	else
    		task.execute();
    	
   }

	String fileName(String fullPath)
	{
		return  fullPath.substring(fullPath.lastIndexOf('/')+1, fullPath.length());
	}
	
}
