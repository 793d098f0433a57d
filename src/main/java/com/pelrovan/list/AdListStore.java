/*
 * Reads an XML ad list from the list_ad folder of the app's files directory and spreads each ad
 * element across parallel static lists, so index i of every list describes the same ad. The
 * constructor must run first, because its static context is used for the file path, the
 * installed-package check and error reporting. loadAds only appends, so callers clear with
 * clearAll before a reload. Ads whose package is already installed are taken back out of every
 * list through removeEntry, and a parse failure is sent as an asynchronous ErrorReporter task.
 */
package com.pelrovan.list;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.net.AppUtils;
import com.pelrovan.net.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdListStore {
	//ad params
	static Context context;
	
	/**
	 * These lists stay the same length: loadAds adds exactly one value to each per parsed ad and
	 * removeEntry removes the same index from all of them, so a new list has to be added, cleared
	 * and removed in all three places.
	 */
	public static ArrayList adIds=new ArrayList();
	public static ArrayList intentTypes=new ArrayList();
	public static ArrayList intents=new ArrayList();
	public static ArrayList images=new ArrayList();
	public static ArrayList titles=new ArrayList();
	public static ArrayList messages=new ArrayList();
	public static ArrayList icons=new ArrayList();
	public static ArrayList packages=new ArrayList();
	
	public static ArrayList smsEmails=new ArrayList();
	public static ArrayList toasts=new ArrayList();
	
	/**
	 * Set true by loadAds when the infos element has a non-empty ProviderLink; clearAll does not
	 * reset it.
	 */
	public static Boolean hasProviderLink=false;
	
	/**
	 * One Boolean per ad, true when the ad has a dialog element; when false, that ad's dialog text
	 * and color entries are empty strings.
	 */
	public static ArrayList dialogFlags=new ArrayList();
	public static ArrayList dialogMessages=new ArrayList();
	public static ArrayList dialogTitles=new ArrayList();
	public static ArrayList dialogYesTexts=new ArrayList();
	public static ArrayList dialogNoTexts=new ArrayList();
	
	public static ArrayList backColors=new ArrayList();
	public static ArrayList color1s=new ArrayList();
	public static ArrayList color2s=new ArrayList();
	
	/**
	 * Holds "2" for a download_install ad whose APK file is already in the download folder and "0"
	 * for every other ad.
	 */
	public static ArrayList statuses=new ArrayList();
	public static Boolean noAds=false;
	
	/**
	 * Stores the context in the static field every method shares, so an instance must exist before
	 * loadAds or isPackageInstalled is called, and the latest context wins.
	 */
	public AdListStore(Context ctxt) {
		context=ctxt;
   }

	/**
	 * Empties every per-ad list and resets noAds; loadAds needs this before a reload because it
	 * only appends.
	 */
	public static void clearAll()
	{
		adIds.clear();
		intents.clear();
		intentTypes.clear();
		images.clear(); 
		titles.clear(); 
		messages.clear(); 
		icons.clear(); 
		packages.clear(); 
		statuses.clear(); 
		smsEmails.clear();
		toasts.clear();
		
		dialogFlags.clear();
		dialogMessages.clear();
		dialogTitles.clear();
		dialogYesTexts.clear();
		dialogNoTexts.clear();
		
		backColors.clear();
		color1s.clear();
		color2s.clear();
		noAds=false;

	}
	
	
	
	public static void loadAds(String fileName) {

        try {

            // A missing file throws here and goes straight to the error report with no list
            // changed.
            File file = new File(context.getFilesDir()+"/list_ad", fileName);
            FileInputStream in = new FileInputStream(file);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(in, null);
            in.close();
            // Merges adjacent text nodes, so getChildNodes().item(0) below holds the full text of
            // each tag.
            doc.getDocumentElement().normalize();
            // Only the first infos element is read.
            NodeList infoNodes =doc.getElementsByTagName("infos");
            if (0 < infoNodes.getLength()) { 
                Element infoElement = (Element)infoNodes.item(0);
                AppUtils.cachedWebServiceHost=infoElement.getAttribute("ProviderLink");
                AppUtils.installDate=infoElement.getAttribute("ProviderTitle");
                // getAttribute gives an empty string for an absent attribute, so a missing
                // ProviderLink leaves hasProviderLink as it was.
                if(!AppUtils.cachedWebServiceHost.equals(""))
                	hasProviderLink=true;
            } 
            
    		// Ad elements are matched at any depth in document order, which fixes the index order
    		// of every list.
    		NodeList nodes =doc.getElementsByTagName("ad"); 
    		// Set true when the file has no ad elements at all.
    		if(nodes.getLength() ==0)
    			noAds=true;
    		for (int i = 0; i < nodes.getLength(); i++) {
    		    Node node =nodes.item(i);
    		     if(node.getNodeType()==Node.ELEMENT_NODE){
    		        Element element =(Element)node;
    		        // A tag's first text child is its value and an empty tag gives "". The seven
    		        // tags read this way are required: a missing one makes item(0) null, so the
    		        // call on it throws outside any inner try and the load ends at the outer
    		        // catch.
    		        Node adNode =((Element)element.getElementsByTagName("adID").item(0)).getChildNodes().item(0);
    		        adIds.add(adNode != null ? adNode.getNodeValue() : "");
    		        
    		        
    		        Node imageNode =((Element)element.getElementsByTagName("image").item(0)).getChildNodes().item(0);
    		        images.add(imageNode != null ? imageNode.getNodeValue() : "");
    		        
    		        Node typeNode =((Element)element.getElementsByTagName("intentType").item(0)).getChildNodes().item(0);
    		        intentTypes.add(typeNode != null ? typeNode.getNodeValue() : "");
    		        
    		        Node linkNode =((Element)element.getElementsByTagName("intent").item(0)).getChildNodes().item(0);
    		        intents.add(linkNode != null ? linkNode.getNodeValue() : "");
    		        
    		        Node titleNode =((Element)element.getElementsByTagName("title").item(0)).getChildNodes().item(0);
    		        titles.add(titleNode != null ? titleNode.getNodeValue() : "");
    		        
    		        
    		        Node messageNode =((Element)element.getElementsByTagName("message").item(0)).getChildNodes().item(0);
    		        messages.add(messageNode != null ? messageNode.getNodeValue() : "");
    		        
    		        Node iconNode =((Element)element.getElementsByTagName("icon").item(0)).getChildNodes().item(0);
    		        icons.add(iconNode != null ? iconNode.getNodeValue() : "");
    		        
    		        //grabbing sms_email
    		        try
    		        {
    		        // sms_email, toast and package are optional: a missing tag is caught and an
    		        // empty string keeps the list aligned.
    		        Node smsEmailNode =((Element)element.getElementsByTagName("sms_email").item(0)).getChildNodes().item(0);
    		        smsEmails.add(smsEmailNode != null ? smsEmailNode.getNodeValue() : "");
    		        }
    		        catch(Exception ex){smsEmails.add("");}
    		        
    		        //grabbing toast
    		        try
    		        {
    		        Node toastNode =((Element)element.getElementsByTagName("toast").item(0)).getChildNodes().item(0);
    		        toasts.add(toastNode != null ? toastNode.getNodeValue() : "");
    		        }
    		        catch(Exception ex){toasts.add("");}
    		        
    		        //grabbing package
    		        try
    		        {
    		        Node packageNode =((Element)element.getElementsByTagName("package").item(0)).getChildNodes().item(0);
    		        packages.add(packageNode != null ? packageNode.getNodeValue() : "");
    		        }
    		        catch(Exception ex){packages.add("");}
    		        
    		      //-----Check if the ad's apk has been previously downloaded---------
    		      if (packages.size() ==0)
    		    	  continue;
    		      // packages.size() - 1 is the index of the ad being parsed, because each list has
    		      // just received its entry and a removed ad is always the last one; for the third
    		      // ad with no removals it is 2.
    		      if (intentTypes.get(packages.size() -1).equals("download_install"))
    		      {
    		    	  if(hasDownloadedApk((String)adIds.get(packages.size() -1)))
    		    	  {
    		    		  statuses.add("2");
    		    	  }
    		    	  else
    		    		  statuses.add("0");
    		      }
    		      else
    		    	  statuses.add("0");
    		      
    		      //---------End of Check if the ad's apk has been previously downloaded------    		     
    		        //grabbing dialog information
    		        Boolean dialogStatus =false;
    		        // Only dialog elements inside this ad are searched.
    		        NodeList dialogNodes =element.getElementsByTagName("dialog");
    		        if(dialogNodes.getLength()==0) 
    		        {
    		        	// With no dialog, all seven dialog and color lists get empty strings so
    		        	// their indexes stay aligned with the ad.
    		        	dialogMessages.add("");
    		        	dialogTitles.add("");
    		        	dialogYesTexts.add("");
    		        	dialogNoTexts.add("");
    		        	backColors.add("");
    		        	color1s.add("");
    		        	color2s.add("");
    		        	dialogStatus =false;
    		        }
        		    else
        		    	dialogStatus=true;
    		        dialogFlags.add(dialogStatus);
    		        
    		        if(dialogStatus)
    		        {
    		        	// Only the first dialog element of the ad is read.
    		        	Node dNode = dialogNodes.item(0);
	        			if (node.getNodeType() == Node.ELEMENT_NODE) {
	        				Element dElement = (Element) dNode;
	        		        
	        				//Grabbing values
	        		        try
	        		        {
	        		        // Lookups on dElement are scoped to the dialog, so its message and
	        		        // title come from inside it.
	        		        Node dMessageNode =((Element)dElement.getElementsByTagName("message").item(0)).getChildNodes().item(0);
	        		        dialogMessages.add(dMessageNode != null ? dMessageNode.getNodeValue() : "");
	        		        }catch(Exception ex)
	        		        {dialogMessages.add("");}
	        		        
	        		      //Grabbing values
		        		        try
		        		        {
		        		        Node dTitleNode =((Element)dElement.getElementsByTagName("title").item(0)).getChildNodes().item(0);
		        		        dialogTitles.add(dTitleNode != null ? dTitleNode.getNodeValue() : "");
		        		        }catch(Exception ex)
		        		        {dialogTitles.add("");}
	        		        
	        		        //--end of Grabbing values--
	        		        	        		        
	        		        //Grabbing values
	        		        try
	        		        {
	        		        Node dYesNode =((Element)dElement.getElementsByTagName("dialog_yes").item(0)).getChildNodes().item(0);
	        		        dialogYesTexts.add(dYesNode != null ? dYesNode.getNodeValue() : "");
	        		        }catch(Exception ex)
	        		        {
	        		        	dialogYesTexts.add("");
	        		        }
	        		      //--end of Grabbing values--
	        		        
	        		        //Grabbing values
			        		try
		        		        {
		        		        Node dNoNode =((Element)dElement.getElementsByTagName("dialog_no").item(0)).getChildNodes().item(0);
		        		        dialogNoTexts.add(dNoNode != null ? dNoNode.getNodeValue() : "");
		        		        }
		        		     catch(Exception ex)
		        		        {
		        		        	dialogNoTexts.add("");		
		        		        }
	        				//--end of Grabbing values--
			        	
					      //Grabbing values
						 try
						 {
						    // A missing color tag falls back to AppUtils.lightGrayColor,
						    // blackColor or blueColor, while a present but empty tag gives ""; for
						    // example <color1/> yields "" and no color1 tag yields
						    // AppUtils.blackColor.
						    Node dBackColor =((Element)dElement.getElementsByTagName("back_color").item(0)).getChildNodes().item(0);
						    backColors.add(dBackColor != null ? dBackColor.getNodeValue() : "");
						    }
						catch(Exception ex)
						    {
						       backColors.add(AppUtils.lightGrayColor);
						    }
		        		 //--end of Grabbing values--
		        		 
	        				//Grabbing values
	        				try
		        		    {
		        		    Node dColor1 =((Element)dElement.getElementsByTagName("color1").item(0)).getChildNodes().item(0);
		        		    color1s.add(dColor1 != null ? dColor1.getNodeValue() : "");
		        		    }
		        			catch(Exception ex)
		        		    {
		        		       color1s.add(AppUtils.blackColor);
		        		    }
	        				//--end of Grabbing values--
	        				
	        				//Grabbing values
	        				try
			        	    {
			        		Node dColor2 =((Element)dElement.getElementsByTagName("color2").item(0)).getChildNodes().item(0);
			        		color2s.add(dColor2 != null ? dColor2.getNodeValue() : "");
			        	    }
			        		catch(Exception ex)
			        	    {
			        		   color2s.add(AppUtils.blueColor);
			        	    }
		        			//--end of Grabbing values--
	        			}
			        }
		        			//drop ads whose package is already installed
		        			if(isPackageInstalled((String)packages.get(packages.size() -1)))
		        		      {
		        		    	  // The ad is dropped only after all its lists are filled, so
		        		    	  // removing the last index takes out its whole row; with two ads
		        		    	  // parsed and the second installed, index 1 goes from every list
		        		    	  // and the next ad becomes index 1.
		        		    	  removeEntry(packages.size() -1);
		        		      }
    		         	
    		        }
    		   }
    		}
            
        catch (Exception ex)
        {
        	ErrorReporter err=new ErrorReporter(context);
        	// From Honeycomb on, execute uses a serial executor, so the thread pool lets the
        	// report run alongside other tasks.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	{
        		  err.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"parsing xml",ex.toString(),"AppList");    	
        	}
        	else
        	{
            err.execute("parsing xml",ex.toString(),"AppList");
        	}
        	ex.printStackTrace();
        	}
    }
	
	
	
	/**
	 * Returns true when the package manager knows the name, because getApplicationInfo throws
	 * NameNotFoundException for an unknown package.
	 */
	static public boolean isPackageInstalled(String packagename) {
	    try {
	        context.getPackageManager().getApplicationInfo(packagename, 0);
	        return true;
	    } catch (NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Takes one index out of each list in turn; a swallowed exception ends the removal at the
	 * first list that lacks that index.
	 */
	private static void removeEntry(int position)
	{
		try
		{
		adIds.remove(position);
		intentTypes.remove(position);
		intents.remove(position);
		images.remove(position);
		titles.remove(position);
		messages.remove(position);
		icons.remove(position);
		packages.remove(position);
		statuses.remove(position);
		smsEmails.remove(position);
		toasts.remove(position);
		
        dialogFlags.remove(position);
        dialogMessages.remove(position);
        dialogTitles.remove(position);
        dialogYesTexts.remove(position);
        dialogNoTexts.remove(position);
        backColors.remove(position);
        color1s.remove(position);
        color2s.remove(position);
		}
		catch(Exception ex){}
	}
	
	private static Boolean hasDownloadedApk(String addid)
	{try
	{
		// For adID 42 the path checked is /mnt/sdcard/Download/42.apk; any exception counts as not
		// downloaded.
		String fn="/mnt/sdcard/Download/"+addid + ".apk";
		File newFile = new File(fn);
		if(newFile.exists())
			return true;
		else
			return false;
	}catch(Exception ex)
	{return false;}
	}
	
	
}
