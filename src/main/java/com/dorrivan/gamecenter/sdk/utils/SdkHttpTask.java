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

    private static Queue<String> Web_queue;

    private boolean mIsHttpPost;

    private SdkHttpListener mListener;

    private ArrayList<NameValuePair> mKeyValueArray;

    private String lastHttpRequst;

    private static final int SO_TIMEOUT = 15000;

    private static final int CONN_TIMEOUT = 10000;

    private Context mContext;

    private int mRetryCount;

    private static final int MAX_RETRY_TIME = 3;

    public static void initWebHttps(int env) {
        Web_queue = null;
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

    public SdkHttpTask(Context paramContext) {
        mContext = paramContext;
    }

    public void doPost(SdkHttpListener paramListener,
                       ArrayList<NameValuePair> keyValueArray, String httpRequst) {
        lastHttpRequst = httpRequst;
        String url;
        url = Web_queue.element() + lastHttpRequst;
        mListener = paramListener;
        mIsHttpPost = true;
        mKeyValueArray = keyValueArray;
        mRetryCount = 0;
        this.execute(url);
    }

    public static SdkHttpTask doGet(Context paramContext,
                                    SdkHttpTask paramSdkHttpTask, SdkHttpListener paramListener, String httpRequst) {
        if (paramSdkHttpTask != null) {
            paramSdkHttpTask.cancel(true);
        }
        SdkHttpTask sdkHttpTask = new SdkHttpTask(paramContext);
        sdkHttpTask.doGet(paramListener, httpRequst);
        return sdkHttpTask;
    }

    public void doGet(SdkHttpListener paramListener, String httpRequst) {
        lastHttpRequst = httpRequst;
        String url;
        url = Web_queue.element() + lastHttpRequst;
        mListener = paramListener;
        mIsHttpPost = false;
        mRetryCount = 0;
        SdkUtil.log("Matrix", "url is " + url);
        this.execute(url);
    }

    @Override
    protected String doInBackground(String... paramVarArgs) {
        String str = paramVarArgs[0];
        String result = null;
        HttpResponse response = null;
        while (!mListener.onCheckResponse(result)
                && (mRetryCount < MAX_RETRY_TIME)) {

            if (isCancelled()) {
                return null;
            }
            try {
                if (mRetryCount > 0) {
                    str = updateWebHttps(lastHttpRequst);
                }
                response = executeHttp(mContext, str);
                if (response != null && !isCancelled()) {
                    response.getStatusLine().getStatusCode();
                    HttpEntity localHttpEntity = response.getEntity();
                    if (localHttpEntity != null) {
                        InputStream localInputStream = localHttpEntity
                                .getContent();
                        if (localInputStream != null) {
                            result = convertStreamToString(localInputStream);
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
    protected void onPostExecute(String paramString) {
        super.onPostExecute(paramString);
        if ((mListener != null) && !isCancelled()) {
            mListener.onResponse(paramString);
            mListener = null;
        }
    }

    // Rotates the host queue so the next retry goes to another server
    private String updateWebHttps(String httpRequst) {
        lastHttpRequst = httpRequst;
        Web_queue.add(Web_queue.remove());
        String url = Web_queue.element() + lastHttpRequst;
        return url;
    }

    private HttpResponse executeHttp(Context paramContext,
                                     String paramString) throws SSLHandshakeException,
            ClientProtocolException, IOException {
        if (mIsHttpPost) {
            return post(paramContext, paramString, mKeyValueArray);
        }
        return get(paramContext, paramString);
    }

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

    private static HttpResponse post(Context paramContext, String loadUrl,
                                     ArrayList<NameValuePair> paramArrayList)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        boolean isPostJob = paramArrayList != null;
        String url = loadUrl.replaceAll(" ", "%20");

        HttpClient httpClienter = getCustomClient();
        HttpParams httpParams = httpClienter.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClientParams.setRedirecting(httpParams, false);
        HttpPost localHttpPost = new HttpPost(url);
        localHttpPost.setHeader("Content-Type",
                "application/x-www-form-urlencoded");
        localHttpPost.setHeader("Charset", "UTF-8");
        if (isPostJob) {
            localHttpPost.setEntity(new UrlEncodedFormEntity(paramArrayList, "UTF-8"));
        }
        HttpResponse localHttpResponse = httpClienter.execute(localHttpPost);
        return localHttpResponse;
    }

    private static HttpResponse get(Context paramContext, String loadUrl)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        String url = loadUrl.replaceAll(" ", "%20");
        HttpClient httpClienter = getCustomClient();
        HttpParams httpParams = httpClienter.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClientParams.setRedirecting(httpParams, false);
        HttpGet localHttpGet = new HttpGet(url);
        localHttpGet.setHeader("Content-Type",
                "application/x-www-form-urlencoded");
        localHttpGet.setHeader("Charset", "UTF-8");
        HttpResponse localHttpResponse = httpClienter.execute(localHttpGet);
        return localHttpResponse;
    }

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
        ThreadSafeClientConnManager myClientConnManager = new ThreadSafeClientConnManager(
                httpParams, schemeReg);
        return new DefaultHttpClient(myClientConnManager, httpParams);
    }
}
