/*
 * Pairs a queue of scanned mesh devices one at a time and records whether each one succeeded.
 * startAdd builds a pool of free device ids. Offline it removes the hardware ids already stored
 * locally; online it removes the node ids of the cloud home. processAllBlePairEntry then takes the
 * next bean, picks a random free id and starts an association. Mesh events from the bus either
 * retry with a new id on timeout or, on association, save the device locally, upload it when
 * online and add it to group 49152. Any failure after association resets and deletes the device
 * before moving on, and when the queue is empty the listener gets both result lists and the bus is
 * released.
 */
package com.galnorex.mesh.managers.add.device;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.NetworkSearchBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.add.group.GroupAddDeviceManager;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.edit.device.FindMeManager;
import com.galnorex.mesh.managers.interfaces.DeviceRenameListener;
import com.galnorex.mesh.managers.interfaces.OperationAddDeviceListener;
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.remove.device.DeviceRemoveManger;
import com.galnorex.mesh.managers.remove.device.DeviceResetManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.BroadTime;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.project.DeviceIdUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLocalAddManager extends RxBusBaseManager {

    DeviceUploadManager deviceUploadManager;
    private HomeBean mHomeBean;

    /**
     * Work queue copied from the caller; processAllBlePairEntry takes beans from its front, so it
     * is empty once every device has been tried.
     */
    private List<NetworkSearchBean> needProcessBeans = new ArrayList<>();
    private List<NetworkSearchBean> pairSuccessList = new ArrayList<>();
    private List<NetworkSearchBean> pairFailList = new ArrayList<>();

    /**
     * State of the device currently being paired: the bean taken from the queue, the id it is
     * being associated under, and the entity built once association succeeds. findMe,
     * setPanelButton and rename later act on mDeviceEntity, the last device that reached
     * pairComplete.
     */
    private NetworkSearchBean usingSearchBean;
    private int usingId;
    private DeviceEntity mDeviceEntity;

    private Map<Integer, NetworkSearchBean> bleBeansMap = new HashMap<>();
    private Map<Integer, DeviceEntity> entityMap = new HashMap<>();

    private List<DeviceEntity> needUndoLocalList = new ArrayList<>();
    /**
     * Pool of ids still free for association. It is rebuilt by initIdList or initIdListOffLine,
     * and each id that is tried or assigned is removed so it is not picked again.
     */
    private List<Integer> idList = new ArrayList<>();

    private OperationAddDeviceListener listener;

    /**
     * Zero means a random id from the pool is used; any other value forces every association,
     * retries included, onto this id.
     */
    private int settedTargetId = 0;

    /**
     * Only affects associations started after the call, because pairNet reads the field each time
     * it runs.
     */
    public void setTargetDeviceId(int deviceId){
        this.settedTargetId = deviceId;
    }

    /**
     * Starts a pairing run with no home passed in. The home is fetched by id when online, while
     * offline the id pool comes from the local database. If initHandler fails, every bean goes
     * straight to the fail list and the result is reported at once.
     */
    public void startAdd(List<NetworkSearchBean> needProcessBeans, OperationAddDeviceListener listener) {

        this.listener = listener;
        this.needProcessBeans.clear();
        this.needProcessBeans.addAll(needProcessBeans);

        init();
        resetCount();

        if (initHandler()) {
            if (isOffLine()){
                initIdListOffLine();
            } else {
                requestDeviceListInit();
            }
        } else {
            if (listener != null) {
                pairFailList.addAll(needProcessBeans);
            }
            onLocalResult();
        }
    }

    /**
     * Variant that takes an already loaded home, so the cloud fetch is skipped and the id pool is
     * built directly from homeBean. Unlike the other variant it does not call resetCount.
     */
    public void startAdd(HomeBean homeBean, List<NetworkSearchBean> needProcessBeans, OperationAddDeviceListener listener) {

        this.listener = listener;
        this.needProcessBeans.clear();
        this.needProcessBeans.addAll(needProcessBeans);

        mHomeBean = homeBean;

        // Registers for mesh events and clears results left over from an earlier run; this must
        // come before any association so no DEVICE_ASSOCIATED event is missed.
        init();

        if (isOffLine()){
            if (initHandler()){
                initIdListOffLine();
            } else {
                pairFailList.addAll(needProcessBeans);
                onLocalResult();
            }
        } else {
            initIdList(homeBean);
            if (initHandler()) {
                processAllBlePairEntry();
            } else {
                pairFailList.addAll(needProcessBeans);
                onLocalResult();
            }
        }
    }

    private void init() {
        registerBus();
        pairFailList.clear();
        pairSuccessList.clear();
    }

    /**
     * Loads the home detail for NortazoManager.homeID, then builds the id pool from its devices
     * and starts pairing. Each error uses up one retryCount: with retryCount at 2 it asks twice
     * more, and on the third error every queued bean is failed and the result is reported.
     */
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: init开始请求HomeList");

        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                initIdList(bean);
                processAllBlePairEntry();
                Log.e(TAG, "onSuccess: 请求HomeList 成功");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求HomeList 失败 retryCount = " + retryCount);
                if (retryCount-- > 0) {
                    requestDeviceListInit();
                } else {
                    pairFailList.addAll(needProcessBeans);
                    onLocalResult();
                }
            }
        });
    }

    /**
     * Drives the loop. Every finished device, successful or not, calls back here, which starts the
     * next bean with a fresh id and attempt count. When the queue is empty it reports the final
     * result.
     */
    private void processAllBlePairEntry() {

        if (needProcessBeans.size() > 0) {
            usingSearchBean = needProcessBeans.remove(0);
            // The pool must not be empty here, because getUsableId indexes into it.
            usingId = getUsableId();
            blePairNetCount = 0;
            pairNet();
        } else {
            onLocalResult();
        }
    }

    /**
     * -100 marks that no association is pending. timeoutEvent ignores timeouts unless this holds a
     * non-negative id equal to the timed-out request.
     */
    private int associateDeviceRequestId = -100;                    //当前配网请求的ID
    private int blePairNetCount = 0; //连续配置不成功3次则跳过这个设备

    /**
     * Starts one association attempt for usingSearchBean and keeps the returned request id so its
     * timeout can be matched later. With a null bean it moves on to the next queued device.
     */
    private void pairNet() {
        SCProviderCompat.getInstance().switchProvider();
        if (usingSearchBean != null) {
            Log.e(TAG, "pairNet: 配网的deviceId = " + usingId);
            if (settedTargetId == 0) {
                associateDeviceRequestId = Association.associateDevice(usingSearchBean.getUuidHash(), -1L, false, usingId);
            } else {
                // usingId is overwritten as well, so pairComplete stores the forced id as both did
                // and hardware id.
                usingId = settedTargetId;
                associateDeviceRequestId = Association.associateDevice(usingSearchBean.getUuidHash(), -1L, false, settedTargetId);
            }
        } else {
            processAllBlePairEntry();
        }
    }

    /**
     * Offline pool: every id from createTotal minus the hardware ids already held in the local
     * device table. Pairing starts only after the query emits.
     */
    private void initIdListOffLine(){
        idList = DeviceIdUtils.createTotal();

        addDispose(DeviceRepository.getInstance()
                .getAllObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    for (DeviceEntity entity : deviceEntities){
                        // Cast to Integer so List.remove(Object) removes the value; remove(int)
                        // would remove by position.
                        idList.remove((Integer) entity.getHardwareId());
                    }

                    processAllBlePairEntry();
                }));
    }

    /**
     * Online pool: every id from createTotal minus the node ids of the devices in the cloud home,
     * parsed by getTyLocalIds.
     */
    private void initIdList(HomeBean bean) {
        idList = DeviceIdUtils.createTotal();
        List<Integer> ids = getTyLocalIds(bean);

        for (int i : ids) {
            idList.remove((Integer) i);
        }
    }

    /**
     * Picks a uniform random index in [0, size), so a pool of 10 ids yields get(0) to get(9). An
     * empty pool makes get(0) throw IndexOutOfBoundsException.
     */
    private int getUsableId() {
        int index = (int) (Math.random() * idList.size());
        return idList.get(index);
    }

    /*获取涂鸦云端的设备ID*/
    private ArrayList<Integer> getTyLocalIds(HomeBean bean) {
        ArrayList<Integer> ids = new ArrayList<>();

        try {
            List<DeviceBean> deviceBeans = bean.getDeviceList();

            for (DeviceBean device : deviceBeans) {
                // Node ids are parsed as hex, so "1a" gives 26. A nodeId that won't parse is
                // skipped; a null list jumps to the outer catch, and only the ids gathered so far
                // are returned.
                try {
                    ids.add(Integer.valueOf(device.getNodeId(), 16));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "getTyLocalIds: 获取云端nodeId出错");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getTyLocalIds: 获取云端nodeId出错");
        }

        return ids;
    }

    /**
     * Otto delivers events only while the bus is registered, that is between init and
     * onLocalResult or onDestroy. Events other than TIMEOUT and DEVICE_ASSOCIATED are ignored.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case TIMEOUT:
                timeoutEvent(event);
                break;
            case DEVICE_ASSOCIATED:
                pairComplete(event);
                break;
            default:
                break;
        }
    }

    /**
     * Only timeouts that expect message 102 and match the pending association count. A match
     * clears the pending id so a repeated timeout event cannot trigger a second retry.
     */
    private void timeoutEvent(MeshResponseEvent event) {
        int expectedRequestId = event.data.getInt("INTERNALREQUESTID", -1);       //请求ID
        int expectedMessage = event.data.getInt("_EXPECTEDMESSAGE");               //期待下一条信息

        if (expectedMessage == 102) {
            if (associateDeviceRequestId >= 0 && associateDeviceRequestId == expectedRequestId) {
                associateDeviceRequestId = -100;

                // The counter is reset to 0 for each device. The first and second matching
                // timeouts retry (count 1 and 2), and the third (count 3) gives up, so a device
                // gets three associations at most.
                if (++blePairNetCount < 3) {                //失败后再重新配置
                    Log.e(TAG, "配置蓝牙计数 = " + blePairNetCount);

                    // The id that timed out is dropped from the pool so the retry uses a different
                    // one, unless settedTargetId forces the same id again in pairNet.
                    idList.remove((Integer) usingId);
                    usingId = getUsableId();
                    pairNet();
                } else {
                    Log.e(TAG, usingSearchBean.getName() + " = timeoutEvent: 蓝牙配网超时失败了");
                    // The bean is added here and again inside onLocalFail only if it is missing,
                    // so it appears once.
                    pairFailList.add(usingSearchBean);
                    onLocalFail();
                    processAllBlePairEntry();
                }
            }
        }
    }

    /**
     * Runs for any DEVICE_ASSOCIATED event without checking the request id, and takes the current
     * bean and usingId as the device that joined. It builds the entity, saves it locally, and only
     * once the save emits does it continue to the cloud upload.
     */
    private void pairComplete(MeshResponseEvent event) {
        Log.e(TAG, "pairComplete: 蓝牙配置成功");

        SCProviderCompat.getInstance().rollbackProvider();
        // Removes the assigned id so the next queued device cannot be associated under it.
        idList.remove((Integer) usingId);

        DeviceEntity tempEntity = new DeviceEntity();

        int uuidHash = event.data.getInt("UUIDHASH31");
        byte[] dmKey = event.data.getByteArray("EXTRA_RESET_KEY");


        // Both the did and the hardware id take usingId, the id the device was associated under.
        tempEntity.setDid(usingId);
        tempEntity.setHardwareId(usingId);
        tempEntity.setUuidHash(uuidHash);
        tempEntity.setDmKey(dmKey);
        tempEntity.setUuidMsg(usingSearchBean.getUuid());
        tempEntity.setMac(usingSearchBean.getMac());
        tempEntity.setHardwareName(usingSearchBean.getAppearance().getShortName());
        tempEntity.setIcon(DeviceUiMap.initDeviceIcon(tempEntity.getHardwareName()));

        DeviceUiMap initDeviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(tempEntity.getIcon());

        if (LUtils.isAlertDevice(tempEntity)){
            tempEntity.setName(App.get().getString(R.string.name_prescene_touch));
        } else {
            // Non-alert devices get the UI map's default name followed by the id, for example a
            // device associated under id 37 gets that name plus " 37".
            tempEntity.setName(initDeviceUiMap.selectedNameStr + " " + usingId);
        }

        // Kept in the field because the upload retries, the failure cleanup and the later public
        // methods all read mDeviceEntity, not the local copy.
        mDeviceEntity = tempEntity;
        resetCount();
        BroadTime.run(mDeviceEntity.getHardwareId());

        addDispose(DeviceRepository.getInstance()
                .createOrUpdate(tempEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntity -> requestAddSelf2Cloud(tempEntity))
        );

    }

    /**
     * Offline it goes straight to the group step. Online it uploads the saved device to the home,
     * and deviceUploadManager is kept for rename. While retryCount is above zero a failed upload
     * is retried; after that the device is reset and its local row deleted before the next bean
     * starts.
     */
    private void requestAddSelf2Cloud(DeviceEntity tempEntity) {

        if (isOffLine()){
            requestAddAllOnOff(tempEntity);
        } else {
            deviceUploadManager = new DeviceUploadManager(null);
            deviceUploadManager.startUpload(mHomeBean, tempEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 添加到云端成功");
                    requestAddAllOnOff(tempEntity);
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 添加到云端失败, msg = " + msg);

                    if (retryCount-- > 0) {
                        requestAddSelf2Cloud(mDeviceEntity);
                    } else {

                        // Added before the reset so the device counts as failed whichever way the
                        // reset ends; onLocalFail later will not add it a second time.
                        pairFailList.add(usingSearchBean);
                        DeviceResetManager resetManager = new DeviceResetManager();
                        resetManager.startReset(mDeviceEntity, new OperationListener() {
                            @Override
                            public void onSuccess() {
                                Log.e(TAG, "onSuccess: 重置蓝牙设备成功");

                                deleteLocalAndContinue();
                            }

                            @Override
                            public void onFail(String code, String msg) {
                                Log.e(TAG, "onFail: 重置蓝牙设备失败" + msg);

                                // If the reset fails, the local row is still deleted and the run
                                // continues, so one stuck device does not stop the queue.
                                addDispose(DeviceRepository.getInstance()
                                        .delete(mDeviceEntity)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(deviceEntity -> {
                                            onLocalFail();
                                            processAllBlePairEntry();
                                        })
                                );
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Hardware names on the all-on/off black list skip the group and count as successes right
     * away. Every other device is added to group 49152; if the repository returns a group whose
     * gid is -1, the group is created with that gid and the global all-on/off name first.
     */
    private void requestAddAllOnOff(DeviceEntity tempEntity) {
        if (DeviceBlackList.isAllOnOFFList(tempEntity.getHardwareName())) {
            onLocalSuccess();
            processAllBlePairEntry();
        } else {
            addDispose(GroupRepository
                    .getInstance()
                    .getById(49152)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if (entity.getGid() == -1) {
                            GroupEntity allOnOffEntity = new GroupEntity();
                            allOnOffEntity.setName(GlobalBean.allOnOffGroupName);
                            allOnOffEntity.setGid(49152);

                            addDispose(GroupRepository.getInstance().createOrUpdate(allOnOffEntity).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::processUploadGroup)
                            );
                        } else {
                            processUploadGroup(entity);
                        }
                    }));
        }
    }

    /**
     * Adds only mDeviceEntity to the group. Success reports progress and moves on; failure starts
     * the reset, cloud delete and local delete chain.
     */
    private void processUploadGroup(GroupEntity entity) {

        List<DeviceEntity> entities = new ArrayList<>();
        entities.add(mDeviceEntity);

        GroupAddDeviceManager groupAddDeviceManager = new GroupAddDeviceManager();
        groupAddDeviceManager.startAdd(entity, entities, new OperationAddGroupListener() {
            @Override
            public void onSuccess() {
                onLocalSuccess();
                processAllBlePairEntry();
            }

            @Override
            public void onFail(List<DeviceEntity> needUndoCloudList, String code, String msg) {
                processAllOnOffFail();
            }
        });
    }

    /**
     * Chooses a handler by the product type derived from the hardware name; types other than
     * TEMPERATURE and DALI_DIMMER get no extra handling.
     */
    private void processSpecialDevice(DeviceEntity tempEntity) {

        if (ProductType.getByName(tempEntity.getHardwareName()) == ProductType.TEMPERATURE) {
            processTemperature(tempEntity);
        } else if (ProductType.getByName(tempEntity.getHardwareName()) == ProductType.DALI_DIMMER) {
            processDali(tempEntity);
        }
    }

    private void processAllOnOffFail() {
        //处理AllOnOff失败
        failAndResetLocal();
    }

    private void processDali(DeviceEntity tempEntity) {
        //处理DALI情况
    }

    private void processTemperature(DeviceEntity tempEntity) {
        //处理温度计
    }

    private void processTimeout(MeshResponseEvent event) {
    }

    /**
     * Cleanup after a failed group step. The cloud delete follows whether the device reset
     * succeeds or fails, so the chain always reaches deleteLocalAndContinue.
     */
    private void failAndResetLocal() {
        DeviceResetManager resetManager = new DeviceResetManager();
        resetManager.startReset(mDeviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 重置本地蓝牙成功");
                failAndDeleteCloud();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 重置本地蓝牙失败, msg = " + msg);
                failAndDeleteCloud();
            }
        });
    }

    /**
     * Offline devices were never uploaded, so only the local delete runs. Online, the local delete
     * runs after either outcome of the cloud removal.
     */
    private void failAndDeleteCloud() {
        if (isOffLine()) {
            Log.e(TAG, "failAndDeleteCloud: 离线模式，不用删除云端");

            deleteLocalAndContinue();
        } else {
            DeviceRemoveManger removeManger = new DeviceRemoveManger();

            removeManger.remove(mDeviceEntity, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除云端成功");
                    deleteLocalAndContinue();
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 删除云端失败, msg = " + msg);
                    deleteLocalAndContinue();
                }
            });
        }
    }

    /**
     * Last step of every failure path after association: it deletes the saved row, marks the bean
     * failed, and only then starts the next device.
     */
    private void deleteLocalAndContinue() {
        addDispose(DeviceRepository.getInstance()
                .delete(mDeviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntity -> {
                    onLocalFail();
                    processAllBlePairEntry();
                })
        );
    }

    /**
     * Called once per run, when the queue is empty or setup fails. After this the bus is
     * unregistered, so late mesh events no longer reach onEvent.
     */
    private void onLocalResult() {

        if (listener != null) {
            listener.onResult(pairSuccessList,pairFailList);
        }

        unRegisterBus();
    }

    /**
     * BroadTime.run is called with the hardware id here as well as in pairComplete, so a
     * successful device gets it twice.
     */
    private void onLocalSuccess() {
        pairSuccessList.add(usingSearchBean);

        BroadTime.run(mDeviceEntity.getHardwareId());

        if (listener != null) {
            listener.onSuccessProgress(usingSearchBean,mDeviceEntity);
        }
    }

    /**
     * The contains check stops duplicates, because the cloud failure path adds the bean before
     * this is reached.
     */
    private void onLocalFail() {

        if (!pairFailList.contains(usingSearchBean)) {
            pairFailList.add(usingSearchBean);
        }

        if (listener != null) {
            listener.onFailProgress(usingSearchBean);
        }
    }

    /**
     * Acts on mDeviceEntity, the last device that reached pairComplete, and passes the result to
     * the caller's listener if one is given.
     */
    public void findMe(OperationListener listener) {
        FindMeManager findMeManager = new FindMeManager();
        findMeManager.startFind(mDeviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                if (listener!= null){
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                if (listener!= null){
                    listener.onFail(code,msg);
                }
            }
        });
    }

    /**
     * Changes the in-memory entity before configuring. The hardware name comes from the button
     * count, and the icon and display name are derived again from that name. The changes stay even
     * if configuration fails, and this method does not save them to the database.
     */
    public void setPanelButton(int buttonNum, DeviceRenameListener listener) {

        mDeviceEntity.setActiveButtonIdx(buttonNum);
        mDeviceEntity.setHardwareName(LUtils.getHCSBNewName(buttonNum));
        mDeviceEntity.setIcon(DeviceUiMap.initDeviceIcon(mDeviceEntity.getHardwareName()));

        DeviceUiMap initDeviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(mDeviceEntity.getIcon());
        mDeviceEntity.setName(initDeviceUiMap.selectedNameStr);

        ConfigPanelButtonsManager panelButtonsManager = new ConfigPanelButtonsManager();
        panelButtonsManager.startConfig(mDeviceEntity, buttonNum, new OperationListener() {
            @Override
            public void onSuccess() {
                if (listener!=null){
                    listener.onSuccess(mDeviceEntity);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                if (listener!=null){
                    listener.onFail(code,msg);
                }
            }
        });

    }

    /**
     * A null or empty name is treated as success and changes nothing. Offline the name is saved
     * locally only. Online the cloud rename must succeed before the local entity and row are
     * updated. Without an upload manager, which only an online pairing creates, the listener gets
     * onFail with empty code and message.
     */
    public void rename(String newName, OperationListener listener) {
        if (newName == null || newName.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }

            return;
        }

        Log.e(TAG, "rename: 要修改的名字 = " + newName);

        if (isOffLine()){
            mDeviceEntity.setName(newName);
            addDispose(DeviceRepository.getInstance()
                    .createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {

                        if (listener != null){
                            listener.onSuccess();
                        }
                    })
            );
        } else {
            if (deviceUploadManager != null) {
                deviceUploadManager.renameCurrent(newName, new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 改名成功");
                        mDeviceEntity.setName(newName);
                        addDispose(DeviceRepository.getInstance()
                                .createOrUpdate(mDeviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(entity -> {

                                    if (listener != null){
                                        listener.onSuccess();
                                    }
                                })
                        );
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 修改名字失败， msg = " + msg);
                        if (listener != null) {
                            listener.onFail(code, msg);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onFail("", "");
                }
            }
        }
    }

    @Override
    protected void onTimeUp(int timerType) {

    }

    @Override
    protected void onTimerRun(int timerType, long tick) {

    }

    /**
     * Unregisters from the bus so no more mesh events arrive after the owner goes away, even if a
     * run is still in progress.
     */
    public void onDestroy() {
        unRegisterBus();
    }
}
