/*
 * Runs the upload-then-verify flow for a captured photo and publishes each outcome through one of
 * three LiveData streams. upload sends the credentials and the image as a multipart form; on
 * success it records the server's pid and posts the returned file name to fileUrl, which the
 * observing component turns into a call to check. check posts the server message to check on
 * success. A non-zero error_code or a failed request in either call goes to error. Values are
 * delivered with postValue, so observers receive them on the main thread.
 */
package io.dcloud.uniplugin;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.dcloud.uniplugin.http.Api;
import io.dcloud.uniplugin.http.RetrofitUtil;
import io.dcloud.uniplugin.http.RxScheduler;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class CameraViewModel extends ViewModel {
    private final String TAG = this.getClass().getSimpleName();
    private MutableLiveData<String> fileUrl = new MutableLiveData<>();
    private MutableLiveData<String> error = new MutableLiveData<>();
    private MutableLiveData<String> check = new MutableLiveData<>();
    /**
     * Set from datas.pid by a successful upload and sent by check as the image id; null until
     * then.
     */
    public String mPid;

    public MutableLiveData<String> getFileUrl() {
        return fileUrl;
    }

    public MutableLiveData<String> getError() {
        return error;
    }

    public MutableLiveData<String> getCheck() {
        return check;
    }

    /**
     * 上传文件
     */
    @SuppressLint("CheckResult")
    public void upload(String key, String lid, File saveFilePath) throws UnsupportedEncodingException {
        // The text fields are built in a separate MultipartBody only so their parts can be merged
        // with the file part into the list the API takes.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("key", key);
        builder.addFormDataPart("lid", lid);
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.addAll(builder.build().parts());
        // The file goes under part name "file", and its name is URL-encoded as UTF-8, so a space
        // becomes "+"; that encoding call is what can throw UnsupportedEncodingException.
        parts.add(MultipartBody.Part.createFormData("file", URLEncoder.encode(saveFilePath.getName(), "utf-8"), RequestBody.create(saveFilePath, MediaType.parse("multipart/form-data"))));
        Api api = RetrofitUtil.getRetrofit(Api.baseUrl).create(Api.class);

        // The first consumer handles a response body, the second any error raised by the request
        // chain.
        api.gzwbaq_study_photo(parts).compose(RxScheduler.Flo_io_main()).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody responseBody) throws Throwable {

                // The body is parsed as a JSON object; error_code 0 means success and any other
                // value carries a message for the error stream.
                JsonObject jsonObject = JsonParser.parseString(responseBody.string()).getAsJsonObject();
                if (jsonObject.get("error_code").getAsInt() == 0) {
                    JsonObject datas = jsonObject.get("datas").getAsJsonObject();
                    String file_name = datas.get("file_name").getAsString();
                    // getAsNumber().toString() turns the pid into text whatever its JSON number
                    // form, e.g. 42 becomes "42".
                    mPid = datas.get("pid").getAsNumber().toString();
                    // postValue hands the value to the main thread; if several posts land before
                    // it runs, observers see only the last.
                    fileUrl.postValue(file_name);
                } else {
                    error.postValue(jsonObject.get("message").getAsString());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                Log.d(TAG, "" + throwable.getMessage());
                // A throwable without a message posts null, and observers receive null.
                error.postValue(throwable.getMessage());
            }
        });

    }

    /**
     * 校验上传的图片，请求时使用上传返回的 mPid
     */
    public void check(String key, String fileName, String lid, String pid) {
        Api api = RetrofitUtil.getRetrofit(Api.baseUrl).create(Api.class);
        api.gzwbaq_checkImg(key, fileName, lid, mPid).compose(RxScheduler.Flo_io_main()).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody responseBody) throws Throwable {
                JsonObject jsonObject = JsonParser.parseString(responseBody.string()).getAsJsonObject();
                if (jsonObject.get("error_code").getAsInt() == 0) {
                    // On success the server's message text is the result passed to observers.
                    check.postValue(jsonObject.get("message").getAsString());
                } else {
                    error.postValue(jsonObject.get("message").getAsString());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                Log.d(TAG, "" + throwable.getMessage());
                error.postValue(throwable.getMessage());
            }
        });
    }
}
