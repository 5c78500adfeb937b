/*
 * Uploads local rooms to the cloud home as SigMesh groups, then saves each room's remark property
 * and, through a separate later call, its background image. init reads the home detail and builds
 * one RoomProcessBean per room with a nonzero rid. Each bean holds the room's padded hex localId,
 * its local devices, their matching cloud DeviceBeans and, if a cloud group already uses that
 * localId, that group's cloud id. The beans then pass through four asynchronous stages in fixed
 * order: create missing groups, rename every group, add devices, save the remark. Each stage
 * drains tempProcessBeans one bean per callback and refills it from roomProcessBeans for the next;
 * any SDK error calls onFail and ends the chain.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;
import android.net.Uri;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.bean.RoomProcessBean;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.mvp.presenter.GroupInfoRepositoryImpl;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.RealPathFromUriUtils;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilderWithoutClearData;
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The callbacks of a running chain all read the same roomProcessBeans and tempProcessBeans fields,
 * so starting another upload on this instance mid-chain changes what those callbacks see.
 */
public class RoomUploadManager extends BaseManager {
    // 当前正在操作的Home
    private HomeBean currentHomeBean;
    private GroupInfoRepositoryImpl groupInfoRepository;

    ImagesUploadManager imagesUploadManager;

    private final String TAG = "RoomUploadManager" + ": ";
    private long currentHomeId = -100L;

    public RoomUploadManager(Activity activity) {
        super(activity);
    }

