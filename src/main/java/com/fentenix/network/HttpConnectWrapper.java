/*
 * Sends a JSON string as an HTTP POST with the Apache HttpClient and returns the response body as
 * text. httpPost logs the request and result and delegates to executeRequest, which builds a new
 * HttpPost and DefaultHttpClient on every call and keeps them, with the response, in instance
 * fields that the next call overwrites. A 200 response is read as text, with gzip bodies
 * decompressed by hand; any other status is turned into a JSON error string by buildErrorResponse
 * instead of an exception. isLegalHttpUrl is a separate static check that throws
 * IllegalArgumentException.
 */
package com.fentenix.network;

import android.text.TextUtils;

import com.fentenix.utils.GlobalConfig;
import com.fentenix.utils.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HttpConnectWrapper
 * @Description: http协议数据请求辅助类
 */
public class HttpConnectWrapper {
    private String executeRequest(String url, String rqStr, Hashtable enc_keyHash, int offPayFlag)
            throws Exception {
        postRequest = new HttpPost(url);
        // 请求超时
        HttpParams params = new BasicHttpParams();
        params.setParameter("charset", "UTF-8");
        // Connecting may take at most 15000 ms, and waiting for data on the socket at most 30000
        // ms.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        httpClient = new DefaultHttpClient(params);
        // Only when offPayFlag is 2 is a Host header added, holding the host part of a fixed URL.
        // A failure there is only logged, and the request still goes out without that header.
        if (offPayFlag == 2) {
            try {
                URL urlObj = new URL("http://payment.paysdk.example");
                String ip = urlObj.getHost();
                postRequest.addHeader("Host", ip);
            } catch (Exception e) {
                Logger.e(LOG_TAG, "-----******HttpConnectWrapper 获取host失败*******-----");
                Logger.e(LOG_TAG, e.toString() + "");
            }
        }
        postRequest.addHeader("Content-Type", "application/json");
        postRequest.addHeader("charset", HTTP.UTF_8);

        // 支持gzip压缩
        postRequest.setHeader("Accept-Encoding", "gzip, deflate");
        // request缺省UTF-8编码
        StringEntity strEntity = new StringEntity(rqStr, "UTF-8");
        postRequest.setEntity(strEntity);

        // 添加签名
        if (enc_keyHash != null) {
            // setHeader replaces the header on each pass, so with several entries only the last
            // value enumerated stays as Body-Sign. Hashtable enumeration order is not insertion
            // order, and the keys are cast to String, so a key of another type throws
            // ClassCastException.
            String rsaEncKey = "";
            Enumeration enc_keys = enc_keyHash.keys();
            while (enc_keys.hasMoreElements()) {
                String enc_key_name = (String) enc_keys.nextElement();
                rsaEncKey = (String) enc_keyHash.get(enc_key_name);
                postRequest.setHeader("Body-Sign", rsaEncKey);
            }
        }

        //debug下添加加密标识
        if (GlobalConfig.debugMode) {
            // In debug mode an extra marker header is sent with the value "no".
            postRequest.setHeader("fentenix-secret", "no");
        }

        // 发送请求
        httpResponse = httpClient.execute(postRequest);

        Logger.e(LOG_TAG, "httpResponse code:" + httpResponse.getStatusLine().getStatusCode());

        // Stays null for a 200 response unless one of the body-reading branches below assigns it.
        String rspRes = null;
        // 只有状态码为200才认为网络请求是成功的
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            Header[] headers = httpResponse.getHeaders("Content-Encoding");
            int gzipFlag = 0;
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    // A single Content-Encoding value equal to "gzip", in any letter case, is
                    // enough. The break stops at the first match, so gzipFlag ends as 0 or 1.
                    if (headers[i].getValue().equalsIgnoreCase("gzip")) {
                        gzipFlag++;
                        break;
                    }
                }
                if (gzipFlag > 0) {
                    HttpEntity he = httpResponse.getEntity();
                    InputStream is = he.getContent();

                    Logger.e(LOG_TAG, "  .......... gzip  解压 .......... :");
                    // The decompressed bytes are always decoded as UTF-8, whatever charset the
                    // response declares, and are read in chunks of 1024 characters.
                    GZIPInputStream gin = new GZIPInputStream(new BufferedInputStream(is));
                    StringBuffer sbuff = new StringBuffer();
                    InputStreamReader isr = new InputStreamReader(gin, HTTP.UTF_8);
                    char[] buffer = new char[1024];
                    int read;
                    while ((read = isr.read(buffer)) != -1) {
                        sbuff.append(new String(buffer, 0, read));
                    }
                    rspRes = sbuff.toString();
                    gin.close();
                    isr.close();
                    return rspRes;
                }
                // A plain body is read with EntityUtils, which uses the charset the entity
                // declares.
                rspRes = EntityUtils.toString(httpResponse.getEntity());
            }
        } else {
            // For example, status 500 returns {"RetCode":-2,"ErrMsg":...} as a string, so callers
            // must check RetCode rather than expect an exception.
            JSONObject json = buildErrorResponse();
            rspRes = json.toString();
        }
        return rspRes;
    }

    /**
     * 响应码不是200时，构造json数据
     */
    private JSONObject buildErrorResponse() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("RetCode", INVIAL_RSP_RETCODE);
            json.put("ErrMsg", "系统异常，请稍后重试。");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json;
    }

    // 判断是否是合法的http或者https的URL
    public static void isLegalHttpUrl(String url) {
        Logger.d(LOG_TAG, "url : " + url);
        int index = url.indexOf("://");
        if (index == -1) {
            throw new IllegalArgumentException(url + " is not an right http url,no '://'");
        }

        if (!url.startsWith("http")) {
            throw new IllegalArgumentException(url + " is not an right http url,no \"http\"");
        }
    }

    /**
     * http请求入口
     * @param url 请求url
     * @param sendMsg  请求参数内容
     * @param enc_keyHash 请求签名
     * @param offPayFlag 为2时添加Host头
     * @return 应答内容，为空时返回null
     * @throws Exception
     */
    public String httpPost(String url, String sendMsg, Hashtable enc_keyHash, int offPayFlag) throws Exception {
        Logger.d(LOG_TAG, "请求数据enc：" + sendMsg);
        // Exceptions from the connection or the stream reads pass straight to the caller.
        String result = executeRequest(url, sendMsg, enc_keyHash, offPayFlag);
        Logger.d(LOG_TAG, "应答响应enc：" + result);
        // Both a null result and an empty body come back as null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return result;
    }

    private HttpPost postRequest = null;
    private HttpClient httpClient = null;
    private HttpResponse httpResponse = null;
    public static final int NO_RSP_RETCODE = -1;
    /**
     * RetCode placed in the JSON that buildErrorResponse builds for responses whose status is not
     * 200.
     */
    public static final int INVIAL_RSP_RETCODE = -2;
    public static final String PROTOCOL_PREFIX = "http://";
    private static final String LOG_TAG = HttpConnectWrapper.class.getSimpleName();
}
