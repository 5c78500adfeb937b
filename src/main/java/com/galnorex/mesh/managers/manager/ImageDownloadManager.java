/*
 * Downloads cloud icon images for local rooms and returns them keyed by room rid. startDownload
 * loads every RoomEntity on an io thread and returns to the main thread. It then takes the home
 * detail from the cloud, or the cached NortazoManager.homeBean, and matches rooms to groups by
 * name. Matching icon URLs are queued and downloaded one at a time, each on a new thread with a
 * 20-second timeout. The listener gets the rid-to-File map when the queue empties, or a single
 * failure callback, guarded by isCallFail.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.interfaces.ImageDownloadListener;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 下载图片管理器
 */
public class ImageDownloadManager extends BaseManager {
    private final String TAG = getClass().getSimpleName();
    private boolean isRequestHome = true;
    private ImageDownloadListener listener;

    /**
     * Queue of icon URLs still to download, consumed from the front by processAllEntry; roomIdMap
     * gives the rid of the room each queued URL was matched to.
     */
    private ArrayList<String> needProcess = new ArrayList<>();
    private Map<String, Integer> roomIdMap = new HashMap<>();

    /**
     * Downloaded files keyed by room rid, handed whole to the listener once the queue is empty.
     */
    private Map<Integer, File> result = new HashMap<>();

    /**
     * Bound to the main looper, so the timeout runs on the main thread whichever worker thread
     * posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted when a download starts and removed when it returns; if 20 s pass first it reports
     * failure, which sets isCallFail so the late download result is dropped.
     */
    private Runnable timeoutRunnable = () -> {
        onLocalFail("", App.get().getApplicationContext().getString(R.string.msg_fail_download_image_timeout));
        Log.e(TAG, "下载超时");
    };
    /**
     * Volatile because worker threads read it while the main thread (timeout, home error) or a
     * worker thread may set it.
     */
    private volatile boolean isCallFail = false;

    public ImageDownloadManager(Activity context) {
        super(context);
    }

    /**
     * The isRequestHome flag is read only after the room query returns, so setIsRequestHomeDetail
     * should be called before this.
     */
    public void startDownload(ImageDownloadListener listener) {
        this.listener = listener;
        init();
    }

    /**
     * 是否需要请求Home详情
     * 默认是需要重新请求一次HomeBean的
     */
    public void setIsRequestHomeDetail(boolean isRequestHomeDetail) {
        this.isRequestHome = isRequestHomeDetail;
    }

    private void init() {
        addDispose(RoomRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<RoomEntity> list) -> {
                    roomEntities.clear();
                    roomEntities.addAll(list);

                    queryHomeList();
                }));

    }

    private void queryHomeList() {
        if (isRequestHome) {
            TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean homeBean) {

                    compareLocalWithCloud(homeBean);
                }

                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "请求HomeList失败" + error);

                    onLocalFail(code, error);

                }
            });
        } else {
            // When the home detail request is skipped, the cached NortazoManager.homeBean is used as
            // is.
            compareLocalWithCloud(NortazoManager.homeBean);
        }
    }

    /**
     * 对比云端
     */
    private void compareLocalWithCloud(HomeBean homeBean) {
        for (int index = 0; index < roomEntities.size(); index++) {
            RoomEntity roomEntity = roomEntities.get(index);
            // Rooms and groups match by exact name, and only icon URLs containing "private" but
            // not "default" qualify; the break takes at most one group per room.
            for (GroupBean groupBean : homeBean.getGroupList()) {
                if (roomEntity.getName().equals(groupBean.getName())
                        && (groupBean.getIconUrl().contains("private") && !groupBean.getIconUrl().contains("default"))) {
                    needProcess.add(groupBean.getIconUrl());
                    roomIdMap.put(groupBean.getIconUrl(), roomEntity.getRid());
                    break;
                }
            }
        }
        processAllEntry();//开始处理下载

    }

    /**
     * 循环处理所有的条目
     */
    private void processAllEntry() {
        if (needProcess.size() > 0) {
            String removeI = needProcess.remove(0);//移除第一条，并且使用移除的第一条
            processDownload(removeI);
        } else {
            onSuccessLocal();//处理完成。全部成功
        }
    }

    /**
     * 处理下载Process
     *
     * @param url 图片地址
     */
    private void processDownload(String url) {
        Log.e(TAG, "处理的url = " + url);
        // Glide's get() blocks, so each download runs on its own thread; on success it calls
        // processAllEntry from that thread, so the next download and the final onSuccess start off
        // the main thread.
        new Thread(() -> {
            try {
                Log.e(TAG, "开始下载");
                handler.postDelayed(timeoutRunnable, 20000);
                File file = Glide.with(App.get().getApplicationContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                Log.e(TAG, "下载成功");
                handler.removeCallbacks(timeoutRunnable);
                // A failure, such as the timeout, has already been reported, so the queue is not
                // continued.
                if (isCallFail) {
                    return;
                }
                if (roomIdMap.get(url) != null) {
                    result.put(roomIdMap.get(url), file);
                }
                processAllEntry();
            } catch (ExecutionException e) {
                e.printStackTrace();
                onLocalFail("", e.getMessage());
                Log.e(TAG, e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                onLocalFail("", e.getMessage());
                Log.e(TAG, e.getMessage());
            }
        }).start();
    }

    /**
     * 全部处理完成
     */
    private void onSuccessLocal() {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * 出现异常
     */
    private void onLocalFail(String errorCode, String error) {
        // Once set, later failures return without notifying, and processDownload stops continuing
        // the queue.
        if(isCallFail){
            return;
        }
        isCallFail = true;
        if (listener != null) {
            listener.onFail(errorCode, error);
        }
    }

}
