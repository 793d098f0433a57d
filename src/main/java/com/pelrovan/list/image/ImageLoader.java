/*
 * Starts an ImageLoadTask for one icon as soon as it is built, on the thread pool from Honeycomb
 * on; the task calls back into fileName to map the icon URL to its stored file.
 */
package com.pelrovan.list.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

public class ImageLoader {
	
	public ImageLoader(Context context,ImageView view,int index,int w,int h) {
		ImageLoadTask task=new ImageLoadTask(this);
		task.index=index;
		task.imageView=view;
		task.context=context;
		task.width=w;
		task.height=h;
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
