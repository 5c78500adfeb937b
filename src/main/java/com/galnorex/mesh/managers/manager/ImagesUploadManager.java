package com.galnorex.mesh.managers.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.mvp.presenter.GroupInfoRepositoryImpl;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.RealPathFromUriUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.GroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片上传管理器
 */
public class ImagesUploadManager {
    private final String TAG = getClass().getSimpleName() + ": ";

    /**
     * Target cloud group id, set by either startUpload before compression and read by the compress
     * callbacks.
     */
    private long groupId;
    private Context context;
    private String path = "";
    private GroupInfoRepositoryImpl groupInfoRepository;
    private Handler handler;
    /**
     * Reports a time_out failure if an upload of a compressed file gets no answer in 60 s; both
     * repository callbacks remove it.
     */
    private Runnable onceTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onFail("", App.get().getString(R.string.time_out));
            }
        }
    };
    /**
     * 单次同步成功与否
     */
    private UploadListener listener;

    /**
     * 图片同步到云端
     *
     * @param roomEntity 房间
     */
    public void startUpload(Context context, RoomEntity roomEntity,
                            UploadListener listener) {
        // context and listener are stored first so initHandler can report its failure; the cloud
        // group lookup then runs asynchronously before compression.
        this.context = context;
        this.listener = listener;
        if (!initHandler()) {
            return;
        }
        requestDeviceListInit(roomEntity);

    }

    /**
     * 初始化Handler
     */
    private boolean initHandler() {
        // The handler is created once per instance and bound to the main looper, whichever
        // thread starts the upload.
        if (handler == null) {
            try {
                handler = new Handler(Looper.getMainLooper());
            } catch (Exception e) {
                System.out.println(TAG + "init Handler出错:" + e.getMessage());
                if (listener != null) {
                    listener.onFail("", "");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 请求云端家庭
     *
     * @param roomEntity
     */
    private void requestDeviceListInit(RoomEntity roomEntity) {
        System.out.println(TAG + "init开始请求HomeList ");

        // Home detail is fetched fresh for NortazoManager.homeID; a request error goes straight to
        // the listener with the cloud code and message.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                System.out.println(TAG + "init开始请求HomeList 成功 = " + homeBean.getDeviceList().size());
                compareCloud(roomEntity, homeBean);
            }

            @Override
            public void onError(String code, String error) {
                System.out.println(TAG + "init开始请求HomeList 失败 = " + error);
                if (listener != null) {
                    listener.onFail(code, error);
                }
            }
        });
    }

    /**
     * 对比云端本地数据集
     *
     * @param roomEntity
     * @param homeBean
     */
    private void compareCloud(RoomEntity roomEntity, HomeBean homeBean) {
        // Any exception while comparing or preparing compression is reported, with its message
        // passed through LUtils.getLess20LengthString.
        try {
            boolean matched = false;
            for (GroupBean groupBean : homeBean.getGroupList()) {
                // The cloud local id is parsed as hex, for example "1a" gives 26, then compared
                // with the room rid. A group whose id is missing or not hex is skipped.
                int localID;
                try {
                    localID = Integer.valueOf(groupBean.getLocalId(), 16);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (localID == roomEntity.getRid()) {
                    this.groupId = groupBean.getId();//识别到云端有一个云端的GroupID
                    matched = true;
                    break;
                }
            }
            // If no group matches, the upload is reported as failed.
            if (!matched) {
                if (listener != null) {
                    listener.onFail("", "");
                }
                return;
            }
            if (roomEntity.getBg().startsWith("file://")) {
                path = roomEntity.getBg().substring(7);
                System.out.println(TAG + "处理后的path = " + path);
            }
            // Luban takes a list, so the single path is wrapped.
            List<String> photos = new ArrayList<>();
            photos.add(path);
            processCompress(photos);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail("", LUtils.getLess20LengthString(e.getMessage()));
            }
            System.out.println(TAG + "请求云端数据处理异常 = " + e.getMessage());
        }
    }

    /**
     * 图片同步到云端
     *
     * @param groupId 区域ID
     */
    public void startUpload(Context context, long groupId, String path,
                            UploadListener listener) {
        // No cloud lookup here; the caller's groupId is used as is.
        this.context = context;
        this.listener = listener;
        if (!initHandler()) {
            return;
        }
        if (path.startsWith("file://")) {
            this.path = path.substring(7);
            System.out.println(TAG + "处理后的path = " + this.path);
        }
        this.groupId = groupId;
        List<String> photos = new ArrayList<>();
        photos.add(this.path);
        processCompress(photos);


    }

    private void processCompress(List<String> photo) {
        // ignoreBy(100) leaves images of 100 KB or less uncompressed, and the filter below
        // excludes empty paths and GIFs from compression.
        Luban.with(context)
                .load(photo)                                   // 传人要压缩的图片列表
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Lower-casing makes ".GIF" match too.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        System.out.println(TAG + "开始压缩");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        System.out.println(TAG + "压缩成功 getName = " + file.getName());
                        System.out.println(TAG + "压缩成功 FileSize = " + file.length());
                        System.out.println(TAG + "压缩成功 isFile = " + file.isFile());
                        // Here path and groupId are the fields, not the filter's parameter; an
                        // empty compressed file falls back to uploading from the original path.
                        if (file.length() > 0) {
                            processUploadImg(groupId, file);
                        } else {
                            processUploadImg(groupId, path);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩过程出现问题时调用
                        System.out.println(TAG + "压缩失败 = " + e.getMessage());
                        // A compression error also falls back to the original path, so compression
                        // problems alone do not fail the upload.
                        processUploadImg(groupId, path);
                    }
                }).launch();
    }


    private String getPath() {
        return LUtils.getNortazoPath() + File.separator + "images";
    }

    /**
     * The repository and its callbacks are built on the first upload only. Either way, success or
     * failure removes the timeout.
     */
    private void processUploadImg(long groupID, File file) {
        if (groupInfoRepository == null) {
            groupInfoRepository = new GroupInfoRepositoryImpl(context,
                    new GroupInfoRepositoryImpl.GroupInfoImgUploadListener() {
                        @Override
                        public void onSuccess(String msg) {
                            System.out.println(TAG + "上传图片成功");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            // These callbacks read the listener field when they run, so a later
                            // startUpload's listener is told even though the repository was built
                            // earlier.
                            handler.removeCallbacks(onceTimeoutRunnable);
                        }

                        @Override
                        public void onFail(String msg) {
                            System.out.println(TAG + "上传图片失败");
                            if (listener != null) {
                                listener.onFail("", "");
                            }
                            handler.removeCallbacks(onceTimeoutRunnable);
                        }
                    });
        }
        // The 60 × 1000 = 60000 ms timeout is armed only on this File path, before the upload is
        // requested, so an outcome reported at once still removes it.
        handler.postDelayed(onceTimeoutRunnable, 60 * 1000);
        groupInfoRepository.uploadGroupImg(groupID, file);
    }

    private void processUploadImg(long groupID, String path) {
        // The stored path is parsed as a Uri and turned into a file path by RealPathFromUriUtils
        // before upload.
        Uri uri = Uri.parse(path);
        String truePath = RealPathFromUriUtils.getRealPathFromUri(context, uri);
        System.out.println(TAG + "上传图片的GroupID = " + groupID + " / truePath = " + truePath);
        // Whichever overload runs first builds the repository; the other reuses it with the same
        // callbacks.
        if (groupInfoRepository == null) {
            groupInfoRepository = new GroupInfoRepositoryImpl(context,
                    new GroupInfoRepositoryImpl.GroupInfoImgUploadListener() {
                        @Override
                        public void onSuccess(String msg) {
                            System.out.println(TAG + "上传图片成功");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            handler.removeCallbacks(onceTimeoutRunnable);
                        }

                        @Override
                        public void onFail(String msg) {
                            System.out.println(TAG + "上传图片失败");
                            if (listener != null) {
                                listener.onFail("", "");
                            }
                            handler.removeCallbacks(onceTimeoutRunnable);
                        }
                    });
        }
        // A null or empty resolved path reports failure without calling the repository.
        if (truePath != null && !truePath.isEmpty()) {
            groupInfoRepository.uploadGroupImg(groupID, new File(truePath));
        } else {
            if (listener != null) {
                listener.onFail("", "");
            }
        }
    }

}
