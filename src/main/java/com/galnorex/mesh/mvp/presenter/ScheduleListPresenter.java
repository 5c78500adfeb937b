/*
 * Backs the schedule list screen. start loads schedules into the parallel lists entities and
 * uiBeans and caches scene, group and device lookups. onLeftClick and onItemClick open the
 * schedule screen. Power and delete clicks change a schedule on the devices, groups and scenes
 * bound to it. Enable and delete are either handed to a manager class or, in powerClick, sent as
 * broadcasts whose acknowledgements arrive through onEvent and are retried per device after six
 * quiet seconds. schedule2Apply, clickIndex, currentOperator, needToAdd and currentSendIndex carry
 * one operation across these steps until resetVar returns to idle.
 */
package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleListBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.edit.schedule.ScheduleEnableManager;
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationDeleteScheduleListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.schedule.ScheduleClickDeleteManager;
import com.galnorex.mesh.managers.utils.schedule.ScheduleUtils;
import com.galnorex.mesh.mvp.constract.ScheduleListContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.ui.activitys.ScheduleNewActivity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.project.MulPositionCache;
import com.galnorex.mesh.utils.project.ScheduleIdUtils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.squareup.otto.Subscribe;
import com.lordario.SLog;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.sdk.api.IResultCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Every list index passed in by the view refers to the same position in entities and uiBeans.
 * start refills both lists together, and each delete completion removes the same index from both.
 */
public class ScheduleListPresenter implements ScheduleListContract.Presenter {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Receives list refreshes, loading indicators, the delete confirmation and the schedule
     * fragments opened from here.
     */
    ScheduleListContract.View view;
    /**
     * Holds the Rx subscriptions started here. onDestroy clears it, which disposes them but keeps
     * the container usable for later adds.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The list handed in by the view. It is cleared and refilled in place rather than reassigned,
     * so the caller's reference keeps showing the current rows.
     */
    private ArrayList<ScheduleListBean> uiBeans;
    /**
     * Database rows in the same order as uiBeans, sorted by dbId in start. Click handlers read the
     * schedule for a position from here.
     */
    private ArrayList<ScheduleEntity> entities = new ArrayList<>();

    /**
     * Phase of the running operation. The BROCAST values mean broadcast acknowledgements are being
     * collected. The RETRY values mean devices are addressed one at a time with a resend timer.
     * onEvent, startEnable, delaySend and doComplete all branch on this value.
     */
    private static final int OPERATOR_NOTHING = 0;
    private static final int OPERATOR_ENABLE_BROCAST = 1;
    private static final int OPERATOR_ENABLE_RETRY = 2;
    private static final int OPERATOR_DELETE_BROCAST = 3;
    private static final int OPERATOR_DELETE_RETRY = 4;

    //当全部设备删除成功则不需要强删了
    //当不成功的设备，要告知用户，并由用户选择是否强删
    ArrayList<DeviceEntity> deleteFailed = new ArrayList<>();
    /**
     * Devices affected by the current enable or delete. Entries may repeat when a device is
     * reached both directly and through a group or scene. Every copy with a matching hardware id
     * is marked when an acknowledgement arrives.
     */
    private ArrayList<DeviceEntity> needToAdd = new ArrayList<>();
    private MulPositionCache mulPositionCache = new MulPositionCache();

    private DeviceEntity device2Apply;
    /**
     * Schedule being enabled or deleted. Its sid is split into the low and high bytes that
     * outgoing messages carry and that incoming acknowledgements are matched against.
     */
    private ScheduleEntity schedule2Apply;
    /**
     * Device most recently addressed by deleteRetry. delaySend records it in deleteFailed when its
     * resends run out.
     */
    private DeviceEntity currentDevice = null;
    /**
     * Position in needToAdd of the device being addressed during a RETRY phase. An acknowledgement
     * from that device, or an exhausted resend count, moves it on by one.
     */
    private int currentSendIndex = 0;
    /**
     * Resends already made to the current device. startEnable resets it to 0, and delaySend allows
     * two more sends after the first.
     */
    private int retryCount = 0;
    /**
     * Row being operated on, or -1 when idle. onEvent ignores mesh responses while it is -1, and
     * delete completion removes this index from both lists.
     */
    private int clickIndex = -1;
    /**
     * Starts at OPERATOR_NOTHING and returns to it in resetVar.
     */
    private int currentOperator = OPERATOR_NOTHING;

    /**
     * Keyed by LUtils.getNodeIdWithDeviceId of each device id and rebuilt on every start.
     * Insertion order follows repository order, and a repeated key keeps the last device.
     */
    private Map<String, DeviceEntity> deviceMacMap = new LinkedHashMap<>();
    /**
     * Lookup by name; a later group with the same name replaces an earlier one.
     */
    private Map<String, GroupEntity> groupNameMap = new LinkedHashMap();
    /**
     * Passed as-is into ScheduleTotalBean, so the schedule screen receives this same map instance
     * that start later clears and refills.
     */
    private Map<String, SceneEntity> sceneNameMap = new LinkedHashMap();
    /**
     * Maps each scene's sid to its name; it is filled in the same loop as sceneNameMap.
     */
    private Map<Integer, String> sceneIdMap = new LinkedHashMap();

    /**
     * Current debounce subscription. doEnableComplete and doDeleteComplet dispose it so that no
     * later retry pass starts once the operation has completed.
     */
    Disposable deleteResponsDebounceDisposable;
    /**
     * Every onNext restarts a 6000 ms debounce window, so the subscriber fires only once six
     * seconds pass with no new acknowledgement or initial kick.
     */
    PublishSubject<Integer> deleteResponsDebounceSubject = PublishSubject.create();

    String groupId = "";
    String sceneId = "";
    private Context mContext;
    /**
     * Guards registerBus and unRegisterRxBus, so repeated calls register or unregister the
     * presenter at most once.
     */
    private boolean isRegister = false;
    /**
     * Volatile because onDestroy writes it, while the enable manager's result callback reads it
     * and may run on another thread.
     */
    private volatile boolean isDestroyed = false;
    private ScheduleUtils scheduleUtils = new ScheduleUtils();
    /**
     * Kept as a field because processForceDelete calls force on the same instance that ran
     * removeNormalType.
     */
    private ScheduleClickDeleteManager scheduleClickDeleteManager;
    /**
     * Selects the manager-based delete in onDeleteClick. When false, onDeleteClick continues into
     * the broadcast-and-retry delete that follows it.
     */
    private boolean isNewLogic = true;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the presenter. It runs the 3-second resend timers, which an acknowledgement
     * cancels with removeCallbacksAndMessages(null).
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Refers to the presenter only through a WeakReference. handleMessage adds nothing to the base
     * class, so only posted Runnables do work here.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ScheduleListPresenter> presenterWeakReference;