    public void startUploadCurrentMesh(UploadListener listener) {
        this.listener = listener;
        // Rooms are read on the RxJava io scheduler, and the whole list goes to startUpload on
        // that thread; the subscription is registered through addDispose.
        addDispose(RoomRepository.getInstance().getAll()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        roomEntities -> {
                            startUpload(roomEntities, listener);
                        }
                )
        );
    }

    /**
     * Single-room entry point; besides the list it also keeps the room in the roomEntity field.
     */
    public void startUpload(RoomEntity roomEntity, UploadListener listener) {
        this.listener = listener;
        this.roomEntity = roomEntity;
        // 多余情况下的保底 防止roomEntities多出历史数据
        this.roomEntities.clear();
        this.roomEntities.add(roomEntity);
        init();
    }

    public void startUpload(List<RoomEntity> roomEntities, UploadListener listener) {
        this.listener = listener;
        // 多余情况下的保底 防止roomEntities多出历史数据
        this.roomEntities.clear();
        this.roomEntities.addAll(roomEntities);
        init();
    }

    // 创建需要处理的所有房间
    private List<RoomProcessBean> roomProcessBeans = new ArrayList<>();
    // 按顺序逐个处理的临时队列
    private List<RoomProcessBean> tempProcessBeans = new ArrayList<>();
    // 当前上传任务所使用的的localId
    private String localId = "DF80";

    // 获取最新的cloud-mesh信息
    private void init() {
        // Cleared so beans from an earlier run are not processed again; the queue is filled from
        // this list only once all beans are built.
        roomProcessBeans.clear();
        // Rooms are matched against the current cloud state of the home NortazoManager.homeID; the
        // success work runs on its own thread, which also reads the device table through a
        // synchronous repository call.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // 处理所有相关信息 这些信息稍后要通过遍历来组建
                new Thread(() -> {
                    // Stored on the worker thread before the loops below read its device and group
                    // lists.
                    currentHomeBean = bean;
                    for (int i = 0; i < roomEntities.size(); i++) {
                        // Rooms with rid 0 get no bean, so they are neither grouped nor uploaded;
                        // if no room qualifies, the run ends in success at once.
                        if (roomEntities.get(i).getRid() != 0) {
                            // 首先是创建每一个房间需要处理的 List 操作对象
                            RoomProcessBean roomProcessBean = new RoomProcessBean();
                            roomProcessBeans.add(roomProcessBean);
                            roomProcessBean.setHomeId(NortazoManager.homeID);
                            roomProcessBean.setRoomEntity(roomEntities.get(i));
                            // The localId is the rid in hex, padded to four digits: rid 26 becomes
                            // "001A", the same value the group check below parses back to 26.
                            roomProcessBean.setLocalId(getUsableLocalId(bean, roomEntities.get(i).getRid()));

                            // 获取当前房间关联的设备列表
                            List<DeviceEntity> tempDevices = DeviceRepository.getInstance().getAllSynchronized();
                            // A device joins this room when its roomIds list contains the rid, so
                            // one device can appear in the beans of several rooms.
                            for (DeviceEntity deviceEntity : tempDevices) {
                                if (deviceEntity.getRoomIds()
                                        .contains(roomEntities.get(i).getRid())) {
                                    roomProcessBean.getRoomDeviceEntities()
                                            .add(deviceEntity);
                                }
                            }
                            //根据列表：获取云端Mesh中对应的DeviceId
                            for (DeviceBean deviceBean : currentHomeBean.getDeviceList()) {
                                // Each pair of a cloud device and a room device whose uppercased
                                // node id equals the id derived from the local did adds the cloud
                                // bean. These are the devices addDevices2CloudGroup later pushes,
                                // and local devices with no cloud match are left out.
                                for (DeviceEntity deviceEntity : roomProcessBean
                                        .getRoomDeviceEntities()) {
                                    // 云端Mesh数据中的deviceId是大写，需要再此显示转化
                                    if (deviceBean.getNodeId()
                                            .toUpperCase()
                                            .equals(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()))) {
                                        // 获得对应设备在Tuya中的Bean，后续用于把设备添加到组
                                        roomProcessBean.getNeedUploadBeans()
                                                .add(deviceBean);
                                    }
                                }
                            }
                            // 是否需要新建一个组？
                            for (GroupBean groupBean : currentHomeBean.getGroupList()) {
                                // An existing cloud group whose hex localId parses to this room id
                                // is reused: it is marked modify and keeps its cloud id, so no
                                // group is created for it. A group whose localId is missing or
                                // not valid hex is skipped.
                                try {
                                    // Example: a cloud group with localId "001A" parses to 26 and
                                    // matches room rid 26; the break keeps the first such group.
                                    if (Integer.valueOf(groupBean.getLocalId(), 16) == roomEntities.get(i).getRid()) {
                                        // 需要修改这个状态为true
                                        roomProcessBean.setModify(true);
                                        // 新添加cloudGroupID，在修改组名和上传图片的时候需要的参数
                                        roomProcessBean.setCloudGroupId(groupBean.getId());
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    System.out.println(TAG + "跳过无效的group localId = " + groupBean.getLocalId());
                                }
                            }

                        }
                    }
                    // With no qualifying room the base success fires directly; otherwise a copy of
                    // all beans becomes the queue and group creation starts.
                    if (roomProcessBeans.size() > 0) {
                        tempProcessBeans.clear();
                        tempProcessBeans.addAll(roomProcessBeans);
                        processCreteAllGroup();
                    } else {
                        RoomUploadManager.super.onSuccess();
                    }
                }).start();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                System.out.println(TAG + "请求homeDetail 失败 errorMsg = " + errorMsg);
                // The failure is reported on the SDK callback thread, and no bean is built.
                onFail(errorCode, errorMsg);
            }
        });
    }

    // 处理所有Group的创建SDK操作
    private void processCreteAllGroup() {
        // Pops the head bean. Beans marked modify already have a cloud group and are skipped by
        // recursing at once, while others wait for createNewGroup's callback to re-enter here.
        // Example: queue [A modify, B new] skips A, creates B, then refills with A and B for
        // renaming.
        if (tempProcessBeans.size() > 0) {
            RoomProcessBean roomProcessBean = tempProcessBeans.remove(0);
            if (!roomProcessBean.isModify()) {
                createNewGroup(roomProcessBean);
            } else {
                processCreteAllGroup();
            }
        } else {
            // 修改所有组名称
            tempProcessBeans.clear();
            tempProcessBeans.addAll(roomProcessBeans);
            renameAllGroup();
        }
    }

    private void renameAllGroup() {
        // Renames one group per callback in bean order, using the room's name, so reused groups
        // also take the local name.
        if (tempProcessBeans.size() > 0) {
            RoomProcessBean roomProcessBean = tempProcessBeans.remove(0);
            renameGroup(roomProcessBean);
        } else {
            // 遍历组的设备，完成推送设备到组
            tempProcessBeans.clear();
            tempProcessBeans.addAll(roomProcessBeans);
            processAddAllDevices();
        }
    }

    /**
     * The cloud group id comes either from the matched existing group or from createNewGroup; an
     * error stops the chain, leaving later groups unrenamed.
     */
    private void renameGroup(RoomProcessBean roomProcessBean) {
        // SigMesh组需要使用此方式进行操作
        TuyaHomeSdk.newSigMeshGroupInstance(roomProcessBean.getCloudGroupId())
                .renameGroup(roomProcessBean.getRoomEntity()
                        .getName(), new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        System.out.println(TAG + "修改组名称失败 error = " + error);
                        RoomUploadManager.this.onFail(code, error);
                    }

                    @Override
                    public void onSuccess() {
                        renameAllGroup();
                    }
                });
    }

    private void processAddAllDevices() {
        // Moves on bean by bean; addDevices2CloudGroup calls back here once that bean's device
        // list is empty.
        if (tempProcessBeans.size() > 0) {
            RoomProcessBean roomProcessBean = tempProcessBeans.remove(0);
            addDevices2CloudGroup(roomProcessBean);
        } else {
            tempProcessBeans.clear();
            tempProcessBeans.addAll(roomProcessBeans);
            processUpdateAllGroupProperty();
        }
    }

    private void processUpdateAllGroupProperty() {
        // Last stage; an empty queue means every bean passed all four stages, so success is
        // reported.
        if (tempProcessBeans.size() > 0) {
            RoomProcessBean roomProcessBean = tempProcessBeans.remove(0);
            updateProperty(roomProcessBean);
        } else {
            // 全部处理完成
            onSuccess();
        }
    }

    private void updateProperty(RoomProcessBean roomProcessBean) {
        // Builds the remark string on a new thread and sends it as a save-property request; on
        // success the next bean follows, and on error the chain stops.
        new Thread(() -> {
            //  获得解析后的房间信息，然后封装到map
            String resultRemark = NortazoBeanTuyaBuilderWithoutClearData.builderRoom(roomProcessBean.getRoomEntity());
            HashMap<String, Object> map = new LinkedHashMap<>();
            // The request targets the group: devId carries the cloud group id as a string, code is
            // "remark" and value the built string; LinkedHashMap keeps the keys in insertion
            // order.
            map.put("bizType", "1");

            map.put("devId", String.valueOf(roomProcessBean.getCloudGroupId()));
            map.put("code", "remark");
            map.put("value", resultRemark);
            TuyaHomeSdk.getRequestInstance()
                    .requestWithApiName(GlobalBean.ApiSaveProperty, GlobalBean.VerSaveProperty, map, String.class, new ITuyaDataCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            System.out.println(TAG + " 修改属性成功 result = " + result);
                            processUpdateAllGroupProperty();
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            System.out.println(TAG + " 修改属性失败 errorMessage = " + errorMessage);
                            onFail(errorCode, errorMessage);
                        }
                    });
        }).start();
    }

    // 处理当前的LocalID，并没有直接使用，保留在代码中
    private void processGroupLocalId(HomeBean homeBean) {
        // Starts at DF80 and raises it to the largest group localId in the home, storing it in
        // localId as lowercase hex; a localId that is not hex throws here, as no catch surrounds
        // this parse.
        int maxId = Integer.valueOf("DF80", 16);
        for (GroupBean groupBean : homeBean.getGroupList()) {
            int intId = Integer.valueOf(groupBean.getLocalId(), 16);
            if (intId > maxId) {
                maxId = intId;
            }
        }
        localId = Integer.toHexString(maxId);
    }

    /**
     * 设置mesh localID 使用房间ID的HEX值（补足4位）作为 Mesh ID
     */
    private String getUsableLocalId(HomeBean homeBean, int rooId) {
        // 用房间ID的HEX值作为Mesh ID
        String result = Integer.toHexString(rooId);
        // Left-pads with zeros to at least four digits, then uppercases: rid 300 gives "12c", then
        // "012C". Longer values are not cut, so rid 70000 gives "11170".
        while (result.length() < 4) {
            result = "0" + result;
        }
        return result.toUpperCase();
    }

    // 没有相同的groupLocalId情况，所以需要直接新建组
    private void createNewGroup(RoomProcessBean roomProcessBean) {

        // The group is added through the mesh whose id is held by NortazoManager.sigMeshBean.
        ITuyaBlueMeshDevice mDevice = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId());
        // A null mesh instance fails with an empty error code without calling the SDK.
        if (mDevice != null) {
            // The group is created with the room name, the bean's pcc and its localId. On the next
            // run that localId parses back to the rid, so the group is reused rather than created
            // again.
            mDevice.addGroup(roomProcessBean.getRoomEntity()
                            .getName(),
                    roomProcessBean.getPcc(), roomProcessBean.getLocalId(),
                    new IAddGroupCallback() {
                        @Override
                        public void onSuccess(long groupId) {
                            // The new id is written to the bean in roomProcessBeans with the same
                            // rid, taking the first match; the rename, device and remark stages
                            // read the cloud group id from there.
                            for (RoomProcessBean r : roomProcessBeans) {
                                if (r.getRoomEntity().getRid() == roomProcessBean.getRoomEntity().getRid()) {
                                    r.setCloudGroupId(groupId);
                                    break;
                                }
                            }
                            System.out.println(TAG + " 创建组成功 groupId = " + groupId);
                            processCreteAllGroup();
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            System.out.println(TAG + " 创建组失败 error = " + error);
                            onFail(errorCode, error);
                        }
                    });
        } else {
            System.out.println(TAG + " 创建组失败 mesh device is null");
            onFail("", "mesh device is null");
        }
    }

    private void addDevices2CloudGroup(RoomProcessBean roomProcessBean) {
        // needUploadBeans is consumed: each success removes one device and recurses. After a run
        // the bean's list is empty, so a second pass over the same bean adds nothing.
        if (roomProcessBean.getNeedUploadBeans().size() > 0) {
            DeviceBean needUploadBean = roomProcessBean.getNeedUploadBeans().remove(0);
            TuyaHomeSdk.newGroupInstance(roomProcessBean.getCloudGroupId())
                    .addDevice(needUploadBean.getDevId(), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            System.out.println(TAG + " 添加设备到Group失败 error = " + error);
                            onFail(code, error);
                        }

                        @Override
                        public void onSuccess() {
                            System.out.println(TAG + " 添加单一设备到组成功");
                            addDevices2CloudGroup(roomProcessBean);
                        }
                    });
        } else {
            processAddAllDevices();
        }
    }
    /**
     * Completion callback for uploadBackground; only onSuccess is invoked by the code here.
     */
    public interface ImgUploadListener{
        void onSuccess();
        void onFail(String msg);
    }
    ImgUploadListener imgUploadListener;

    /**
     * Works on the beans of the latest init, so their cloud group ids are set only after a
     * finished upload; it refills the shared queue and uploads one image at a time.
     */
    public void uploadBackground(ImgUploadListener imgUploadListener){
        this.imgUploadListener = imgUploadListener;
        tempProcessBeans.clear();
        tempProcessBeans.addAll(roomProcessBeans);
        processAllImgUploadWithImageUploadManager();
    }

    private void processAllImgUploadWithImageUploadManager(){
        if (tempProcessBeans.size() > 0) {
            RoomProcessBean roomProcessBean = tempProcessBeans.remove(0);
            RoomEntity roomEntity = roomProcessBean.getRoomEntity();
            // Created on first use and reused for later rooms and calls.
            if(imagesUploadManager == null){
                imagesUploadManager = new ImagesUploadManager();
            }
            // Rooms with a null or empty bg are skipped without a request.
            if (roomEntity.getBg() == null || roomEntity.getBg()
                    .isEmpty()) {
                processAllImgUploadWithImageUploadManager();
            } else {
                System.out.println(TAG + "要上传的图片路径 = " + roomEntity.getBg());
                // A failed image still moves on to the next room, so imgUploadListener.onSuccess
                // is reached at the end even if some uploads failed.
                imagesUploadManager.startUpload(activity, roomProcessBean.getCloudGroupId(), roomEntity.getBg(), new UploadListener() {
                    @Override
                    public void onSuccess() {
                        System.out.println(TAG + "上传图片成功");
                        processAllImgUploadWithImageUploadManager();
                    }

                    @Override
                    public void onFail(String error, String msg) {
                        System.out.println(TAG + "上传图片失败");
                        processAllImgUploadWithImageUploadManager();
                    }
                });
            }
        } else {
            // With no listener set, the end of the queue passes without any callback.
            if(imgUploadListener != null)
                imgUploadListener.onSuccess();
        }
    }

    /**
     * Walks the same queue, but each image goes through processUploadImg and
     * GroupInfoRepositoryImpl, whose listener calls back here for the next room.
     */
    private void processAllImgUpload(){
        if (tempProcessBeans.size() > 0) {
            RoomProcessBean roomProcessBean = tempProcessBeans.remove(0);
            RoomEntity roomEntity = roomProcessBean.getRoomEntity();
            if (roomEntity.getBg() == null || roomEntity.getBg()
                    .isEmpty()) {
                processAllImgUpload();
            } else {
                System.out.println(TAG + "要上传的图片路径 = " + roomEntity.getBg());
                processUploadImg(roomProcessBean.getCloudGroupId(), roomEntity.getBg());
            }
        } else {
            if(imgUploadListener != null)
                imgUploadListener.onSuccess();
        }
    }


    private void processUploadImg(long cloudGroupID,String filePath) {
        // 获得解析后的图片信息
        Uri imageUri = Uri.parse(filePath);
        // The bg string is parsed as a Uri and resolved to a file path; a null or empty result
        // skips the room.
        String truePath = RealPathFromUriUtils.getRealPathFromUri(activity, imageUri);
        System.out.println("TAG + 上传图片的GroupID = " + cloudGroupID + " / truePath = " + truePath);
        // The listener is fixed when the repository is first created, and both of its callbacks
        // continue processAllImgUpload whatever the result.
        if(groupInfoRepository == null){
            groupInfoRepository = new GroupInfoRepositoryImpl(activity, new GroupInfoRepositoryImpl.GroupInfoImgUploadListener() {
                @Override
                public void onSuccess(String url) {
                    System.out.println(TAG + "上传图片成功");
                    processAllImgUpload();
                }

                @Override
                public void onFail(String msg) {
                    System.out.println(TAG + "上传图片失败");
                    processAllImgUpload();
                }
            });
        }

        if (truePath == null || truePath.isEmpty()) {
            processAllImgUpload();
        } else {
            groupInfoRepository.uploadGroupImg(cloudGroupID, new File(truePath));
        }
    }

}
