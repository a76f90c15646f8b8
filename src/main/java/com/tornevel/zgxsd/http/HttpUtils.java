/*
 * Holds one AsyncHttpClient shared by every get and post made through this class, and turns
 * relative paths into full URLs by prefixing BASE_URL.
 */
package com.tornevel.zgxsd.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	
    /**
     * Read once at class load from the zgxsd.server system property, falling back to the built-in
     * default. UploadFileTask also builds its URL from this value.
     */
    public static final String BASE_URL = System.getProperty("zgxsd.server", "http://203.0.113.10:8080/singkids");

    private static AsyncHttpClient sHttpClient = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sHttpClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sHttpClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Gets the full url
     * @param relativeUrl the short url
     * @return the full url
     */
    private static String getAbsoluteUrl(String relativeUrl) {
    	Log.d("info", "url="+BASE_URL+relativeUrl);
        return BASE_URL + relativeUrl;
    }
}
