/*
 * Runs one HTTP GET or form POST per task off the main thread against a shared list of server base
 * URLs, retrying on another host and reporting the body to an SdkHttpListener on the main thread.
 * initWebHttps must fill the static host queue before doPost or doGet builds a URL from its head.
 * doInBackground repeats the request until the listener's onCheckResponse accepts the body or
 * three attempts pass, rotating the queue before each retry. The rotation is shared, so later
 * tasks begin at whichever host was tried last. Each instance can be executed only once, as
 * AsyncTask allows.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SdkHttpTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "SdkHttpTask";

    /**
     * Base URLs in preference order; every new request uses the head, and retries rotate it, so
     * all tasks share one order.
     */
    private static Queue<String> Web_queue;

    private boolean mIsHttpPost;

    private SdkHttpListener mListener;

    private ArrayList<NameValuePair> mKeyValueArray;

    private String lastHttpRequst;

    private static final int SO_TIMEOUT = 15000;

    private static final int CONN_TIMEOUT = 10000;

    private Context mContext;

    /**
     * Attempts made so far in doInBackground, capped by MAX_RETRY_TIME.
     */
    private int mRetryCount;

    private static final int MAX_RETRY_TIME = 3;

    /**
     * env 2 picks the single test host; any other env picks hosts by the platform value from
     * DybCommonInfo. A platform outside 1 to 6 leaves the queue empty, and doPost or doGet then
     * throw NoSuchElementException from element().
     */
    public static void initWebHttps(int env) {
        Web_queue = new LinkedList<String>();
        // 设置 dyb.sdk.server 时只使用该服务器（本机测试）
        String localServer = System.getProperty("dyb.sdk.server");
        if (localServer != null) {
            Web_queue.add(localServer);
            return;
        }
        // 渠道id
        int platform = DybCommonInfo.getCommonInfo().getPlatform();
        if (env == 2) {
            Web_queue.add("http://test.api.sdk4.platform-one.example/");
        } else {
            if (platform == 1) {
                Web_queue.add("http://sdk1.platform-one.example/");
                Web_queue.add("http://sdk2.platform-one.example/");
            } else if (platform == 2) {
                Web_queue.add("http://api.sdk1.platform-two.example/");
                Web_queue.add("http://api.sdk2.platform-two.example/");
            } else if (platform == 3) {
                Web_queue.add("https://api1.sdk.platform-three.example/");
            } else if (platform == 4) {
                Web_queue.add("https://sdk1.platform-four.example/");
            } else if (platform == 5) {
                Web_queue.add("https://sdk2.platform-four.example/");
            } else if (platform == 6) {
                Web_queue.add("https://sdk3.platform-four.example/");
            }
        }
    }

    public SdkHttpTask(Context context) {
        mContext = context;
    }

    /**
     * keyValueArray is sent as a UTF-8 form body, and null sends a POST with no body. A second
     * call on the same instance makes execute throw IllegalStateException.
     */
    public void doPost(SdkHttpListener listener,
                       ArrayList<NameValuePair> keyValueArray, String httpRequst) {
        lastHttpRequst = httpRequst;
        String url = Web_queue.element() + lastHttpRequst;
        mListener = listener;
        mIsHttpPost = true;
        mKeyValueArray = keyValueArray;
        mRetryCount = 0;
        this.execute(url);
    }

    /**
     * Cancels the earlier task with interruption so only the newest GET reports back, and returns
     * the new task for the caller to pass in next time.
     */
    public static SdkHttpTask doGet(Context context,
                                    SdkHttpTask previousTask, SdkHttpListener listener, String httpRequst) {
        if (previousTask != null) {
            previousTask.cancel(true);
        }
        SdkHttpTask sdkHttpTask = new SdkHttpTask(context);
        sdkHttpTask.doGet(listener, httpRequst);
        return sdkHttpTask;
    }

    public void doGet(SdkHttpListener listener, String httpRequst) {
        lastHttpRequst = httpRequst;
        String url = Web_queue.element() + lastHttpRequst;
        mListener = listener;
        mIsHttpPost = false;
        mRetryCount = 0;
        SdkUtil.log("Matrix", "url is " + url);
        this.execute(url);
    }

    @Override
    protected String doInBackground(String... urls) {
        String str = urls[0];
        String result = null;
        HttpResponse response = null;
        // result starts null, so the first check runs on null; if onCheckResponse(null) returns
        // true, no request is sent and null is returned.
        while (!mListener.onCheckResponse(result)
                && (mRetryCount < MAX_RETRY_TIME)) {

            if (isCancelled()) {
                return null;
            }
            try {
                // With hosts A and B, attempt one uses A, attempt two rotates to B and attempt
                // three rotates back to A; with one host, every attempt reuses it.
                if (mRetryCount > 0) {
                    str = updateWebHttps(lastHttpRequst);
                }
                response = executeHttp(mContext, str);
                // A response that arrives after cancel is dropped without reading its body.
                if (response != null && !isCancelled()) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = entity
                                .getContent();
                        if (inputStream != null) {
                            result = convertStreamToString(inputStream);
                            SdkUtil.log(TAG, "==>response is " + result);
                        }
                    }
                }
            } catch (SSLHandshakeException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRetryCount++;
        }
        // Null after three attempts with no body, or a body the listener rejected on the last try;
        // either one is passed to onResponse.
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mListener != null) {
            mListener.onCancelled();
            mListener = null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The listener is cleared after one delivery, and a cancelled task delivers nothing.
        if ((mListener != null) && !isCancelled()) {
            mListener.onResponse(result);
            mListener = null;
        }
    }

    // Rotates the host queue so the next retry goes to another server
    private String updateWebHttps(String httpRequst) {
        lastHttpRequst = httpRequst;
        // Moves the head to the tail, then reads the new head.
        Web_queue.add(Web_queue.remove());
        return Web_queue.element() + lastHttpRequst;
    }

    private HttpResponse executeHttp(Context context,
                                     String url) throws SSLHandshakeException,
            ClientProtocolException, IOException {
        if (mIsHttpPost) {
            return post(context, url, mKeyValueArray);
        }
        return get(context, url);
    }

    /**
     * Joins lines with their line breaks dropped, decoding with the platform default charset; a
     * read error returns whatever was read so far.
     */
    private static String convertStreamToString(InputStream inputstream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputstream));
        StringBuilder build = new StringBuilder();
        String temp = null;
        try {
            while ((temp = reader.readLine()) != null) {
                build.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return build.toString();
    }

    private static HttpResponse post(Context context, String loadUrl,
                                     ArrayList<NameValuePair> keyValueArray)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        boolean isPostJob = keyValueArray != null;
        // Spaces in the URL become %20 so the request line stays valid; other characters are sent
        // as given.
        String url = loadUrl.replaceAll(" ", "%20");

        HttpClient httpClient = getCustomClient();
        HttpParams httpParams = httpClient.getParams();
        // Connect timeout is 10 s and read timeout is 15 s; redirects are not followed, so the
        // body of a 3xx response is read as the result.
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClientParams.setRedirecting(httpParams, false);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type",
                "application/x-www-form-urlencoded");
        httpPost.setHeader("Charset", "UTF-8");
        if (isPostJob) {
            httpPost.setEntity(new UrlEncodedFormEntity(keyValueArray, "UTF-8"));
        }
        return httpClient.execute(httpPost);
    }

    private static HttpResponse get(Context context, String loadUrl)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        String url = loadUrl.replaceAll(" ", "%20");
        HttpClient httpClient = getCustomClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClientParams.setRedirecting(httpParams, false);
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Content-Type",
                "application/x-www-form-urlencoded");
        httpGet.setHeader("Charset", "UTF-8");
        return httpClient.execute(httpGet);
    }

    /**
     * Builds a new client and connection manager for each request, so no connection is reused
     * between attempts. ISO-8859-1 is only the default content charset, since the POST body sets
     * UTF-8 itself.
     */
    private static HttpClient getCustomClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        SchemeRegistry schemeReg = new SchemeRegistry();
        schemeReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
                httpParams, schemeReg);
        return new DefaultHttpClient(connManager, httpParams);
    }
}
