/*
 * Lazily builds one OkHttpClient that every caller shares, with SignInterceptor on each request;
 * synchronized so that concurrent first calls cannot build two clients.
 */
package io.dcloud.uniplugin.http;

import io.dcloud.uniplugin.http.sign.SignInterceptor;

import okhttp3.OkHttpClient;

public class HttpClientUtil {
    private static OkHttpClient mHttpClient;

    /**
     * 所有请求共用的客户端，每个请求都经过签名拦截器
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder().addInterceptor(new SignInterceptor()).build();
        }
        return mHttpClient;
    }
}
