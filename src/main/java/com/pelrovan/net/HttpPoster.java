/*
 * Sends form-encoded POST requests with HttpURLConnection and keeps the status and reply on the
 * instance, where callers read responseCode after send returns. Use one instance per request,
 * because the reply accumulates in responseBody across successful calls.
 */
package com.pelrovan.net;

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

public class HttpPoster {

    public int responseCode = 0;
    /**
     * A 200 reply is appended to this field, not assigned, so a second successful send on the same
     * instance returns both bodies joined together.
     */
    public String responseBody;

    public HttpPoster() {
        this.responseBody = "";
    }


    /**
     * GET sends nothing and returns "". A non-200 reply gives "". responseCode holds the reply's
     * code, or 0 when the request failed; on an exception the result is whatever responseBody
     * already held.
     */
    public String send(HttpMethod requestmethod, String url, ArrayList<Pair<String, String>> headerData, ArrayList<Pair<String, String>> postData) {
        String response = "";
        switch (requestmethod) {
            case GET:
                //request method is GET

                break;
            case POST:
                try {

                    String postDataBody = "";
                    if (postData != null) {
                        // add if item length >1 &

                        for (Pair<String, String> item : postData) {
                            // Only the value is URL-encoded, and the key goes in as written. A
                            // null value makes encode throw, which ends the request with
                            // responseCode 0.
                            String postItem = item.first + "=" + URLEncoder.encode(item.second, "UTF-8");

                            // Pairs are joined with '&' once the body has more than one character.
                            // Example: (a,1),(b,2) gives "a=1", then "a=1&b=2". A first pair with
                            // an empty key and value leaves just "=", one character long, so the
                            // next item is appended with no '&'.
                            if (postDataBody.length() > 1) {
                                postDataBody += "&" + postItem;
                            } else {
                                postDataBody += postItem;
                            }

                        }

                    }
                    // 15000 ms limits both connecting and each read.
                    URL postUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    // Send Data
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8")
                    );

                    writer.write(postDataBody);
                    writer.flush();
                    writer.close();
                    os.close();

                    // getResponseCode completes the request and reads the status; for any non-200
                    // status the body is not read.
                    responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));
                        String inputLine;

                        // readLine strips line breaks, so a multi-line reply comes back as one
                        // joined line; InputStreamReader decodes with the default charset.
                        while ((inputLine = in.readLine()) != null)
                            this.responseBody += inputLine;
                        in.close();
                    } else {
                        this.responseBody = "";
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    responseCode = 0;
                }
                response = this.responseBody;
        }
        return response;
    }



}
