package com.pelrovan.list.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

public class ImageLoader {
	
	public ImageLoader(Context context,ImageView view,int index,int w,int h) {
		ImageLoadTask tsk=new ImageLoadTask(this);
		tsk.index=index;
		tsk.imageView=view;
		tsk.context=context;
		tsk.width=w;
		tsk.height=h;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			tsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    	
    	else
    		tsk.execute();
    	
   }

	String fileName(String fullPath)
	{
		return  fullPath.substring(fullPath.lastIndexOf('/')+1, fullPath.length());
	}
}
