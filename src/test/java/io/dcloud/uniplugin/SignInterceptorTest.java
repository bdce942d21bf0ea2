/*
 * Sends requests through the Retrofit client to the local API server, which verifies api_sign.
 * Both a form POST and a plain GET must arrive with the common parameters and a sign that
 * verifies.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import apiserver.ApiServer;
import io.dcloud.uniplugin.http.Api;
import io.dcloud.uniplugin.http.RetrofitUtil;
import okhttp3.Call;
import okhttp3.Request;
import retrofit2.Retrofit;

/** Through the client as RetrofitUtil builds it; the server's replacement verifies api_sign. */
@RunWith(RobolectricTestRunner.class)
public class SignInterceptorTest {
    private final ApiServer server = ExampleHost.serve("YOUR_SIGN_KEY");
    private final Retrofit retrofit = RetrofitUtil.getRetrofit(Api.baseUrl);

    /**
     * The field initializers start the server and can throw IOException, so the constructor
     * declares it.
     */
    public SignInterceptorTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The server checks api_sign before it looks for the pid, and no upload exists here, so this
     * reply proves that the sign verified.
     */
    private static final String UNKNOWN_UPLOAD = "{\"error_code\":1,\"message\":\"no upload matches pid 9\"}";

    @Test
    public void formPostGetsUrlAndCommonParametersAndASignOverSpacesAndNonAscii() throws Exception {
        // The spaces and the non-ASCII key test the encoding, because the server signs each value
        // trimmed and URL-encoded, with a space as %20.
        String reply = retrofit.create(Api.class).gzwbaq_checkImg(" K 1 密钥 ", "a b.jpg", "7", "9").blockingFirst().string();
        assertEquals(UNKNOWN_UPLOAD, reply);
        Map<String, String> params = server.requests.get(0);
        assertEquals("member_course_study", params.get("act"));
        assertEquals("gzwbaq_checkImg", params.get("op"));
        assertEquals("APP", params.get("comefrom"));
        assertEquals("android", params.get("client"));
        // api_time is in seconds and must be within 5 s of now.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(params.get("api_time")), 5);
        // The key arrives untrimmed; only the sign works on trimmed values.
        assertEquals(" K 1 密钥 ", params.get("key"));
    }

    @Test
    public void getGetsCommonParametersAndSignInItsQuery() throws Exception {
        // A request built by hand, outside the Api interface, so the common parameters and sign
        // must also go into a GET's query.
        Call call = retrofit.callFactory().newCall(new Request.Builder()
                .url(Api.baseUrl + "index.php?act=member_course_study&op=gzwbaq_checkImg&key=K1&member_image=a.jpg&lid=7&pid=9").build());
        assertEquals(UNKNOWN_UPLOAD, call.execute().body().string());
        assertEquals("APP", server.requests.get(0).get("comefrom"));
        assertNotNull(server.requests.get(0).get("api_sign"));
    }
}
