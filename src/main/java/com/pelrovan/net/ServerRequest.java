/*
 * Asks the gbm/ endpoint for a visibility code for a package and falls back to the value held by
 * BannerVisibilityStore. The fallback is used when the request fails, trimming empties the reply,
 * or the length check fails. fetchCode posts the package name through sendRequest and strips
 * wrapping characters with trimResponse. It accepts only a 1- or 4-character code, stores the
 * accepted code as the new fallback and returns it. For a 4-character code the first character is
 * dropped from the returned value.
 */
package com.pelrovan.net;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ServerRequest {
    Context context;
    public int responseCode = 0;
    /**
     * A 200 reply is appended here without clearing first, so one instance is meant for one fetch.
     */
    public String responseBody = "";
    BannerVisibilityStore fallback;

    public ServerRequest(Context context) {
        this.context = context;
    }

    /**
     * Returns one character, three characters, or "010" when even the stored fallback is not 1 or
     * 4 characters long. Example: trimmed "1" is stored and returned as "1"; trimmed "A012" is
     * stored whole and "012" is returned.
     */
    public String fetchCode( String packageName)
    {
        String response = "0";
        ArrayList<Pair<String, String>> headerData = new ArrayList();
        ArrayList<Pair<String, String>> postData = new ArrayList();

        headerData.add(new Pair<String, String>("Accept", "application/json"));
        postData.add(new Pair("packageName", packageName));

        fallback = new BannerVisibilityStore(context);
        try {
            String webServiceHost = AppUtils.getWebServiceHost(context);
            response = sendRequest(HttpMethod.POST, AppUtils.webServiceBase + webServiceHost + AppUtils.adsServicePath + "gbm/", headerData, postData);
            response=trimResponse(response);
        } catch (Exception e) {
            response=fallback.getVisibility();
            e.printStackTrace();
        }
        if(response == null) {
            response = fallback.getVisibility();
        }
        if(response.length() != 1 && response.length() != 4)
        {
            response = fallback.getVisibility();
        }
        if(response.length() == 1)
        {
            // The value is stored whether it came from the server or the fallback, so what is
            // stored matches what was accepted.
            fallback.setVisibility(response);
            return response;
        }
        else if(response.length()==4) {
            fallback.setVisibility(response);
            return response.substring(1);
        }
        else{
            return "010";
        }
    }

    private String sendRequest(HttpMethod requestmethod, String url, ArrayList<Pair<String, String>> headerData, ArrayList<Pair<String, String>> postData) {
        String response = "";
        switch (requestmethod) {
            case GET:
                //request method is GET
                break;
            case POST:
                try {
                    String postDataBody = "";
                    if (postData != null) {
                        // The body starts with "?", so only the first pair is appended without
                        // '&'. Example: ("packageName","p") gives "?packageName=p", and this is
                        // written as the request content, not added to the URL.
                        postDataBody += "?";
                        // add if item length >1 &
                        for (Pair<String, String> item : postData) {
                            String postItem = item.first + "=" + URLEncoder.encode(item.second, "UTF-8");

                            if (postDataBody.length() > 1) {
                                postDataBody += "&" + postItem;
                                continue;
                            }
                            postDataBody += postItem;
                        }

                    }
                    URL postUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // Send Data
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(postDataBody);
                    writer.flush();
                    writer.close();
                    os.close();
                    // A non-200 reply sets the body to "", which trimResponse then turns into the
                    // fallback.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null){
                            this.responseBody += inputLine;
                        }
                        in.close();
                    }
                    else {
                        this.responseBody = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response = this.responseBody;
                break;
            default:
                return null;
        }
        return response;
    }

    /**
     * Drops the last character, then also the first five when the raw reply is at least 6
     * characters long; an empty result at any step gives the fallback. Example: "abcde1234z"
     * becomes "abcde1234", then "1234". "1z" becomes "1". "abcde" keeps "abcd", because it is
     * shorter than 6.
     */
    private String trimResponse(String response)
    {
        if(response.length() < 1)
        {
            return fallback.getVisibility();
        }

        String result = response.substring(0, response.length() - 1);
        if(result.length() < 1)
        {
            return fallback.getVisibility();
        }

        if(response.length() >= 6) {
            result = result.substring(5);
        }
        if(result.length() < 1)
        {
            return fallback.getVisibility();
        }
        return result;
    }

}