        public MyHandler(ScheduleListPresenter presenter) {
            presenterWeakReference = new WeakReference<ScheduleListPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * uiData is kept by reference as uiBeans. The presenter joins the App event bus immediately,
     * before start is called.
     */
    public ScheduleListPresenter(ScheduleListContract.View view, ArrayList<ScheduleListBean> uiData, Context context) {
        this.view = view;
        this.uiBeans = uiData;
        mContext = context;
        registerBus();
    }

    /**
     * Joins the App bus so onEvent receives MeshResponseEvent; the flag makes a second call do
     * nothing.
     */
    private void registerBus() {
        if (!isRegister) {
            App.bus.register(this);
            isRegister = true;
        }
    }

    /**
     * Reloads everything. Schedules sorted by dbId become entities and uiBeans, then scenes,
     * groups and devices are read in turn to rebuild the lookup maps. Each stage starts only after
     * the previous repository emits, through flatMap. AlertTipDialog is resumed here and paused in
     * onDestroy.
     */
    @Override
    public void start() {
        AlertTipDialog.getInstance().onResume();
        compositeDisposable.add(ScheduleRepository.getInstance()
                .getAll()
                .subscribeOn(Schedulers.io())
                .flatMap(list -> {
                    //根据dbId排序
                    Collections.sort(list, new Comparator<ScheduleEntity>() {
                        @Override
                        public int compare(ScheduleEntity g1, ScheduleEntity g2) {
                            // Ascending dbId, for example rows with ids 5, 2 and 9 come out as 2,
                            // 5, 9.
                            return g1.dbId - g2.dbId;
                        }
                    });
                    Log.e("loadDatas ", "Schedule size:" + list.size());
                    // Both lists are built in the same loop and swapped in together on the main
                    // thread so their indexes stay aligned.
                    ArrayList<ScheduleEntity> newEntities = new ArrayList<>();
                    ArrayList<ScheduleListBean> newBeans = new ArrayList<>();
                    for (ScheduleEntity entity : list) {
                        newEntities.add(entity);
                        //app通过数据model组装数据
                        ScheduleListBean bean = new ScheduleListBean();
                        bean.setTitle(entity.getName());
                        bean.setOn(entity.isEnable());
                        // Zero-padded time plus the date text. If hour11ToHour24 returns 7 and the
                        // minute is 5, the subtitle starts "07:05, " followed by the ScheduleUtils
                        // date string.
                        bean.setSubTitle(String.format(Locale.getDefault(), "%02d:%02d",
                                LUtils.hour11ToHour24(entity.getStartHour(), entity.getStartAmPm()),
                                entity.getStartMinute())
                                + ", " +
                                scheduleUtils.getScheduleDateItemString(entity)
                        );
                        newBeans.add(bean);
                    }
                    // Both lists are swapped on the main looper, so the view only ever sees a
                    // complete set of new rows. The chain moves on to the scene query without
                    // waiting for this post to run.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        entities.clear();
                        entities.addAll(newEntities);
                        uiBeans.clear();
                        uiBeans.addAll(newBeans);
                        view.updateListUi();
                    });
                    return SceneRepository.getInstance().getAll();
                })
                .flatMap(list -> {
                    // Cleared first so that scenes removed since the last load do not linger in
                    // the lookups handed to the schedule screen.
                    sceneNameMap.clear();
                    sceneIdMap.clear();
                    for (SceneEntity entity : list) {
                        sceneNameMap.put(entity.getName(), entity);
                        sceneIdMap.put(entity.getSid(), entity.getName());
                    }
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(list -> {
                    groupNameMap.clear();
                    for (GroupEntity entity : list) {
                        groupNameMap.put(entity.getName(), entity);
                    }
                    return DeviceRepository.getInstance().getAllObservable();
                })
                .doOnNext(list -> {
                    deviceMacMap.clear();
                    for (DeviceEntity entity : list) {
                        deviceMacMap.put(LUtils.getNodeIdWithDeviceId(entity.getDid()), entity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }

    @Override
    public void onDestroy() {
        AlertTipDialog.getInstance().onPause();
        // Disposes pending loads, debounce windows and database writes. The isDestroyed flag set
        // next stops a late enable-manager callback from registering on the bus again.
        compositeDisposable.clear();
        isDestroyed = true;
        unRegisterRxBus();
    }

    /**
     * Leaves the bus. A call while not registered does nothing, because of the flag.
     */
    private void unRegisterRxBus() {
        if (isRegister) {
            App.bus.unregister(this);
            isRegister = false;
        }
    }

    /**
     * Opens the schedule screen in new mode with a randomly chosen schedule id that no loaded row
     * uses. Only admins may do this, and a network connection is required.
     */
    @Override
    public void onLeftClick() {
        if (!LUtils.isAdminCanDo(mContext))
            return;

        if (!Utils.netWorkCheck(App.get().getApplicationContext())) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }

        ScheduleTotalBean scheduleTotalBean = new ScheduleTotalBean();
        // createTotal supplies the pool of candidate ids; ids already used by loaded rows are
        // removed in the loop.
        List<Integer> list = ScheduleIdUtils.createTotal();
        for (ScheduleEntity entity : entities) {
            // Integer.valueOf makes this List.remove(Object), which removes the id value;
            // remove(int) would remove by index instead.
            list.remove(Integer.valueOf(entity.getSid()));
        }
        // Every candidate id is already taken, so a failure toast is shown and nothing opens.
        if (list.isEmpty()) {
            ToastUtils.showToast(R.string.fail);
            return;
        }
        // Math.random is in [0,1), so r is always a valid index; with 5 free ids and 0.73 the
        // product 3.65 truncates to index 3.
        int r = (int) (Math.random() * list.size());
        // 3.1 创建日程ID
        scheduleTotalBean.scheduleId = list.get(r);
        // 3.2 设置进入日程fragment的模式是新建
        scheduleTotalBean.fragmentEnterType = 0;
        // 5 预先添加场景名到临时变量
        scheduleTotalBean.sceneNameMap = sceneNameMap;
        // 2 跳转页面
        RxEvents.ScheduleAddFrag scheduleAddFragEvent = new RxEvents.ScheduleAddFrag();
        scheduleAddFragEvent.scheduleTotalBean = scheduleTotalBean;
        // Only the ScheduleTotalBean reaches the new fragment; the event object merely holds it
        // here.
        view.mStartFragment(ScheduleNewActivity.newInstance(scheduleAddFragEvent.scheduleTotalBean), null);

    }

    /**
     * Copies the clicked row into a ScheduleTotalBean in edit mode. It then reads scenes, groups
     * and devices three times, filling the current, old and temporary binding sets with every
     * entity whose schedule ids include this sid, and opens the schedule screen only after that.
     */
    @Override
    public void onItemClick(int clickIndex) {
        // clickIndex comes straight from the view and must be a valid position in entities.
        ScheduleEntity scheduleEntity = entities.get(clickIndex);
        ScheduleTotalBean totalBean = new ScheduleTotalBean();
        // 1 记录点击的日程ID
        totalBean.scheduleId = scheduleEntity.getSid();
        // 2.1 区域一：设置日程名
        totalBean.name = scheduleEntity.getName();
        // 3.2 enter type是编辑旧日程
        totalBean.fragmentEnterType = 1;
        // 3.3 区域二：开始时间
        totalBean.startHm.h = scheduleEntity.getStartHour();
        totalBean.startHm.m = scheduleEntity.getStartMinute();
        totalBean.startHm.amOrPm = scheduleEntity.getStartAmPm();
        //区域三：结束时间
        totalBean.stopHm.h = scheduleEntity.getEndHour();
        totalBean.stopHm.m = scheduleEntity.getEndMinute();
        totalBean.stopHm.amOrPm = scheduleEntity.getEndAmPm();
        //区域四：日程开始日期时间
        totalBean.startYmd.year = scheduleEntity.getStartYear();
        totalBean.startYmd.month = scheduleEntity.getStartMonth();
        totalBean.startYmd.day = scheduleEntity.getStartDay();
        //区域五：日程结束日期时间
        totalBean.stopYmd.year = scheduleEntity.getEndYear();
        totalBean.stopYmd.month = scheduleEntity.getEndMonth();
        totalBean.stopYmd.day = scheduleEntity.getEndDay();
        // 4 区域六：日程详情
        totalBean.eveContent.eve_type = scheduleEntity.getEveType();
        totalBean.eveContent.eveD0 = scheduleEntity.getEveD0();
        totalBean.eveContent.eveD1 = scheduleEntity.getEveD1();
        totalBean.eveContent.eveD2 = scheduleEntity.getEveD2();
        totalBean.eveContent.eveD3 = scheduleEntity.getEveD3();
        // 5 预先添加场景名到临时变量
        totalBean.sceneNameMap = sceneNameMap;
        //7 预先赋值repeat
        totalBean.repeat = scheduleEntity.getRepeat();
        // Any non-zero repeat value counts as repeating.
        totalBean.isRepeat = scheduleEntity.getRepeat() != 0;
        Log.e(TAG, "onItemClick: 开始查");
        // Nine repository reads run in sequence; each flatMap waits for the previous stream to
        // emit before querying the next table.
        compositeDisposable.add(SceneRepository.getInstance()

                // 2 查出所有三个表中拥有此日程的entity，并存入对应数组
                .getAll()
                .subscribeOn(Schedulers.io())
                .flatMap(scenes -> {
                    // 2.1 场景
                    for (SceneEntity sceneEntity : scenes) {
                        // Binding is decided by whether the sid is among the entity's own schedule
                        // ids, not by a field on the schedule row.
                        if (sceneEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.deviceGroupScene.sceneEntities.add(sceneEntity);
                            // DeviceType is overwritten on each match, and devices are scanned
                            // after groups and groups after scenes. A schedule bound to a scene
                            // and a device therefore ends with 1, and it ends with 3 only when
                            // scenes are its sole bindings.
                            totalBean.DeviceType = 3;
                        }
                    }
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(groups -> {
                    // 2.2 组
                    for (GroupEntity groupEntity : groups) {
                        if (groupEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.deviceGroupScene.groupEntities.add(groupEntity);
                            totalBean.DeviceType = 2;
                        }
                    }
                    return DeviceRepository.getInstance().getAllObservable();
                })
                .flatMap(devices -> {
                    // 2.3 设备
                    for (DeviceEntity deviceEntity : devices) {
                        if (deviceEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.deviceGroupScene.deviceEntities.add(deviceEntity);
                            totalBean.DeviceType = 1;
                        }
                    }
                    // The second pass fills oldDeviceGroupScene with the same matches and sets
                    // DeviceType again in the same order.
                    return SceneRepository.getInstance().getAll();
                })
                .flatMap(scenes -> {
                    // 2.1 场景
                    for (SceneEntity sceneEntity : scenes) {
                        if (sceneEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.oldDeviceGroupScene.sceneEntities.add(sceneEntity);
                            totalBean.DeviceType = 3;
                        }
                    }
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(groups -> {
                    // 2.2 组
                    for (GroupEntity groupEntity : groups) {
                        if (groupEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.oldDeviceGroupScene.groupEntities.add(groupEntity);
                            totalBean.DeviceType = 2;
                        }
                    }
                    return DeviceRepository.getInstance().getAllObservable();
                })
                .flatMap(devices -> {
                    // 2.3 设备
                    for (DeviceEntity deviceEntity : devices) {
                        if (deviceEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.oldDeviceGroupScene.deviceEntities.add(deviceEntity);
                            totalBean.DeviceType = 1;
                        }
                    }
                    // The third pass fills tempDeviceGroupScene and leaves DeviceType as the
                    // earlier passes set it.
                    return SceneRepository.getInstance().getAll();
                })
                .flatMap(scenes -> {
                    // 2.1 场景
                    for (SceneEntity sceneEntity : scenes) {
                        if (sceneEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.tempDeviceGroupScene.sceneEntities.add(sceneEntity);
                        }
                    }
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(groups -> {
                    // 2.2 组
                    for (GroupEntity groupEntity : groups) {
                        if (groupEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.tempDeviceGroupScene.groupEntities.add(groupEntity);
                        }
                    }
                    return DeviceRepository.getInstance().getAllObservable();
                })
                .doOnNext(devices -> {
                    // 2.3 设备
                    for (DeviceEntity deviceEntity : devices) {
                        if (deviceEntity.getScheduleId().contains(scheduleEntity.getSid())) {
                            totalBean.tempDeviceGroupScene.deviceEntities.add(deviceEntity);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(devices -> {
                    // Runs on the main thread after the last device pass, so the fragment is
                    // opened only once all three binding sets are filled.
                    totalBean.copy();
                    Log.e(TAG, "onItemClick: 结束查");
                    // 4 查询完成后，enter到fragment
                    view.mStartFragment(ScheduleNewActivity.newInstance(totalBean), null);
                }));
    }

    @Override
    public void onItemLongClick(int position) {
        // Only shows the confirmation dialog; the removal itself starts in onDeleteClick.
        view.showDeleteDialog(position);
    }

    private void isSameZone(int position) {
        TimeZone timeZoneTemp = TimeZone.getDefault();
        String zoneTemp = "";
        SceneBean currentScene = NortazoManager.allScenesByName.get(entities.get(position).getName());
        if (currentScene != null && currentScene.getConditions() != null && currentScene.getConditions().size() > 0) {
            for (SceneCondition condition : currentScene.getConditions()) {
                if (condition != null && condition.getExpr() != null && condition.getExpr().size() > 0) {
                    for (Object s : condition.getExpr()) {
                        Log.e("Schedule isSameZone", "condition:" + s.toString());
                        zoneTemp = s.toString();
                        break;
                    }
                }
            }
        }
        //已经开启不需要检查时区
        if (!uiBeans.get(position).isOn() && timeZoneTemp != null && timeZoneTemp.getID() != null && NortazoManager.gatewayBean != null
                && (NortazoManager.gatewayBean.getTimezoneId() != null
                && !NortazoManager.gatewayBean.getTimezoneId().equals(timeZoneTemp.getID())
                || !zoneTemp.contains(timeZoneTemp.getID())
                || !zoneTemp.contains(NortazoManager.gatewayBean.getTimezoneId()))) {
            Log.e("TimeZone", "timezone:" + timeZoneTemp.getID() + ",Gateway timezone:" + NortazoManager.gatewayBean.getTimezoneId());
            String errorMess = App.get().getString(R.string.fail_timeZone);
            ConfirmDialog confirmDialog = new ConfirmDialog(App.get().mActivity);
            confirmDialog.show();
            confirmDialog.setCancelable(false);
            confirmDialog.setConfirmTitle(errorMess);
            confirmDialog.setCancelEnabled(false);
            confirmDialog.setOk(R.string.done);
            confirmDialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
                @Override
                public void onOk() {
                    powerClick(position);
                }
            });
        } else {
            Log.e("TimeZone", "timezone:" + timeZoneTemp.getID() + ",Gateway timezone:" + NortazoManager.gatewayBean.getTimezoneId());
            powerClick(position);
        }

    }

    /**
     * When a gateway is configured but offline, a tip dialog is shown and nothing is sent.
     * Otherwise the manager-based toggle in clickEnableDisable runs.
     */
    @Override
    public void onPowerClick(int position) {
        if (NortazoManager.isHaveGateway && !NortazoManager.isOnline) {
            AlertTipDialog.getInstance().show(mContext, mContext.getString(R.string.dialog_failed_check_internet_gateway));
            return;
        }
        clickEnableDisable(position);
    }

    private void clickEnableDisable(int position) {
        // Checked first, so no loading indicator or state change happens without a connection.
        if (!Utils.netWorkCheck(App.get().getApplicationContext())) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }

        ScheduleListBean bean = uiBeans.get(position);
        // The target state is the opposite of what the row shows. The row itself only changes
        // later, in onResult.
        final boolean isENcopy = !bean.isOn();
        clickIndex = position;
        view.showLoading();

        schedule2Apply = entities.get(position);

        // While ScheduleEnableManager works, the presenter is off the bus, so onEvent does not
        // handle the responses the manager receives. onResult registers it again unless onDestroy
        // already ran.
        unRegisterRxBus();

        new ScheduleEnableManager().startEnable(schedule2Apply, isENcopy, new OperationAddScheduleListener() {
            @Override
            public void onSuccessProgress(DeviceEntity device) {
                // Posted to the main looper so the toast runs on the UI thread, whichever thread
                // the manager reports from.
                new Handler(Looper.getMainLooper()).post(() ->
                        ToastUtils.showToast(mContext.getString(R.string.progress_succeed, device.getName())));
            }

            @Override
            public void onFailProgress(DeviceEntity device) {
                new Handler(Looper.getMainLooper()).post(() ->
                        ToastUtils.showToast(mContext.getString(R.string.progress_failed, device.getName())));
            }

            @Override
            public void onResult(List<DeviceEntity> successDevices, List<DeviceEntity> failureDevices) {
                // Failed device names are joined with trailing commas. For example, Lamp and Fan
                // give "Lamp,Fan," followed by the process_fail text.
                if (failureDevices.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (DeviceEntity device : failureDevices) {
                        sb.append(device.getName());
                        sb.append(",");
                    }
                    sb.append(mContext.getString(R.string.process_fail));
                    AlertTipDialog.getInstance().show(mContext, sb.toString());
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The row flips when at least one device succeeded. If every device failed,
                    // the row keeps its old state and only the loading indicator goes away.
                    if (successDevices.size() > 0) {
                        bean.setOn(isENcopy);
                        view.updateListUi();
                    }
                    view.hideLoading();
                });
                if (!isDestroyed) {
                    registerBus();
                }
            }
        });
    }

    /**
     * Broadcast-based toggle. It flips the row and schedule2Apply immediately, then collects the
     * affected devices of the listed product types into needToAdd. It then either finishes
     * straight away through the gateway or broadcasts and waits for acknowledgements in onEvent.
     */
    public void powerClick(int position) {
        ScheduleListBean bean = uiBeans.get(position);
        final boolean isENcopy = !bean.isOn();
        //更新UI
        bean.setOn(isENcopy);
        clickIndex = position;
        view.showLoading();
        // 1. 获取已点击的日程
        schedule2Apply = entities.get(position);

        // 2. 第一次，将此日程enable取反，存入entity中做记录
        schedule2Apply.setEnable(isENcopy);
        // 3. 查出所有三个表中拥有此日程的entity，并存入对应数组
        needToAdd.clear();
        // Set before the queries, so acknowledgements for this sid are counted as broadcast
        // replies.
        currentOperator = OPERATOR_ENABLE_BROCAST;
        compositeDisposable.add(DeviceRepository.getInstance()
                .getAllObservable()
                .subscribeOn(Schedulers.io())
                // 3.1 需要添加到总enable数组中的设备：设备+组+场景
                .doOnNext(devices -> {
                    // Direct bindings: only PPT, FAN, TDS_2, TDS_3, TSS_2 and TSS_3 hardware is
                    // collected. Other bound devices are not tracked for acknowledgements.
                    for (DeviceEntity deviceEntity : devices) {
                        if (deviceEntity.getScheduleId().contains(schedule2Apply.getSid())) {
                            if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                                    || ProductType.FAN.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                                    || ProductType.TDS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                                    || ProductType.TDS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                                    || ProductType.TSS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                                    || ProductType.TSS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            ) {
                                needToAdd.add(deviceEntity);
                            }
                        }
                    }
                })
                .flatMap(devices -> GroupRepository.getInstance().getAll())
                .doOnNext(groups -> {
                    for (GroupEntity groupEntity : groups) {
                        if (groupEntity.getScheduleId().contains(schedule2Apply.getSid())) {
                            // A synchronous repository call, made on whichever thread runs this
                            // stage.
                            List<DeviceEntity> devices = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                            for (DeviceEntity device : devices) {
                                if (ProductType.PPT.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.FAN.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TDS_2.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TDS_3.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TSS_2.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TSS_3.equals(ProductType.getByName(device.getHardwareName()))) {
                                    needToAdd.add(device);
                                }
                            }
                        }
                    }
                })
                .flatMap(groups -> SceneRepository.getInstance().getAll())
                .doOnNext(scenes -> {
                    // A scene reaches devices both through its groups and through devices attached
                    // to the scene itself. Both sets are added, so the same device may appear
                    // twice.
                    for (SceneEntity sceneEntity : scenes) {
                        if (sceneEntity.getScheduleId().contains(schedule2Apply.getSid())) {
                            List<GroupEntity> groups = GroupRepository.getInstance().getBySceneIdSynchronized(sceneEntity.getSid());
                            for (GroupEntity group : groups) {
                                List<DeviceEntity> devices = DeviceRepository.getInstance().getByGidSynchronized(group.getGid());
                                for (DeviceEntity device : devices) {
                                    if (ProductType.PPT.equals(ProductType.getByName(device.getHardwareName()))
                                            || ProductType.FAN.equals(ProductType.getByName(device.getHardwareName()))
                                            || ProductType.TDS_2.equals(ProductType.getByName(device.getHardwareName()))
                                            || ProductType.TDS_3.equals(ProductType.getByName(device.getHardwareName()))
                                            || ProductType.TSS_2.equals(ProductType.getByName(device.getHardwareName()))
                                            || ProductType.TSS_3.equals(ProductType.getByName(device.getHardwareName()))) {
                                        needToAdd.add(device);
                                    }

                                }
                            }
                            List<DeviceEntity> devices = DeviceRepository.getInstance().getBySidSynchronized(sceneEntity.getSid());
                            for (DeviceEntity device : devices) {
                                if (ProductType.PPT.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.FAN.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TDS_2.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TDS_3.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TSS_2.equals(ProductType.getByName(device.getHardwareName()))
                                        || ProductType.TSS_3.equals(ProductType.getByName(device.getHardwareName()))) {
                                    needToAdd.add(device);
                                }

                            }
                        }
                    }
                })
                .subscribe(devices -> {
                    // With the gateway online, no mesh messages are sent; doEnableComplete saves
                    // the row and updates the NortazoManager scene. Otherwise send2DeviceBro
                    // broadcasts and opens the acknowledgement window.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        doEnableComplete();
                    } else {
                        send2DeviceBro();
                    }

                }));
    }

    /**
     * Handles mesh data from the App bus while registered. Only DATA_RECEIVE_BLOCK with a payload,
     * an active clickIndex and a positive sid is considered. The payload's leading bytes and the
     * sid bytes decide whether it acknowledges an enable or a delete for schedule2Apply.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event == null) {
            return;
        }
        Bundle data = event.data;
        switch (event.what) {
            case DATA_RECEIVE_BLOCK: {
                // DeviceIdSrc is compared against each device's hardware id to tell which device
                // replied.
                int wipsrc = event.data.getInt("DeviceIdSrc");
                byte[] message = event.data.getByteArray("DatagramOctets");
                if (message == null) {
                    break;
                }
                // clickIndex is -1 outside an operation started by powerClick or by the delete
                // path that follows isNewLogic, so those responses fall through.
                if (clickIndex == -1) {
                    break;
                }
                if (schedule2Apply == null || schedule2Apply.getSid() <= 0) {
                    break;
                }
                // 日程ID的低字节和高字节
                byte low = (byte) (schedule2Apply.getSid() & 0xff);
                // Worked example: sid 300 is 0x012C, so low is 0x2C and high is 0x01.
                byte high = (byte) (schedule2Apply.getSid() >> 8 & 0xff);
                // In this form the sid sits at offsets 2 and 3; in the two 0x50 forms below it
                // sits at offsets 4 and 5.
                if (message[0] == (byte) 0xA4 && message[1] == 0x03 && message[2] == low && message[3] == high) {
                    if (currentOperator == OPERATOR_ENABLE_BROCAST) {
                        for (DeviceEntity device : needToAdd) {
                            // Every needToAdd entry with this hardware id is marked, including
                            // repeats of the same device.
                            if (device.getHardwareId() == wipsrc) {
                                device.isDeleteBroScuccess = true;
                            }
                        }
                        boolean allBroSuccess = true;
                        for (DeviceEntity device : needToAdd) {
                            if (!device.isDeleteBroScuccess) {
                                allBroSuccess = false;
                            }
                        }
                        // When the last outstanding device replies, the operation finishes at
                        // once.
                        if (allBroSuccess) {
                            doComplete();
                        } else {
                            // At least one device is still silent. This emission restarts the
                            // window, so the retry check runs six seconds after the latest reply.
                            deleteResponsDebounceSubject.onNext(1);
                        }
                    } else if (currentOperator == OPERATOR_ENABLE_RETRY) {
                        // During per-device retry, only a reply from the device at
                        // currentSendIndex counts; replies from other devices are ignored.
                        if (currentSendIndex < needToAdd.size() && needToAdd.get(currentSendIndex).getHardwareId() == wipsrc) {
                            // Cancels the pending resend timer before moving on, so the device
                            // that just replied is not sent to again.
                            myHandler.removeCallbacksAndMessages(null);
                            currentSendIndex++;
                            startEnable();
                        }
                    }

                } else if (message[0] == (byte) 0x50 && message[1] == 0x05 && message[2] == 0x06 && message[4] == low && message[5] == high) {
                    // Same handling as above, for the other enable acknowledgement form.
                    if (currentOperator == OPERATOR_ENABLE_BROCAST) {
                        for (DeviceEntity device : needToAdd) {
                            if (device.getHardwareId() == wipsrc) {
                                device.isDeleteBroScuccess = true;
                            }
                        }
                        boolean allBroSuccess = true;
                        for (DeviceEntity device : needToAdd) {
                            if (!device.isDeleteBroScuccess) {
                                allBroSuccess = false;
                            }
                        }
                        if (allBroSuccess) {
                            doComplete();
                        } else {
                            deleteResponsDebounceSubject.onNext(1);
                        }
                    } else if (currentOperator == OPERATOR_ENABLE_RETRY) {
                        if (currentSendIndex < needToAdd.size() && needToAdd.get(currentSendIndex).getHardwareId() == wipsrc) {
                            myHandler.removeCallbacksAndMessages(null);
                            currentSendIndex++;
                            startEnable();
                        }
                    }

                } else if (message[0] == (byte) 0xA5 && message[1] == 0x03 && message[2] == low && message[3] == high) {
                    // Delete acknowledgements use the same marking and completion logic, under the
                    // delete operator values. The retry branch advances through startEnable, which
                    // dispatches to deleteRetry for these phases.
                    if (currentOperator == OPERATOR_DELETE_BROCAST) {
                        for (DeviceEntity device : needToAdd) {
                            if (device.getHardwareId() == wipsrc) {
                                device.isDeleteBroScuccess = true;
                            }
                        }
                        boolean allBroSuccess = true;
                        for (DeviceEntity device : needToAdd) {
                            if (!device.isDeleteBroScuccess) {
                                allBroSuccess = false;
                            }
                        }
                        if (allBroSuccess) {
                            doComplete();
                        } else {
                            deleteResponsDebounceSubject.onNext(1);
                        }
                    } else if (currentOperator == OPERATOR_DELETE_RETRY) {
                        if (currentSendIndex < needToAdd.size() && needToAdd.get(currentSendIndex).getHardwareId() == wipsrc) {
                            myHandler.removeCallbacksAndMessages(null);
                            currentSendIndex++;
                            startEnable();
                        }
                    }

                } else if (message[0] == (byte) 0x50 && message[1] == 0x05 && message[2] == 0x08 && message[4] == low && message[5] == high) {
                    // Second delete acknowledgement form, handled the same way.
                    if (currentOperator == OPERATOR_DELETE_BROCAST) {
                        for (DeviceEntity device : needToAdd) {
                            if (device.getHardwareId() == wipsrc) {
                                device.isDeleteBroScuccess = true;
                            }
                        }
                        boolean allBroSuccess = true;
                        for (DeviceEntity device : needToAdd) {
                            if (!device.isDeleteBroScuccess) {
                                allBroSuccess = false;
                            }
                        }
                        if (allBroSuccess) {
                            doComplete();
                        } else {
                            deleteResponsDebounceSubject.onNext(1);
                        }
                    } else if (currentOperator == OPERATOR_DELETE_RETRY) {
                        if (currentSendIndex < needToAdd.size() && needToAdd.get(currentSendIndex).getHardwareId() == wipsrc) {
                            myHandler.removeCallbacksAndMessages(null);
                            currentSendIndex++;
                            startEnable();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void clickDeleteSchedule(int position) {
        // The presenter leaves the event bus before the manager starts.
        unRegisterRxBus();
        view.showLoading();
        ScheduleEntity clickedSchedule = entities.get(position);
        // A new manager is created per delete; the field keeps it for a possible force delete.
        scheduleClickDeleteManager = new ScheduleClickDeleteManager();
        // 1 如果是网关模式
        if (NortazoManager.isHaveGateway && (NortazoManager.sigMeshBean != null)) {
            // Gateway mode needs both a gateway and a non-null sigMeshBean. On success the list
            // reloads through start.
            scheduleClickDeleteManager.removeGatewayType(clickedSchedule, new OperationListener() {
                @Override
                public void onSuccess() {
                    view.hideLoading();
                    start();
                    AlertTipDialog.getInstance().show(mContext, mContext.getString(R.string.success));
                }

                @Override
                public void onFail(String code, String errorMsg) {
                    view.hideLoading();
                    AlertTipDialog.getInstance().show(mContext, errorMsg);
                }
            });
        } else {
            // 2 如果是普通模式
            scheduleClickDeleteManager.removeNormalType(clickedSchedule, new OperationDeleteScheduleListener() {
                @Override
                public void onSuccessProgress(DeviceEntity device) {
                    // Per-device progress toasts are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(mContext, mContext.getString(R.string.progress_succeed, device.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onFailProgress(DeviceEntity device) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(mContext, mContext.getString(R.string.progress_failed, device.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResult(List<DeviceEntity> successDevices, List<DeviceEntity> failureDevices, String errorMsg) {

                    view.hideLoading();

                    // An empty errorMsg means the device pass finished, and showResultDialog then
                    // chooses between a force-delete prompt and success. A non-empty errorMsg is
                    // shown as-is.
                    if (errorMsg.isEmpty()) {
                        // 选择强删和取消逻辑
                        showResultDialog(failureDevices);
                    } else {
                        AlertTipDialog.getInstance().show(mContext, errorMsg);
                    }
                }
            });
        }
    }

    private void showResultDialog(List<DeviceEntity> failureDevices) {
        // Failed names are joined with trailing commas ahead of the force-delete question, for
        // example "Lamp,Fan," and then the prompt. Confirming calls processForceDelete.
        if (failureDevices.size() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            StringBuilder sb = new StringBuilder();
            for (DeviceEntity device : failureDevices) {
                sb.append(device.getName());
                sb.append(",");
            }
            sb.append(mContext.getString(R.string.dialog_title_force_delete));
            dialog.setConfirmTitle(sb.toString());
            dialog.setOkListener(this::processForceDelete);
        } else {

            // With no failures, the list reloads so the deleted schedule disappears, and success
            // is reported.
            start();
            AlertTipDialog.getInstance().show(mContext, mContext.getString(R.string.success));
        }
    }

    private void processForceDelete() {
        view.showLoading();
        // Acts on the schedule that was given to removeNormalType earlier on this same manager.
        scheduleClickDeleteManager.force(new OperationListener() {
            @Override
            public void onSuccess() {
                view.hideLoading();
                start();
                AlertTipDialog.getInstance().show(mContext, mContext.getString(R.string.success));
            }

            @Override
            public void onFail(String code, String errorMsg) {
                view.hideLoading();
                AlertTipDialog.getInstance().show(mContext, errorMsg);
            }
        });
    }

    @Override
    public void onDeleteClick(int position) {
        // Admin and network checks come first; the delete itself is then carried out by
        // clickDeleteSchedule.
        if (!LUtils.isAdminCanDo(mContext
        ))
            return;
        if (!Utils.netWorkCheck(App.get().getApplicationContext())) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }
        clickDeleteSchedule(position);
        // When isNewLogic is set, the manager path above is the whole operation.
        if (isNewLogic) {
            return;
        }

        // When isNewLogic is false, the presenter collects every device bound to the schedule,
        // whether directly, through groups or through scenes, with no product-type filter, and
        // deletes over the mesh itself.
        view.showLoading();

        clickIndex = position;
        deleteFailed = new ArrayList<>();
        schedule2Apply = entities.get(position);
        //查询哪些设备将被影响然后逐一删除
        needToAdd.clear();
        // The per-device retry starts from the first remaining device.
        currentSendIndex = 0;
        // Starts in the broadcast phase. deleteFailed was emptied just above, so only failures
        // from this run are reported.
        currentOperator = OPERATOR_DELETE_BROCAST;
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(devices -> {
                    for (DeviceEntity device : devices) {
                        if (device.getScheduleId().contains(schedule2Apply.getSid())) {
                            needToAdd.add(device);
                        }
                    }

                    // Synchronous reads, made inside the subscriber on the io worker.
                    List<GroupEntity> groups = GroupRepository.getInstance().getAllSynchronized();
                    for (GroupEntity group : groups) {
                        if (group.getScheduleId().contains(schedule2Apply.getSid())) {
                            needToAdd.addAll(DeviceRepository.getInstance().getByGidSynchronized(group.getGid()));
                        }
                    }
                    List<SceneEntity> scenes = SceneRepository.getInstance().getAllsynchronized();
                    for (SceneEntity scene : scenes) {
                        if (scene.getScheduleId().contains(schedule2Apply.getSid())) {
                            List<GroupEntity> groups1 = GroupRepository.getInstance().getBySceneIdSynchronized(scene.getSid());
                            for (GroupEntity group : groups1) {
                                needToAdd.addAll(DeviceRepository.getInstance().getByGidSynchronized(group.getGid()));
                            }
                            needToAdd.addAll(DeviceRepository.getInstance().getBySidSynchronized(scene.getSid()));
                        }
                    }
                    // With the gateway online, the NortazoManager scene is removed and doComplete
                    // runs straight away under DELETE_RETRY.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        currentOperator = OPERATOR_DELETE_RETRY;
                        deleteTY(true);
                    } else {
                        byte low = (byte) (schedule2Apply.getSid() & 0xff);
                        byte high = (byte) (schedule2Apply.getSid() >> 8 & 0xff);
                        boolean isHasPPT = false;
                        for (DeviceEntity device : needToAdd) {
                            if (ProductType.PPT.equals(ProductType.getByName(device.getHardwareName()))
                                    || ProductType.FAN.equals(ProductType.getByName(device.getHardwareName()))) {
                                isHasPPT = true;
                            }
                        }
                        // PPT and FAN devices get their own delete message first, then a
                        // one-second pause on this thread before the general delete message is
                        // sent.
                        if (isHasPPT) {
                            byte message[] = {(byte) 0x50, 0x04, 0x07, 0x03, low, high};//发广播给PPT
                            DataModel.sendData(0, message, false);
                            SystemClock.sleep(1000);
                        }

                        byte[] scene_delete_schedule = new byte[]{(byte) 0x85, 2,
                                low, high};
                        DataModel.sendData(0, scene_delete_schedule, false);

                        // After six seconds without new acknowledgements, acknowledged devices are
                        // dropped and the rest are addressed one by one under DELETE_RETRY. If all
                        // devices replied, the delete completes.
                        deleteResponsDebounceDisposable = deleteResponsDebounceSubject
                                .debounce(6000, TimeUnit.MILLISECONDS)
                                .subscribe(integer -> {
                                    SLog.d("deleteResponsDebounceSubject");
                                    Iterator<DeviceEntity> iterator = needToAdd.iterator();
                                    while (iterator.hasNext()) {
                                        DeviceEntity device = iterator.next();
                                        if (device.isDeleteBroScuccess) {
                                            iterator.remove();
                                        }
                                    }
                                    if (!needToAdd.isEmpty()) {
                                        currentOperator = OPERATOR_DELETE_RETRY;
                                        startEnable();
                                    } else {
                                        doComplete();
                                    }
                                });
                        compositeDisposable.add(deleteResponsDebounceDisposable);
                        // The first emission starts the window, so the check still runs when no
                        // device answers at all.
                        deleteResponsDebounceSubject.onNext(1);
                    }
                }));
    }

    /**
     * Deletes the NortazoManager scene named after the schedule, unless in offline mode. The
     * request is asynchronous, and isDeleteDB triggers doComplete without waiting for its result.
     */
    private void deleteTY(boolean isDeleteDB) {
        if (!GlobalBean.offLineMode) {
            SceneBean bean = NortazoManager.allScenesByName.get(schedule2Apply.getName());
            if (bean != null) {
                NortazoManager.getInstance(App.get().getApplicationContext()).deleteScene(bean, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        ToastUtils.showToast(error);
                    }

                    @Override
                    public void onSuccess() {
                        // On success, the name is dropped from the cached scene map.
                        NortazoManager.allScenesByName.remove(schedule2Apply.getName());
                    }
                });
            }
        }
        if (isDeleteDB) {
            doComplete();
        }
    }

    /**
     * Mirrors the schedule's enable flag onto the NortazoManager scene with the same name. Offline
     * mode does nothing, and a missing scene only shows a failure toast.
     */
    private void sendTuya(boolean isENcopy) {
        if (!GlobalBean.offLineMode) {
            SceneBean bean = NortazoManager.allScenesByName.get(schedule2Apply.getName());
            if (bean != null) {
                if (isENcopy) {
                    enableScene(bean);
                } else {
                    disEnableScene(bean);
                }
            } else {
                ToastUtils.showToast(R.string.fail);
            }
        }
    }

    private void enableScene(SceneBean scene) {
        // The cached bean is marked enabled before the request is made; its actions and conditions
        // are only logged.
        scene.setEnabled(true);
        if (scene.getActions() != null && scene.getActions().size() > 0) {
            for (SceneTask bean : scene.getActions()) {
                if (bean != null) {
                    Log.e("Schedule enableScene", "name：" + bean.getEntityName() + "，id:" + bean.getEntityId() + "，task:" + bean.getExecutorProperty());
                }
            }
        }
        if (scene.getConditions() != null && scene.getConditions().size() > 0) {
            for (SceneCondition sceneCondition : scene.getConditions()) {
                if (sceneCondition != null && sceneCondition.getExpr() != null && sceneCondition.getExpr().size() > 0) {
                    for (Object s : sceneCondition.getExpr()) {
                        Log.e("Schedule enableScene", "condition:" + s);
                    }
                }
            }
        }
        // Errors are shown as a toast; success needs no extra step because the flag was already
        // set.
        NortazoManager.getInstance(App.get().getApplicationContext()).enableScene(scene, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                ToastUtils.showToast(error);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    private void disEnableScene(SceneBean scene) {
        // Failures are shown as a toast; nothing else happens on success.
        NortazoManager.getInstance(App.get().getApplicationContext()).disableScene(scene, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                ToastUtils.showToast(error);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Broadcast enable step: sends the new state, then opens the same six-second debounce window
     * as the delete path. Any devices still unacknowledged then move to per-device retry under
     * ENABLE_RETRY.
     */
    private void send2DeviceBro() {
        //这时候的schedule已经是改变时候的了
        ScheduleEntity schedule = schedule2Apply;
        byte low = (byte) (schedule.getSid() & 0xff);
        byte high = (byte) (schedule.getSid() >> 8 & 0xff);
        // enable is 1 or 0, taken from the schedule whose flag powerClick already flipped.
        byte enable = (byte) (schedule.isEnable() ? 1 : 0);
        // For sid 300 turned on, this is {0x50, 0x05, 0x05, 0x03, 0x2C, 0x01, 0x01}.
        byte[] message = {(byte) 0x50, 0x05, 0x05, 0x03, low, high, enable};
        boolean isHasPPT = false;
        for (DeviceEntity device1 : needToAdd) {
            if (ProductType.PPT.equals(ProductType.getByName(device1.getHardwareName()))
                    || ProductType.FAN.equals(ProductType.getByName(device1.getHardwareName()))
                    || ProductType.TDS_2.equals(ProductType.getByName(device1.getHardwareName()))
                    || ProductType.TDS_3.equals(ProductType.getByName(device1.getHardwareName()))
                    || ProductType.TSS_2.equals(ProductType.getByName(device1.getHardwareName()))
                    || ProductType.TSS_3.equals(ProductType.getByName(device1.getHardwareName()))) {
                isHasPPT = true;
            }
        }
        // The 0x50 form goes out only when a listed product type is among the devices. It is
        // followed by a one-second pause on the calling thread before the 0x84 form.
        if (isHasPPT) {
            // The first argument is 0 here, where the per-device paths pass a device's hardware
            // id.
            DataModel.sendData(0, message, false);
            SystemClock.sleep(1000);
        }
        // Sent in every case; for sid 300 turned on it is {0x84, 3, 0x2C, 0x01, 0x01}.
        byte[] scene_enable_schedule = new byte[]{(byte) 0x84, 3, low, high, enable};
        DataModel.sendData(0, scene_enable_schedule, false);

        deleteResponsDebounceDisposable = deleteResponsDebounceSubject
                .debounce(6000, TimeUnit.MILLISECONDS)
                .subscribe(integer -> {
                    SLog.d("deleteResponsDebounceSubject");
                    // Acknowledged entries are removed, leaving only silent devices for the retry
                    // pass.
                    Iterator<DeviceEntity> iterator = needToAdd.iterator();
                    while (iterator.hasNext()) {
                        DeviceEntity device1 = iterator.next();
                        if (device1.isDeleteBroScuccess) {
                            iterator.remove();
                        }
                    }
                    if (!needToAdd.isEmpty()) {
                        currentOperator = OPERATOR_ENABLE_RETRY;
                        startEnable();
                    } else {
                        doComplete();
                    }
                });
        // Added to the composite, so onDestroy also stops this window.
        compositeDisposable.add(deleteResponsDebounceDisposable);
        // The kick that opens the window even if no device ever replies.
        deleteResponsDebounceSubject.onNext(1);
    }

    /**
     * Sends the enable state to the single device at currentSendIndex. startEnable checks that the
     * index is in range before calling.
     */
    private void send2DeviceRetry() {
        //这时候的schedule已经是改变时候的了
        ScheduleEntity schedule = schedule2Apply;
        DeviceEntity device = needToAdd.get(currentSendIndex);
        byte low = (byte) (schedule.getSid() & 0xff);
        byte high = (byte) (schedule.getSid() >> 8 & 0xff);
        byte enable = (byte) (schedule.isEnable() ? 1 : 0);
        byte[] message = {(byte) 0x50, 0x05, 0x05, 0x03, low, high, enable};
        // Only PPT and FAN devices get the 0x50 form here; every other type, including TDS and
        // TSS, gets the 0x84 form.
        if (ProductType.PPT.equals(ProductType.getByName(device.getHardwareName()))
                || ProductType.FAN.equals(ProductType.getByName(device.getHardwareName()))) {
            DataModel.sendData(device.getHardwareId(), message, false);
        } else {
            byte[] scene_enable_schedule = new byte[]{(byte) 0x84, 3, low, high, enable};
            DataModel.sendData(device.getHardwareId(), scene_enable_schedule, false);
        }
    }

    /**
     * Drives the per-device loop for both enable and delete. While devices remain, it resets the
     * retry count, sends to the current device and arms the resend timer. Past the end of the
     * list, it completes the operation.
     */
    private void startEnable() {
        if (currentSendIndex < needToAdd.size()) {
            retryCount = 0;
            if (currentOperator == OPERATOR_ENABLE_BROCAST || currentOperator == OPERATOR_ENABLE_RETRY) {
                send2DeviceRetry();
            } else {
                deleteRetry();
            }
            // Arms the first resend timer right after the initial send.
            delaySend();
        } else {
            // 已发送完毕
            doComplete();
        }
    }

    /**
     * Every 3000 ms without a reply, the current device is sent to again, up to two more times.
     * Trace: the first send is at 0 s and resends follow at 3 s and 6 s. At 9 s the device is
     * given up and the loop moves to the next index.
     */
    private void delaySend() {
        myHandler.postDelayed(() -> {
            // retryCount values 0 and 1 allow a resend; at 2 the device is abandoned.
            if (retryCount < 2) {
                retryCount++;
                if (currentOperator == OPERATOR_ENABLE_BROCAST || currentOperator == OPERATOR_ENABLE_RETRY) {
                    send2DeviceRetry();
                } else {
                    deleteRetry();
                }
                delaySend();
            } else {
                //确保不是非法设备
                if (currentDevice != null && currentDevice.getHardwareName() != null) {
                    // currentDevice is only assigned in deleteRetry; a device without a hardware
                    // name is not recorded.
                    deleteFailed.add(currentDevice);
                }
                currentSendIndex++;
                startEnable();
            }
        }, 3000);
    }

    /**
     * Sends the delete to the device at currentSendIndex and remembers it as currentDevice. PPT
     * and FAN devices get the 0x50 form, followed by a one-second pause on the calling thread,
     * which is the handler's looper when delaySend calls it. Other devices get the 0x85 form.
     */
    private void deleteRetry() {
        if (needToAdd != null && needToAdd.size() > currentSendIndex) {
            if (needToAdd.size() > 0) {
                DeviceEntity device = needToAdd.get(currentSendIndex);
                currentDevice = device;
                byte low = (byte) (schedule2Apply.getSid() & 0xff);
                byte high = (byte) (schedule2Apply.getSid() >> 8 & 0xff);
                if (ProductType.PPT.equals(ProductType.getByName(device.getHardwareName()))
                        || ProductType.FAN.equals(ProductType.getByName(device.getHardwareName()))) {
                    byte message[] = {(byte) 0x50, 0x04, 0x07, 0x03, low, high};
                    DataModel.sendData(device.getHardwareId(), message, false);
                    SystemClock.sleep(1000);
                } else {
                    byte[] scene_delete_schedule = new byte[]{(byte) 0x85, 2,
                            low, high};
                    DataModel.sendData(device.getHardwareId(), scene_delete_schedule, false);
                }
            }
        }
    }

    /**
     * Delete phases finish through doDeleteComplet; every other value, including OPERATOR_NOTHING,
     * is treated as an enable.
     */
    private void doComplete() {
        if (currentOperator == OPERATOR_DELETE_BROCAST
                || currentOperator == OPERATOR_DELETE_RETRY) {
            doDeleteComplet();
        } else {
            doEnableComplete();
        }
    }

    /**
     * Stops the debounce window. Then, on the main thread, it refreshes the list, saves
     * schedule2Apply with its new enable flag via the io scheduler, mirrors the flag to the
     * NortazoManager scene and returns to idle.
     */
    private void doEnableComplete() {
        if (deleteResponsDebounceDisposable != null && !deleteResponsDebounceDisposable.isDisposed()) {
            deleteResponsDebounceDisposable.dispose();
        }
        // Observable.just on the main thread moves the UI and save work onto a main-thread
        // emission, whatever thread calls doEnableComplete.
        compositeDisposable.add(Observable.just("ui")
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(delay -> {
                    view.hideLoading();
                    view.updateListUi();
                    compositeDisposable.add(ScheduleRepository.getInstance()
                            .createOrUpdate(schedule2Apply)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe());

                    // schedule2Apply already carries the flipped flag, so the scene follows the
                    // row.
                    if (schedule2Apply.isEnable()) {
                        sendTuya(true);
                    } else {
                        sendTuya(false);
                    }
                    resetVar();
                }));
    }

    /**
     * Stops the debounce window. If devices failed, their hardware names go into a blocking
     * dialog, and its OK still deletes the records. With no failures, the schedule row and its
     * references in the device, group and scene tables are deleted, and the same index is removed
     * from entities and uiBeans.
     */
    private void doDeleteComplet() {
        if (deleteResponsDebounceDisposable != null && !deleteResponsDebounceDisposable.isDisposed()) {
            deleteResponsDebounceDisposable.dispose();
        }
        if (deleteFailed != null && deleteFailed.size() > 0) {
            //没有删除失败的设备
            if (deleteFailed.size() == 0) {
                compositeDisposable.add(Observable.just("ui")
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(delay -> {
                            view.hideLoading();
                            ScheduleEntity scheduleEntity = entities.get(clickIndex);
                            compositeDisposable.add(ScheduleRepository.getInstance().delete(scheduleEntity)
                                    .subscribeOn(Schedulers.io()).subscribe());
                            compositeDisposable.add(DeviceRepository.getInstance().deleteScheduleByScheduleId(scheduleEntity.getSid())
                                    .subscribeOn(Schedulers.io()).subscribe());
                            compositeDisposable.add(GroupRepository.getInstance().deleteByScheduleId(scheduleEntity.getSid())
                                    .subscribeOn(Schedulers.io()).subscribe());
                            compositeDisposable.add(SceneRepository.getInstance().deleteByScheduleId(scheduleEntity.getSid())
                                    .subscribeOn(Schedulers.io()).subscribe());

                            entities.remove(clickIndex);
                            uiBeans.remove(clickIndex);
                            view.updateListUi();
                            resetVar();
                        }));
            } else if (deleteFailed.size() == 1) {
                // A single failure shows its hardware name alone.
                String name = "";
                for (DeviceEntity failedEntity : deleteFailed) {
                    name = failedEntity.getHardwareName();
                }
                sendMoreDevicePop(name);
            } else {
                String names = "";
                for (DeviceEntity failedEntity : deleteFailed) {
                    // Names are prepended, so failures A then B give "B,A,".
                    names = failedEntity.getHardwareName() + "," + names;
                }
                sendMoreDevicePop(names);
            }
        } else {
            compositeDisposable.add(Observable.just("ui")
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(delay -> {
                        view.hideLoading();
                        // clickIndex must still point at the deleted schedule's row here. Removing
                        // that index from both lists keeps them aligned.
                        ScheduleEntity scheduleEntity = entities.get(clickIndex);
                        compositeDisposable.add(ScheduleRepository.getInstance().delete(scheduleEntity)
                                .subscribeOn(Schedulers.io()).subscribe());
                        compositeDisposable.add(DeviceRepository.getInstance().deleteScheduleByScheduleId(scheduleEntity.getSid())
                                .subscribeOn(Schedulers.io()).subscribe());
                        compositeDisposable.add(GroupRepository.getInstance().deleteByScheduleId(scheduleEntity.getSid())
                                .subscribeOn(Schedulers.io()).subscribe());
                        compositeDisposable.add(SceneRepository.getInstance().deleteByScheduleId(scheduleEntity.getSid())
                                .subscribeOn(Schedulers.io()).subscribe());

                        entities.remove(clickIndex);
                        uiBeans.remove(clickIndex);
                        view.updateListUi();
                        resetVar();
                    }));
        }

        // Without a gateway, the NortazoManager scene is still removed. isDeleteDB is false, so
        // doComplete is not entered again.
        if (!NortazoManager.isHaveGateway) {
            deleteTY(false);
        }
    }

    // 多个提示
    private void sendMoreDevicePop(final String device) {
        // Shows the failure dialog from a new thread that gets its own Looper.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.prepare gives this thread the message queue that dialog and Handler
                // construction need. Looper.loop, further down, then keeps the thread processing
                // that queue.
                Looper.prepare();

                // The dialog cannot be cancelled and has no cancel button, so OK is the only way
                // out.
                ConfirmDialog confirmDialog = new ConfirmDialog(App.get().mActivity);
                confirmDialog.show();
                confirmDialog.setCancelable(false);
                confirmDialog.setConfirmTitle(App.get().getApplicationContext().getString(R.string.add_device_failed, device));
                confirmDialog.setCancelEnabled(false);
                confirmDialog.setOk(R.string.done);
                confirmDialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
                    @Override
                    public void onOk() {
                        // Confirming deletes the same records as the no-failure case, switching
                        // back to the main thread through AndroidSchedulers.
                        compositeDisposable.add(Observable.just("ui")
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(delay -> {
                                    view.hideLoading();
                                    ScheduleEntity scheduleEntity = entities.get(clickIndex);
                                    compositeDisposable.add(ScheduleRepository.getInstance().delete(scheduleEntity)
                                            .subscribeOn(Schedulers.io()).subscribe());
                                    compositeDisposable.add(DeviceRepository.getInstance().deleteScheduleByScheduleId(scheduleEntity.getSid())
                                            .subscribeOn(Schedulers.io()).subscribe());
                                    compositeDisposable.add(GroupRepository.getInstance().deleteByScheduleId(scheduleEntity.getSid())
                                            .subscribeOn(Schedulers.io()).subscribe());
                                    compositeDisposable.add(SceneRepository.getInstance().deleteByScheduleId(scheduleEntity.getSid())
                                            .subscribeOn(Schedulers.io()).subscribe());

                                    entities.remove(clickIndex);
                                    uiBeans.remove(clickIndex);
                                    view.updateListUi();
                                    resetVar();
                                }));
                    }
                });
                Looper.loop();
            }
        }).start();
    }


    /**
     * Setting clickIndex to -1 makes onEvent ignore further mesh responses until another operation
     * starts.
     */
    private void resetVar() {
        clickIndex = -1;
        currentOperator = OPERATOR_NOTHING;
    }
}
