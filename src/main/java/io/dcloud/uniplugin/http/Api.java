package io.dcloud.uniplugin.http;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Api {
    /**
     * The system property api.baseUrl replaces the default, so that runs and tests reach a server
     * on this machine.
     */
    String baseUrl = System.getProperty("api.baseUrl", "https://api.example/mobile/");

    /**
     * 表单多图｜文件 上传
     */
    @Multipart
    @POST("index.php?act=member_course_study&op=gzwbaq_study_photo")
    Flowable<ResponseBody> gzwbaq_study_photo(@Part List<MultipartBody.Part> partList);

    /**
     * 表单方式  字符串
     */
    @FormUrlEncoded
    @POST("index.php?act=member_course_study&op=gzwbaq_checkImg")
    Flowable<ResponseBody> gzwbaq_checkImg(@Field("key") String key,
                                           @Field("member_image") String member_image,
                                           @Field("lid") String lid,
                                           @Field("pid") String pid);
}
