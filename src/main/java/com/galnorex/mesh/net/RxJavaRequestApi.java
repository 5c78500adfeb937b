/*
 * Declares the Retrofit endpoints used by NetworkApi. Each method returns an RxJava Observable
 * that performs the HTTP call when subscribed. Typed results go through NetworkApi's Gson
 * converter, and ResponseBody results arrive as raw bytes.
 */
package com.galnorex.mesh.net;

import com.galnorex.mesh.bean.qrserver.QrUploadResponseBean;
import com.galnorex.mesh.bean.respose.AppVersionResponse;
import com.galnorex.mesh.bean.respose.VersionListItem;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RxJavaRequestApi {

    /**
     * Retrofit splits this "Name:Value" string into a Content-type header on the two firmware
     * GETs.
     */
    String utf8header = "Content-type:application/json;charset=UTF-8";


    //===========================--firmware--=============================================

    @GET("app/firmware/AppVersion.txt")
    @Headers(utf8header)
    Observable<AppVersionResponse> appVersion();

    @GET("app/firmware/VersionList.php")
    @Headers(utf8header)
    Observable<List<VersionListItem>> getVersionList();


    /**
     * Sends each element of the array as one part of a single multipart POST.
     */
    @Multipart
    @POST("uploads")
    Observable<ResponseBody>  uploadLogs(
    @Part MultipartBody.Part[] parts  );

    @Multipart
    @POST
    Observable<ResponseBody>  uploadLog(@Url String explorer,
                                               @Part MultipartBody.Part part  );

    /**
     * Fetches any URL and returns the raw bytes without conversion.
     */
    @GET
    Observable<ResponseBody>  imgDownload(@Url String url );




    /**
     * The three values go in the query string, and only the file travels as a multipart part.
     */
    @Multipart
    @POST("configfileUpload")
    Observable<QrUploadResponseBean> qrUpload(
            @Query("mobile_device_id")  String mobile_device_id,
            @Query("available_value")  String available_value,
            @Query("available_unit")  String available_unit,
            @Part MultipartBody.Part profilePicture);

    @GET("configfileDownload")
    Observable<ResponseBody>  qrDownload(
            @Query("file_name")  String file_name,
            @Query("mobile_device_id")  String mobile_device_id);



}
