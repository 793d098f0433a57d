/*
 * Refreshes the offline ad list in the background when the device is online. It starts an
 * OfflineReporter, makes sure the offline directory exists, fetches the XML through
 * OfflineDownloader and reloads OfflineAdLoader's shared lists. It then downloads each ad's image
 * and icon into that directory. Ads whose image comes up short are removed from every
 * OfflineAdLoader list, so index-based readers only see ads with complete images. Failures are
 * reported per ad through ErrorReporter and the loop goes on.
 */
package com.pelrovan.list.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ConnectivityChecker;
import com.pelrovan.net.ErrorReporter;
import com.pelrovan.net.OfflineDownloader;
import com.pelrovan.net.OfflineReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdDownloadTask extends AsyncTask<Void, Void, Void> {
	Context context;
	int count=0;
	public AdDownloadTask(Context ctxt,int param) {
		context=ctxt;
		count=param;
	}
	
	protected Void download(Void... arg0) {
		ConnectivityChecker ch=new ConnectivityChecker();
		//the loader keeps the context for later parsing
		OfflineAdLoader offLoader=new OfflineAdLoader(context);
		
		// With no connection nothing is done and null is returned.
		if(ch.isConnected(context))
		{
			OfflineReporter rep=new OfflineReporter(context);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				rep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else rep.execute();
			ensureDirectory();
	       	
		   try
		   {
			  //Download xml file and parse images links to the xml list to update offline ad list
			  OfflineDownloader downloader=new OfflineDownloader(context);
		      Boolean successXml=downloader.ensureDownloaded();
		      //load image links from xml
	          OfflineAdLoader.clearLists();
	          OfflineAdLoader.loadXml();
        	  
		      //continue only if XML file is downloaded successfully; drop ads whose image download is incomplete
		      for (int i = 0; i <OfflineAdLoader.adIds.size() && successXml ; i++)
		      {
			    try
		        {
		          // When an image fails, removeEntry shifts later ads down by one and i--
		          // re-checks the same index: with three ads and ad 1 failing, the old ad 2
		          // becomes ad 1 and is tried next while the loop bound drops to two.
		          if(! (downloadFile(OfflineAdLoader.images.get(i), fileName(OfflineAdLoader.images.get(i)), true))  )
		          {
		        	  removeEntry(i);
		        	  i--;
		          }
		        }
		        catch(Exception ex)
		        {
		        	ErrorReporter err=new ErrorReporter(context);
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        	{
		        		  err.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"downloading Images process",ex.toString(),"OfflineList");    	
		        	}
		        	else
		        	{
		            err.execute("downloading Images process",ex.toString(),"OfflineList");
		        	}
		        	ex.printStackTrace();
		        }
	          }
		      
	          //starting Download Icons---------------------
	           for (int i = 0; i <OfflineAdLoader.adIds.size() && successXml; i++)
		          {
			        try
			        {
			          // The result is ignored, and with checkSize false downloadFile returns true,
			          // so an icon never removes an ad; icons run after the image pass, so only
			          // surviving ads get one.
			          downloadFile(OfflineAdLoader.icons.get(i), fileName(OfflineAdLoader.icons.get(i)), false);
			        }
			        catch(Exception ex)
			        {
			        	ErrorReporter err=new ErrorReporter(context);
			        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			        	{
			        		  err.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"downloading button images process",ex.toString(),"OfflineList");    	
			        	}
			        	else
			        	{
			            err.execute("downloading button images process",ex.toString(),"OfflineList");
			        	}
			        	ex.printStackTrace();
			        }
		          }
	         //End of Download Icons---------------------
	          
	            
		   }
		   catch(Exception ex)
		   {
			   ErrorReporter err=new ErrorReporter(context);
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	{
	        		  err.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"downloading process",ex.toString(),"OfflineList");    	
	        	}
	        	else
	        	{
	            err.execute("downloading process",ex.toString(),"OfflineList");
	        	}
		       ex.printStackTrace();
			}
		   
		}
		return null;
		
	}
	
	/**
	 * The content length comes from one connection and the body from a second request through
	 * openStream; exceptions are swallowed, so the outcome rests only on the size check below.
	 */
	private Boolean downloadFile(String url,String filename,Boolean checkSize){
		    HttpURLConnection httpConnection;
			// Starts at 1, so if the request fails before the length is read, a missing file
			// (length 0) counts as short. getContentLength returns -1 when no length is sent, and
			// then any file passes. Example: 5000 bytes announced and 3000 written means the file
			// is deleted and false is returned.
			int fileLength =1;
			File file=new File(context.getFilesDir()+AppUtils.offlineListDir, filename);
		 try
		 {
	        httpConnection =(HttpURLConnection) (new URL(url). openConnection());
		    httpConnection.setRequestMethod("GET");
	        httpConnection.connect();
	        fileLength = httpConnection.getContentLength();
	        URL u = new URL(url);
	        byte[] buffer = new byte[1024];
	        int length;
	        BufferedInputStream input = new BufferedInputStream(u.openStream(),10240);
	        // output stream to write file
	        File filesDir = context.getFilesDir();
	        file = new File(filesDir+AppUtils.offlineListDir, filename);
	        FileOutputStream output = new FileOutputStream(file);
	       
	        while ((length = input.read(buffer))!=-1) 
	        {
	            output.write(buffer, 0, length);
	        }
	        output.close();
	        input.close();
	        httpConnection.disconnect();
	        
	        }catch(Exception ex){}
	
		    //delete the file and report failure if it is smaller than announced and size is checked
	        if(file.length()<fileLength && checkSize)
	        {
	            deleteFile(file.getAbsolutePath());
	            return false;
	        }
	        return true;

	}
	
	
    

	
	public void ensureDirectory()
	{
		File filesDir = context.getFilesDir();
	    File direct = new File(filesDir+AppUtils.offlineListDir);
	    if (!direct.exists()) {
	        // mkdirs also creates missing parent folders, which FileOutputStream needs before it
	        // can create files there.
	        direct.mkdirs();
	    }
	}
	
	private void deleteFile(String filePath)
	{  
	  File fdelete = new File(filePath);
	  fdelete.delete();
	}

	String fileName(String fullPath)
	{
		// "a/b/pic.png" gives "pic.png"; a string with no slash is returned whole, since
		// lastIndexOf gives -1.
		return  fullPath.substring(fullPath.lastIndexOf('/')+1, fullPath.length());
	}
	
	/**
	 * A swallowed exception ends the removal at the first OfflineAdLoader list that lacks the
	 * index.
	 */
	void removeEntry(int position)
	{
		try
		{
		OfflineAdLoader.adIds.remove(position);
		OfflineAdLoader.intentTypes.remove(position);
		OfflineAdLoader.intents.remove(position);
		OfflineAdLoader.images.remove(position);
		OfflineAdLoader.titles.remove(position);
		OfflineAdLoader.messages.remove(position);
		OfflineAdLoader.icons.remove(position);
		OfflineAdLoader.smallIcons.remove(position);
		OfflineAdLoader.maxDisplayTimes.remove(position);
		OfflineAdLoader.notiConditions.remove(position);
		OfflineAdLoader.defaultTexts.remove(position);
		}
		catch(Exception ex){}
	}
	
	
	
	@Override
	protected Void doInBackground(Void... arg0) {
		return download(arg0);
	}

}
