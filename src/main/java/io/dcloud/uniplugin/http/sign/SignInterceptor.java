/*
 * Signs outgoing OkHttp requests: intercept sends POSTs to signPostParam and GETs to signGetParam,
 * and passes other methods through unchanged. For a form-encoded POST the body is rebuilt as the
 * URL's parameters from act= onward, then comefrom, client and api_time, then the original fields;
 * all of these are signed with SignHelper and api_sign is appended. Multipart and other bodies go
 * out as they came. For a GET the common parameters are appended to the query string, every query
 * parameter is signed, and api_sign is added to the URL.
 */
package io.dcloud.uniplugin.http.sign;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {
    private static String TAG = "SignInterceptor";
    private Pattern pattern1 = Pattern.compile("; name=\".+?\"");
    private Pattern pattern2 = Pattern.compile("(?<=\\\")(.*)(?=\\\")");
    /**
     * Matches from the first "act=" to the end of the URL, so for
     * ...?act=member_course_study&op=gzwbaq_checkImg the match is that whole tail, later split on
     * & into two pairs.
     */
    private Pattern actParamPattern = Pattern.compile("act=.+");
    /**
     * Appended after the sorted parameter string before hashing, so changing it changes every
     * api_sign.
     */
    private static String SIGN_KEY = "YOUR_SIGN_KEY";  // 签名key

    public SignInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if ("POST".equals(chain.request().method())) {
            return signPostParam(chain);
        } else if ("GET".equals(chain.request().method())) {
            return signGetParam(chain);
        } else {
            return chain.proceed(chain.request());
        }
    }

    /**
     * 功能 Post  参数签名
     */
    private Response signPostParam(Chain chain) throws IOException {
        // A HashMap keeps only the last value for a repeated field name, so only that value is
        // signed, while every copy stays in the body.
        Map<String, String> paramMap = new HashMap<>();
        // 解析请求
        Request oldRequest = chain.request();
        RequestBody requestBody = oldRequest.body(); // 请求体
        // 构建请求
        Request.Builder requestBuilder = oldRequest.newBuilder();
        // Only a FormBody is rebuilt; for a multipart or null body requestBuilder is just a copy
        // of oldRequest, so the request is sent as it came.
        if (requestBody instanceof FormBody) {   //  app使用的请求格式
            FormBody.Builder formBuilder = new FormBody.Builder();
            // 请求头 添加域名后的参数
            addRequestUrlParam(oldRequest.method(), oldRequest.url().toString(), null, formBuilder, null);
            // 请求头 添加公共参数
            addCommonParam(oldRequest.method(), null, formBuilder);
            // 添加 Post的参数，
            FormBody oldRequestBody = (FormBody) oldRequest.body();
            for (int i = 0; i < oldRequestBody.size(); i++) {
                formBuilder.addEncoded(oldRequestBody.encodedName(i), oldRequestBody.encodedValue(i)); // 保持参数原有编码
            }
            // 收集签名参数，并对签名参数进行签名
            FormBody formBody = formBuilder.build();
            // name(i) and value(i) return decoded text, so the signature covers the decoded values
            // that SignHelper encodes itself, not the body's own wire encoding.
            for (int i = 0; i < formBody.size(); i++) {
                paramMap.put(formBody.name(i), formBody.value(i));
                Log.d(TAG, "POST key = " + formBody.name(i));
            }
            // 添加 api_sign 签名
            formBuilder.addEncoded("api_sign", SignHelper.signParamStep2(SignHelper.signParamStep1(paramMap, SIGN_KEY)));
            requestBuilder.post(formBuilder.build());
        } else if (requestBody instanceof MultipartBody) {   // 表单请求，不签名
        }
        Request newRequest = requestBuilder.build();
        return chain.proceed(newRequest);
    }

    /**
     * 功能  Get  请求的签名
     *
     * @param chain
     * @return
     */
    private static Response signGetParam(Chain chain) throws IOException {
        Map<String, String> paramMap = new HashMap<>();

        // 解析请求
        Request oldRequest = chain.request();
        // 构建请求
        Request.Builder requestBuilder = oldRequest.newBuilder();
        HttpUrl.Builder urlBuilder = oldRequest.url().newBuilder();
        // Parameters from act= onward already sit in the query, so only the common parameters are
        // added here.
        addCommonParam(oldRequest.method(), urlBuilder, null);

        HttpUrl httpUrl = urlBuilder.build();
        // queryParameterNames yields each name once and queryParameter returns its first value, so
        // for a repeated name only the first value is signed.
        Set<String> parameterKeySet = httpUrl.queryParameterNames();
        for (String key : parameterKeySet) {
            paramMap.put(key, httpUrl.queryParameter(key));
            Log.d(TAG, "key = $key value = $value");
        }
        // 添加 api_sign 签名
        urlBuilder.addEncodedQueryParameter("api_sign", SignHelper.signParamStep2(SignHelper.signParamStep1(paramMap, SIGN_KEY)));

        return chain.proceed(requestBuilder.url(urlBuilder.build()).build());
    }

    // 参数添加部分


    /**
     * 功能 把请求url中从 act= 开始的参数，添加到新的请求里，且参与签名
     *
     * @param method  请求方式
     * @param url     请求的url
     * @param getUrl, 如果是get请求这个参数不为空
     * @param post,   如果是post请求  这个不为空
     * @param multipart, 如果为表单方式，则不为空
     */
    private void addRequestUrlParam(
            String method,
            String url,
            HttpUrl.Builder getUrl,
            FormBody.Builder post,
            MultipartBody.Builder multipart) {
        Log.d(TAG, "$method Request URL = $url");
        String[] urlParams = new String[0];
        Matcher matcher = actParamPattern.matcher(url);
        // If the URL has no act=, urlParams stays empty and nothing is added.
        if (matcher.find()) {
            String group = matcher.group();
            if (group.indexOf("&") != -1) {
                urlParams = matcher.group().split("&");
            } else {
                urlParams = new String[]{matcher.group()};
            }
        }
        if ("POST".equals(method)) {
            addPostRequestUrlParam(urlParams, post, multipart);
        } else {
            if (getUrl != null)
                addGetRequestUrlParam(urlParams, getUrl);
        }
    }

    private void addGetRequestUrlParam(String[] params, HttpUrl.Builder urlBuilder) {
        for (String entry : params) {
            // split("=") keeps only the text between the first and second '=', so "a=b=c" adds a
            // with value b; an entry without '=', such as "flag", is added with an empty value.
            String[] strings = entry.split("=");
            if (strings.length > 1) {
                String key = strings[0];
                String value = strings[1];
                urlBuilder.addEncodedQueryParameter(key, value);
            } else {
                String key = strings[0];
                String value = "";
                urlBuilder.addEncodedQueryParameter(key, value);
            }
        }

    }

    private void addPostRequestUrlParam(String[] params, FormBody.Builder formBuilder, MultipartBody.Builder builder) {
        // When both builders are passed, the form builder wins; the multipart builder is used only
        // when formBuilder is null.
        if (formBuilder != null) {
            for (String entry : params) {
                String[] strings = entry.split("=");
                if (strings.length > 1) {
                    String key = strings[0];
                    String value = strings[1];
                    formBuilder.addEncoded(key, value);
                } else {
                    String key = strings[0];
                    String value = "";
                    formBuilder.addEncoded(key, value);
                }
            }
        } else if (builder != null) {
            for (String entry : params) {

                String[] strings = entry.split("=");
                if (strings.length > 1) {
                    String key = strings[0];
                    String value = strings[1];
                    builder.addFormDataPart(key, value);
                } else {
                    String key = strings[0];
                    String value = "";
                    builder.addFormDataPart(key, value);
                }
            }

        }
    }


    /**
     * 功能 添加 公共参数
     * comefrom = APP
     * client = android
     * api_time = 当前秒级时间戳
     *  method = Get or Post
     */
    private static void addCommonParam(String method, HttpUrl.Builder getUrl, FormBody.Builder post) {
        // A POST with a null form builder falls into the else branch and adds only to getUrl, and
        // only if that is non-null.
        if ("POST".equals(method) && post != null) {
            post.addEncoded("comefrom", "APP");
            post.addEncoded("client", "android");
            // Seconds since the epoch, e.g. 1700000000123 ms / 1000 gives "1700000000"; since it
            // is signed, the signature changes from one second to the next.
            post.addEncoded("api_time", System.currentTimeMillis() / 1000l + "");
        } else {
            if (getUrl != null) {
                getUrl.addEncodedQueryParameter("comefrom", "APP");
                getUrl.addEncodedQueryParameter("client", "android");
                getUrl.addEncodedQueryParameter("api_time", System.currentTimeMillis() / 1000l + "");
            }
        }
    }
}
