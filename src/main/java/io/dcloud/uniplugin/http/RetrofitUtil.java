/*
 * Builds a fresh Retrofit instance on each call for the given base URL, with RxJava 3 call
 * adapters, Gson conversion and the OkHttp client returned by HttpClientUtil.getHttpClient.
 */
package io.dcloud.uniplugin.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    public static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClientUtil.getHttpClient())
                .build();
    }
}
