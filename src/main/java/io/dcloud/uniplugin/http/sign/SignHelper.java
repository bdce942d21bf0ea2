/*
 * Builds the signing input and signature for request parameters. signParamStep1 sorts the map by
 * key, URL-encodes each key and each trimmed value into key=value pairs joined by &, and appends
 * the sign key. signParamStep2 passes that string to MD5.getMD5 and returns the result, so callers
 * run step 1 and feed its output to step 2.
 */
package io.dcloud.uniplugin.http.sign;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 请求参数签名：参数按键排序拼接，追加签名key后做md5
 */
public class SignHelper {
   public static final String TAG = SignHelper.class.getSimpleName();
    /**
     * 参数键 URL编码
     *
     * @param signParam
     * @return
     */
    public static String signParamKeyEncoder(String signParam) throws UnsupportedEncodingException {
        // Unlike the value encoder, this leaves spaces in keys encoded as +.
        return URLEncoder.encode(signParam, "UTF-8");
    }

    /**
     * 参数值去空格后 URL编码，空格编码为 %20
     *
     * @param signParam
     * @return
     */
    public static String signParamValueEncoder(String signParam) throws UnsupportedEncodingException {
        // The replace runs after encoding, so a literal + in the value is already %2B and only
        // spaces become %20; e.g. " a b+c " trims to "a b+c", encodes to "a+b%2Bc", then becomes
        // "a%20b%2Bc".
        return URLEncoder.encode(signParam.trim(), "UTF-8").replace("+", "%20");
    }

    /**
     * 签名 第一步 参数 按照 键 排序， 组合  等待md5签名，key 向后拼
     *
     * @param map 待排序参数
     * @param sign_key   签名key
     * @return 未签名参数
     */
    public static String signParamStep1(Map<String, String> map, String sign_key) throws UnsupportedEncodingException {
        // 签名 第一步 参数 按照 键 排序
        TreeMap<String, String> stringStringTreeMap = new TreeMap(map); // 字母排序，
        // TreeMap orders keys by String.compareTo, so uppercase sorts before lowercase; e.g.
        // {b:"2", A:"1", a:"3"} gives A=1&a=3&b=2.
        Set<Map.Entry<String, String>> entrySet = stringStringTreeMap.entrySet();
        Iterator<Map.Entry<String, String>> it = entrySet.iterator();
        StringBuffer temp = new StringBuffer();
        while (it.hasNext()) {               //用迭代器遍历所有参数和值，组合在一起
            Map.Entry<String, String> param = it.next();
            String key = param.getKey();
            String value = param.getValue();
            temp.append(SignHelper.signParamKeyEncoder(key) + "=" + SignHelper.signParamValueEncoder(value));
            if (it.hasNext()) {
                temp.append("&");
            }
        }
        // 拼上签名key
        if (!TextUtils.isEmpty(sign_key)) {
            temp.append(sign_key);
        }
        Log.d(TAG, "待签名参数 = $temp");
        return temp.toString();
    }

    /**
     * md5签名
     * @return
     */
    public static  String signParamStep2(String signParamStr) {
        String apiSign = MD5.getMD5(signParamStr);
        Log.d(TAG, "签名结果 = $temp");
        return apiSign;
    }
}
