/*
 * Uploads a picture file and then attaches the resulting cloud key to a group, reporting the
 * outcome through an optional listener. uploadGroupImg chains two asynchronous calls. An
 * Observable wraps the file upload and emits its result data. A flatMap turns each result into a
 * Single that calls uploadGroupImg on the same UploadFileModel with the group id and that key. The
 * final string and any failure message reach the caller only through GroupInfoImgUploadListener,
 * since the Rx subscriber's handlers do nothing.
 */
package com.galnorex.mesh.mvp.presenter;

import android.content.Context;

import au.com.nortazo.www.tysdk.UploadFileModel;

import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Random;

public class GroupInfoRepositoryImpl {

    private final Context mContext;
    /**
     * Null when built with the one-argument constructor; every callback site checks it before use.
     */
    private GroupInfoImgUploadListener listener;
    /**
     * Passed to upload as its type and business arguments.
     */
    private static final String UPLOAD_DEV_IMG_TYPE = "image";
    private static final String UPLOAD_DEV_IMG_BIZ = "DEVICE_GROUP_ICON";

    public GroupInfoRepositoryImpl(Context mContext) {
        this.mContext = mContext;
    }

    public GroupInfoRepositoryImpl(Context mContext,GroupInfoImgUploadListener listener) {
        this.mContext = mContext;
        this.listener=listener;
    }

    public void uploadGroupImg(final long groupId, final File file){
        // Existence is only printed; the upload is attempted either way.
        if(file.exists()) {
            System.out.println("文件存在的");
        }else{
            System.out.println("文件不存在");
        }
        final UploadFileModel uploadFileModel=new UploadFileModel(mContext);
        Random mRandom=new Random();
        // The parts are added as numbers before the suffix is appended, so the name is their sum:
        // time 1000, groupId 5 and random 42 (range 0 to 99) give "1047.png".
        final String filename=System.currentTimeMillis()+groupId+mRandom.nextInt(100)+".png";

        Observable.create(new ObservableOnSubscribe<UploadFileModel.FileUploadData>() {
            @Override
            public void subscribe(final ObservableEmitter<UploadFileModel.FileUploadData> emmiter) throws Exception {
                uploadFileModel.upload(filename, file, UPLOAD_DEV_IMG_TYPE,UPLOAD_DEV_IMG_BIZ,new Business.ResultListener<UploadFileModel.FileUploadData>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, UploadFileModel.FileUploadData fileUploadData, String s) {
                        // Failing the first step ends the chain, so the group call never runs; the
                        // listener receives the server message s.
                        emmiter.onError(new Throwable());
                        if(listener!=null) listener.onFail(s);
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, UploadFileModel.FileUploadData fileUploadData, String s) {
                        // Each emitted upload result triggers the second call inside flatMap.
                        emmiter.onNext(fileUploadData);
                    }
                });
            }
        }).flatMap(new Function<UploadFileModel.FileUploadData, Observable<String>>() {
            @Override
            public Observable<String> apply(final UploadFileModel.FileUploadData fileUploadData) throws Exception {

               return Single.create(new SingleOnSubscribe<String>() {
                    @Override
                    public void subscribe(final SingleEmitter<String> emmiter) throws Exception {
                        if(fileUploadData!=null) {
                            String fileKey = fileUploadData.cloudKey;
                            // Reuses the same model instance, passing the cloud key from the first
                            // step as the file key.
                            uploadFileModel.uploadGroupImg(groupId, fileKey, new Business.ResultListener<String>() {
                                @Override
                                public void onFailure(BusinessResponse businessResponse, String s, String s1) {
                                    emmiter.onError(new Throwable());
                                    if(listener!=null) listener.onFail(s1);
                                }

                                @Override
                                public void onSuccess(BusinessResponse businessResponse, String s, String s1) {
                                    emmiter.onSuccess(s);
                                    if(listener!=null) listener.onSuccess(s);
                                }
                            });
                        }
                    }
                }).toObservable().subscribeOn(Schedulers.io());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The listener has already been told of the failure.
            }
        });
    }

    /**
     * onSuccess gets the string returned by the group call; onFail gets the message from whichever
     * of the two steps failed.
     */
    public interface GroupInfoImgUploadListener{
        void onSuccess(String s);
        void onFail(String errorMsg);
    }
}
