package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.TYResult;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.DeviceEditUiBean;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rsibh5BottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.respose.FanStateResponse;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.device.DeviceEditFragment;
import com.galnorex.mesh.utils.rxfamily.RxBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.ui.activitys.AddNewModelActivity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import java.util.Collections;
import java.util.Comparator;
import android.os.Build;
import android.os.SystemClock;
import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.DeviceSortManager;
import com.galnorex.mesh.ui.fragments.GridViewPagerFragment;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.bean.bootompop.DayLightSensorBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.utils.project.BindPopSelectStrUtils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.ui.activitys.sixinput.SixInputConfigNameActivity;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.view.ConfirmDialog;
import android.os.Bundle;
import com.squareup.otto.Subscribe;
import com.galnorex.mesh.bean.respose.MultiviewPageResponse;
import com.galnorex.mesh.ui.fragments.DayLightSensorModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.project.BlueTYUtils;
import io.reactivex.functions.Consumer;
import com.galnorex.mesh.bean.respose.AddTimerResponse;
import com.galnorex.mesh.bean.respose.CurtainMsgResponse;
import com.galnorex.mesh.bean.respose.CurtainResponse;
import com.galnorex.mesh.bean.respose.DayLightSensorResponse;
import com.galnorex.mesh.bean.respose.DryContactResponse;
import com.galnorex.mesh.bean.respose.EventResponse;
import com.galnorex.mesh.bean.respose.LockStateResponse;
import com.galnorex.mesh.bean.respose.OtherLightResponse;
import com.galnorex.mesh.bean.respose.Rb02Response;
import com.galnorex.mesh.bean.respose.RgbSpeedResponse;
import com.galnorex.mesh.bean.respose.RgbcwResponse;
import com.galnorex.mesh.bean.respose.SwitchLevelResponse;
import com.galnorex.mesh.bean.respose.ThermostatRealTimeResponse;
import com.galnorex.mesh.bean.respose.ThermostatResponse;
import com.galnorex.mesh.managers.common.DpsResponseManager;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder;
import java.util.Collection;
import java.util.LinkedHashMap;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so every instance shares it; each new presenter replaces it, and all instances then
     * report to the most recently constructed view.
     */
    private static GridViewpagerContract.View view;
    /**
     * Static lists and sets below are shared across presenter instances and outlive any single
     * one.
     */
    static final ArrayList<DeviceEntity> allDatabaseEntitys = new ArrayList<>();
    /**
     * Values are Integers in a set, so there is no order or position among them.
     */
    private static HashSet<Integer> leftProcessEcho = new HashSet<>();
    private static HashSet<Integer> rightProcessEcho = new HashSet<>();

    private static Map<Integer, byte[]> deviceByte = new HashMap<>();
    long lastTime;
    private Context mContext;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();

    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();

    /**
     * bottom dialog 数据
     */
    private PirBottomUiBean pirBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private SwitchBottomUiBean switchBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private Rb02BottomUiBean rb02BottomUiBean;


    private TouchPanelControlUiBean touchPanelControlUiBean;
    private Rsibh5BottomUiBean rsibh5BottomUiBean;
    private TouchPanelControlUiBean r5bshControlUiBean;


    private ObservableEmitter<MeshResponseEvent> totalEvent;


    private int bottomPopDataIndex = 0;
    private View touchView = null;

    private boolean isSynchronized = false;
    private FanControlItemBean fanControlItemBean = new FanControlItemBean();

    /**
     * 是否需要刷新数据
     */
    public boolean isNeedUpdateData = false;
    private boolean isNeedCheckLock = true;


    private LargeListItemUiBean uiBean = new LargeListItemUiBean();

    private int sn = 0;
    PublishSubject<Integer> thermostatSeqDebounceSubject = PublishSubject.create();
    PublishSubject<Integer> delaySubject = PublishSubject.create();


    public boolean isLeftData = true;


    ArrayList<DeviceEntity> allOnOffEntitys = new ArrayList<>();

    private List<Integer> paixuID = new ArrayList<>();
    public boolean isReorder = false;

    public interface RemoteActionTimeoutListener {
        void onTimeout(DeviceEntity deviceEntity, byte[] data);
    }

    private boolean isBluClick = false;
    private Handler mHandler = new Handler();

    private int isResult102Count = 0;
    private DeviceEntity remoteDeviceEntity = null;
    DeviceEntity deviceEntity = null;
    private boolean isBindOrUnBind = false;


    /**
     * Writes the shared static view as well as this instance's context.
     */
    public DeviceListPresenter(GridViewpagerContract.View view, Context context) {
        DeviceListPresenter.view = view;
        this.mContext = context;
    }


    @Override
    public void onViewCreated() {
        App.bus.register(this);
        view.showTitle(R.string.device_cap);
        view.showNumEnabled(false);
        view.showDeviceTypeEnabled(true);
        RxBus.get().toObservable(RxEvents.FreshDeviceState.class).subscribe(this::freshDeviceState);
    }

    private boolean isFreshDeviceState = false;

    /**
     * loadDatas sets isFreshDeviceState to false, so this clears both echo sets only while that
     * flag is true.
     */
    private void freshDeviceState(RxEvents.FreshDeviceState freshDeviceState) {
        if (isFreshDeviceState) {
            Log.e("FreshDeviceState", "状态需要更新");
            leftProcessEcho.clear();
            rightProcessEcho.clear();
        }
    }


    private CompositeDisposable compositeDisposableSenece = new CompositeDisposable();


    private Disposable disposable = null;

    public boolean isHideBindData = true;

    /**
     * Subscribes only when there is no live subscription, so repeated calls never stack duplicate
     * TYResult handlers. The disposable... helpers below follow the same rule.
     */
    private void disposableTY() {
        if (disposable == null || disposable.isDisposed()) {
            disposable = RxBus.get().toObservable(TYResult.class).subscribe(this::tyResponse);
        }
    }

    private void unDisposableTY() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /******************** RxBus  start****************************/
    private Disposable loadDataDisposable = null;

    private void disposableReLoadData() {
        if (loadDataDisposable == null || loadDataDisposable.isDisposed()) {
            loadDataDisposable = RxBus.get().toObservable(RxEvents.DeviceReLoadData.class).subscribe(data -> {
                Log.e(TAG, "disposableLoadData: 收到了监听，loadData刷新数据");
                loadDatas();
            });
        }
    }

    private void unDisposableReLoadData() {
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed()) {
            loadDataDisposable.dispose();
        }
    }

    private Disposable multiViewDisposable = null;

    private void disposableMultiViewSelect() {
        if (multiViewDisposable == null || multiViewDisposable.isDisposed()) {
            multiViewDisposable = RxBus.get().toObservable(RxEvents.MultiViewSelect.class).subscribe(this::processMultiViewSelect);
        }
    }

    private void unDisposableMultiView() {
        if (multiViewDisposable != null && !multiViewDisposable.isDisposed()) {
            multiViewDisposable.dispose();
        }
    }

    private Disposable sixInputDisposable = null;

    private void disposableSixInputSelect() {
        if (sixInputDisposable == null || sixInputDisposable.isDisposed()) {
            sixInputDisposable = RxBus.get().toObservable(RxEvents.SixInputSelect.class).subscribe(this::processSixInputSelect);
        }
    }

    private void unDisposableSixInput() {
        if (sixInputDisposable != null && !sixInputDisposable.isDisposed()) {
            sixInputDisposable.dispose();
        }
    }

    private Disposable startSettingDisposable = null;

    private void disposableStartSetting() {
        if (startSettingDisposable == null || startSettingDisposable.isDisposed()) {
            startSettingDisposable = RxBus.get().toObservable(RxEvents.StartSetting.class)
                    .subscribe(startSetting -> {
                        if (startSetting.actionType == 1) {
                            processMultiViewStartSettingCheckUpgrade();
                        }
                    });
        }
    }

    private void unDisposableStartSetting() {
        if (startSettingDisposable != null && !startSettingDisposable.isDisposed()) {
            startSettingDisposable.dispose();
        }
    }

    /**
     * Keeps an already chosen deviceEntity. Otherwise it picks the item at bottomPopDataIndex from
     * the side being shown. If the index is out of range, a null entity is passed on to the edit
     * bean.
     */
    private void processMultiViewStartSettingCheckUpgrade() {
        if (deviceEntity == null) {
            if (isLeftData) {
                if (bottomPopDataIndex < leftdatabaseEntitys.size()) {
                    deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
                }
            } else {
                if (bottomPopDataIndex < rightdatabaseEntitys.size()) {
                    deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
                }
            }
        }
        DeviceEditUiBean deEditfUiBean = new DeviceEditUiBean();
        deEditfUiBean.presenter = this;
        deEditfUiBean.setDeviceEntity(deviceEntity);
        deEditfUiBean.devicePresenterView = touchView;
        deEditfUiBean.dataIndex = bottomPopDataIndex;
        deEditfUiBean.setCheckUpgrade(true);
        view.mStartFragment(DeviceEditFragment.newInstance(deEditfUiBean), null);
    }


    /******************** RxBus  end ***********************************/

    /**
     * 每2秒重发一次请求，最多重发6次
     */
    private void startCheckACRb02VersionTimeout(DeviceEntity deviceEntity, byte[] bytes) {
        // First send fires 2 s after subscribing and then every 2 s, six sends in all, the last at
        // 12 s. A second call replaces the stored handle, so cancel stops only the latest run.
        Observable.interval(2, 2, TimeUnit.SECONDS).take(6)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        checkACRb02Disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Runs on the main thread because of observeOn. Errors are swallowed by
                        // the empty onError.
                        DataModel.sendData(deviceEntity.getHardwareId(), bytes, true);
                        Log.e("重发", "name:" + deviceEntity.getHardwareName() + ",data:" + BinaryUtils.bytesToHexString(bytes));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Safe to call when nothing was started or the run already finished.
     */
    private void cancelCheckACRb02VersionTimeout() {
        if (checkACRb02Disposable != null && !checkACRb02Disposable.isDisposed()) {
            checkACRb02Disposable.dispose();
        }
    }

    boolean isFirstIn = true;

    boolean isJustProcessReorder = false;

    private int panguUnSyncCount = 0;
    private int sixInputUnSyncCount = 0;
    private boolean cancelGetEcho = true;
    private int lastShowPager = 0;
    int indexFind = 0;
    private FanStateResponse lastFanStateResponse = null;
    boolean remoteAddTimerEnabled = false;
    private int deleteCurrentPage = 0;
    private int currentPage = 0;
    private String currentPageName = "";
    private int currentCount = 0;
    private int TotolCount = 0;


    /**
     * Clears the view and both UI lists before the query, so nothing stale is shown while loading.
     * Each call adds another subscription to compositeDisposable.
     */
    @Override
    public void loadDatas() {
        view.clearView();
        leftuidatas.clear();
        rightuidatas.clear();
        isFreshDeviceState = false;
        isNeedUpdateData = true;
        disposableReLoadData();
        disposableMultiViewSelect();
        disposableSixInputSelect();
        disposableStartSetting();

        System.out.println("===== dlp onEvent loadDatas " + isNeedUpdateData);
        view.showLoading();
        // syncDate runs in doOnNext on the io thread, before the switch to the main thread. It is
        // finished by the time the left or right tab is rebuilt.
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable()
                .subscribeOn(Schedulers.io())
                .doOnNext(deviceEntities -> {
                    Log.e("loadDatas", "device size :" + deviceEntities.size());
                    syncDate(deviceEntities);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntities -> {
                    // Rebuilds whichever side is currently shown, chosen by isLeftData.
                    if (isLeftData) {
                        topLeftClick();
                    } else {
                        topRightClick();
                    }
                    if (NortazoManager.isHaveGateway) {
                        disposableTY();
                    }
                    // Only one pending entity is taken per emission. The rest wait for later
                    // emissions.
                    if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                        DeviceEntity deviceEntity = allOnOffEntitys.remove(0);
                        if (deviceEntity != null) {
                            addDeviceToGroup(deviceEntity);
                        }
                    }
                    view.hideLoading();
                })
        );
    }

    /**
     * 如果数据库和集合中的数据的数量不一致，某个页面需要删除一个echo集合中的元素
     */
    private void syncEveryPagerCount(List<DeviceEntity> deviceEntities) {
        // Empty input returns at once, so an emptied database never touches the echo sets.
        if (deviceEntities.size() <= 0) return;
        if (leftdatabaseEntitys != null && rightdatabaseEntitys != null) {
            // Example: 5 devices in the database against 3 left plus 3 right gives a mismatch. If
            // any left entity's hardware id is still present, the left set loses one value.
            if (deviceEntities.size() != leftdatabaseEntitys.size() + rightdatabaseEntitys.size()) {
                boolean isContain = false;
                if (leftdatabaseEntitys != null && leftdatabaseEntitys.size() > 0) {
                    for (DeviceEntity uiBean : leftdatabaseEntitys) {
                        for (DeviceEntity deviceEntity : deviceEntities) {
                            if (deviceEntity.getHardwareId() == uiBean.getHardwareId()) {
                                isContain = true;
                                // Breaks only the inner loop. isContain ends true if any left
                                // entity matches, and the outer loop keeps running.
                                break;
                            }
                        }
                    }
                }
                if (isContain) {
                    int index = leftProcessEcho.size();
                    if (index > 0) {
                        // HashSet.remove takes an object, so this removes the Integer equal to
                        // size minus 1, not a position. Example: set {0, 1, 5} has size 3, so
                        // value 2 is looked for and nothing is removed.
                        leftProcessEcho.remove(index - 1);
                    }
                } else {
                    // The right side is checked only when no left entity matched.
                    isContain = false;
                    if (rightdatabaseEntitys != null && rightdatabaseEntitys.size() > 0) {
                        for (DeviceEntity uiBean : rightdatabaseEntitys) {
                            for (DeviceEntity deviceEntity : deviceEntities) {
                                if (deviceEntity.getHardwareId() == uiBean.getHardwareId()) {
                                    isContain = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isContain) {
                        int index = rightProcessEcho.size();
                        if (index > 0) {
                            rightProcessEcho.remove(index - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * rb02.currentRemoteAction picks the failure message: 0 unbind, 1 save, 2 timer. Any other
     * value only hides the tip. Referring to rb02 inside its own initializer compiles because the
     * field is read through this when onTimeout runs, after assignment.
     */
    RemoteAction rb02 = new RemoteAction(new RemoteActionTimeoutListener() {
        @Override
        public void onTimeout(DeviceEntity deviceEntity, byte[] bytes) {
            view.hideRb02Tip();
            if (rb02.currentRemoteAction == 0) {
                ToastUtils.showToast(R.string.unbind_fail);
            } else if (rb02.currentRemoteAction == 1) {
                ToastUtils.showToast(R.string.save_fail);
            } else if (rb02.currentRemoteAction == 2) {
                ToastUtils.showToast(R.string.set_timer_fail);
            }
        }
    });
    /**
     * Same codes as rb02, plus 3 for a failed delete.
     */
    RemoteAction pirAction = new RemoteAction(new RemoteActionTimeoutListener() {
        @Override
        public void onTimeout(DeviceEntity deviceEntity, byte[] bytes) {
            view.hideRb02Tip();
            if (pirAction.currentRemoteAction == 0) {
                ToastUtils.showToast(R.string.unbind_fail);
            } else if (pirAction.currentRemoteAction == 1) {
                ToastUtils.showToast(R.string.save_fail);
            } else if (pirAction.currentRemoteAction == 2) {
                ToastUtils.showToast(R.string.set_timer_fail);
            } else if (pirAction.currentRemoteAction == 3) {
                ToastUtils.showToast(R.string.delete_fail);
            }
        }
    });
    /**
     * Hands the timed-out entity, payload and action to the view instead of toasting here.
     */
    RemoteAction curtainAction = new RemoteAction(new RemoteActionTimeoutListener() {
        @Override
        public void onTimeout(DeviceEntity deviceEntity, byte[] bytes) {
            view.hideRb02Tip();
            view.curtainTimeOutTop(deviceEntity, bytes, curtainAction);
        }
    });
    /**
     * Declared after its use in the timeout helpers, which Java allows for fields read inside
     * methods.
     */
    private Disposable checkACRb02Disposable = null;
    private Disposable reConnectDisposable;


    /**
     * 同步左右两边的数据
     *
     * @param deviceEntities 数据库同步过来的设备数据
     */
    private void syncDate(List<DeviceEntity> deviceEntities) {
        // Rebuilds every list from scratch. All lists are cleared before the new data is added, so
        // a sync fully replaces the previous one.
        syncEveryPagerCount(deviceEntities);
        leftuidatas.clear();
        rightuidatas.clear();
        allDatabaseEntitys.clear();
        leftdatabaseEntitys.clear();
        rightdatabaseEntitys.clear();
        allOnOffEntitys.clear();
        isReorder = false;
        // Sorts by dbId ascending so page positions stay stable between syncs.
        Collections.sort(deviceEntities, new Comparator<DeviceEntity>() {
            @Override
            public int compare(DeviceEntity o1, DeviceEntity o2) {
                return o1.dbId - o2.dbId;
            }
        });
        isJustProcessReorder = false;
        List<LargeListItemUiBean> panGuDevices = new ArrayList<>();
        List<LargeListItemUiBean> inputDevices = new ArrayList<>();
        // Collects every device's did here. Pangu dids are removed below before the sync check.
        HashSet<Integer> applianceDid = new HashSet<>();
        for (DeviceEntity deviceEntity : deviceEntities) {
            applianceDid.add(deviceEntity.getDid());
            LargeListItemUiBean largeListItemUiBean = new LargeListItemUiBean();
            largeListItemUiBean.name = deviceEntity.getName();
            largeListItemUiBean.hardwareId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap =
                    StringUtils.isEmpty(deviceEntity.getIcon())
                            ? DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getHardwareName())
                            : DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            largeListItemUiBean.imageResOff = deviceUiMap.offResId;
            largeListItemUiBean.imageResOn = deviceUiMap.onResId;
            largeListItemUiBean.ColorTemperature = deviceEntity.getColorTemperature();
            largeListItemUiBean.Supports = deviceEntity.getSupports();
            largeListItemUiBean.Red = deviceEntity.getRed();
            largeListItemUiBean.Blue = deviceEntity.getBlue();
            largeListItemUiBean.Green = deviceEntity.getGreen();
            largeListItemUiBean.Level = deviceEntity.getLevel();
            largeListItemUiBean.isDaliBindScene = deviceEntity.isDaliBindScene();
            largeListItemUiBean.mac = deviceEntity.getMac();
            largeListItemUiBean.speed = deviceEntity.getSpeed();
            largeListItemUiBean.deviceEntity = deviceEntity;
            ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
            if (ProductType.PPT.equals(productType)) {
                if (deviceEntity.isPowerpointLeftPowerOnOff()
                        || deviceEntity.isPowerpointRightPowerOnOff()
                        || deviceEntity.getPower() == 1) {
                    largeListItemUiBean.isOn = true;
                } else {
                    largeListItemUiBean.isOn = false;
                }
            } else if (ProductType.FAN.equals(productType)) {
                if (deviceEntity.isLampSwitch()
                        || deviceEntity.getPower() == 1
                        || deviceEntity.isFanSwitch()) {
                    largeListItemUiBean.isOn = true;
                } else {
                    largeListItemUiBean.isOn = false;
                }
            } else if (ProductType.DALI_DIMMER.equals(productType)) {
                // A DALI dimmer not bound to a scene keeps the default isOn of the new bean.
                if (deviceEntity.isDaliBindScene()) {
                    //如果是dali绑定了情景，在界面上显示关闭
                    largeListItemUiBean.isOn = false;
                }
            } else {
                largeListItemUiBean.isOn = deviceEntity.getPower() != 0;
            }
            largeListItemUiBean.speed = deviceEntity.getSpeed();
            allDatabaseEntitys.add(deviceEntity);
            // Blacklisted devices have no readable off state, so they are shown on. Appliances may
            // override this below.
            if (DeviceBlackList.getPowerStateBlackList(deviceEntity.getHardwareName())) {
                //如果是关闭状态看不到的，就设置为打开状态
                largeListItemUiBean.isOn = true;
            }
            // Appliance state set here overrides the earlier value. Plug, dry contact and daylight
            // sensor show power != 0, replacing the PPT rule and the blacklist. Other appliances
            // are always shown on, except Pangu and Input 6, which keep the earlier value.
            if (DeviceBlackList.isApplianceList(deviceEntity.getHardwareName())) {
                if (ProductType.PANGU.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    //从hashset中删除盘古的did
                    applianceDid.remove(deviceEntity.getDid());
                    panGuDevices.add(largeListItemUiBean);
                } else if (ProductType.INPUT6.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    inputDevices.add(largeListItemUiBean);
                } else if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                        || ProductType.DRY_CONTACT.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                        || ProductType.DAYLIGHT_SENSOR.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    //显示插头的开关状态
                    largeListItemUiBean.isOn = deviceEntity.getPower() != 0;
                } else {
                    largeListItemUiBean.isOn = true;
                }
                //电器设备
                rightuidatas.add(largeListItemUiBean);
                rightdatabaseEntitys.add(deviceEntity);
            } else {
                //灯
                if (!ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                        && !ProductType.DRY_CONTACT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    leftuidatas.add(largeListItemUiBean);
                    leftdatabaseEntitys.add(deviceEntity);
                    // Only devices on the light page are queued for adding to the all-devices
                    // group.
                    allOnOffEntitys.add(deviceEntity);
                }
            }
        }

        // The unsynced counters are reset on each sync and then counted again from this data.
        panguUnSyncCount = 0;
        sixInputUnSyncCount = 0;
        if (panGuDevices.size() > 0) {
            // Published as a shared flag so other code can tell whether the home has a Pangu.
            NortazoManager.isHavePangu = true;
        } else {
            NortazoManager.isHavePangu = false;
        }
        for (LargeListItemUiBean panGuBean : panGuDevices) {
            //显示盘古图标：盘古子设备的did须与家庭中设备的did完全一致
            if (panGuBean.deviceEntity.getPanguSubDevices().size() != applianceDid.size()) {
                //盘古子设备个数与家庭中的设备个数不一致
                panGuBean.imageResOn = R.drawable.device_pangu_unconfig;
                panguUnSyncCount++;
            } else {
                boolean isSync = true;
                HashSet<Integer> panGuChildDid = new HashSet<>();
                for (PanguSubDeviceBean panguSubDeviceBean : panGuBean.deviceEntity.getPanguSubDevices()) {
                    panGuChildDid.add(panguSubDeviceBean.devId);
                }
                // Checks containment in both directions so that extra entries on either side mark
                // Pangu as unsynced.
                for (Integer integer : applianceDid) {
                    if (panGuChildDid.contains(integer)) {
                        isSync = true;
                    } else {
                        isSync = false;
                        break;
                    }
                }
                if (isSync) {
                    for (Integer integer : panGuChildDid) {
                        if (applianceDid.contains(integer)) {
                            isSync = true;
                        } else {
                            isSync = false;
                            break;
                        }
                    }
                }
                if (!isSync) {
                    //盘古子设备的did与家庭中的设备did不一致
                    panGuBean.imageResOn = R.drawable.device_pangu_unconfig;
                    panguUnSyncCount++;
                }
            }
        }
        for (LargeListItemUiBean inputBean : inputDevices) {
            //显示input 6 图标
            if (inputBean.deviceEntity.getInput6SettingBean().terminals.size() > 0) {
                //有接线关系
            } else {
                inputBean.imageResOn = R.drawable.device_6_iniput_unconfig;
                sixInputUnSyncCount++;
            }
        }
        // After a sync only the first page's echo is requested. Other pages are requested as they
        // are shown.
        getDeviceEchoState(0);
    }

    /**
     * 获取设备的回显
     */
    public void getDeviceEchoState(int position) {
        // Echo reading is off while cancelGetEcho is true, its starting value. Nothing is queried
        // and lastShowPager is not updated.
        if (cancelGetEcho) {
            return;
        }
        lastShowPager = position;
        // The requests run off the calling thread because each one sleeps. Failures are only
        // logged.
        new Thread(() -> {
            try {
                if (isLeftData) {
                    // The page is recorded before any request is sent, so it is queried only once
                    // per side, even if the loop later throws. The sets are static and shared by
                    // every presenter instance.
                    if (leftProcessEcho.contains(position)) {
                        //此页显示过的不在显示
                        return;
                    } else {
                        view.showRb02Tip(false);
                        leftProcessEcho.add(position);
                    }
                    int[] everyPagerCount = getEveryPagerCount(leftdatabaseEntitys.size());
                    // Retries are turned off for the bulk read and set back to 3 once the page
                    // finishes.
                    MeshLibraryManager.getInstance().setRetryCount(0);
                    // Indexes position * 16 + i, so the page size here must stay equal to the 16
                    // used by getEveryPagerCount. A position past the last page throws inside the
                    // try, and the catch hides the tip.
                    for (int i = 0; i < everyPagerCount[position]; i++) {
                        if (DeviceBlackList.getPowerStateBlackList(
                                leftdatabaseEntitys.get(position * 16 + i).getHardwareName())) {
                            //在黑名单里面的 不调用得到状态的方法，直接显示正常状态
                            continue;
                        }
                        final DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(leftdatabaseEntitys.get(position * 16 + i).getDid()));
                        // Goes through the gateway only when it is present and online and the node
                        // maps to a cloud device. Otherwise the state is read over the mesh.
                        if (NortazoManager.isHaveGateway && NortazoManager.isOnline && deviceBean != null) {
                            String dpsValue = "";
                            String s = KxDevice.getCommandsByDps(deviceBean.getProductId(), "102", dpsValue);
                            NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), s, new DeviceCallBack() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(String errorMessage) {
                                }
                            });
                        } else {
                            LightModel.getState(leftdatabaseEntitys.get(position * 16 + i).getDid());
                        }
                        Log.e(TAG, "发送了请求状态" + leftdatabaseEntitys.get(position * 16 + i).getHardwareName());
                        // Paces the requests at 300 ms each, so a full page of 16 takes about 4.8
                        // s.
                        Thread.sleep(300);
                    }
                    MeshLibraryManager.getInstance().setRetryCount(3);
                    view.hideRb02Tip();
                } else {
                    //rightdata

                    if (rightProcessEcho.contains(position)) {
                        //此页显示过的不在显示
                        return;
                    } else {
                        view.showRb02Tip(false);
                        rightProcessEcho.add(position);
                    }
                    int[] everyPagerCount = getEveryPagerCount(rightdatabaseEntitys.size());
                    MeshLibraryManager.getInstance().setRetryCount(0);
                    for (int i = 0; i < everyPagerCount[position]; i++) {
                        if (DeviceBlackList.getPowerStateBlackList(
                                rightdatabaseEntitys.get(position * 16 + i).getHardwareName())) {
                            //在黑名单里面的 不调用得到状态的方法，直接显示正常状态 不显示出来
                            continue;
                        }
                        final DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(rightdatabaseEntitys.get(position * 16 + i).getDid()));
                        if (NortazoManager.isHaveGateway && NortazoManager.isOnline && deviceBean != null) {
                            String dpsValue = "";
                            String s = KxDevice.getCommandsByDps(deviceBean.getProductId(), "102", dpsValue);
                            NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), s, new DeviceCallBack() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(String errorMessage) {
                                }
                            });
                        } else {
                            LightModel.getState(rightdatabaseEntitys.get(position * 16 + i).getDid());
                        }
                        Log.e(TAG, "发送了请求状态" + rightdatabaseEntitys.get(position * 16 + i).getHardwareName());
                        Thread.sleep(300);
                    }
                    MeshLibraryManager.getInstance().setRetryCount(3);
                    view.hideRb02Tip();
                }
            } catch (Exception e) {
                Log.e(TAG, "发送请求出错" + e.getMessage());
                view.hideRb02Tip();
            }
        }).start();
    }

    /**
     * Splits count devices into pages of 16, one entry per page holding that page's size. 35 gives
     * {16, 16, 3}, 32 gives {16, 16}, 5 gives {5}, and 0 gives {0}, so there is always at least
     * one page.
     */
    private int[] getEveryPagerCount(int count) {
        if (count / 16 == 0) {
            return new int[]{count % 16};
        }
        int pagerCount = count / 16;
        int overPageCount = count % 16;
        if (overPageCount == 0) {
            int[] everyPagerCount = new int[pagerCount];
            for (int i = 0; i < everyPagerCount.length; i++) {
                everyPagerCount[i] = 16;
            }
            return everyPagerCount;
        } else {
            int[] everyPagerCount = new int[pagerCount + 1];
            for (int i = 0; i < everyPagerCount.length - 1; i++) {
                everyPagerCount[i] = 16;
            }
            everyPagerCount[everyPagerCount.length - 1] = overPageCount;
            return everyPagerCount;
        }
    }

    /**
     * 获取涂鸦设备的状态
     */
    private void getTYDeviceState() {
        // Asks the gateway itself for light states with one dps "102" command. It is skipped when
        // there is no gateway or it is offline.
        if (NortazoManager.gatewayBean != null && NortazoManager.isOnline) {
            //发送查询灯的dps指令
            String dpsValue = "";
            String s = KxDevice.getGatewayCommandsByDps("102", dpsValue);
            NortazoManager.getInstance(mContext).publishDpsByDevice(NortazoManager.gatewayBean.getDevId(), s, new DeviceCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e("获取设备状态失败", errorMessage);
                }
            });
        }
    }

    /**
     * 添加设备到涂鸦的组，完成后继续添加缓存列表中的下一个设备
     *
     * @param entity
     */
    private void addDeviceToGroup(DeviceEntity entity) {
        if (GlobalBean.offLineMode) {
            //离线模式不添加设备
            return;
        }
        if (DeviceBlackList.isApplianceList(entity.getHardwareName())) {
            //电器设备不添加到涂鸦的全部设备分组
            if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                DeviceEntity entity1 = allOnOffEntitys.remove(0);
                if (entity1 != null) {
                    addDeviceToGroup(entity1);
                }
            }
            return;
        }
        GroupBean groupBeanAddDevice = null;
        for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
            // The group whose local id is "C000", compared case-insensitively, is the all-devices
            // group.
            if (groupBean.getLocalId().toUpperCase().equals("C000")) {
                //获取涂鸦的全部设备分组
                groupBeanAddDevice = groupBean;
                break;
            }
        }
        if (groupBeanAddDevice == null) {
            return;
        }
        DeviceBean currentDeviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(entity.getDid()));
        // Devices with no cloud match are skipped rather than retried.
        if (currentDeviceBean == null || currentDeviceBean.getDevId() == null) {
            //没有找到对应的涂鸦设备，先不添加到分组，继续添加下一个
            if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                DeviceEntity entity1 = allOnOffEntitys.remove(0);
                if (entity1 != null) {
                    addDeviceToGroup(entity1);
                }
            }
            return;
        }
        boolean isInGroup = false;
        if (groupBeanAddDevice.getDeviceBeans() != null) {
            for (DeviceBean deviceBean : groupBeanAddDevice.getDeviceBeans()) {
                if (deviceBean.getDevId() != null && deviceBean.getDevId().equals(currentDeviceBean.getDevId())) {
                    isInGroup = true;
                    break;
                }
            }
            // Adds the device only when it is not already a member and the group has a positive
            // id. Otherwise it moves on to the next entry.
            if (!isInGroup && groupBeanAddDevice.getId() > 0) {
                // With a gateway the add goes through the gateway call, and without one through
                // the direct cloud group call. Both continue the chain on success and on error.
                if (NortazoManager.isHaveGateway) {
                    NortazoManager.getInstance(App.get().getApplicationContext()).addDeviceToGroup(groupBeanAddDevice.getId(), currentDeviceBean.getDevId(), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Log.e("添加设备到group", "name:" + currentDeviceBean.getName() + "," + error);

                            if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                                DeviceEntity entity = allOnOffEntitys.remove(0);
                                if (entity != null) {
                                    addDeviceToGroup(entity);
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Log.e("添加设备到group", "name:" + currentDeviceBean.getName() + ",onSuccess");
                            if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                                DeviceEntity entity = allOnOffEntitys.remove(0);
                                if (entity != null) {
                                    addDeviceToGroup(entity);
                                }
                            }
                        }
                    });
                } else {

                    NortazoManager.getInstance(App.get().getApplicationContext()).addDeviceToTYGroup(groupBeanAddDevice.getId(), currentDeviceBean.getDevId(), new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Log.e("添加设备到group", "name:" + currentDeviceBean.getName() + "," + error);

                            if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                                DeviceEntity entity = allOnOffEntitys.remove(0);
                                if (entity != null) {
                                    addDeviceToGroup(entity);
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Log.e("添加设备到group", "name:" + currentDeviceBean.getName() + ",onSuccess");

                            if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                                DeviceEntity entity = allOnOffEntitys.remove(0);
                                if (entity != null) {
                                    addDeviceToGroup(entity);
                                }
                            }
                        }
                    });
                }
            } else {
                if (allOnOffEntitys != null && allOnOffEntitys.size() > 0) {
                    DeviceEntity entity1 = allOnOffEntitys.remove(0);
                    if (entity1 != null) {
                        addDeviceToGroup(entity1);
                    }
                }
            }
        }
    }

    @Override
    public void onUserInvisible() {
        // Clears the view and marks that device state should be refreshed when the page is shown
        // again.
        view.clearView();
        isNeedUpdateData = false;
        GlobalBean.getInstance().setTyEchoShow(false);
        isFreshDeviceState = true;
        System.out.println("===== dlp onEvent onUserInvisible" + isNeedUpdateData);
        Log.e("onDestroy", "网关回显关闭前");
        Log.e("onDestroy", "网关回显关闭后");
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and disposes every subscription so no callback reaches a
        // destroyed view.
        App.bus.unregister(this);
        compositeDisposable.dispose();
        unDisposableReLoadData();
        unDisposableMultiView();
        unDisposableSixInput();
        unDisposableStartSetting();
        unDisposableTY();
    }

    @Override
    public void leftClick() {
        // Only an admin may add devices, and only with a network connection.
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        if (Utils.netWorkCheck(App.get().getApplicationContext())) {
            view.lunchActivity(AddNewModelActivity.class);
        } else {
            ToastUtils.showToast(R.string.network_error);
        }
    }

    @Override
    public void rightClick() {
        view.finishActivity();
    }

    @Override
    public void reorderClick() {
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        if (isLeftData) view.reorder(isReorder);
        else view.reorderRight(isReorder);
        if (isReorder){
            unDisposableTY();
            allDatabaseEntitys.clear();
            if (isLeftData){
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // distinct() relies on LargeListItemUiBean equality. Streams need API 24, so
                    // below that the duplicate check is skipped entirely.
                    long lg_st = leftuidatas.stream().distinct().count();
                    boolean ishave = leftuidatas.size() > lg_st; // 有相同的
                    if (ishave) {
                        Log.e("reorderClick","有相同的");
                        // Returns before the flag flip at the end, so reorder mode stays active
                        // while duplicates remain.
                        return;
                    }
                }
                // Nothing is written unless the snapshot count matches the item count. The mode
                // still toggles off.
                if (paixuID.size() > 0 && paixuID.size() == leftuidatas.size()){
                    leftdatabaseEntitys.clear();
                    for (int i = 0; i < leftuidatas.size(); i++) {
                        DeviceEntity databaseEntity = leftuidatas.get(i).deviceEntity;
                        if(databaseEntity != null){
                            // 更新
                            databaseEntity.dbId = paixuID.get(i);
                            leftdatabaseEntitys.add(databaseEntity);
                            allDatabaseEntitys.add(databaseEntity);
                            int finalI = i;
                            compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
                                // Refresh is tied to the update for the last index completing, not
                                // to every update completing. If the last item has no entity,
                                // nothing is subscribed for that index and refreshData is not
                                // called.
                                if (finalI == leftuidatas.size() - 1){
                                    if (LUtils.isRemote()) {
                                        view.showLoading();
                                        DeviceSortManager sortManager = new DeviceSortManager(null);
                                        // Remote accounts upload the order and refresh only on
                                        // success. On failure the local dbIds are already updated,
                                        // but the list is not re-sorted.
                                        sortManager.startSort(new UploadListener() {
                                            @Override
                                            public void onSuccess() {
                                                view.hideLoading();
                                                isJustProcessReorder = true;
                                                refreshData();
                                            }

                                            @Override
                                            public void onFail(String errorCode, String errorMsg) {
                                                view.hideLoading();
                                            }
                                        });
                                    }else {
                                        isJustProcessReorder = true;
                                        refreshData();
                                    }
                                }
                            }));
                        }
                    }

                    // The shared list gets both tabs so that it holds every device, with the left
                    // tab's entries first.
                    for (int i = 0; i < rightuidatas.size(); i++) {
                        DeviceEntity databaseEntity = rightuidatas.get(i).deviceEntity;
                        if(databaseEntity != null) allDatabaseEntitys.add(databaseEntity);
                    }
                }
            }else {
                if (paixuID.size() > 0 && paixuID.size() == rightuidatas.size()){
                    for (int i = 0; i < leftuidatas.size(); i++) {
                        DeviceEntity databaseEntity = leftuidatas.get(i).deviceEntity;
                        if(databaseEntity != null) allDatabaseEntitys.add(databaseEntity);
                    }
                    rightdatabaseEntitys.clear();
                    for (int i = 0; i < rightuidatas.size(); i++) {
                        DeviceEntity databaseEntity = rightuidatas.get(i).deviceEntity;
                        if(databaseEntity != null){
                            // 更新
                            databaseEntity.dbId = paixuID.get(i);
                            rightdatabaseEntitys.add(databaseEntity);
                            allDatabaseEntitys.add(databaseEntity);
                            int finalI = i;
                            compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
                                if (finalI == rightuidatas.size() - 1){
                                    if (LUtils.isRemote()) {
                                        // This tab starts the upload without a listener and
                                        // refreshes straight away, whatever the upload result.
                                        DeviceSortManager sortManager = new DeviceSortManager(null);
                                        sortManager.startSort();
                                    }
                                    isJustProcessReorder = true;
                                    refreshData();
                                }
                            }));
                        }
                    }
                }
            }
        }
        isReorder = !isReorder;
    }

    private void refreshData() {
        // Ascending by dbId, matching the ids just written.
        Collections.sort(allDatabaseEntitys, new Comparator<DeviceEntity>() {
            @Override
            public int compare(DeviceEntity g1, DeviceEntity g2) {
                return g1.dbId - g2.dbId;// 升序排列
            }
        });
        if (isLeftData) {
            Collections.sort(leftuidatas, new Comparator<LargeListItemUiBean>() {
                @Override
                public int compare(LargeListItemUiBean g1, LargeListItemUiBean g2) {
                    return g1.deviceEntity.dbId - g2.deviceEntity.dbId;// 升序排列
                }
            });
            view.showDatas(leftuidatas);
        } else {
            Collections.sort(rightuidatas, new Comparator<LargeListItemUiBean>() {
                @Override
                public int compare(LargeListItemUiBean g1, LargeListItemUiBean g2) {
                    return g1.deviceEntity.dbId - g2.deviceEntity.dbId;// 升序排列
                }
            });
            view.showRightDatas(rightuidatas);
        }
    }

    @Override
    public void topLeftClick() {
        // Ignores taps within 200 ms. lastTime is shared with allOnClick, so an all-on tap within
        // 800 ms of a tab switch is dropped.
        if (System.currentTimeMillis() - lastTime < 200) return;
        isLeftData = true;
        view.clearView();
        lastTime = System.currentTimeMillis();
        Log.e("LeftClick", "LeftClick size:" + leftuidatas.size());
        view.topLeftOn();
        view.showDatas(leftuidatas);
        // Snapshot of the current order, taken before any dragging.
        paixuID.clear();
        for (LargeListItemUiBean uibean: leftuidatas) {
            if (uibean.deviceEntity != null)
                paixuID.add(uibean.deviceEntity.dbId);
        }
        getDeviceEchoState(lastShowPager);
        refreshAlertNum(rightuidatas);
    }

    @Override
    public void topRightClick() {
        if (System.currentTimeMillis() - lastTime < 200) return;
        isLeftData = false;
        view.clearView();
        lastTime = System.currentTimeMillis();
        Log.e("RightClick", "RightClick size:" + rightuidatas.size());
        view.topRightOn();
        view.showRightDatas(rightuidatas);
        paixuID.clear();
        int alertNum = 0;
        for (LargeListItemUiBean uibean: rightuidatas) {
            if (uibean.deviceEntity != null) {
                paixuID.add(uibean.deviceEntity.dbId);
                if (LUtils.isAlertDevice(uibean.deviceEntity)) alertNum++;
            }
        }
        // This count leaves out the unsynced devices and is replaced at once by refreshAlertNum.
        view.showAlertIcon(alertNum);
        getDeviceEchoState(lastShowPager);
        refreshAlertNum(rightuidatas);
    }

    /**
     * The badge counts alert devices in the right list plus unsynced devices, whichever tab is
     * shown. For example, 2 alert devices plus 1 and 0 unsynced shows 3.
     */
    private void refreshAlertNum(ArrayList<LargeListItemUiBean> rightuidatas) {
        int alertNum = 0;
        for (LargeListItemUiBean uibean: rightuidatas) {
            if (uibean.deviceEntity != null && LUtils.isAlertDevice(uibean.deviceEntity)) alertNum ++;
        }
        alertNum += (panguUnSyncCount + sixInputUnSyncCount);
        view.showAlertIcon(alertNum);
    }

    @Override
    public void addToClick() {
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        view.mStartFragment(GridViewPagerFragment.newInstance("fragment_type_device_add_to"), "device add to");
    }

    @Override
    public void allOnClick() {
        // Debounce of 800 ms, sharing lastTime with the tab clicks.
        if (System.currentTimeMillis() - lastTime < 800) return;
        lastTime = System.currentTimeMillis();
        view.allBtnAllOn();
        boolean isNetOk = Utils.netWorkCheck(mContext);
        // Cloud group command only when online, with a gateway, and with a network. Otherwise the
        // command goes over the mesh.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && isNetOk) {
            GroupBean groupBean = null;
            List<GroupBean> groupBeans = NortazoManager.homeBean.getGroupList();
            for (GroupBean groupBean1: groupBeans) {
                // Takes the first group whose local id is C000, ignoring case. The loop stops
                // there even if that group has no devices, which leaves groupBean null and uses
                // the per-device path.
                if (groupBean1.getLocalId() != null && groupBean1.getLocalId().toUpperCase().equals("C000")){
                    if (groupBean1.getDeviceBeans() != null && groupBean1.getDeviceBeans().size() > 0) groupBean = groupBean1;
                    break;
                }
            }
            List<Integer> ids = new ArrayList<>();
            // Indexes leftdatabaseEntitys by the position in leftuidatas, so both lists must be
            // the same length and in the same order.
            for(int i = 0; i < leftuidatas.size();i++){
                DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                // Blacklisted hardware is neither marked on nor written to the database.
                if(DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                    continue;
                }
                leftuidatas.get(i).isOn = true;
                ids.add(databaseEntity.dbId);
                databaseEntity.setPower( 1);
                if(ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    onCurtainOpenClick(databaseEntity);
                }else if(ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    if(thermostatBottomUiBean == null){
                        // Built once from the first thermostat found and then reused. Later
                        // thermostats only update isOn.
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = true;
                    thermostatDo(i);
                }else if(ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    databaseEntity.setPowerpointRightPowerOnOff(true);
                    databaseEntity.setPowerpointLeftPowerOnOff(true);
                }
                // A device with a cloud bean that is not a member of the group is not covered by
                // the group command, so it is switched on individually. Devices without a cloud
                // bean get neither here.
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(databaseEntity.getDid()));
                if (deviceBean != null && groupBean != null && groupBean.getDeviceBeans() != null) {
                    boolean isRun = false;
                    for (DeviceBean deviceBean1: groupBean.getDeviceBeans()) {
                        if (deviceBean1.getDevId() != null && deviceBean.getDevId() != null) {
                            if (deviceBean1.getDevId().equals(deviceBean.getDevId())) {
                                isRun = true;
                                break;
                            }
                        }
                    }
                    if (!isRun){
                        bottomPopDataIndex = i;
                        Log.e("allOnClick","没有添加到Group的设备：" + databaseEntity.getHardwareName());
                        onPower(false, databaseEntity);
                    }
                }
            }
            // One group command switches on all members. Errors are only logged, and local items
            // stay marked on.
            if (groupBean != null){
                String value = KxDevice.getCommandsByDps("clniiasn","1",true);
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, value, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Log.e("allOnClick","onError:" + error);
                        Log.e("executeDevice failed",value+",error:"+error);
                    }

                    @Override
                    public void onSuccess() {
                        Log.e("allOnClick","onSuccess");
                    }
                });
            } else {
                Log.e("allOnClick","null");
                for(int i = 0; i < leftuidatas.size();i++){
                    DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                    if(DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                        continue;
                    }
                    leftuidatas.get(i).isOn = true;
                    ids.add(databaseEntity.dbId);
                    databaseEntity.setPower( 1);
                    // Without a group, curtains and thermostats are marked on but receive no
                    // command in this loop.
                    if(ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))
                        || ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                        continue;
                    }else if(ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                        databaseEntity.setPowerpointRightPowerOnOff(true);
                        databaseEntity.setPowerpointLeftPowerOnOff(true);
                    }
                    onPower(false, databaseEntity);
                }
            }
            // Database power is written for the collected ids whatever the cloud result.
            DeviceRepository.getInstance().updateDevicesPower(ids,  1);
            // Redraws the visible tab, although only left items changed.
            if (isLeftData) view.showDatas(leftuidatas);
            else view.showRightDatas(rightuidatas);
        } else {
            List<Integer> ids = new ArrayList<>();
            for(int i = 0; i < leftuidatas.size();i++){
                DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                if(DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                    continue;
                }
                leftuidatas.get(i).isOn = true;
                ids.add(databaseEntity.dbId);
                databaseEntity.setPower( 1);
                if(ProductType.DALI_DIMMER.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    // Only DALI dimmers with a bound scene are queued, by their list index.
                    if (databaseEntity.isDaliBindScene()) delaySubject.onNext(i);
                }
            }
            DeviceRepository.getInstance().updateDevicesPower(ids,  1);
            if(isLeftData){
                view.showDatas(leftuidatas);
            }else {
                view.showRightDatas(rightuidatas);
            }
            // Both mesh sends go out with retry count 0. The count is 3 only briefly between them,
            // and the method ends by setting it to 3 so later mesh commands retry again.
            MeshLibraryManager.getInstance().setRetryCount(0);
            if(NortazoManager.isHaveGateway){
                PowerModel.setState(0xC000, PowerState.ON, false);
            }else {
                PowerModel.setState(1, PowerState.ON, false);
                MeshLibraryManager.getInstance().setRetryCount(3);
                SystemClock.sleep(10);
                MeshLibraryManager.getInstance().setRetryCount(0);
                PowerModel.setState(0xC000, PowerState.ON, false);
            }
            int index = 0;
            // Runs after the mesh broadcast. There is no blacklist check here, and index keeps
            // thermostatDo aligned with leftuidatas positions.
            for(DeviceEntity databaseEntity:leftdatabaseEntitys){
                if(ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    onCurtainOpenClick(databaseEntity);
                }else if(ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))){
                    //这里设置不同的model一些属性
                    if(thermostatBottomUiBean == null){
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = true;
                    thermostatDo(index);
                }
                index++;
            }
            MeshLibraryManager.getInstance().setRetryCount(3);
        }
    }

    @Override
    public void allOffClick() {
        // Shares lastTime with onItemClick, so an item tap less than 800 ms earlier also blocks
        // all-off.
        if (System.currentTimeMillis() - lastTime < 800)
            return;
        lastTime = System.currentTimeMillis();

        // All-off only ever walks the left lists. When isLeftData is false, the right list is
        // redrawn but nothing in it is changed.
        view.allBtnAllOff();
        boolean isNetConnect = Utils.netWorkCheck(mContext);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && isNetConnect) {/*网络和网关都可用*/
            List<Integer> ids = new ArrayList<>();
            GroupBean allOffGroup = null;
            // Only the first group whose local id equals "C000" (any case) is checked. If that
            // group has no devices, the search still stops and allOffGroup stays null.
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getLocalId()!=null && groupBean.getLocalId().toUpperCase().equals("C000")){
                    if (groupBean.getDeviceBeans()!=null && groupBean.getDeviceBeans().size()>0){
                        allOffGroup=groupBean;
                    }
                    break;
                }
            }
            for (int i = 0; i < leftuidatas.size(); i++) {
                /*设置全关后的状态，包括布帘窗帘*/
                LargeListItemUiBean bean = leftuidatas.get(i);
                DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                // Blacklisted devices keep their state. They are not added to ids, so their stored
                // power is not changed either.
                if (DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                    continue;
                }

                bean.isOn = false;
                ids.add(databaseEntity.dbId);
                databaseEntity.setPower(0);
                if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    onCurtainCloseClick(databaseEntity);
                } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    // The popup bean is filled only when it is first created. A later thermostat
                    // reuses the first one's modelId, name and temperatures, and only isOn is
                    // updated.
                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = false;
                    thermostatDo(i);
                } else if (ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    databaseEntity.setPowerpointRightPowerOnOff(false);
                    databaseEntity.setPowerpointLeftPowerOnOff(false);
                }
                /*属于C000组的设备走组播，不在组里的设备单独发送*/
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(databaseEntity.getDid()));//点单
                boolean flag =false;
                if (deviceBean!=null){
                    if (allOffGroup!=null && allOffGroup.getDeviceBeans()!=null){
                        for (DeviceBean groupDeviceBean : allOffGroup.getDeviceBeans()) {
                            if (groupDeviceBean.getDevId()!=null && deviceBean.getDevId()!=null && groupDeviceBean.getDevId().equals(deviceBean.getDevId())){
                                flag=true;
                                break;//找到了可以跳出了
                            }
                        }
                        // A device not found among the group's members would miss the group
                        // publish, so it is sent on its own.
                        if (!flag){//循环结束但没找到
                            bottomPopDataIndex = i;
                            Log.e("allOffClick","没有添加到Group的设备："+databaseEntity.getHardwareName());
                            onPower(true, databaseEntity);//按原来的逻辑点
                        }
                    }
                }
            }
            // One publish to the whole group replaces the per-device commands for its members.
            if (allOffGroup!=null){
                String value = KxDevice.getCommandsByDps("clniiasn", "1", false);
                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), allOffGroup, value, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Log.e("allOffClick","onError:"+error);
                        Log.e("executeDevice failed", value + ",error:" + error);
                    }
                    @Override
                    public void onSuccess() {
                        Log.e("allOffClick","onSuccess");

                    }
                });
            }else{
                Log.e("allOffClick","null");
                // Without a usable group every device is sent on its own. Curtains and thermostats
                // are skipped here because the loop above already sent their close and off
                // commands.
                for (int i = 0; i < leftuidatas.size(); i++) {
                    DeviceEntity databaseEntity = leftdatabaseEntitys.get(i);
                    if (DeviceBlackList.isAllOnOFFList(databaseEntity.getHardwareName())){
                        continue;
                    }
                    LargeListItemUiBean bean = leftuidatas.get(i);
                    bean.isOn = false;
                    databaseEntity.setPower(0);
                    if (!ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName())) &&
                            !ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                        if (ProductType.PPT.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                            databaseEntity.setPowerpointRightPowerOnOff(false);
                            databaseEntity.setPowerpointLeftPowerOnOff(false);
                        }
                        onPower(true, databaseEntity);//按原来的逻辑点
                    }
                }
            }

            // ids is filled only in the first loop, so the fallback loop adds no duplicates.
            DeviceRepository.getInstance().updateDevicesPower(ids, 0);
            if (isLeftData)
                view.showDatas(leftuidatas);
            else
                view.showRightDatas(rightuidatas);

        } else {/*蓝牙*/
            List<Integer> ids = new ArrayList<>();
            // Updates the ui and database before any mesh command is sent, so the list shows
            // all-off at once.
            for (int i = 0; i < leftuidatas.size(); i++) {
                /*设置全关后的状态，包括布帘窗帘*/
                if (DeviceBlackList.isAllOnOFFList(leftdatabaseEntitys.get(i).getHardwareName())){
                    continue;
                }
                LargeListItemUiBean bean = leftuidatas.get(i);
                bean.isOn = false;
                ids.add(leftdatabaseEntitys.get(i).dbId);
                leftdatabaseEntitys.get(i).setPower(0);
            }
            DeviceRepository.getInstance().updateDevicesPower(ids, 0);
            if (isLeftData){
                view.showDatas(leftuidatas);
            }else{
                view.showRightDatas(rightuidatas);
            }

            /*第一次全关，只取广播地址为1的灯上报状态*/
            MeshLibraryManager.getInstance().setRetryCount(0);
            if (NortazoManager.isHaveGateway){
                PowerModel.setState(0xC000, PowerState.OFF, false);
            }else{
                // Without a gateway, address 1 is sent OFF first. Per the comment above, only that
                // light reports its state. The 0xC000 broadcast follows 10 ms later.
                PowerModel.setState(0x0001, PowerState.OFF, false);
                SystemClock.sleep(10);
                MeshLibraryManager.getInstance().setRetryCount(3);
                MeshLibraryManager.getInstance().setRetryCount(0);
                PowerModel.setState(0xC000, PowerState.OFF, false);
            }

            // index counts every entity, including blacklisted ones, so thermostatDo receives the
            // entity's real list position.
            int index = 0;
            for (DeviceEntity deviceEntity : leftdatabaseEntitys) {/*特殊设备通信*/
                if (ProductType.CURTAIN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    onCurtainCloseClick(deviceEntity);
                } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = deviceEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = false;
                    thermostatDo(index);
                }
                index++;
            }
            MeshLibraryManager.getInstance().setRetryCount(3);
        }

    }

    /**
     * 点击一条数据
     */
    @Override
    public void onItemClick(final int dataIndex, final View views) {
        // The 300 ms window is measured from the last tap or all-off, since lastTime is shared.
        if (System.currentTimeMillis() - lastTime < 300)
            return;
        lastTime = System.currentTimeMillis();
        bottomPopDataIndex = dataIndex;
        DeviceEntity databaseEntity = null;
        if (isLeftData){
            if (dataIndex <= leftdatabaseEntitys.size()) {
                databaseEntity = leftdatabaseEntitys.get(dataIndex);
            }
        }else{
            if (dataIndex <= rightdatabaseEntitys.size()) {
                databaseEntity = rightdatabaseEntitys.get(dataIndex);

            }
            // This blacklist check runs only for the right list before the network branch. The
            // Bluetooth path below checks again for both lists.
            if (DeviceBlackList.isPowerChangeBlackList(databaseEntity.getHardwareName())){
                Log.e("isPowerChangeBlackList","不支持点击的设备："+databaseEntity.getHardwareName());
                return;
            }
        }

        boolean isNetConnect = Utils.netWorkCheck(mContext);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && isNetConnect) { /*网络和网关都可用*/
            Log.e("onItemClick","设备从网关点击："+databaseEntity.getHardwareName());
            isBluClick = false;

            LargeListItemUiBean bean = new LargeListItemUiBean();
            if (isLeftData)
                bean = leftuidatas.get(dataIndex);
            else
                bean = rightuidatas.get(dataIndex);
            // The item is toggled first. Everything below acts on the new state.
            bean.isOn = !bean.isOn;

            databaseEntity.setPower(bean.isOn ? 1 : 0);

            if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                if (bean.isOn) {
                    onCurtainOpenClick(databaseEntity);
                } else {
                    onCurtainCloseClick(databaseEntity);
                }
                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);

            } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                if (thermostatBottomUiBean == null) {
                    thermostatBottomUiBean = new ThermostatBottomUiBean();
                    thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                    thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                    thermostatBottomUiBean.name = databaseEntity.getName();
                    thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                    thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                    thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                    thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                    thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                }
                thermostatBottomUiBean.isOn = bean.isOn;
                thermostatDo(dataIndex);
                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);

            } else {
                // onPower receives the state from before the toggle.
                onPower(!bean.isOn, databaseEntity);
            }
            // Fire-and-forget save on the io scheduler. The result is ignored.
            compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe());
            view.allBtnClear();
            return;
        }

        /*网络不可用，开始蓝牙的状态处理*/
        {
            Log.e("onItemClick","设备从蓝牙点击："+databaseEntity.getHardwareName());
            // Set only when there is no gateway. It is never cleared on this path; only the
            // gateway path resets it.
            if (!isBluClick && (NortazoManager.gatewayBean == null || !NortazoManager.isHaveGateway)) {
                isBluClick = true;
            }

            ProductType type = ProductType.getByName(databaseEntity.getHardwareName());
            if (DeviceBlackList.isPowerChangeBlackList( databaseEntity.getHardwareName())) {
                return;
            } else if (ProductType.DALI_DIMMER.equals(type) && databaseEntity.isDaliBindScene()) {
                LargeListItemUiBean bean = new LargeListItemUiBean();
                if (isLeftData)
                    bean = leftuidatas.get(dataIndex);
                else
                    bean = rightuidatas.get(dataIndex);
                if (bean.isOn) {
                    return;
                } else {
                    bean.isOn = true;
                    if (isLeftData)
                        view.showDatas(leftuidatas);
                    else
                        view.showRightDatas(rightuidatas);
                    // The index is emitted before the ON command is sent.
                    delaySubject.onNext(dataIndex);
                    PowerModel.setState(databaseEntity.getHardwareId(), PowerState.ON, true);
                }
            } else if (ProductType.DRY_CONTACT.equals(type) && databaseEntity.getDryType() != 0) {
                LargeListItemUiBean bean = new LargeListItemUiBean();
                if (isLeftData)
                    bean = leftuidatas.get(dataIndex);
                else
                    bean = rightuidatas.get(dataIndex);

                bean.isOn = true;
                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);
                databaseEntity.setPower(1);
                compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
                PowerModel.setState(databaseEntity.getHardwareId(), PowerState.ON, true);
            } else if (ProductType.FAN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                // isOnLast is the target state. If an enabled lamp or the fan is on, the tap turns
                // everything off; otherwise it turns things on.
                boolean isOnLast = true;
                if ((databaseEntity.isLampSwitch() && databaseEntity.isLampIsEnabled()) || databaseEntity.isFanSwitch()) {
                    isOnLast = false;
                } else {
                    isOnLast = true;
                }
                if (isLeftData)
                    leftuidatas.get(dataIndex).isOn = isOnLast;
                else
                    rightuidatas.get(dataIndex).isOn = isOnLast;

                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);
                int fanSpeed = 0;
                int lampSwitch = 0;
                int fanSwitch = 0;
                if (isOnLast) {
                    // The lamp stays off only when it is disabled and getFanIsFristSet() is
                    // non-zero. In every other case turning on also lights the lamp.
                    if (!databaseEntity.isLampIsEnabled() && databaseEntity.getFanIsFristSet() != 0) {/*开风扇，没灯*/
                        databaseEntity.setLampSwitch(false);
                        lampSwitch = 0;
                    } else {/*开灯*/
                        databaseEntity.setLampSwitch(true);
                        lampSwitch = 1;
                    }
                    // Stored speed 1/2/3 maps to fanSwitch 0/1/2, and any other value maps to 0.
                    // fanLastSwitch is only read here, so the restored speed is whatever was last
                    // saved.
                    if (databaseEntity.getFanLastSwitch() == 1) {/*开风扇慢*/
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 0;
                    } else if (databaseEntity.getFanLastSwitch() == 2) {/*风扇中*/
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 1;
                    } else if (databaseEntity.getFanLastSwitch() == 3) {/*风扇快*/
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 2;
                    } else {
                        databaseEntity.setFanSwitch(true);
                        fanSpeed = 1;
                        fanSwitch = 0;
                    }
                } else {
                    // Turning off still sends the remembered speed in byte 4. Only byte 3
                    // (fanSpeed) and the lamp byte drop to 0.
                    databaseEntity.setLampSwitch(false);
                    databaseEntity.setFanSwitch(false);
                    lampSwitch = 0;
                    if (databaseEntity.getFanLastSwitch() == 1) {/*开风扇慢*/
                        fanSpeed = 0;
                        fanSwitch = 0;
                    } else if (databaseEntity.getFanLastSwitch() == 2) {/*风扇中*/
                        fanSpeed = 0;
                        fanSwitch = 1;
                    } else if (databaseEntity.getFanLastSwitch() == 3) {/*风扇快*/
                        fanSpeed = 0;
                        fanSwitch = 2;
                    } else {
                        fanSpeed = 0;
                        fanSwitch = 0;
                    }

                }

                // Worked example: stored speed 3, lamp enabled, turning on gives {0x9c, 0x05,
                // 0x01, 1, 2, 1, sn}.
                byte[] data = new byte[7];
                data[0] = (byte) 0x9c;
                data[1] = (byte) 0x05;
                data[2] = (byte) 0x01;//开关
                data[3] = (byte) fanSpeed;
                data[4] = (byte) fanSwitch;
                data[5] = (byte) lampSwitch;
                // sn increases on every fan command and keeps only its low byte. For example, sn
                // 256 is sent as 0x00.
                data[6] = (byte) ++sn;//sn
                DataModel.sendData(databaseEntity.getHardwareId(), data, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe());
            } else {
                LargeListItemUiBean bean = new LargeListItemUiBean();
                if (isLeftData)
                    bean = leftuidatas.get(dataIndex);
                else
                    bean = rightuidatas.get(dataIndex);
                bean.isOn = !bean.isOn;

                if (isLeftData)
                    view.showDatas(leftuidatas);
                else
                    view.showRightDatas(rightuidatas);
                databaseEntity.setPower(bean.isOn ? 1 : 0);
                // For a vertical socket only the right outlet follows the tile state.
                if (ProductType.VERTICAL_SOCKET.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    if (bean.isOn)
                        databaseEntity.setPowerpointRightPowerOnOff(true);
                    else
                        databaseEntity.setPowerpointRightPowerOnOff(false);
                } else if (ProductType.TDS_1.equals(type) ||
                        ProductType.TDS_2.equals(type) ||
                        ProductType.TDS_3.equals(type) ||
                        ProductType.TSS_1.equals(type) ||
                        ProductType.TSS_2.equals(type) ||
                        ProductType.TSS_3.equals(type)) {
                    // Panels of these types switch all three channels together with the tile.
                    PanelModeData panelModeData = databaseEntity.getPanelModeData();
                    if (bean.isOn) {
                        panelModeData.powerStateFirst = 1;
                        panelModeData.powerStateSecond = 1;
                        panelModeData.powerStateThird = 1;
                    } else {
                        panelModeData.powerStateFirst = 0;
                        panelModeData.powerStateSecond = 0;
                        panelModeData.powerStateThird = 0;
                    }
                }
                compositeDisposable.add(DeviceRepository.getInstance().update(databaseEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(id -> {
                            // The upload starts only after the save completes and uses the id the
                            // save returns.
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(id);
                            }
                        }));

                PowerState state = bean.isOn ? PowerState.ON : PowerState.OFF;
                // The generic power command goes to every device in this branch. Curtains and
                // thermostats additionally get their own commands after it.
                PowerModel.setState(databaseEntity.getHardwareId(), state, true);
                if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    if (bean.isOn) {
                        onCurtainOpenClick(databaseEntity);
                    } else {
                        onCurtainCloseClick(databaseEntity);
                    }
                } else if (ProductType.TEMPERATURE.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
                    // Keeps the popup index on the thermostat that was just tapped.
                    bottomPopDataIndex = dataIndex;
                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                        thermostatBottomUiBean.modelId = databaseEntity.getHardwareId();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(databaseEntity.getIcon());
                        thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                        thermostatBottomUiBean.name = databaseEntity.getName();
                        thermostatBottomUiBean.temperatureFanCoil = databaseEntity.getTemperatureFanCoil();
                        thermostatBottomUiBean.currentTemperature = databaseEntity.getCurrentTemperature();
                        thermostatBottomUiBean.targetTemperature = databaseEntity.getTargetTemperature();
                        thermostatBottomUiBean.modeBottomSelect = databaseEntity.getMode();
                        thermostatBottomUiBean.fanSpeedBottomSelect = databaseEntity.getSpeed();
                    }
                    thermostatBottomUiBean.isOn = bean.isOn;
                    thermostatDo(dataIndex);
                }
            }
        }
        // Reached only by the Bluetooth path. The gateway path clears the buttons itself and
        // returns earlier.
        view.allBtnClear();


    }

    @Override
    public void onItemLongClick(int dataIndex, View view) {
        bottomPopDataIndex = dataIndex;
        touchView = view;
        // The query runs on the io scheduler and the result is handled on the main thread.
        // syncDate must run before indexing, so the left and right lists match what the database
        // holds now.
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().compose(RxGenericHelper.subIoObMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntities -> {

            syncDate(deviceEntities);

            // A new bean for each press. If the index is past the end of the tile list, the pop
            // gets default tile values instead of the previous press's values.
            uiBean = new LargeListItemUiBean();
            if (isLeftData) {
                // The bounds checks only prevent an out-of-range get. An index beyond either list
                // leaves the earlier value in place.
                if (dataIndex < leftdatabaseEntitys.size()) {
                    deviceEntity = leftdatabaseEntitys.get(dataIndex);
                }
                if (dataIndex < leftuidatas.size()) {
                    uiBean = leftuidatas.get(dataIndex);
                }

            } else {
                if (dataIndex < rightdatabaseEntitys.size()) {
                    deviceEntity = rightdatabaseEntitys.get(dataIndex);
                }
                if (dataIndex < rightuidatas.size()) {
                    uiBean = rightuidatas.get(dataIndex);
                }
            }

            Log.e("onItemLongClick", "设备：" + deviceEntity.getHardwareName());

            // Devices that need Bluetooth stop here while it is off. Only the enable-Bluetooth
            // dialog is shown, and no pop opens.
            if (LUtils.isAlertDevice(deviceEntity) && !BleMeshManager.getInstance().isBleEnable()) {
                RequestEnableBleDialog dialog = new RequestEnableBleDialog();
                dialog.show(mContext);
                return;
            }
            // Branch order matters. The six-input check runs first. The RSMB test reads the
            // hardware name directly, not the PopType, so it wins over every PopType branch after
            // it.
            PopType popByDeviceName =  PopType.getByName(deviceEntity.getHardwareName());

            if (PopType.INPUT6.equals(popByDeviceName)) {
                onSixInputLongClick(view);
            } else if (DeviceBlackList.isRSMBType(deviceEntity.getHardwareName())){
                onRsmbLongClick(view);
            } else if (PopType.GATEWAY.equals(popByDeviceName)) {
                // Gateway, PANGU and intercom devices open the settings screen instead of a bottom
                // pop.
                startSetting();
            } else if (PopType.PANGU.equals(popByDeviceName)) {
                startSetting();
            } else if (PopType.INTERCOM.equals(popByDeviceName)) {
                startSetting();
            } else if (PopType.FAN.equals(popByDeviceName)) {
                fanControlItemBean = new FanControlItemBean();
                fanControlItemBean.isOn = deviceEntity.isLampSwitch();
                Log.e(TAG, "onItemLongClick: 长按风扇灯开关 = " + deviceEntity.isLampSwitch());
                fanControlItemBean.modelId = deviceEntity.getHardwareId();
                fanControlItemBean.hardwareId = deviceEntity.getHardwareId();
                fanControlItemBean.name = deviceEntity.getName();
                fanControlItemBean.lampSwitchIsEnabled = deviceEntity.isLampIsEnabled();
                fanControlItemBean.funSwitch = deviceEntity.isFanSwitch();
                // Fan speed is copied only while the fan is on. Otherwise speedVlaue keeps the
                // default of the new bean.
                if (deviceEntity.isFanSwitch()){
                    fanControlItemBean.speedVlaue = deviceEntity.getFanLastSwitch();
                }
                fanControlItemBean.imageResOn = uiBean.imageResOn;
                // A fan first-set value of 0 disables the lamp footer layout. Any other value
                // enables it.
                if (deviceEntity.getFanIsFristSet() == 0){
                    fanControlItemBean.lampFootLayoutIsEnabled = false;
                }else {
                    fanControlItemBean.lampFootLayoutIsEnabled = true;
                }
                DeviceListPresenter.view.popFanControlPop(view, fanControlItemBean, deviceEntity);
            }else if (PopType.RGB_CW.equals(popByDeviceName)) {
                rgbcwBottomUiBean = new RgbcwBottomUiBean();
                rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();

                rgbcwBottomUiBean.isOn = uiBean.isOn;
                rgbcwBottomUiBean.ColorTemperature = uiBean.ColorTemperature;
                rgbcwBottomUiBean.Supports = uiBean.Supports;
                rgbcwBottomUiBean.Red = uiBean.Red;
                rgbcwBottomUiBean.Green = uiBean.Green;
                rgbcwBottomUiBean.Blue = uiBean.Blue;
                rgbcwBottomUiBean.Level = uiBean.Level;

                rgbcwBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                rgbcwBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                rgbcwBottomUiBean.imageResOn = uiBean.imageResOn;
                rgbcwBottomUiBean.name = uiBean.name;

                // The tile's speed is passed to the pop as speedSb.
                rgbcwBottomUiBean.speedSb = uiBean.speed;
                rgbcwBottomUiBean.isLeftVisiable = false;

                DeviceListPresenter.view.showBuldPop(view, rgbcwBottomUiBean);
            } else if (PopType.MULTIVIEW.equals(popByDeviceName)) {
                onMultiViewLongClick(view);
            } else if (PopType.REMOTE.equals(popByDeviceName)) {
                rb02BottomUiBean = new Rb02BottomUiBean();
                rb02BottomUiBean.deviceEntity = deviceEntity;
                rb02BottomUiBean.modelId = deviceEntity.getHardwareId();
                rb02BottomUiBean.imageResOn = uiBean.imageResOn;
                rb02BottomUiBean.name = deviceEntity.getName();
                rb02BottomUiBean.isLeftVisiable=false;

                // For remotes, the entity's colour fields hold the binding. Blue is the bind kind
                // (rcIndex) and green is the target's address. The timer hour and minute are held
                // in the dry-type and fan first-set fields.
                int rcIndex = deviceEntity.getBlue();
                Log.e("数据库更新 rb02", "绑定的设备rcIndex："+rcIndex);
                int dstAddress = deviceEntity.getGreen();

                rb02BottomUiBean.isAlreadyAddTimer = deviceEntity.isPowerpointLeftLockOnOff();
                rb02BottomUiBean.addTimerOnOff = deviceEntity.getPowerpointLeftDelayEnable();
                rb02BottomUiBean.addTimerEnable = deviceEntity.getPowerpointRightDelayEnable();
                rb02BottomUiBean.hour = deviceEntity.getDryType();
                rb02BottomUiBean.minute = deviceEntity.getFanIsFristSet();

                if ("RB02" == deviceEntity.getHardwareName()){
                    rb02BottomUiBean.hideAddTimerBtn = true;
                }

                // rcIndex 0 and 0xff mean unbound. Values 1 to 4 mean a device, group, scene or
                // room target. For any other value, no pop is shown.
                switch (rcIndex){
                    case 0:
                    case 0xff:
                        rb02BottomUiBean.isBinded = false;
                        if (deviceEntity.getHardwareName().equals("RB02")){
                            rb02BottomUiBean.hideAddTimerBtn = true;
                        }
                        showRb02Dl(view, rb02BottomUiBean);
                        break;
                    case 1:
                        Log.e("数据库更新 rb02", "绑定的设备地址："+dstAddress);
                        // The pop is shown from inside the lookup callback, so it only appears
                        // once the bind details are filled in. A did of 0 or less counts as a
                        // missing target and the remote is shown as unbound.
                        compositeDisposable.add(DeviceRepository.getInstance().getById(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(bindedDeviceEntity -> {
                            if (bindedDeviceEntity.getDid() > 0){
                                Log.e("rb02", "绑定的设备："+bindedDeviceEntity.getName());
                                rb02BottomUiBean.isBinded = true;
                                ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                // A DALI dimmer target hides the add-timer button.
                                if (ProductType.DALI_DIMMER.equals(productType)){
                                    rb02BottomUiBean.hideAddTimerBtn = true;
                                }
                                rb02BottomUiBean.bindedName = bindedDeviceEntity.getName();
                                DeviceUiMap deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                rb02BottomUiBean.bindedIcon = deviceUiMapWithEmptyCheck.onResId;
                                // The remote's own level is used as the pop position when building
                                // the channel text for the bound device.
                                rb02BottomUiBean.popSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), deviceEntity.getLevel());
                            }else {
                                Log.e("rb02", "绑定的设备失败");
                                rb02BottomUiBean.isBinded = false;
                            }
                            // RB02 hides the add-timer button whatever the bind result.
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                    case 2:
                        compositeDisposable.add(GroupRepository.getInstance().getById(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(groupEntity -> {
                            // A gid of 0 or less counts as a missing group, and the remote is
                            // shown as unbound.
                            if (groupEntity.getGid() > 0){
                                rb02BottomUiBean.isBinded = true;
                                rb02BottomUiBean.bindedName = groupEntity.getName();
                                GroupUiMap groupUiMapWithEmptyCheck = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                rb02BottomUiBean.bindedIcon = groupUiMapWithEmptyCheck.onResId;
                            }else {
                                rb02BottomUiBean.isBinded = false;
                            }
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                    case 3:
                        compositeDisposable.add(SceneRepository.getInstance().getById(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(sceneEntity -> {
                            // A sid of 0 or less counts as a missing scene.
                            if (sceneEntity.getSid() > 0){
                                rb02BottomUiBean.isBinded = true;
                                rb02BottomUiBean.bindedName = sceneEntity.getName();
                                SceneUiMap sceneUiMapWithEmptyCheck = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                rb02BottomUiBean.bindedIcon = sceneUiMapWithEmptyCheck.onResId;
                            }else {
                                rb02BottomUiBean.isBinded = false;
                            }
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                    case 4:
                        compositeDisposable.add(RoomRepository.getInstance().getByRId(dstAddress).compose(RxGenericHelper.subIoObMain()).subscribe(ret -> {
                            // A rid of 0 or less counts as a missing room. The room icon is
                            // resolved from the room's icon name.
                            if (ret.getRid() > 0){
                                rb02BottomUiBean.isBinded = true;
                                rb02BottomUiBean.bindedName = ret.getName();
                                RoomTypeProvider roomTypeProvider = new RoomTypeProvider();
                                rb02BottomUiBean.bindedIcon = roomTypeProvider.providerNormalSizeByName(App.get(), ret.getIcon());
                            }else {
                                rb02BottomUiBean.isBinded = false;
                            }
                            if (deviceEntity.getHardwareName().equals("RB02")){
                                rb02BottomUiBean.hideAddTimerBtn = true;
                            }
                            showRb02Dl(view, rb02BottomUiBean);
                        }));
                        break;
                }
            }else if (PopType.DRY_CONTACT.equals(popByDeviceName)) {

                // A dry contact that is not configured yet opens the configuration pop. Once
                // configured, it opens a switch pop labelled with its dry mode.
                if (!deviceEntity.isConfig()){
                    DryContactBottomUiBean dryContactBottomUiBean = new DryContactBottomUiBean();
                    dryContactBottomUiBean.name = deviceEntity.getName();
                    DeviceUiMap deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                    dryContactBottomUiBean.imageResOn = deviceUiMapWithEmptyCheck.onResId;
                    dryContactBottomUiBean.currentState = deviceEntity.getDryType();
                    dryContactBottomUiBean.currentIcon = deviceEntity.getIcon();
                    dryContactBottomUiBean.modelId = deviceEntity.getHardwareId();
                    DeviceListPresenter.view.showDryContactPop(view,dryContactBottomUiBean);
                }else {
                    // Maps the stored dry type to the text resource shown as the mode name on the
                    // switch pop.
                    int modeTextId = DryContactBottomUiBean.state2NameRes(deviceEntity.getDryType());

                    switchBottomUiBean = new SwitchBottomUiBean();
                    switchBottomUiBean.modelId = deviceEntity.getHardwareId();
                    switchBottomUiBean.isOn = uiBean.isOn;
                    switchBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                    switchBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                    switchBottomUiBean.name = deviceEntity.getName();
                    switchBottomUiBean.imageResOn = uiBean.imageResOn;
                    switchBottomUiBean.isLeftVisiable=false;
                    switchBottomUiBean.dryModeNameRes = modeTextId;
                    DeviceListPresenter.view.showSwitchPop(view, switchBottomUiBean);

                }


            } else if (PopType.DIMMER.equals(popByDeviceName)) {
                dimmerBottomUiBean = new DimmerBottomUiBean();
                dimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
                dimmerBottomUiBean.isOn = uiBean.isOn;
                dimmerBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                dimmerBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                dimmerBottomUiBean.imageResOn = uiBean.imageResOn;
                dimmerBottomUiBean.name = deviceEntity.getName();
                dimmerBottomUiBean.Level = uiBean.Level;
                dimmerBottomUiBean.isDaliBindScene = deviceEntity.isDaliBindScene();
                dimmerBottomUiBean.isLeftVisiable=false;
                DeviceListPresenter.view.showDimmerPop(view, dimmerBottomUiBean);
            }else if (PopType.VERTICAL_SOCKET.equals(popByDeviceName)) {
                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
                powerpointBottomUiBean.imageResOn = uiBean.imageResOn;
                powerpointBottomUiBean.name = uiBean.name;
                powerpointBottomUiBean.isNeedShowLockUi = true;

                powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
                powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();

                powerpointBottomUiBean.powerpointRightName = deviceEntity.getPowerpointRightName();

                DeviceListPresenter.view.showVertivalScoketPop(view, powerpointBottomUiBean);

            }else if (PopType.PPT.equals(popByDeviceName)) {
                powerpointBottomUiBean = new PowerpointBottomUiBean();
                powerpointBottomUiBean.modelId = deviceEntity.getHardwareId();
                powerpointBottomUiBean.imageResOn = uiBean.imageResOn;
                powerpointBottomUiBean.name = uiBean.name;

                powerpointBottomUiBean.isLeftVisiable = false;
                powerpointBottomUiBean.isNeedShowLockUi = true;

                //左边
                powerpointBottomUiBean.leftLockOn = deviceEntity.isPowerpointLeftLockOnOff();
                powerpointBottomUiBean.leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff();

                //右边
                powerpointBottomUiBean.rightLockOn = deviceEntity.isPowerpointRightLockOnOff();
                powerpointBottomUiBean.rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff();

                powerpointBottomUiBean.powerpointLeftName = deviceEntity.getPowerpointLeftName();
                powerpointBottomUiBean.powerpointRightName = deviceEntity.getPowerpointRightName();
                Log.e("otherLightResponse","left:"+deviceEntity.isPowerpointLeftLockOnOff()+"  "+powerpointBottomUiBean.leftLockOn+"   deviceEntity:"+deviceEntity.isPowerpointRightLockOnOff()+" "+powerpointBottomUiBean.rightLockOn);

                DeviceListPresenter.view.showPowerpointPop(view, powerpointBottomUiBean);

            }else if (PopType.BWS1.equals(popByDeviceName)||
                    PopType.BWS2.equals(popByDeviceName)||
                    PopType.BWS3.equals(popByDeviceName)||
                    PopType.BWS4.equals(popByDeviceName)||
                    PopType.BWS6.equals(popByDeviceName)||
                    PopType.KT1RSB.equals(popByDeviceName) ||
                    PopType.KT2RSB.equals(popByDeviceName) ||
                    PopType.KT3RSB.equals(popByDeviceName) ||
                    PopType.KT4RSB.equals(popByDeviceName) ||
                    PopType.KT6RSB.equals(popByDeviceName)||
                    PopType.KD1RSB.equals(popByDeviceName) ||
                    PopType.KD2RSB.equals(popByDeviceName) ||
                    PopType.KD3RSB.equals(popByDeviceName) ||
                    PopType.KD4RSB.equals(popByDeviceName) ||
                    PopType.KD6RSB.equals(popByDeviceName)||
                    PopType.TRIOLLO_CCT.equals(popByDeviceName)||
                    PopType.TRIOLLO_RGB.equals(popByDeviceName)||
                    PopType.TRIOLLO_RGBW.equals(popByDeviceName)) {
                // Touch panels and Triollo controllers share one bean. The branch at the end of
                // the background task decides which view method shows it.
                touchPanelControlUiBean = new TouchPanelControlUiBean();
                touchPanelControlUiBean.modelId = deviceEntity.getHardwareId();
                touchPanelControlUiBean.isHorizontal=deviceEntity.isHorizontal();
                touchPanelControlUiBean.imageResOn = uiBean.imageResOn;
                touchPanelControlUiBean.name = deviceEntity.getName();

                touchPanelControlUiBean.currentPage = 0;
                // Key count follows the model. Models ending in 1, 2 or 3 get that count. Models
                // ending in 4 and all three Triollo types get 4. BWS6, KT6RSB and KD6RSB get 6.
                if (PopType.BWS1.equals(popByDeviceName) ||  PopType.KT1RSB.equals(popByDeviceName) || PopType.KD1RSB.equals(popByDeviceName)){
                    touchPanelControlUiBean.switchCount = 1;
                }else if (PopType.BWS2.equals(popByDeviceName)||  PopType.KT2RSB.equals(popByDeviceName) || PopType.KD2RSB.equals(popByDeviceName)) {
                    touchPanelControlUiBean.switchCount = 2;
                }else if (PopType.BWS3.equals(popByDeviceName)||  PopType.KT3RSB.equals(popByDeviceName) || PopType.KD3RSB.equals(popByDeviceName)) {
                    touchPanelControlUiBean.switchCount = 3;
                }else if (PopType.BWS4.equals(popByDeviceName)
                        ||  PopType.KT4RSB.equals(popByDeviceName) || PopType.KD4RSB.equals(popByDeviceName)
                        || PopType.TRIOLLO_CCT.equals(popByDeviceName)
                        || PopType.TRIOLLO_RGB.equals(popByDeviceName)
                        || PopType.TRIOLLO_RGBW.equals(popByDeviceName)) {
                    touchPanelControlUiBean.switchCount = 4;
                }else {
                    touchPanelControlUiBean.switchCount = 6;
                }

                //针对H6CSB的处理
                if (PopType.BWS6.equals(popByDeviceName) && deviceEntity.getMode() > 0){
                    touchPanelControlUiBean.switchCount  = deviceEntity.getMode();
                    touchPanelControlUiBean.isH6CSB=true;
                }

                // The binding list is read here on the main thread. The repository lookups below
                // are synchronous, so they run on the io scheduler. The string emitted by just()
                // only triggers the work.
                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();
                Observable<String> updateTouchPanelControlDataObservable = Observable.just("sub thread");
                compositeDisposable.add(updateTouchPanelControlDataObservable.subscribeOn(Schedulers.io()).subscribe(ret -> {

                    // Becomes true when at least one key resolves to an existing target. The T3,
                    // D8 and Triollo pops receive it.
                    boolean isBindedSuccess = false;
                    // More than six bindings skips filling entirely, so every key stays unbound.
                    // With six or fewer, entry i is written into addTimeSets slot i, which must
                    // have at least as many slots.
                    if (composeBinds.size() <= 6){

                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            // Timer values go into both the working (tmp) and the saved hour and
                            // minute, so the pop starts with them equal.
                            TouchPanelControlUiBean.AddTimeSet uiSet = touchPanelControlUiBean.addTimeSets.get(i);
                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.tmpMinute = mulBindType.minute;
                            uiSet.tmpHour = mulBindType.hour;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;

                            // rc_index uses the same kinds as the remote: 1 device, 2 group, 3
                            // scene, 4 room. Other values leave the key unbound but still copy its
                            // timer values.
                            if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE){

                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                    uiSet.isABind = true;

                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }

                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }

                                    uiSet.aBindedIcon = deviceUiMap.onResId;
                                    uiSet.aBindedName = bindedDeviceEntity.getName();

                                    // Channel text for a device target comes from the target's
                                    // hardware name and the stored pop position.
                                    uiSet.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);

                                    isBindedSuccess = true;
                                }

                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = groupUiMap.onResId;
                                    uiSet.aBindedName = groupEntity.getName();
                                    isBindedSuccess = true;
                                }
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (sceneEntity.getSid() > 0){
                                    SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = sceneUiMap.onResId;
                                    uiSet.aBindedName = sceneEntity.getName();
                                    isBindedSuccess = true;
                                }

                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM) {
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (roomEntity.getRid() > 0){

                                    RoomTypeProvider roomTypeProvider = new RoomTypeProvider();
                                    String[] oldRoomNames = App.get().getResources().getStringArray(roomTypeProvider.providerNamesId());
                                    Integer[] oldRoomIconRes = roomTypeProvider.providerIcons();
                                    // Room icons are found by position, matching the stored icon
                                    // name against the room-name array. An unmatched name falls
                                    // back to the first icon, so the name array and the icon array
                                    // must stay in the same order.
                                    int position = 0;
                                    for (int i1=0; i1<oldRoomNames.length;i1++){
                                        if (oldRoomNames[i1].equals(roomEntity.getIcon())){
                                            position = i1;
                                            break;
                                        }
                                    }

                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = oldRoomIconRes[position];
                                    uiSet.aBindedName = roomEntity.getName();
                                    isBindedSuccess = true;
                                }

                            }

                        }
                    }

                    // This runs on the io scheduler, so the view method is called from that
                    // thread. BWS panels use their own pop and are not given isBindedSuccess.
                    if (PopType.BWS1.equals(popByDeviceName)||
                            PopType.BWS2.equals(popByDeviceName)||
                            PopType.BWS3.equals(popByDeviceName)||
                            PopType.BWS4.equals(popByDeviceName)||
                            PopType.BWS6.equals(popByDeviceName)) {
                        DeviceListPresenter.view.popTouchPanelControlPop(view, touchPanelControlUiBean, deviceEntity);
                    }else if (PopType.KT1RSB.equals(popByDeviceName) ||
                            PopType.KT2RSB.equals(popByDeviceName) ||
                            PopType.KT3RSB.equals(popByDeviceName) ||
                            PopType.KT4RSB.equals(popByDeviceName) ||
                            PopType.KT6RSB.equals(popByDeviceName)) {
                        DeviceListPresenter.view.showT3PanelPop(view, touchPanelControlUiBean, deviceEntity, isBindedSuccess);
                    }else if (PopType.KD1RSB.equals(popByDeviceName) ||
                            PopType.KD2RSB.equals(popByDeviceName) ||
                            PopType.KD3RSB.equals(popByDeviceName) ||
                            PopType.KD4RSB.equals(popByDeviceName) ||
                            PopType.KD6RSB.equals(popByDeviceName)) {
                        // KD panels always show bind data.
                        touchPanelControlUiBean.isHideBindData = false;
                        DeviceListPresenter.view.showD8PanelPop(view, touchPanelControlUiBean, deviceEntity, isBindedSuccess);
                    }else if (PopType.TRIOLLO_CCT.equals(popByDeviceName)||
                            PopType.TRIOLLO_RGB.equals(popByDeviceName)||
                            PopType.TRIOLLO_RGBW.equals(popByDeviceName)) {
                        // Triollo panels consume the one-shot isHideBindData flag and then reset
                        // it to true.
                        touchPanelControlUiBean.isHideBindData = isHideBindData;
                        touchPanelControlUiBean.deviceEntity = deviceEntity;
                        DeviceListPresenter.view.popT3CCTControlPop(view, touchPanelControlUiBean, deviceEntity, isBindedSuccess);
                        isHideBindData = true;
                    }
                }));

            } else if (PopType.PIR.equals(popByDeviceName)) {
                pirBottomUiBean = new PirBottomUiBean();
                pirBottomUiBean.modelId = deviceEntity.getHardwareId();
                pirBottomUiBean.imageResOn = uiBean.imageResOn;
                pirBottomUiBean.name = deviceEntity.getName();
                pirBottomUiBean.currentPage = 0;

                // Read on the main thread. The lookups run on the io scheduler below.
                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();

                Observable<String> updatePirControlDataObservable = Observable.just("sub thread");
                compositeDisposable.add(updatePirControlDataObservable.subscribeOn(Schedulers.io()).subscribe(ret -> {
                    // PIR bindings are used only when there are exactly two, one per slot. Any
                    // other count leaves both slots unbound, but the pop still opens.
                    if (composeBinds.size() == 2){
                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            PirBottomUiBean.AddTimeSet uiSet = pirBottomUiBean.addTimeSets.get(i);

                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;

                            if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE){
                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());

                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }


                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }

                                    // Marks slot i as bound, with the target's icon and name.
                                    pirBottomUiBean.setByPosition(i, true, deviceUiMap.onResId, bindedDeviceEntity.getName());

                                    // Slot 0 fills the first channel text and slot 1 the second.
                                    if (i == 0){
                                        pirBottomUiBean.a1PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);
                                    }

                                    if (i == 1){
                                        pirBottomUiBean.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);
                                    }

                                }
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    pirBottomUiBean.setByPosition(i, true, groupUiMap.onResId, groupEntity.getName());
                                }
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                pirBottomUiBean.setByPosition(i, true, sceneUiMap.onResId, sceneEntity.getName());

                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM){

                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                RoomTypeProvider roomTypeProvider = new RoomTypeProvider();

                                pirBottomUiBean.setByPosition(i, true, roomTypeProvider.providerNormalSizeByName(App.get(), roomEntity.getIcon()), roomEntity.getName());

                            }
                        }
                    }


                    //在线且有网关时，通过网关下发 106 指令
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
                        // The cloud device is found by the node id derived from the mesh did. If
                        // there is no match, the publish is skipped and the pop still opens.
                        DeviceBean kxDevice2  = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                        if (kxDevice2 != null){
                            // Data point 106 is published with an empty value. Errors are shown as
                            // a toast and logged, and success has no effect here. The pop opens
                            // without waiting for the result.
                            String value = KxDevice.getCommandsByDps(kxDevice2.getProductId(), "106", "");
                            NortazoManager.getInstance(mContext).publishDpsByDevice(kxDevice2.getDevId(), value, new DeviceCallBack() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    ToastUtils.showToast(mContext, errorMessage);
                                    Log.e("executeDevice failed", value+",error:"+errorMessage);
                                }
                            });
                        }

                    }

                    // Called from the io scheduler thread, after all slot lookups.
                    DeviceListPresenter.view.showPirPop(view, pirBottomUiBean);
                }));


            } else if (PopType.RSIBH5.equals(popByDeviceName)) {
                rsibh5BottomUiBean = new Rsibh5BottomUiBean();
                rsibh5BottomUiBean.modelId = deviceEntity.getHardwareId();
                rsibh5BottomUiBean.imageResOn = uiBean.imageResOn;
                rsibh5BottomUiBean.name = deviceEntity.getName();
                rsibh5BottomUiBean.deviceEntity = deviceEntity;

                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();

                Observable<String> updateRsibh5DataObservable = Observable.just("sub thread");
                compositeDisposable.add(updateRsibh5DataObservable.subscribeOn(Schedulers.io()).subscribe(s -> {
                    // Read on the io thread. It picks both the start page and the isConfig flag
                    // passed to the pop.
                    boolean isConfig = deviceEntity.isConfig();
                    // RSIBH5 bindings are used only when there are exactly five, one per key. Any
                    // other count leaves every key unbound.
                    if (composeBinds.size() == 5){
                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            Rsibh5BottomUiBean.KeyConfig uiSet = rsibh5BottomUiBean.keyConfigs.get(i);
                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;
                            uiSet.isToggleMode = mulBindType.isToggleMode;

                            // Toggle mode is stored both in the key config and in the bean's array
                            // indexed by key.
                            rsibh5BottomUiBean.isToggleModes[i] = mulBindType.isToggleMode;

                            if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE){
                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = deviceUiMap.onResId;
                                    uiSet.bindModelName = bindedDeviceEntity.getName();
                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }

                                    uiSet.bindModelChannelStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);

                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }

                                }
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = groupUiMap.onResId;
                                    uiSet.bindModelName = groupEntity.getName();
                                }
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);

                                // A scene or room counts as bound only when the returned id equals
                                // the stored address. Groups and devices use id greater than 0
                                // instead.
                                if (sceneEntity.getSid() == mulBindType.dst_address){
                                    SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = sceneUiMap.onResId;
                                    uiSet.bindModelName = sceneEntity.getName();
                                }

                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM){
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (roomEntity.getRid() == mulBindType.dst_address){

                                    RoomTypeProvider roomTypeProvider = new RoomTypeProvider();

                                    uiSet.isBindModel = true;
                                    uiSet.bindModelIconRes = roomTypeProvider.providerNormalSizeByName(App.get(), roomEntity.getIcon());
                                    uiSet.bindModelName = roomEntity.getName();
                                }

                            }
                        }
                    }

                    // A configured RSIBH5 opens on page 2, and an unconfigured one on page 0.
                    if (isConfig){
                        rsibh5BottomUiBean.currentPage = 2;
                    }else {
                        rsibh5BottomUiBean.currentPage = 0;
                    }
                    rsibh5BottomUiBean.isConfig = isConfig;
                    DeviceListPresenter.view.showRsibh5Pop(view, rsibh5BottomUiBean);
                }));

            } else if (PopType.DAYLIGHT_SENSOR.equals(popByDeviceName)) {

                // Starts unbound and off the tile's on state. Binding details are filled by the
                // helper on the io scheduler, which also shows the pop.
                DayLightSensorBottomUiBean bean = new DayLightSensorBottomUiBean();
                bean.modelId = deviceEntity.getHardwareId();
                bean.imageResOn = uiBean.imageResOn;
                bean.name = deviceEntity.getName();
                bean.isLeftVisiable = false;
                bean.isBinded = false;
                bean.isOn = uiBean.isOn;

                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();

                Observable<String> observable = Observable.just("sub thread");
                compositeDisposable.add(observable.subscribeOn(Schedulers.io()).subscribe(s -> bindDayLightSensor(composeBinds, bean, view, s)));

            } else if (PopType.CURTAIN.equals(popByDeviceName)) {
                curtainBottomUiBean = new CurtainBottomUiBean();
                curtainBottomUiBean.modelId = deviceEntity.getHardwareId();
                curtainBottomUiBean.isRightVisible = true;
                // The curtain icon comes from the entity's icon name, not from the tile bean.
                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                curtainBottomUiBean.imageResOn = deviceUiMap.onResId;
                curtainBottomUiBean.name = deviceEntity.getName();

                curtainBottomUiBean.isPauseCanClick = true;

                if (deviceEntity.isConfig()){
                    curtainBottomUiBean.step = 0;
                }else {
                    curtainBottomUiBean.step = 0;
                }
                curtainBottomUiBean.deviceEntity = deviceEntity;

                DeviceListPresenter.view.showCurtainPop(view, curtainBottomUiBean);
            } else if (PopType.CCT_DOWN_LIGHT.equals(popByDeviceName)){
                // CCT downlights are handled by updateCct, and true marks the call as coming from
                // a long press.
                updateCct(uiBean,deviceEntity,true);
            } else if (PopType.TEMPERATURE.equals(popByDeviceName)){

                thermostatBottomUiBean = new ThermostatBottomUiBean();
                thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                thermostatBottomUiBean.isOn = uiBean.isOn;
                thermostatBottomUiBean.name = deviceEntity.getName();
                thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
                thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
                thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
                // The stored mode and speed preselect the mode and fan-speed choices in the pop.
                thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
                thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();

                DeviceListPresenter.view.showTermostatPop(view, thermostatBottomUiBean);
            }else  if (PopType.R5_BS_BH.equals(popByDeviceName)){
                r5bshControlUiBean = new TouchPanelControlUiBean();
                r5bshControlUiBean.modelId = deviceEntity.getHardwareId();
                r5bshControlUiBean.imageResOn = uiBean.imageResOn;
                r5bshControlUiBean.name = deviceEntity.getName();
                r5bshControlUiBean.currentPage = 0;
                // R5 BS BH panels always have five keys. Bindings are used only when there are
                // exactly five, otherwise every key stays unbound.
                r5bshControlUiBean.switchCount = 5;
                List<MulBindType> composeBinds = deviceEntity.getMulBindMsg();
                Observable<String> updateR5bshDataObservable = Observable.just("sub thread");
                compositeDisposable.add(updateR5bshDataObservable.subscribeOn(Schedulers.io()).subscribe(ret -> {
                    if (composeBinds.size() == 5){
                        for (int i=0;i<composeBinds.size();i++){
                            MulBindType mulBindType = composeBinds.get(i);
                            TouchPanelControlUiBean.AddTimeSet uiSet = r5bshControlUiBean.addTimeSets.get(i);
                            // As for touch panels, timer values go into both the working and the
                            // saved hour and minute.
                            uiSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            uiSet.tmpMinute = mulBindType.minute;
                            uiSet.tmpHour = mulBindType.hour;
                            uiSet.minute = mulBindType.minute;
                            uiSet.hour = mulBindType.hour;
                            uiSet.addTimerEnable = mulBindType.addTimerEnable;
                            uiSet.addTimerOnOff = mulBindType.addTimerOnOff;
                            if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE){
                                DeviceEntity bindedDeviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                if (bindedDeviceEntity.getDid() > 0){
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(bindedDeviceEntity.getIcon());
                                    uiSet.isABind = true;
                                    ProductType productType = ProductType.getByName(bindedDeviceEntity.getHardwareName());
                                    if (ProductType.DALI_DIMMER.equals(productType)){
                                        uiSet.hideAddTimerBtn = true;
                                    }
                                    if (PopType.DRY_CONTACT.equals(popByDeviceName)){
                                        //有指定为干接点
                                        uiSet.dryType = bindedDeviceEntity.getDryType();
                                    }else {
                                        uiSet.dryType = 0;
                                    }
                                    uiSet.aBindedIcon = deviceUiMap.onResId;
                                    uiSet.aBindedName = bindedDeviceEntity.getName();
                                    uiSet.a2PopSelectPositionStr = BindPopSelectStrUtils.getStrByDeviceAndPopPosition(bindedDeviceEntity.getHardwareName(), mulBindType.popSelectPosition);
                                }
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP){
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0){
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    uiSet.isABind = true;
                                    uiSet.aBindedIcon = groupUiMap.onResId;
                                    uiSet.aBindedName = groupEntity.getName();
                                }
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE){
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                uiSet.isABind = true;
                                uiSet.aBindedIcon = sceneUiMap.onResId;
                                uiSet.aBindedName = sceneEntity.getName();
                            }else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM) {
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);

                                RoomTypeProvider roomTypeProvider = new RoomTypeProvider();
                                // Same positional icon lookup as for touch panels. An unmatched
                                // room name falls back to the first icon.
                                String[] oldRoomNames = App.get().getResources().getStringArray(roomTypeProvider.providerNamesId());
                                Integer[] oldRoomIconRes = roomTypeProvider.providerIcons();
                                int position = 0;
                                for (int i1=0; i1<oldRoomNames.length;i1++){
                                    if (oldRoomNames[i1].equals(roomEntity.getIcon())){
                                        position = i1;
                                        break;
                                    }
                                }
                                uiSet.isABind = true;
                                uiSet.aBindedIcon = oldRoomIconRes[position];
                                uiSet.aBindedName = roomEntity.getName();
                            }
                        }
                    }
                    // Called from the io scheduler thread once every key has been filled.
                    DeviceListPresenter.view.showR5bsbhPop(view, r5bshControlUiBean, deviceEntity);
                }));
            }else if (PopType.TDS_1.equals(popByDeviceName)||
                    PopType.TDS_2.equals(popByDeviceName)||
                    PopType.TDS_3.equals(popByDeviceName)){

                t3DimmerBottomUiBean = new T3DimmerBottomUiBean();
                t3DimmerBottomUiBean.modelId = deviceEntity.getHardwareId();
                t3DimmerBottomUiBean.imageResOn = uiBean.imageResOn;
                t3DimmerBottomUiBean.name = deviceEntity.getName();
                // T3 dimmers and switches receive the stored panel mode data unchanged.
                t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                DeviceListPresenter.view.showT3DimmerPop(view, t3DimmerBottomUiBean,deviceEntity);

            }else if (PopType.TSS_1.equals(popByDeviceName)||
                    PopType.TSS_2.equals(popByDeviceName)||
                    PopType.TSS_3.equals(popByDeviceName)){
                t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
                t3SwitchBottomUiBean.modelId = deviceEntity.getHardwareId();
                t3SwitchBottomUiBean.imageResOn = uiBean.imageResOn;
                t3SwitchBottomUiBean.name = deviceEntity.getName();
                t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                DeviceListPresenter.view.showT3SwitchPop(view, t3SwitchBottomUiBean,deviceEntity);
            } else {
                // Default for every type not matched above. A simple on/off switch pop, where a
                // dry mode name of 0 means no mode label.
                switchBottomUiBean = new SwitchBottomUiBean();
                switchBottomUiBean.modelId = deviceEntity.getHardwareId();
                switchBottomUiBean.isOn = uiBean.isOn;
                switchBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                switchBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                switchBottomUiBean.name = deviceEntity.getName();
                switchBottomUiBean.imageResOn = uiBean.imageResOn;
                switchBottomUiBean.isLeftVisiable=false;
                switchBottomUiBean.dryModeNameRes = 0;

                if (PopType.GATEWAY.equals(popByDeviceName)) {
                    switchBottomUiBean.isGateway = true;
                }
                DeviceListPresenter.view.showSwitchPop(view, switchBottomUiBean);
            }
        }));

    }

    private void bindDayLightSensor(List<MulBindType> mulBindMsg, DayLightSensorBottomUiBean bean, View itemView, String fromWhere) throws Exception {
        // The binding is shown only when there is exactly one entry. With zero or several entries
        // the bean is shown as passed in.
        if (mulBindMsg.size() == 1) {
            for (int i = 0; i < mulBindMsg.size(); i++) {
                MulBindType mulBindType = mulBindMsg.get(i);
                if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                    DeviceEntity deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                    // A device id above zero counts as found. A missing device leaves the bean
                    // unbound.
                    if (deviceEntity.getDid() > 0) {
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                        bean.isBinded = true;
                        bean.bindedIcon = deviceUiMap.onResId;
                        bean.bindedName = deviceEntity.getName();
                    }


                } else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP) {
                    GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                    if (groupEntity.getGid() > 0) {
                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                        bean.isBinded = true;
                        bean.bindedIcon = groupUiMap.onResId;
                        bean.bindedName = groupEntity.getName();
                    }
                }

            }
        }


        view.showDayLightSensorPop(itemView,bean);
    }

    /**
     * Requires the deviceEntity field to be set. A finished setup opens the control pop; otherwise
     * the naming screen starts with the entity as an extra.
     */
    private void onSixInputLongClick(View view) {
        if (deviceEntity.getInput6SettingBean().setUpComplete) {
            this.view.showSixInputControlPop(true, view, deviceEntity);
        } else {
            Intent intent = new Intent(mContext, SixInputConfigNameActivity.class);
            intent.putExtra("DEVICE_ENTITY", deviceEntity);
            mContext.startActivity(intent);
        }
    }

    /**
     * Requires the deviceEntity field to be set before the long click.
     */
    private void onRsmbLongClick(View view) {

        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());

        touchPanelControlUiBean = new TouchPanelControlUiBean();
        touchPanelControlUiBean.modelId = deviceEntity.getHardwareId();
        touchPanelControlUiBean.isHorizontal = deviceEntity.isHorizontal();
        touchPanelControlUiBean.imageResOn = uiBean.imageResOn;
        touchPanelControlUiBean.name = deviceEntity.getName();
        touchPanelControlUiBean.currentPage = 0;

        // The two if chains are independent. A product type matched by neither keeps whatever
        // switchCount TouchPanelControlUiBean starts with.
        if (ProductType.KFRSMB1.equals(productType) ||
                ProductType.KERSMB1.equals(productType) ||
                ProductType.HRSMB1.equals(productType)) {
            touchPanelControlUiBean.switchCount = 1;
        } else if (ProductType.KFRSMB2.equals(productType) ||
                ProductType.KERSMB2.equals(productType) ||
                ProductType.HRSMB2.equals(productType)) {
            touchPanelControlUiBean.switchCount = 2;
        } else if (ProductType.KFRSMB3.equals(productType) ||
                ProductType.KERSMB3.equals(productType) ||
                ProductType.HRSMB3.equals(productType)) {
            touchPanelControlUiBean.switchCount = 3;
        }

        if (ProductType.KFRSMB4.equals(productType) ||
                ProductType.KERSMB4.equals(productType) ||
                ProductType.HRSMB4.equals(productType)) {
            touchPanelControlUiBean.switchCount = 4;
        } else if (ProductType.KFRSMB5.equals(productType) ||
                ProductType.KERSMB5.equals(productType) ||
                ProductType.HRSMB5.equals(productType)) {
            touchPanelControlUiBean.switchCount = 5;
        } else if (ProductType.KFRSMB6.equals(productType) ||
                ProductType.KERSMB6.equals(productType) ||
                ProductType.HRSMB6.equals(productType)) {
            touchPanelControlUiBean.switchCount = 6;
        }
        List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();
        compositeDisposable.add(Observable.just("sub thread").subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    // Only up to six bindings are copied. With more than six, every slot keeps its
                    // defaults but the pop is still shown. addTimeSets must hold at least as many
                    // items as there are bindings.
                    if (mulBindMsg.size() <= 6) {
                        for (int i = 0; i < mulBindMsg.size(); i++) {
                            MulBindType mulBindType = mulBindMsg.get(i);
                            TouchPanelControlUiBean.AddTimeSet addTimeSet = touchPanelControlUiBean.addTimeSets.get(i);

                            addTimeSet.isAlreadyAddTimer = mulBindType.isAlreadyAddTimer;
                            addTimeSet.tmpMinute = mulBindType.minute;
                            addTimeSet.tmpHour = mulBindType.hour;
                            addTimeSet.minute = mulBindType.minute;
                            addTimeSet.hour = mulBindType.hour;
                            addTimeSet.addTimerEnable = mulBindType.addTimerEnable;
                            addTimeSet.addTimerOnOff = mulBindType.addTimerOnOff;

                            if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                                // This local deviceEntity hides the field. The field is still the
                                // panel whose pop is opened below.
                                DeviceEntity deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                                // A device id above zero counts as found. Otherwise the slot stays
                                // unbound.
                                if (deviceEntity.getDid() > 0) {
                                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                                    addTimeSet.isABind = true;
                                    if (ProductType.DALI_DIMMER.equals(ProductType.getByName(deviceEntity.getHardwareName())))
                                    {
                                        addTimeSet.hideAddTimerBtn = true;
                                    }
                                    // The dry contact check uses the panel's own productType, not
                                    // the bound device's. A bound device's dryType is copied only
                                    // when the panel itself is DRY_CONTACT; otherwise 0 is stored.
                                    if(ProductType.DRY_CONTACT.equals(productType)){
                                        addTimeSet.dryType = deviceEntity.getDryType();
                                    }else {
                                        addTimeSet.dryType = 0;
                                    }
                                    addTimeSet.aBindedIcon = deviceUiMap.onResId;
                                    addTimeSet.aBindedName = deviceEntity.getName();
                                    addTimeSet.a2PopSelectPositionStr = (BindPopSelectStrUtils.getStrByDeviceAndPopPosition(deviceEntity.getHardwareName(),mulBindType.popSelectPosition));
                                }


                            } else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP) {
                                GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                if (groupEntity.getGid() > 0) {
                                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                    addTimeSet.isABind = true;
                                    addTimeSet.aBindedIcon = groupUiMap.onResId;
                                    addTimeSet.aBindedName = groupEntity.getName();
                                }
                            } else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE) {
                                // Unlike devices and groups, a bound scene is marked as bound
                                // without checking its id.
                                SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                                addTimeSet.isABind = true;
                                addTimeSet.aBindedIcon = sceneUiMap.onResId;
                                addTimeSet.aBindedName = sceneEntity.getName();
                            } else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM) {
                                RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                                RoomTypeProvider provider = new RoomTypeProvider();
                                String[] nameStr = App.get().getResources().getStringArray(provider.providerNamesId());
                                Integer[] icons = provider.providerIcons();
                                // indexR starts one past the end, so "not found" can be told apart
                                // from a match at 0. For example, with five room names and no
                                // match, it falls back to 0, the first icon.
                                int indexR = nameStr.length;
                                for (int j = 0; j < nameStr.length; j++) {
                                    if (nameStr[j].equals(roomEntity.getIcon())) {
                                        indexR = j;
                                        break;
                                    }
                                }
                                if (indexR >= nameStr.length) indexR = 0;

                                addTimeSet.isABind = true;
                                addTimeSet.aBindedIcon = icons[indexR];
                                addTimeSet.aBindedName = roomEntity.getName();
                            }
                        }
                    }

                    // This runs on the io scheduler thread, because this chain has no observeOn.
                    DeviceListPresenter.view.popRsmbControlPop(view, touchPanelControlUiBean, deviceEntity);
                }));

    }

    /**
     * 多功能
     *
     * @param itemView
     */
    private void onMultiViewLongClick(View itemView) {
        //初始化清除上一次的数据
        GlobalBean.getInstance().mvConfigMap.clear();
        // Global multiview state is reset before the pop opens, so configs from an earlier device
        // cannot leak into it.
        GlobalBean.getInstance().isMultiViewLongClickIn = true;
        GlobalBean.getInstance().lastMultiViewPage = 0;
        MultiviewControlUiBean multiviewControlUiBean = new MultiviewControlUiBean();
        multiviewControlUiBean.modelId = deviceEntity.getHardwareId();
        multiviewControlUiBean.imageResOn = uiBean.imageResOn;
        multiviewControlUiBean.multiviewCode = deviceEntity.getHardwareId();
        multiviewControlUiBean.multiviewName = deviceEntity.getName();
        multiviewControlUiBean.deviceEntity = (deviceEntity);
        // The pop opens before the key configs load. It is refreshed once they arrive on the main
        // thread.
        view.showMultiviewPop(itemView, multiviewControlUiBean, this);

        List<MulBindType> beanList = LUtils.getMultiViewMiniBindType(deviceEntity.getMulBindMsg());
        compositeDisposable.add(DeviceRepository.getInstance().getMultiViewKeyConfigs(beanList, new ArrayList<MultiviewControlUiBean.KeyConfig>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(keys -> {
                    for (MultiviewControlUiBean.KeyConfig key : keys) {
                        // Keys sharing a bindHole overwrite each other, so the last one wins.
                        GlobalBean.getInstance().mvConfigMap.put(key.bindHole, key);
                    }
                    view.setMultiviewUpdateUi(keys);
                }));
    }

    private void refreshMultiviewUI(List<MulBindType> mulBindTypes) {

        List<MultiviewControlUiBean.KeyConfig> addBindPageSets = new ArrayList<>();
        List<MulBindType> mulBindMsg;

        // With fewer than four bindings this pads the caller's own list in place with four more
        // entries, so two entries become six. All four padding entries are one shared MulBindType
        // object, so a field set on one shows on all four.
        if (mulBindTypes.size()<4){
            MulBindType mulBindType = new MulBindType();
            mulBindType.currentPage = 1;
            mulBindTypes.add(mulBindType);
            // Entries already in the list keep their currentPage; only the padding object gets
            // page 1.
            mulBindTypes.add(mulBindType);
            mulBindTypes.add(mulBindType);
            mulBindTypes.add(mulBindType);
            mulBindMsg = mulBindTypes;
            deviceEntity.setMulBindMsg(mulBindMsg);
        }else {
            // four keys per page
            List<MulBindType> beanList = new ArrayList<>();
            // Pages are numbered from 1 with four entries per page. For example, nine entries get
            // pages 1,1,1,1,2,2,2,2,3.
            int p = 1;
            int w = 0;
            for (MulBindType mulBindType : mulBindTypes) {

                if ( w == 4){
                    p++;
                    w = 0;
                }
                w++;
                mulBindType.currentPage = p;
                beanList.add(mulBindType);
            }
            mulBindMsg = beanList;

            deviceEntity.setMulBindMsg(mulBindMsg);
        }



        // Saving and the later rebuild are not ordered against each other. Upload happens only
        // when LUtils.isRemote() is true.
        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntity -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity);
                    }
                }));

        // This runs in parallel with the save above and reads the same mulBindMsg list.
        compositeDisposable.add(Observable.just("sub thread").subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    MultiviewControlUiBean.AddBindPageSet addBindPageSet = new MultiviewControlUiBean.AddBindPageSet();
                    List<MultiviewControlUiBean.KeyConfig> keyConfigs = addBindPageSet.keyConfigs;
                    int count  = 0;
                    for (int i = 0; i < mulBindMsg.size(); i++) {
                        MulBindType mulBindType = mulBindMsg.get(i);
                        // Every fourth entry starts a fresh AddBindPageSet, so count stays 0..3.
                        // keyConfigs.get(count) relies on each AddBindPageSet already holding at
                        // least four KeyConfig items.
                        if (count >= 4){
                            addBindPageSet = new MultiviewControlUiBean.AddBindPageSet();
                            keyConfigs = addBindPageSet.keyConfigs;
                            count = 0;
                        }

                        if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                            DeviceEntity deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address);
                            if (deviceEntity.getDid() > 0) {
                                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                                keyConfigs.get(count).bindModelIconRes = deviceUiMap.onResId;
                                keyConfigs.get(count).bindModelName = deviceEntity.getName();
                            }


                        } else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP) {
                            GroupEntity groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address);
                            if (groupEntity.getGid() > 0) {
                                GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                                keyConfigs.get(count).bindModelIconRes = groupUiMap.onResId;
                                keyConfigs.get(count).bindModelName = groupEntity.getName();
                            }
                        } else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE) {
                            SceneEntity sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address);
                            SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon());
                            keyConfigs.get(count).bindModelIconRes = sceneUiMap.onResId;
                            keyConfigs.get(count).bindModelName = sceneEntity.getName();
                        } else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM) {
                            RoomEntity roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address);
                            RoomTypeProvider provider = new RoomTypeProvider();
                            String[] nameStr = App.get().getResources().getStringArray(provider.providerNamesId());
                            Integer[] icons = provider.providerIcons();
                            int indexR = nameStr.length;
                            for (int j = 0; j < nameStr.length; j++) {
                                if (nameStr[j].equals(roomEntity.getIcon())) {
                                    indexR = j;
                                    break;
                                }
                            }
                            if (indexR >= nameStr.length) indexR = 0;

                            keyConfigs.get(count).bindModelIconRes = icons[indexR];
                            keyConfigs.get(count).bindModelName = roomEntity.getName();
                        }
                        // Each entry overwrites pageName, so the page set keeps the name of its
                        // last entry. Only the KeyConfig items are collected in addBindPageSets,
                        // not the page sets.
                        addBindPageSet.pageName = mulBindType.pageName;
                        keyConfigs.get(count).pageName = mulBindType.pageName;
                        keyConfigs.get(count).currentPage = mulBindType.currentPage;
                        addBindPageSets.add(keyConfigs.get(count));
                        count++;
                    }
                    // This is called on the io scheduler thread, because this chain has no
                    // observeOn.
                    view.setMultiviewUpdateUi(addBindPageSets);
                }));
    }

    private void updateCct(LargeListItemUiBean uiBean, DeviceEntity deviceEntity, boolean b) {
        RgbcwBottomUiBean rgbcwBottomUiBean = new RgbcwBottomUiBean();
        rgbcwBottomUiBean.modelId = (deviceEntity.getHardwareId());
        rgbcwBottomUiBean.isOn = (uiBean.isOn);
        rgbcwBottomUiBean.ColorTemperature = (uiBean.ColorTemperature);
        rgbcwBottomUiBean.Supports = (uiBean.Supports);
        rgbcwBottomUiBean.Red = (uiBean.Red);
        rgbcwBottomUiBean.Green = (uiBean.Green);
        rgbcwBottomUiBean.Blue = (uiBean.Blue);
        rgbcwBottomUiBean.Level = (uiBean.Level);
        rgbcwBottomUiBean.deiveDatabaseId = (deviceEntity.getDid());
        rgbcwBottomUiBean.hardwareId = (deviceEntity.getHardwareId());
        rgbcwBottomUiBean.imageResOn = (uiBean.imageResOn);
        rgbcwBottomUiBean.name = (uiBean.name);
        rgbcwBottomUiBean.speedSb = (uiBean.speed);
        rgbcwBottomUiBean.isLeftVisiable = false;

        // true opens the pop. false refreshes the dimmer, rgbcw and open pop views with the same
        // bean.
        if (b) {
            view.showCctDownLightPop(rgbcwBottomUiBean);
        }
        else
        {
            view.setDimmerUpdateUi();
            view.setRgbcwUpdateUi(rgbcwBottomUiBean);
            view.updateCctDownLightPop(rgbcwBottomUiBean);
        }
    }

    @Override
    public void onRgbcwStartSetting() {
        startSetting();
    }

    @Override
    public void onRgbcwLightSb(int progress) {
        onLightsb(progress);
    }

    @Override
    public void onRgbcwSpeedSb(int progress) {
        LargeListItemUiBean listItemUiBean = new LargeListItemUiBean();
        listItemUiBean.speed = progress;

        // bottomPopDataIndex must be a valid index into leftdatabaseEntitys. The entity is changed
        // and saved before anything is sent to the light.
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        deviceEntity.setSpeed(progress);
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity1 -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity1);
                    }
                }));
        // With gateway and online flags both set, the command goes through NortazoManager only. If
        // the device is not in allDeviceByNodeID, "fail" is shown and nothing goes over the mesh,
        // though the new value is already saved.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                // Two upper case hex digits, for example 10 becomes "0A". Values above 255 give
                // more digits.
                String s = String.format("%02x", progress).toUpperCase();
                String txCommands = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", s);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), txCommands, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showToast(mContext, errorMsg);
                        Log.e("executeDevice failed", txCommands + ",error:" + errorMsg);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else {
                Toast.makeText(mContext,"fail",Toast.LENGTH_LONG).show();
            }


        }else {

            // The cast keeps only the low 8 bits of progress, for example 300 is sent as 44.
            byte[] setSpeedPayload = new byte[]{(byte) 0x92, 1, (byte) progress};
            DataModel.sendData(deviceEntity.getHardwareId(), setSpeedPayload, false);
        }

    }

    @Override
    public void onRgbcwWhitePick(int value) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        deviceEntity.setColorTemperature(value);
        // Setting a white value stores speed -1 before saving.
        deviceEntity.setSpeed(-1);
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity1 -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity1);
                    }
                }));
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                // Four upper case hex digits, for example 4000 becomes "0FA0".
                String s = String.format("%04x", value).toUpperCase();
                String txCommands = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", s);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), txCommands, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showToast(mContext, errorMsg);
                        Log.e("executeDevice failed", txCommands + ",error:" + errorMsg);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else {
                Toast.makeText(mContext,"fail",Toast.LENGTH_LONG).show();
            }


        }else {
            LightModel.setColorTemperature(deviceEntity.getHardwareId(), value, 0);
        }

    }

    @Override
    public void onRgbcwColorPick(int rgbPixel) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        // Picking a colour stores speed -1 along with the RGB channels before saving.
        deviceEntity.setSpeed(-1);
        deviceEntity.setRed(Color.red(rgbPixel));
        deviceEntity.setGreen(Color.green(rgbPixel));
        deviceEntity.setBlue(Color.blue(rgbPixel));
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe(deviceEntity1 -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(deviceEntity1);
                    }
                }));

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                // Six hex digits in red, green, blue order, for example (255,128,0) becomes
                // "FF8000". The alpha channel is dropped.
                String s = String.format("%02x", Color.red(rgbPixel)).toUpperCase()
                        + String.format("%02x", Color.green(rgbPixel)).toUpperCase()
                        + String.format("%02x", Color.blue(rgbPixel)).toUpperCase();

                String txCommands = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", s);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), txCommands, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.showToast(mContext, errorMsg);
                        Log.e("executeDevice failed", txCommands + ",error:" + errorMsg);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }


        } else {
            // The mesh path gets the packed pixel unchanged, not the split channels stored above.
            LightModel.setRgb(deviceEntity.getHardwareId(), rgbPixel, 1, true);
        }
    }

    @Override
    public void onRgbcwPower(boolean isOn) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        // Power changes from this pop also store speed -1 before onPower runs.
        deviceEntity.setSpeed(-1);
        onPower(isOn,deviceEntity);
    }

    private void showRb02Dl(View v, Rb02BottomUiBean rb02BottomUiBean) {
        view.showRemotePop(v, rb02BottomUiBean);
    }

    @Override
    public void onRb02StartSetting() {
        startSetting();
    }

    @Override
    public void onRb02LinkTo() {
        // Non-admin users return silently, with no message.
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        // The flow continues when Bluetooth is on or when deviceEntity is an AC_RB02. Otherwise it
        // only asks the user to enable Bluetooth.
        if(BleMeshManager.getInstance().isBleEnabled() || ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            isBindOrUnBind = true;
            RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
            RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
            addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
            addToSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
            addToSelectType.addToSelectTypeContent.entityIds = new ArrayList<>();
            addToSelectType.addToSelectTypeContent.dataIndex = bottomPopDataIndex;
            addToSelectType.addToSelectTypeContent.presenter = DeviceListPresenter.this;
            addToSelectType.addToSelectTypeContent.view = touchView;
            // The selected row is kept in remoteDeviceEntity for later steps. The id list holds
            // only its did.
            remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
            addToSelectType.addToSelectTypeContent.entityIds.add(remoteDeviceEntity.getDid());
            view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto");
        }else {
            BleMeshManager.getInstance().requestEnableBle(true);
        }


    }

    @Override
    public void onRb02Delete() {
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Deletion is refused while addTimerEnable is 1. remoteDeviceEntity has already been
        // updated by this point, even on refusal.
        if (rb02BottomUiBean.addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        isBindOrUnBind = false;
        // The command proceeds when Bluetooth is on or when deviceEntity is an AC_RB02. Otherwise
        // it only asks the user to enable Bluetooth.
        if(BleMeshManager.getInstance().isBleEnabled() || ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
            rb02.currentRemoteAction = 0;
            // A REMOTE device gets the remote variant of the tip. Every other type gets the
            // default one.
            if (ProductType.REMOTE.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
                startRb02PopTimeout(true);
            } else {
                startRb02PopTimeout(false);
            }

            byte[] customData = new byte[]{
                    (byte) 0x9B,
                    0x06,
                    0x01,
                    0x01,
                    0x00,
                    0x00, (byte) 0x00, (byte) 0x00
            };
            // The gateway route is taken only when the app is online, a gateway exists and the
            // selected row is an AC_RB02. All other cases go over the mesh with customData.
            if(NortazoManager.isOnline && NortazoManager.isHaveGateway && ProductType.AC_RB02.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))){
                String nodeID=LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){

                    // The gateway receives only bytes 3 to 7 of customData. The first three bytes
                    // go out only on the mesh path.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{customData[3], customData[4], customData[5], customData[6], customData[7]});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "103", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            // On failure, the tip is hidden and the error shown, so the popup does
                            // not stay up waiting.
                            pirAction.cancelTimeOut();
                            view.hideRb02Tip();
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }else{
                    // No gateway device matches this node id, so nothing is sent. The tip is
                    // dismissed immediately.
                    pirAction.cancelTimeOut();
                    view.hideRb02Tip();
                    ToastUtils.showToast( mContext, "fail");
                }
            }else{
                // The mesh send uses the true flag here. The fan and dry-contact sends pass false.
                DataModel.sendData(remoteDeviceEntity.getHardwareId(),customData,true);
                startCheckACRb02VersionTimeout(remoteDeviceEntity,customData);
            }

        }else{
            BleMeshManager.getInstance().requestEnableBle(true);
        }



    }

    @Override
    public void onLightSwitchSetting(boolean isCheck) {
        if(fanControlItemBean!=null) {
            int lampOn = 0;
            DeviceEntity entity = leftdatabaseEntitys.get(bottomPopDataIndex);
            // This reads the state before the toggle. lampOn and the saved lamp switch are the
            // new, inverted state.
            if (fanControlItemBean.isOn) {
                lampOn = 0;
                entity.setLampSwitch(false);
            } else {
                lampOn = 1;
                entity.setLampSwitch(true);
            }

            // The popup bean and the list item at the same index are flipped together, so both
            // show the new lamp state.
            fanControlItemBean.isOn = !fanControlItemBean.isOn;
            leftuidatas.get(bottomPopDataIndex).isOn = fanControlItemBean.isOn;
            int fanOn = 0;
            byte fanSpeed = 0;
            if( entity.isFanSwitch()&&fanControlItemBean.speedVlaue!=0){
                // Speed values 1, 2 and 3 map to fanSpeed 0, 1 and 2 with fanOn 1. Any other
                // non-zero value sends fanOn 0 with the raw value as speed. If the fan is off or
                // the speed is 0, fanOn and fanSpeed stay 0.
                if (fanControlItemBean.speedVlaue== 1) {
                    fanOn = 1;
                    fanSpeed = 0;
                    entity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                } else if (fanControlItemBean.speedVlaue == 2) {
                    fanOn = 1;
                    fanSpeed = 1;
                    entity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                } else if (fanControlItemBean.speedVlaue == 3) {
                    fanOn = 1;
                    fanSpeed = 2;
                    entity.setFanLastSwitch(fanControlItemBean.speedVlaue);
                }else{
                    fanOn = 0;
                    fanSpeed = (byte) fanControlItemBean.speedVlaue;
                }

            }
            // The row is saved on the io scheduler and is not awaited, so the command below can go
            // out before the save finishes. The upload runs only when LUtils.isRemote().
            compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
            // The gateway path is used when online with a gateway. If the node id has no
            // DeviceBean, nothing is sent and no message appears.
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null) {

                    // Same three values, in the same order, as the fourth to sixth bytes of the
                    // mesh frame built in the else branch.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{(byte) fanOn, fanSpeed, (byte) lampOn});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }
            }else{
                // The last byte is the incremented sn, cast to a byte, so it wraps after 255 (256
                // becomes 0x00). The three state bytes follow the same order as in the gateway
                // payload.
                byte[] sendBytes = new byte[]{(byte) 0x9C, 0x05, 0x01, (byte) fanOn, fanSpeed, (byte) lampOn, (byte) (++sn)};
                DataModel.sendData(fanControlItemBean.hardwareId, sendBytes, false);
            }

        }


    }

    @Override
    public void onFanSwitchSetting(int position) {
        if(fanControlItemBean!=null) {
            DeviceEntity entity = leftdatabaseEntitys.get(bottomPopDataIndex);
            int fanOn = 0;
            byte fanSpeed = 0;
            int lampOn = 0;
            if (fanControlItemBean.isOn) {
                lampOn = 1;
            } else {
                lampOn = 0;
            }
            // The lamp state is resent unchanged from fanControlItemBean.isOn, so a fan command
            // never toggles the lamp.
            entity.setLampSwitch(fanControlItemBean.isOn);

            sn++;
            if (position == 1) {
                fanOn = 1;
                fanSpeed = 0;
                entity.setFanSwitch(true);
                entity.setFanLastSwitch(position);
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
            } else if (position == 2) {
                fanOn = 1;
                fanSpeed = 1;
                entity.setFanSwitch(true);
                entity.setFanLastSwitch(position);
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
            } else if (position == 3) {
                fanOn = 1;
                fanSpeed = 2;
                entity.setFanSwitch(true);
                entity.setFanLastSwitch(position);
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
            } else {
                fanOn = 0;
                if (fanControlItemBean.speedVlaue > 0) {
                    // Turning the fan off still reports the last speed index, so speedVlaue 3
                    // sends fanSpeed 2. speedVlaue is cleared only after the value is read.
                    fanSpeed = (byte) (fanControlItemBean.speedVlaue - 1);
                } else {
                    fanSpeed = 0;
                }

                entity.setFanSwitch(false);
                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
            }
            compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null) {

                    // Same fanOn, fanSpeed, lampOn triple and order as the fourth to sixth bytes
                    // of the mesh frame below.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{(byte) fanOn, fanSpeed, (byte) lampOn});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", s);
                        }
                    });
                }
            }else{
                // sn was already advanced once at the top of this method, so frames sent from here
                // step the counter by two. The cast keeps only the low 8 bits, so 255 is followed
                // by 0.
                byte[] sendBytes = new byte[]{(byte) 0x9C, 0x05, 0x01, (byte) fanOn, fanSpeed, (byte) lampOn, (byte) (++sn)};
                DataModel.sendData(fanControlItemBean.hardwareId, sendBytes, false);
            }


    }
    }

    @Override
    public void onFanControlStartSetting() {
        startSetting();
    }

    /**
     * Shows the waiting tip and starts a timeout of 15 units. Failure paths hide the tip early.
     */
    private void startRb02PopTimeout(boolean isRemote) {
        rb02.startTimeOut(null, null,  15);
        view.showRb02Tip(isRemote);
    }

    @Override
    public void onSwitchStartSetting() {
        startSetting();
    }

    @Override
    public void onSwitchPower(boolean isChecked) {
        DeviceEntity entity = allDatabaseEntitys.get(bottomPopDataIndex);
        // Which list bottomPopDataIndex indexes depends on isLeftData.
        DeviceEntity deviceEntity = isLeftData ? leftdatabaseEntitys.get(bottomPopDataIndex) : rightdatabaseEntitys.get(bottomPopDataIndex);
        onPower(isChecked, deviceEntity);
    }

    @Override
    public void onPowerClick(boolean checked) {
        // Power clicks always address the right-hand list.
        onPower(checked, rightdatabaseEntitys.get(bottomPopDataIndex));

    }

    @Override
    public void onConfirmClick(DryContactBottomUiBean dryContactBottomUiBean) {
        if (dryContactBottomUiBean != null) {
            DeviceEntity entity =  rightdatabaseEntitys.get(bottomPopDataIndex);
            entity.setDryType(dryContactBottomUiBean.currentState);
            // An empty icon keeps the existing one.
            if(!StringUtils.isEmpty(dryContactBottomUiBean.currentIcon)){
                entity.setIcon(dryContactBottomUiBean.currentIcon);
            }
            // Saving from this dialog always marks the row as configured.
            entity.setConfig(true);
            compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){
                    // This renders the state as uppercase hex with at least two digits: 3 gives
                    // "03" and 10 gives "0A". Values above 255 produce more digits.
                    String toHexString = String.format("%02x", Integer.valueOf(dryContactBottomUiBean.currentState)).toUpperCase();
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", toHexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }
            }else{
                // The state is cast to a byte, so only its low 8 bits reach the device.
                byte[] sendBytes = new byte[]{(byte) 0xEA, (byte) 0x72, (byte) dryContactBottomUiBean.currentState};
            DataModel.sendData(entity.getHardwareId(), sendBytes, false);
        }
        }

    }

    @Override
    public void onDryStartSetting() {
        startSetting();
    }

    @Override
    public void onDimmerStartSetting() {
        startSetting();
    }

    @Override
    public void onDimmerLightSb(int sb) {
        onLightsb(sb);
    }

    @Override
    public void onDimmerPower(boolean isChecked) {
        // The dimmer always addresses the left-hand list.
        onPower(isChecked, leftdatabaseEntitys.get(bottomPopDataIndex));
    }

    @Override
    public void onSupport(int supportPosition) {
        // The supports value is only saved and uploaded. No command is sent to the device.
        DeviceEntity entity = leftdatabaseEntitys.get(bottomPopDataIndex);
        entity.setSupports(supportPosition);
        compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                    @Override
                    public void accept(DeviceEntity deviceEntity) throws Exception {
                        if (LUtils.isRemote()) {
                            new PropertyUploadManager().startUpload(deviceEntity);
                        }
                    }
                }));
    }

    @Override
    public void onPowerpointStartSetting() {
        startSetting();
    }

    @Override
    public void onPowerpointLeftPower() {
        // While the child lock is on, the state is not toggled and nothing is sent; only a toast
        // appears. Otherwise the bean is flipped and the UI refreshed before any command.
        if (!powerpointBottomUiBean.leftLockOn) {
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi();
            DeviceEntity entity =   rightdatabaseEntitys.get(bottomPopDataIndex);
            // 0x01 means on and 0x00 means off, taken from the already-toggled state.
            byte leftSwitch = (byte) (powerpointBottomUiBean.leftPowerOn ? 0x01 : 0x00);
            entity.setPowerpointLeftPowerOnOff(powerpointBottomUiBean.leftPowerOn);
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){

                    // The left outlet puts its switch byte second, after 0x02. The right outlet
                    // uses the reverse order.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{0x02,leftSwitch });
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }

                compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                            @Override
                            public void accept(DeviceEntity deviceEntity) throws Exception {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }
                        }));

            }else {
                // This differs from the right-outlet mesh frame only in the third byte, 0x02 here
                // and 0x01 there.
                byte[]sendBytes2 = new byte[]{(byte) 0x51, 0x05, 0x02, 0x01, 0x01, leftSwitch, (byte) 0};
                DataModel.sendData(entity.getHardwareId(), sendBytes2, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity -> {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }));
            }

        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    @Override
    public void onPowerpointRightPower() {
        if (!powerpointBottomUiBean.rightLockOn) {
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            DeviceEntity entity ;
            // Unlike the left outlet, the row here depends on isLeftData.
            if (isLeftData) {
                entity = leftdatabaseEntitys.get(bottomPopDataIndex);
            } else {
                entity = rightdatabaseEntitys.get(bottomPopDataIndex);
            }
            byte rightSwitch = (byte) (powerpointBottomUiBean.rightPowerOn ? 0X01 : 0X00);
            entity.setPowerpointRightPowerOnOff(powerpointBottomUiBean.rightPowerOn);
            if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                String nodeID=LUtils.getNodeIdWithDeviceId(entity.getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
                if(deviceBean!=null){
                    // The right outlet puts its switch byte first, followed by 0x02. The left
                    // outlet uses the reverse order.
                    String hexString = BinaryUtils.bytesToHexString(new byte[]{rightSwitch, 0X02});
                    String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", hexString);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String s) {
                            ToastUtils.showToast( mContext, s);
                            Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                        }
                    });
                }

                compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                            @Override
                            public void accept(DeviceEntity deviceEntity) throws Exception {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }
                        }));
            }else {
                byte[]sendBytes2 = new byte[]{(byte) 0x51, 0x05, 0x01, 0x01, 0x01, rightSwitch, (byte) 0};
                DataModel.sendData(entity.getHardwareId(), sendBytes2, false);
                compositeDisposable.add(DeviceRepository.getInstance().update(entity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<DeviceEntity>() {
                            @Override
                            public void accept(DeviceEntity deviceEntity) throws Exception {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }
                        }));
            }

        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.rightLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    @Override
    public void onPirStartSetting() {
        startSetting();
    }

    /**
     * PIR sensors reuse the rb02 link-to flow.
     */
    @Override
    public void onPirSensorLinkTo() {
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        isBindOrUnBind = true;
        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        addToSelectType.addToSelectTypeContent.entityIds = new ArrayList<>();
        addToSelectType.addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addToSelectType.addToSelectTypeContent.presenter = DeviceListPresenter.this;
        addToSelectType.addToSelectTypeContent.view = touchView;
        // holePosition is set to 0 for the PIR flow. onRb02LinkTo leaves it unset.
        addToSelectType.addToSelectTypeContent.holePosition = 0;
        // bottomPopDataIndex must be a valid index into rightdatabaseEntitys.
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        addToSelectType.addToSelectTypeContent.entityIds.add(remoteDeviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto");
    }

    @Override
    public void onPirSensorDelete() {
        if(!LUtils.isAdminCanDo(mContext)){
            return;
        }
        isBindOrUnBind = false;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(false);

        byte[] customData = new byte[]{
                (byte) 0x9B,
                0x06,
                0x01,
                0x01,
                0x00,
                0x00, (byte) 0x00, (byte) 0x00
        };
        // customData is the same frame that onRb02Delete sends.
        List<MulBindType> mulBindTypeList = remoteDeviceEntity.getMulBindMsg();
        // The first binding slot is cleared in memory before the delete command goes out.
        // getMulBindMsg() must return a non-empty list, or get(0) throws.
        mulBindTypeList.get(0).rc_index = MulBindType.RC_INDEX_UNBIND;
        mulBindTypeList.get(0).rc_index_bit = 0x00;
        mulBindTypeList.get(0).dst_address = 0x00;
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            String nodeID=LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeID);
            if(deviceBean!=null){
                // As in onRb02Delete, only the last five bytes of customData go to the gateway.
                String hexString = BinaryUtils.bytesToHexString(new byte[]{customData[3], customData[4], customData[5], customData[6], customData[7]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "103", hexString);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast( mContext, s);
                        Log.e("executeDevice failed", commandsByDps + ",error:" + s);
                    }
                });
            }else{
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast( mContext, "fail");
            }
        }else{
            DataModel.sendData(remoteDeviceEntity.getHardwareId(),customData,true);
        }



    }

    @Override
    public void onPirCtrlLinkTo() {
        if (!LUtils.isAdminCanDo(mContext))return;
        // Marks the bind flow. onPirCtrlDelete clears the flag.
        isBindOrUnBind = true;
        RxEvents.AddToSelectType selectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent selectTypeContent = new RxEvents.AddToSelectTypeContent();
        selectType.addToSelectTypeContent = selectTypeContent;
        selectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        selectTypeContent.entityIds = new ArrayList<>();
        selectTypeContent.dataIndex = bottomPopDataIndex;
        selectTypeContent.presenter = DeviceListPresenter.this;
        selectTypeContent.view = touchView;
        selectTypeContent.holePosition = 1;
        // The remote is always taken from the right-hand list, whatever isLeftData says.
        // bottomPopDataIndex must therefore be a valid index there, or get throws.
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        selectTypeContent.entityIds.add(remoteDeviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(selectTypeContent), "device rb02 linkto");
    }

    @Override
    public void onPirCtrlDelete() {
        if (!LUtils.isAdminCanDo(mContext))return;
        isBindOrUnBind = false;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Index 1 is the same slot that onPirCtrlLinkTo opens with holePosition 1 and that is
        // cleared below. The delete is refused while its add-timer is enabled, but
        // remoteDeviceEntity has already been reassigned by then.
        if (pirBottomUiBean.addTimeSets.get(1).addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        rb02.currentRemoteAction = 0;
        // Byte 1 (0x06) equals the count of bytes after it. The gateway path sends only bytes 3 to
        // 7 under dp "103", so it leaves out byte 2.
        byte[] deleteRc = {(byte) 0x9b, (byte) 0x06, (byte) 0x01, (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
        List<MulBindType> mls = remoteDeviceEntity.getMulBindMsg();
        MulBindType mls1 = mls.get(1);
        mls1.rc_index = MulBindType.RC_INDEX_UNBIND;
        mls1.rc_index_bit = (byte) 0;
        mls1.dst_address = (byte) 0;
        startRb02PopTimeout(false);
        // With a gateway online the command goes only through the gateway and the method returns.
        // If the device has no gateway mapping, only "fail" is shown and nothing is sent over the
        // mesh either.
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if(deviceBean!=null){
                String values=BinaryUtils.bytesToHexString(new byte[]{deleteRc[3], deleteRc[4], deleteRc[5], deleteRc[6], deleteRc[7]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "103",values);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed",value+",error:"+errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(remoteDeviceEntity.getHardwareId(), deleteRc, true);
    }

    @Override
    public void onT3DimmerStartSetting() {
        startSetting();
    }

    @Override
    public void onT3DimmerSwitch(boolean on, int ch, int level) {
        // Unlike startSetting, there is no bounds check here. An index outside the chosen list
        // throws.
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;
        byte dchannel = (byte) ch;
        byte dswitch = (byte) (on ? 1 : 0);
        // The pop-up's panel state is copied onto the entity before the update, so the stored row
        // matches what the pop-up shows.
        deviceEntity.setPanelModeData(t3DimmerBottomUiBean.panelModeData);
        // Byte 1 (0x05) equals the number of bytes after it. Byte 4 is 0x01 for a switch command,
        // with byte 5 carrying on/off. The level is cast to a byte, so only its low 8 bits
        // survive: 300 becomes 44.
        final byte[] toSend = {(byte) 0x51, (byte) 0x05, dchannel, (byte) 0x01, (byte) 0x01, dswitch, (byte) level};
        // The database write runs on the io scheduler, in parallel with the command sent below.
        // Upload happens only when LUtils.isRemote() is true. Keeping the subscription in
        // compositeDisposable lets it be disposed together with the others.
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                // The gateway payload drops the first two bytes and sends the remaining five as
                // hex under dp "105". For channel 2, on, level 80 the array is 51 05 02 01 01 01
                // 50, so the bytes sent are 02 01 01 01 50.
                String values=BinaryUtils.bytesToHexString(new byte[]{toSend[2], toSend[3], toSend[4], toSend[5], toSend[6]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "105",values);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed",value+",error:"+errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), toSend, false);
    }

    @Override
    public void onT3DimmerLevel(int ch, int level) {


        Log.e("onT3DimmerSwitch", "通道"+ch+",亮度："+level);
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;


        byte dchannel = (byte) ch;
        deviceEntity.setPanelModeData(t3DimmerBottomUiBean.panelModeData);
        // Same layout as the switch command, except byte 4 is 0x02 and byte 5 is fixed at 0x01, so
        // only the level in byte 6 changes the device.
        final byte[] toSend = {(byte) 0x51, (byte) 0x05, dchannel, (byte) 0x01, (byte) 0x02, (byte) 0x01, (byte) level};
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                String values=BinaryUtils.bytesToHexString(new byte[]{toSend[2], toSend[3], toSend[4], toSend[5], toSend[6]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "105",values);

                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), toSend, false);
    }

    @Override
    public void onT3SwitchStartSetting() {
        startSetting();
    }

    @Override
    public void onT3Switch(boolean open, int ch) {
        Log.e("onT3Switch", "通道"+ch+",开关："+open);
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;
        byte dchannel = (byte) ch;
        byte dswitch = (byte) (open ? 1 : 0);
        deviceEntity.setPanelModeData(t3SwitchBottomUiBean.panelModeData);
        // Plain switches reuse the dimmer frame with a level byte of 0.
        final byte[] toSend = {(byte) 0x51, (byte) 0x05, dchannel, (byte) 0x01, (byte) 0x01, dswitch,(byte) 0};
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                String values=BinaryUtils.bytesToHexString(new byte[]{toSend[2], toSend[3], toSend[4], toSend[5], toSend[6]});
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "105",values);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }else{
                ToastUtils.showToast(mContext,"fail");
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), toSend, false);
    }

    @Override
    public void onFindMe() {
        Log.e("onFindMe", "");
       final ConfirmDialog confirmDialog = new ConfirmDialog(App.get().mActivity);
       confirmDialog.show();
       confirmDialog.setCancelable(false);
       String findMeContent=App.get().mActivity.getString(R.string.find_me_data);
       // The first call offers find_me_data with a device_find button. Every later call shows
       // find_me_enabled with resume. The counter rises even when the dialog is cancelled, and
       // this class never resets it.
       if(indexFind>0){
           confirmDialog.setConfirmTitle(App.get().mActivity.getString(R.string.find_me_enabled));
           confirmDialog.setOk(App.get().mActivity.getString(R.string.resume));
       }else{
           confirmDialog.setConfirmTitle(findMeContent);
           confirmDialog.setOk(App.get().mActivity.getString(R.string.device_find));
       }
       indexFind++;
       confirmDialog.setCancel(App.get().mActivity.getString(R.string.cancel));
       confirmDialog.setOkListener(new ConfirmDialog.OnDialogOkClickListener() {
           @Override
           public void onOk() {
               confirmDialog.dismiss();
               findMeData();
           }
       });
        confirmDialog.setCancelListener(new ConfirmDialog.OnDialogCancelClickListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    private void findMeData() {
        DeviceEntity cacheDeviceEntity=null ;
        if(isLeftData){
            cacheDeviceEntity= leftdatabaseEntitys.get(bottomPopDataIndex);
        }else{
            cacheDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        }
        final DeviceEntity deviceEntity=cacheDeviceEntity;
        // Byte 1 (0x02) equals the number of bytes after it. On the gateway path dp "106" is
        // published with an empty value. An unmapped device gets no toast and no mesh fallback.
        byte[] findMe = {(byte) 0xb6, (byte) 0x02, (byte) 20, (byte) 0x00};
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "106","");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
            return;
        }
        DataModel.sendData(deviceEntity.getHardwareId(), findMe, false);
    }

    private void startSetting() {
        if (!LUtils.isAdminCanDo(mContext))return;
        // The entity is looked up only while the field is null. Once set, later calls reuse it
        // even if bottomPopDataIndex has changed, because this class never clears it. If the index
        // is out of range, the field stays null and the edit fragment receives null.
        if (deviceEntity==null){
            if (isLeftData) {
                if (bottomPopDataIndex < leftdatabaseEntitys.size())
                    deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
            } else {
                if (bottomPopDataIndex < rightdatabaseEntitys.size())
                    deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
            }
        }

        DeviceEditUiBean deviceEditUiBean = new DeviceEditUiBean();
        deviceEditUiBean.presenter = this;
        deviceEditUiBean.setDeviceEntity(deviceEntity);
        deviceEditUiBean.devicePresenterView = touchView;
        deviceEditUiBean.dataIndex = bottomPopDataIndex;
        deviceEditUiBean.setPanguUnSyncCount(panguUnSyncCount);
        view.mStartFragment(
                DeviceEditFragment.newInstance(deviceEditUiBean), null);
    }

    private void onPower(boolean isOn, final DeviceEntity deviceEntity) {

        // the new power state is the opposite of the current one
        final int newPower = !isOn ? 1 : 0;
        // Example: isOn true gives newPower 0, which gives OFF.
        final PowerState Power = newPower != 0 ? PowerState.ON : PowerState.OFF;
        deviceEntity.setPower(newPower);


        final ProductType hardwareName = ProductType.getByName(deviceEntity.getHardwareName());
        // Dry contacts with a non-zero dry type ignore isOn. They are always driven ON and stored
        // with power 1, which overrides the value set above before the final update persists it.
        if (ProductType.DRY_CONTACT.equals(hardwareName) && deviceEntity.getDryType() != 0) {

            view.dialogPower(true);

            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }

            deviceEntity.setPower(1);
            if (LUtils.isAllowRemote()) {
                requestCloudPowerOnOff(true,deviceEntity);
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), PowerState.ON, true);
            }

        } else if (ProductType.DALI_DIMMER.equals(hardwareName) && uiBean.isDaliBindScene) {
            if(uiBean.isOn)return;
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            // Emits the row index for subscribers of delaySubject.
            delaySubject.onNext(bottomPopDataIndex);
            if (LUtils.isAllowRemote()) {
                requestCloudPowerOnOff(newPower != 0,deviceEntity);
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), PowerState.ON, true);
            }
        } else if (ProductType.TEMPERATURE.equals(hardwareName)) {
            view.dialogPower(newPower != 0);
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            deviceEntity.setPower(newPower);

            // The thermostat pop-up bean is built only once, from this entity. Later calls change
            // only isOn, so its other fields keep their first values.
            if (thermostatBottomUiBean == null) {
                thermostatBottomUiBean = new ThermostatBottomUiBean();
                thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
                DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
                thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
                thermostatBottomUiBean.name = deviceEntity.getName();
                thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
                thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
                thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
                thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
                thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
            }
            thermostatBottomUiBean.isOn = newPower != 0;
            thermostatDo(bottomPopDataIndex);
        } else {
            view.dialogPower(newPower != 0);
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            deviceEntity.setPower(newPower);
            if (LUtils.isAllowRemote()) {
                if (ProductType.FAN.equals(hardwareName)) {
                    requestCloudPowerFun(newPower != 0,deviceEntity);
                } else {
                    requestCloudPowerOnOff(newPower != 0,deviceEntity);
                }
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), Power, true);
            }
        }
        if (ProductType.TEMPERATURE.equals(hardwareName)) {
            deviceEntity.setPower(newPower);
        }
        // On three-channel panels all three channel states follow the single power value.
        // getPanelModeData must not return null here.
        if (
                ProductType.TDS_1.equals(hardwareName) || ProductType.TDS_2.equals(hardwareName) || ProductType.TDS_3.equals(hardwareName)
                        || ProductType.TSS_1.equals(hardwareName) || ProductType.TSS_2.equals(hardwareName) || ProductType.TSS_3.equals(hardwareName)
        ) {
            PanelModeData panelModeData = deviceEntity.getPanelModeData();
            if (newPower != 0) {
                panelModeData.powerStateFirst = (byte) (1);
                panelModeData.powerStateSecond = (byte) (1);
                panelModeData.powerStateThird = (byte) (1);
            } else {
                panelModeData.powerStateFirst = 0;
                panelModeData.powerStateSecond = 0;
                panelModeData.powerStateThird = 0;
            }
        }

        // This runs after every branch except the early DALI return, so the stored power is
        // whatever the branch left.
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(deviceEntity1 -> {
                            if (LUtils.isRemote()) {
                                PropertyUploadManager manager = new PropertyUploadManager();
                                manager.startUpload(deviceEntity1);
                            }
                        })
        );
    }

    private void requestCloudPowerOnOff(boolean nowIsOn, final DeviceEntity deviceEntity){
        // When not online with a gateway, or when the device is unmapped, nothing is sent and no
        // error is shown.
        if(NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if(deviceBean!=null){
                Log.e("Power","设备从网关点击："+deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
                // dp "1" carries the boolean power state directly.
                final String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "1",nowIsOn);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed",value+",error:"+errorCode);
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        }
    }

    private void requestCloudPowerFun(boolean nowIsOn, DeviceEntity deviceEntity){
        int lampSwitch = 0;
        byte fanSwitch = (byte) 0;
        byte flampLastSwitch = 0;
        if (nowIsOn) {
            // Turning on restores the fan speed as fanLastSwitch minus 1, so 3 gives 2. A value of
            // 0 or less gives 0. Turning off sends 00 00 00.
            if(deviceEntity.getFanLastSwitch()>0){
                fanSwitch = (byte) (deviceEntity.getFanLastSwitch()-1);
            }
            lampSwitch = 1;
            flampLastSwitch = 1;
            // The entity's lamp and fan flags change before publishing and are not rolled back on
            // error.
            deviceEntity.setLampSwitch(true);
            deviceEntity.setFanSwitch(true);
        } else {
            deviceEntity.setLampSwitch(false);
            deviceEntity.setFanSwitch(false);
        }
        // Unlike requestCloudPowerOnOff, this checks only for a device mapping, not the online or
        // gateway flags.
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
        if(deviceBean!=null){
            // The payload is three bytes, in the order lamp, fan speed, last-switch flag,
            // published under dp "104".
            String values= BinaryUtils.bytesToHexString(new byte[]{(byte)lampSwitch,fanSwitch,flampLastSwitch});
            final String value= KxDevice.getCommandsByDps(deviceBean.getProductId(), "104",values);
            Log.e("requestCloudPowerFun","设备从网关点击："+deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
            NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                @Override
                public void onError(String errorCode) {
                    ToastUtils.showToast(mContext, errorCode);
                    Log.e("requestCloudPowerFun",value+","+errorCode);

                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    //滑条
    private void onLightsb(int value) {
        // This indexes the left entity list only, so bottomPopDataIndex must be a valid left
        // position.
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        // The stored level keeps the raw slider value, 0 included, even though the mesh path below
        // sends 1 in that case.
        deviceEntity.setLevel(value);
        compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe(deviceEntity1 -> {
            // The upload runs only in remote mode, after the local update completes on the io
            // scheduler.
            if (LUtils.isRemote()){
                new PropertyUploadManager().startUpload(deviceEntity1);
            }

        }));
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String code = "104";
                // The level becomes two uppercase hex digits, e.g. 5 gives "05" and 200 gives
                // "C8". Values over 255 give three digits.
                String hexString = String.format("%02x", value).toUpperCase();
                String vls = KxDevice.getCommandsByDps(deviceBean.getProductId(), code, hexString);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), vls, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", vls + ",error:" + s);
                    }
                });
            } else {
                // No gateway device matches the node id. The level is already saved locally, but
                // nothing is sent.
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }
        }else {
            if (value == 0){
                // Only the mesh path lifts 0 to 1, so a slider at 0 sends level 1 over Bluetooth
                // while the gateway path sends "00".
                value = 1;
            }
            LightModel.setLevel(deviceEntity.getHardwareId(), value, true);
        }


    }

    /**
     * 获取bean
     */
    private LargeListItemUiBean getBean(int deviceId) {
        // Falls back to a fresh bean that belongs to neither list when no hardwareId matches.
        LargeListItemUiBean uiBean = new LargeListItemUiBean();
        boolean isExit = false;
        // The left list is searched first, so a match there wins over one in the right list. Null
        // entries are skipped.
        for (LargeListItemUiBean largeListItemUiBean : leftuidatas) {
            if (largeListItemUiBean != null) {
                if (largeListItemUiBean.hardwareId == deviceId) {
                    uiBean = largeListItemUiBean;
                    isExit = true;
                    break;
                }
            }
        }
        if (!isExit) {
            for (LargeListItemUiBean largeListItemUiBean : rightuidatas) {
                if (largeListItemUiBean != null) {
                    if (largeListItemUiBean.hardwareId == deviceId) {
                        uiBean = largeListItemUiBean;
                        break;
                    }
                }
            }
        }
        return uiBean;
    }

    /**
     * 专门为Fan数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS   1是开，0是关
     * @param EXTRA_R
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL      风扇档位：1、127、255 对应三档
     * @param EXTRA_POWER_STATE
     */
    private void processFanLightStateResponse(DeviceEntity databaseEntity,
                                              int deviceId,
                                              int EXTRA_COLOR_TEMP,
                                              int EXTRA_SUPPORTS,
                                              int EXTRA_R,
                                              int EXTRA_G,
                                              int EXTRA_B,
                                              int EXTRA_LEVEL,
                                              int EXTRA_POWER_STATE) {
        boolean setDatabase = false;

        // These checks compare against the stored lamp switch before it is overwritten further
        // down, so they must stay ahead of that assignment.
        if ((EXTRA_POWER_STATE == 1 && !databaseEntity.isLampSwitch())
                || (EXTRA_POWER_STATE == 0 && databaseEntity.isLampSwitch())) {
            setDatabase = true;
        }
        if ((EXTRA_SUPPORTS == 1 && !databaseEntity.isLampSwitch())
                || (EXTRA_SUPPORTS == 0 && databaseEntity.isLampSwitch())) {
            setDatabase = true;
        }

        if (EXTRA_POWER_STATE == 1 || EXTRA_SUPPORTS == 1) {
            uiBean.isOn = true;
            databaseEntity.setPower(1);
        } else {
            uiBean.isOn = false;
            databaseEntity.setPower(0);
        }


        // Levels 1, 127 and 255 map to speeds 1, 2 and 3. setDatabase turns true only when the
        // stored last speed differs.
        if (EXTRA_POWER_STATE == 1) {
            if (EXTRA_LEVEL == 1) {
                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;
                if (databaseEntity.getFanLastSwitch() != 1) {
                    setDatabase = true;
                }
                databaseEntity.setFanLastSwitch(1);
                databaseEntity.setFanSwitch(true);
            } else if (EXTRA_LEVEL == 127) {
                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;
                if (databaseEntity.getFanLastSwitch() != 2) {
                    setDatabase = true;
                }
                databaseEntity.setFanLastSwitch(2);
                databaseEntity.setFanSwitch(true);
            } else if (EXTRA_LEVEL == 255) {
                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
                if (databaseEntity.getFanLastSwitch() != 3) {
                    setDatabase = true;
                }
                databaseEntity.setFanLastSwitch(3);
                databaseEntity.setFanSwitch(true);
            } else {
                // Any other level with power on turns the fan off but keeps fanLastSwitch, so the
                // last speed stays stored. This branch alone does not mark the entity for saving.
                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
                databaseEntity.setFanSwitch(false);

            }
        } else {
            // With power off, speedVlaue and fanLastSwitch are left as they were.
            fanControlItemBean.funSwitch = false;
            databaseEntity.setFanSwitch(false);
        }


        if (EXTRA_SUPPORTS == 1) {
            fanControlItemBean.isOn = true;
            databaseEntity.setLampSwitch(true);
        } else {
            fanControlItemBean.isOn = false;
            databaseEntity.setLampSwitch(false);
        }

        // Only the left list takes the new state. When the right side is showing, the unchanged
        // right list is redrawn.
        leftuidatas = LUtils.getLargeListItemUiBeans(leftuidatas, deviceId, uiBean.isOn);
        // The fan control view is told on every response, saved or not.
        view.observeFanControlDeviceUpdates(databaseEntity);
        if (setDatabase) {
            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * 专门为powerpoint数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS
     * @param EXTRA_R          左开关
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL
     * @param EXTRA_POWER_STATE 右开关
     */
    private void processPptLightStateResponse(DeviceEntity databaseEntity,
                                              int deviceId,
                                              int EXTRA_COLOR_TEMP,
                                              int EXTRA_SUPPORTS,
                                              int EXTRA_R,
                                              int EXTRA_G,
                                              int EXTRA_B,
                                              int EXTRA_LEVEL,
                                              int EXTRA_POWER_STATE) {
        boolean setDatabase = false;


        // EXTRA_R carries the left outlet and EXTRA_POWER_STATE the right. Each side is written
        // only when it differs from the stored value.
        if (EXTRA_R == 1 && !databaseEntity.isPowerpointLeftPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.leftPowerOn = true;
            }
            setDatabase = true;
            databaseEntity.setPowerpointLeftPowerOnOff(true);
        } else if (EXTRA_R == 0 && databaseEntity.isPowerpointLeftPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.leftPowerOn = false;
            }
            setDatabase = true;
            databaseEntity.setPowerpointLeftPowerOnOff(false);
        }

        if (EXTRA_POWER_STATE == 1 && !databaseEntity.isPowerpointRightPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.rightPowerOn = true;
            }
            setDatabase = true;
            databaseEntity.setPowerpointRightPowerOnOff(true);
        } else if (EXTRA_POWER_STATE == 0 && databaseEntity.isPowerpointRightPowerOnOff()) {
            if (powerpointBottomUiBean != null) {
                powerpointBottomUiBean.rightPowerOn = false;
            }
            setDatabase = true;
            databaseEntity.setPowerpointRightPowerOnOff(false);
        }

        // Power is 1 if either outlet is on.
        if (EXTRA_R == 1 || EXTRA_POWER_STATE == 1) {
            uiBean.isOn = true;
            databaseEntity.setPower(1);
        } else {
            uiBean.isOn = false;
            databaseEntity.setPower(0);
        }
        // Only the right list is updated here, yet the left list is redrawn when isLeftData is
        // set.
        rightuidatas = LUtils.getLargeListItemUiBeans(rightuidatas, deviceId, uiBean.isOn);
        if (isLeftData) {
            view.showDatas(leftuidatas);
        } else {
            view.showRightDatas(rightuidatas);
        }


        if (setDatabase) {
            view.setPowerpointUpdateUi();
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * 专门为T3面板数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS
     * @param EXTRA_R
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL
     * @param EXTRA_POWER_STATE
     */
    private void processT3LightStateResponse(DeviceEntity databaseEntity,
                                             int deviceId,
                                             int EXTRA_COLOR_TEMP,
                                             int EXTRA_SUPPORTS,
                                             int EXTRA_R,
                                             int EXTRA_G,
                                             int EXTRA_B,
                                             int EXTRA_LEVEL,
                                             int EXTRA_POWER_STATE) {
        boolean setDatabase = false;
        PanelModeData panelModeData = databaseEntity.getPanelModeData();
        // Each gang is a (power, level) pair: the first from POWER_STATE and LEVEL, the second
        // from R and G, the third from SUPPORTS and B. The pairs are written into the entity's
        // PanelModeData in place, so that must not be null.
        if (EXTRA_POWER_STATE != panelModeData.powerStateFirst || EXTRA_LEVEL != panelModeData.levelFirst) {
            panelModeData.powerStateFirst = EXTRA_POWER_STATE;
            panelModeData.levelFirst = EXTRA_LEVEL;
            setDatabase = true;
        }
        if (EXTRA_R != panelModeData.powerStateSecond || EXTRA_G != panelModeData.levelSecond) {
            panelModeData.powerStateSecond = EXTRA_R;
            panelModeData.levelSecond = EXTRA_G;
            setDatabase = true;
        }
        if (EXTRA_SUPPORTS != panelModeData.powerStateThird || EXTRA_B != panelModeData.levelThird) {
            panelModeData.powerStateThird = EXTRA_SUPPORTS;
            panelModeData.levelThird = EXTRA_B;
            setDatabase = true;
        }
        //primary面板是是否亮灯,如果有一个是亮灯的就是on
        if (EXTRA_R == 1 || EXTRA_POWER_STATE == 1 || EXTRA_SUPPORTS == 1) {
            uiBean.isOn = true;
            databaseEntity.setPower(1);
        } else {
            uiBean.isOn = false;
            databaseEntity.setPower(0);
        }

        leftuidatas = LUtils.getLargeListItemUiBeans(leftuidatas, deviceId, uiBean.isOn);
        if (isLeftData) {
            view.showDatas(leftuidatas);
        } else {
            view.showRightDatas(rightuidatas);
        }

        if (setDatabase) {
            // The T3 bottom pops refresh only when their bean exists. Other hardware names are
            // saved without a pop refresh.
            if (PopType.TDS_1.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TDS_2.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TDS_3.equals(PopType.getByName(databaseEntity.getHardwareName()))) {
                if (t3DimmerBottomUiBean != null) {
                    view.setT3DimmerUpdateUi();
                }
            } else if (PopType.TSS_1.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TSS_2.equals(PopType.getByName(databaseEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(databaseEntity.getHardwareName()))) {
                if (t3SwitchBottomUiBean != null) {
                    view.setT3SwitchUpdateUi();
                }
            }
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
    }

    /**
     * 其他设备数据
     *
     * @param databaseEntity
     * @param deviceId
     * @param EXTRA_COLOR_TEMP
     * @param EXTRA_SUPPORTS
     * @param EXTRA_R
     * @param EXTRA_G
     * @param EXTRA_B
     * @param EXTRA_LEVEL
     * @param EXTRA_POWER_STATE
     */
    private void processOtherLightStateResponse(DeviceEntity databaseEntity,
                                                int deviceId,
                                                int EXTRA_COLOR_TEMP,
                                                int EXTRA_SUPPORTS,
                                                int EXTRA_R,
                                                int EXTRA_G,
                                                int EXTRA_B,
                                                int EXTRA_LEVEL,
                                                int EXTRA_POWER_STATE) {
        // Blacklisted hardware names get no UI refresh and no save.
        if (DeviceBlackList.getPowerStateBlackList(databaseEntity.getHardwareName())) {
            return;
        }
        boolean dataChange = false;


        if (databaseEntity.getColorTemperature() != EXTRA_COLOR_TEMP) {
            dataChange = true;
            databaseEntity.setColorTemperature(EXTRA_COLOR_TEMP);
        }
        // uiBean is one instance shared by all devices, so each of its fields is overwritten from
        // this response.
        uiBean.ColorTemperature = EXTRA_COLOR_TEMP;
        if (databaseEntity.getSupports() != EXTRA_SUPPORTS) {
            dataChange = true;
            databaseEntity.setSupports(EXTRA_SUPPORTS);
        }
        uiBean.Supports = EXTRA_SUPPORTS;
        if (databaseEntity.getRed() != EXTRA_R) {
            dataChange = true;
            databaseEntity.setRed(EXTRA_R);
        }
        uiBean.Red = EXTRA_R;
        if (databaseEntity.getGreen() != EXTRA_G) {
            dataChange = true;
            databaseEntity.setGreen(EXTRA_G);
        }
        uiBean.Green = EXTRA_G;
        if (databaseEntity.getBlue() != EXTRA_B) {
            dataChange = true;
            databaseEntity.setBlue(EXTRA_B);
        }
        uiBean.Blue = EXTRA_B;
        if (ProductType.SOCKET_DIMMER.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
            // For socket dimmers the level is copied before the comparison below, so a level
            // change alone never sets dataChange for that type. Only a change in another field
            // saves it.
            databaseEntity.setLevel(EXTRA_LEVEL);
        }
        uiBean.Level = EXTRA_LEVEL;
        if (databaseEntity.getLevel() != EXTRA_LEVEL) {
            dataChange = true;
            databaseEntity.setLevel(EXTRA_LEVEL);
        }
        uiBean.Level = EXTRA_LEVEL;
        //开关
        if (databaseEntity.getPower() != EXTRA_POWER_STATE) {
            dataChange = true;
            databaseEntity.setPower(EXTRA_POWER_STATE);
        }
        uiBean.isOn = EXTRA_POWER_STATE != 0;
        // 窗帘总是刷新界面并保存
        if (ProductType.CURTAIN.equals(ProductType.getByName(databaseEntity.getHardwareName()))) {
            // Curtains are redrawn and saved on every response, even when no field differs.
            dataChange = true;
            // A curtain counts as on only when power is nonzero and level is neither 254 nor 255.
            // For example, power 1 with level 255 shows off and stores power 0.
            if (EXTRA_POWER_STATE != 0 && EXTRA_LEVEL != 254 && EXTRA_LEVEL != 255) {

                uiBean.isOn = true;
                databaseEntity.setPower(1);
            } else {
                uiBean.isOn = false;
                databaseEntity.setPower(0);
            }
        }


        Log.e("数据解析", "name:" + databaseEntity.getName() + ",state:" + uiBean.isOn + ",POWER_STATE" + EXTRA_POWER_STATE + "," + dataChange);
        leftuidatas = LUtils.getLargeListItemUiBeans(leftuidatas, deviceId, uiBean.isOn);
        rightuidatas = LUtils.getLargeListItemUiBeans(rightuidatas, deviceId, uiBean.isOn);
        if (dataChange) {

            if (isLeftData) {
                view.showDatas(leftuidatas);
            } else {
                view.showRightDatas(rightuidatas);
            }
            // updateCct runs only when some field changed.
            updateCct(uiBean, databaseEntity, false);
            compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe());
        }
        // The dimmer bottom pop refreshes on every response, not only on change.
        if (dimmerBottomUiBean != null) {
            dimmerBottomUiBean.isOn = uiBean.isOn;
            dimmerBottomUiBean.Level = uiBean.Level;
            view.setDimmerUpdateUi();
        }

    }

    /**
     * 实时data数据包返回数据
     *
     * @param event
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        boolean isStateResponse = event.what == MeshResponseEvent.ResponseEvent.LIGHT_STATE || event.what == MeshResponseEvent.ResponseEvent.POWER_STATE;
        // Non-state responses are dropped when the presenter's own deviceEntity field is a
        // MULTIVIEW. The responding device does not matter here.
        if (!isStateResponse) {
            if (deviceEntity != null && ProductType.getByName(deviceEntity.getHardwareName()) == ProductType.MULTIVIEW) {
                return;
            }
            // Otherwise a non-state response goes on only if echo show is enabled or
            // isNeedUpdateData is set.
            if (!GlobalBean.getInstance().isTyEchoShow() && !isNeedUpdateData) {
                return;
            }

        }


        Bundle data = event.data;
        int deviceIdSrc = data.getInt("DeviceIdSrc");
        // 状态回显不经过过滤，其他回显需通过 isNotAllowResponse
        if (isStateResponse || LUtils.isNotAllowResponse(deviceIdSrc, allDatabaseEntitys)) {
            switch (event.what) {
                case LIGHT_STATE:
                    Log.e(TAG, "蓝牙回显: " + "LIGHT_STATE改变");
                    processAllLightStateResponse(deviceIdSrc, data.getInt("ColorTemperature"), data.getInt("Supports"), data.getInt("Red"), data.getInt("Green"), data.getInt("Blue"), data.getInt("Level"), data.getInt("Power"));
                    break;
                case POWER_STATE:
                    Log.e(TAG, "蓝牙回显: " + "POWER_STATE 改变");

                    powerStateMsg(data);
                    break;


                case DATA_RECEIVE_BLOCK:
                    DeviceEntity databaseEntity = LUtils.getDeviceEntityById(deviceIdSrc, allDatabaseEntitys);
                    byte[] DatagramOctets = event.data.getByteArray("DatagramOctets");
                    if (databaseEntity != null&&DatagramOctets != null) {
                        Log.e(TAG, "蓝牙回显:" + databaseEntity.getName() + ",回显数据:" + BinaryUtils.bytesToHexString(DatagramOctets));
                        // This reads the first two bytes, so the datagram must hold at least two.
                        // A 0xEA 0x4D prefix saves the multiview page names before the general
                        // handling.
                        if (DatagramOctets[0] == (byte) 0xEA && DatagramOctets[1] == (byte) 0x4D) {
                            multiviewPageNameSave();
                        }
                        Log.e(TAG, "onEvent: 1");
                        totalResponse(event);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends a light state report to the handler for the device's product type. Only the first
     * entity with a matching hardware id is handled, and the method returns right after it.
     */
    private void processAllLightStateResponse(int EXTRA_NODE_ID, int colorTemp, int supports, int red,
                                              int green, int blue, int level, int power) {

        synchronized (allDatabaseEntitys) {
            for (int i = 0; i < allDatabaseEntitys.size(); i++) {
                DeviceEntity deviceEntity = allDatabaseEntitys.get(i);
                getBean(deviceEntity.getHardwareId());
                if (deviceEntity.getHardwareId() == EXTRA_NODE_ID) {
                    Log.e(TAG, "processAllLightStateResponse: 回显, deviceId = " + EXTRA_NODE_ID+" / power = "+power);
                    // ProductType is looked up by hardware name, so an entity whose name maps to
                    // no listed type goes to processOtherLightStateResponse.
                    if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                        processPptLightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    } else if (ProductType.FAN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                        processFanLightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    } else if (ProductType.TDS_1.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TDS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TDS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TSS_1.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TSS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                            || ProductType.TSS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                        processT3LightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    } else {
                        processOtherLightStateResponse(deviceEntity, EXTRA_NODE_ID, colorTemp, supports, red, green, blue, level, power);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Applies a power report read from the bundle keys "DeviceIdSrc" and "Power". Bundle.getInt
     * returns 0 for a missing key, so a bundle without "Power" is handled as off.
     */
    private void powerStateMsg(Bundle bundle){
        int intExtra = bundle.getInt("DeviceIdSrc");
        int power = bundle.getInt("Power");
        Log.e("powerState解析回显,power=", power+", id:"+intExtra);

        // Iterates a snapshot of both lists, so the loop works on a fixed list while it holds the
        // left-list lock.
        synchronized (leftdatabaseEntitys){
            List<DeviceEntity> allDatabaseEntitys = new ArrayList<>(leftdatabaseEntitys);
            allDatabaseEntitys.addAll(rightdatabaseEntitys);
            for (int i = 0;i<allDatabaseEntitys.size();i++){
                DeviceEntity deviceEntity = allDatabaseEntitys.get(i);
                if (deviceEntity.getHardwareId()==intExtra){
                    LargeListItemUiBean largeListItemUiBean = getBean(deviceEntity.getHardwareId());
                    // Skips the refresh and database write when both the entity and the UI bean
                    // already match the report. Any nonzero power counts as on.
                    if (deviceEntity.getPower()!=power || largeListItemUiBean.isOn!=(power==1?true:false)){
                        deviceEntity.setPower(power);
                        largeListItemUiBean.isOn = (power==0?false:true);

                        // Outlet state follows the single power value: a vertical socket updates
                        // only its right outlet, a fan updates both fan and lamp, and a PPT
                        // updates both outlets.
                        if (ProductType.VERTICAL_SOCKET.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                            deviceEntity.setPowerpointRightPowerOnOff(largeListItemUiBean.isOn);
                        } else if (ProductType.FAN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                            deviceEntity.setFanSwitch(largeListItemUiBean.isOn);
                            deviceEntity.setLampSwitch(largeListItemUiBean.isOn);
                        } else if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                            deviceEntity.setPowerpointLeftPowerOnOff(largeListItemUiBean.isOn);
                            deviceEntity.setPowerpointRightPowerOnOff(largeListItemUiBean.isOn);
                        }
                        // Stores power back as exactly 0 or 1. For example, a reported power of 2
                        // is saved as 1.
                        deviceEntity.setPower(largeListItemUiBean.isOn?1:0);

                        // Refreshes only the half of the list that is currently shown.
                        if (isLeftData){
                            view.showDatas(leftuidatas);
                        }else {
                            view.showRightDatas(rightuidatas);
                        }

                        // The rgbcw pop bean is created lazily and refilled from the UI bean on
                        // every change. The same bean is pushed to both the rgbcw pop and the CCT
                        // downlight pop.
                        if (rgbcwBottomUiBean==null){
                            rgbcwBottomUiBean = new RgbcwBottomUiBean();
                        }
                        rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
                        rgbcwBottomUiBean.isOn = largeListItemUiBean.isOn;
                        rgbcwBottomUiBean.ColorTemperature = largeListItemUiBean.ColorTemperature;
                        rgbcwBottomUiBean.Supports =   largeListItemUiBean.Supports;
                        rgbcwBottomUiBean.Red =   largeListItemUiBean.Red;
                        rgbcwBottomUiBean.Green =   largeListItemUiBean.Green;
                        rgbcwBottomUiBean.Blue =   largeListItemUiBean.Blue;
                        rgbcwBottomUiBean.Level =   largeListItemUiBean.Level;
                        rgbcwBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                        rgbcwBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                        rgbcwBottomUiBean.imageResOn = largeListItemUiBean.imageResOn;
                        rgbcwBottomUiBean.name = largeListItemUiBean.name;
                        rgbcwBottomUiBean.speedSb = largeListItemUiBean.speed;
                        view.setRgbcwUpdateUi(rgbcwBottomUiBean);

                        view.updateCctDownLightPop(rgbcwBottomUiBean);


                        // The dimmer pop is updated only if it has been opened at some point.
                        if (dimmerBottomUiBean!=null){
                            dimmerBottomUiBean.isOn = largeListItemUiBean.isOn;
                            dimmerBottomUiBean.Level =   largeListItemUiBean.Level;
                            view.setDimmerUpdateUi();
                        }


                        //更新数据库
                        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<DeviceEntity>() {
                                    @Override
                                    public void accept(DeviceEntity deviceEntity) throws Exception {
                                        if (LUtils.isRemote()) {
                                            new PropertyUploadManager().startUpload(deviceEntity);
                                        }
                                    }
                                }));
                        // Hardware ids are matched one to one, so scanning stops at the first
                        // match.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies a fan report to the matching entity in leftdatabaseEntitys. Device power is 1 when
     * either the fan or its light is on, and 0 only when both are off.
     */
    private void fanControlStateMsg(FanStateResponse fanStateResponse){
        lastFanStateResponse = fanStateResponse;
        boolean isFanOn = false;
        boolean isLightlOn = false;
        if (fanStateResponse.fanState==1){
            isFanOn = true;
        }else {
            isFanOn = false;
        }
        if (fanStateResponse.lightEnabled==1){
            isLightlOn = true;
        }else {
            isLightlOn = false;
        }

        DeviceEntity deviceEntity = null;
        // reported speed 0/1/2 is stored as 1/2/3, anything else as 0
        int fanLastSwitch;
        switch (fanStateResponse.fanSpeed){
            case 0:
                fanLastSwitch = 1;
                break;
            case 1:
                fanLastSwitch = 2;
                break;
            case 2:
                fanLastSwitch = 3;
                break;
                default:
                    fanLastSwitch = 0;
                    break;
        }


        if (leftdatabaseEntitys.size()>0){
            for (int i = 0;i<leftdatabaseEntitys.size();i++){
                deviceEntity = leftdatabaseEntitys.get(i);
                // Matched by mesh hardware id, not by database id.
                if (deviceEntity.getHardwareId()==fanStateResponse.deviceId){

                    LargeListItemUiBean largeListItemUiBean = getBean(deviceEntity.getHardwareId());
                    if (isFanOn||isLightlOn){
                        largeListItemUiBean.isOn = true;
                        deviceEntity.setPower(1);
                    }else {
                        largeListItemUiBean.isOn = false;
                        deviceEntity.setPower(0);
                    }

                    deviceEntity.setLampSwitch(isLightlOn);
                    Log.e(TAG, "fanControlStateMsg: 设置了风扇灯状态 = "+deviceEntity.isLampSwitch() );
                    deviceEntity.setFanSwitch(isFanOn);
                    deviceEntity.setFanLastSwitch(fanLastSwitch);
                    //更新风扇,灯的UI，开关
                    if (isLeftData){
                        view.showDatas(leftuidatas);
                    }else {
                        view.showRightDatas(rightuidatas);
                    }
                    view.observeFanControlDeviceUpdates(deviceEntity);

                    //更新数据库
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<DeviceEntity>() {
                                @Override
                                public void accept(DeviceEntity deviceEntity) throws Exception {
                                    if (LUtils.isRemote()) {
                                        new PropertyUploadManager().startUpload(deviceEntity);
                                    }
                                }
                            }));

                    break;
                }
            }
        }
    }

    /**
     * Completes a page delete only when the device confirms it (state 1) for the page waiting to
     * be deleted and for the device held in the deviceEntity field. That field must be set before
     * such a report arrives.
     */
    private void multiviewPageStateMsg(MultiviewPageResponse response) {
        if (response.state == 1 && response.PageIndex == deleteCurrentPage
                && deviceEntity.getHardwareId() == response.deviceId) {
            multiviewDeletePageSave();
        }
    }

    @Override
    public void onDayLightSensorStartSetting() {
        startSetting();
    }

    @Override
    public void onDayLightSensorLinkTo() {

        // Only an admin may link or unlink a sensor. For anyone else this returns without doing
        // anything.
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        // Marks the next selection as a bind rather than an unbind.
        isBindOrUnBind = true;
        //光感链接到设备
        RxEvents.DayLightSensorAddToSelectType dayLightSensorAddToSelectType = new RxEvents.DayLightSensorAddToSelectType("fragment_type_device");
        dayLightSensorAddToSelectType.addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        dayLightSensorAddToSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_day_light_sensor";
        ArrayList<Integer> entitys = new ArrayList<>();
        // The selected device is taken from whichever half of the list is shown.
        if (isLeftData){
            entitys.add(leftdatabaseEntitys.get(bottomPopDataIndex).getDid());
        }else {
            entitys.add(rightdatabaseEntitys.get(bottomPopDataIndex).getDid());
        }

        dayLightSensorAddToSelectType.addToSelectTypeContent.entityIds = entitys;
        view.mStartFragment(DayLightSensorModuleTypeSummaryFragment.newInstance(dayLightSensorAddToSelectType.addToSelectTypeContent),"device daylight sensor linkto");
    }

    /**
     * Sends the unbind command off the main thread. It goes through the gateway when the gateway
     * is online and knows the device, and over the mesh otherwise.
     */
    @Override
    public void onDayLightSensorDelete() {
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        isBindOrUnBind = false;
        compositeDisposable.add(Observable.just("sub thread")
                .subscribeOn(Schedulers.io())
                .subscribe(s ->{
                    remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
                    // Packet layout: command id, data length 4, two padding bytes, then the target
                    // hardware id in little-endian order.
                    byte[] unBindsensorData = new byte[6];
                    unBindsensorData[0] =0x76;//cid
                    unBindsensorData[1] = 4;//datalength
                    unBindsensorData[2] = 0;//datalengthpadding
                    unBindsensorData[3] = 0;//datalengthpadding

                    // For example, hardware id 0x8005 gives 0x05 here and 0x80 in the next byte.
                    unBindsensorData[4] = (byte) (remoteDeviceEntity.getHardwareId() & 0xff);// Target模块ID
                    unBindsensorData[5] = (byte) (remoteDeviceEntity.getHardwareId() >> 8 & 0xff);
                    //网关
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
                        if (deviceBean != null) {
                            // The gateway payload for dp "105" is the last padding byte followed
                            // by the two id bytes.
                            byte[] dpsLevelIDByte = new byte[3];
                            dpsLevelIDByte[0] = unBindsensorData[3];
                            dpsLevelIDByte[1] = unBindsensorData[4];
                            dpsLevelIDByte[2] = unBindsensorData[5];
                            String dpsLevelIDStr = BinaryUtils.bytesToHexString(dpsLevelIDByte);
                            String dpsLinkToLightData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", dpsLevelIDStr);

                            NortazoManager.getInstance(App.get()).publishDpsByDevice(deviceBean.getDevId(), dpsLinkToLightData, new DeviceCallBack() {
                                @Override
                                public void onError(String errorMessage) {
                                    ToastUtils.showToast(mContext,errorMessage);
                                    Log.e("executeDevice failed", dpsLinkToLightData + ",error:" + errorMessage);
                                }
                                @Override
                                public void onSuccess() {
                                }
                            });
                        } else {
                            // When the gateway has no DeviceBean for this node, the same packet is
                            // sent over the mesh.
                            DataModel.sendData(remoteDeviceEntity.getHardwareId(), unBindsensorData, false);
                        }
                    }else {
                        DataModel.sendData(remoteDeviceEntity.getHardwareId(), unBindsensorData, false);
                    }

                }));
    }

    /**
     * All three step touch-down handlers send the same packet with a final byte of 255. The
     * matching touch-up handlers send 0 in that position.
     */
    @Override
    public void onCurtainStepOneTouchDownClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = (byte) 255;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = (byte) 255;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = (byte) 255;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }

    @Override
    public void onCurtainCloseClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        onCurtainCloseClick(deviceEntity);
    }

    /**
     * Gateway dp "105" takes "01" to close, "00" to pause and "02" to open, which are the same
     * values as the third byte of the mesh packet.
     */
    private void onCurtainCloseClick(DeviceEntity deviceEntity) {
        //网关
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                Log.e("窗帘", "设备从网关点击：" + deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
                String dpsLevelFFData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", "01");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dpsLevelFFData, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMessage) {
                     ToastUtils.showToast(mContext,errorMessage);
                        Log.e("executeDevice failed", dpsLevelFFData + ",error:" + errorMessage);
                    }
                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                // The entity is saved even when the gateway has no DeviceBean for it.
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }

            //更新数据库
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
        } else {
            // Over the mesh only the command is sent; the entity is not saved on this path.
            byte[] data = new byte[3];
            data[0] = 0x79;
            data[1] = 1;
            data[2] = 1;//close
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        }
    }

    @Override
    public void onCurtainPauseClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        //网关
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                String dpsLevelFFData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", "00");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dpsLevelFFData, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(mContext,errorMessage);
                        Log.e("executeDevice failed", dpsLevelFFData + ",error:" + errorMessage);
                    }
                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }

            //更新数据库
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
        } else {
            byte[] data = new byte[3];
            data[0] = 0x79;
            data[1] = 1;
            data[2] = 0;//	pause
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        }
    }

    @Override
    public void onCurtainOpenClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        onCurtainOpenClick(deviceEntity);
    }

    private void onCurtainOpenClick(DeviceEntity deviceEntity) {
        //网关
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (deviceBean != null) {
                Log.e("窗帘", "设备从网关点击：" + deviceBean.getName()+",id:"+deviceBean.getDevId()+",parentID:"+deviceBean.getParentId());
                String dpsLevelFFData = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", "02");
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dpsLevelFFData, new DeviceCallBack() {
                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(mContext,errorMessage);
                        Log.e("executeDevice failed", dpsLevelFFData + ",error:" + errorMessage);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }

            //更新数据库
            compositeDisposable.add(DeviceRepository.getInstance().update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DeviceEntity>() {
                        @Override
                        public void accept(DeviceEntity deviceEntity) throws Exception {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(deviceEntity);
                            }
                        }
                    }));
        } else {

            byte[] data = new byte[3];
            data[0] = 0x79;
            data[1] = 1;
            data[2] = 2;//open
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);

        }
    }

    @Override
    public void onCurtainP25Click() {
        DeviceEntity deviceEntity = bottomPopDataIndex<leftdatabaseEntitys.size()?leftdatabaseEntitys.get(bottomPopDataIndex):null;
        // The 25% button sends level round(255 × 0.75) = 191.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.75), true);
    }

    @Override
    public void onCurtainP50Click() {
        DeviceEntity deviceEntity = bottomPopDataIndex<leftdatabaseEntitys.size()?leftdatabaseEntitys.get(bottomPopDataIndex):null;
        // round(127.5) gives level 128.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.5), true);
    }

    @Override
    public void onCurtainP75Click() {
        DeviceEntity deviceEntity = bottomPopDataIndex<leftdatabaseEntitys.size()?leftdatabaseEntitys.get(bottomPopDataIndex):null;
        // round(63.75) gives level 64.
        LightModel.setLevel(deviceEntity.getHardwareId(), (int) Math.round(255 * 0.25), true);
    }

    @Override
    public void onCurtainStepBeginClick() {
        // When the mesh is not available, Bluetooth is enabled and step setup starts once a
        // ReConnectSuccess event arrives.
        if (MeshLibraryManager.checkAvailability(mContext)){
            onCurtainStepBegin();
        }else {
            if (reConnectDisposable != null) {
                reConnectDisposable.dispose();
            }
            reConnectDisposable = RxBus.get().toObservable(RxEvents.ReConnectSuccess.class).take(1).subscribe(this::reConnectSuccess);
            compositeDisposable.add(reConnectDisposable);
            BlueTYUtils blueTYUtils = new BlueTYUtils(App.get().mActivity);
            blueTYUtils.enableBt();
        }

    }

    private void reConnectSuccess(RxEvents.ReConnectSuccess reConnectSuccess) {
        onCurtainStepBegin();
    }

    /**
     * Sends the command that begins step setup, then moves the curtain pop to step 1. The
     * curtainBottomUiBean must already exist.
     */
    public void onCurtainStepBegin(){
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 2;
        data[2] = 4;
        data[3] = (byte) 1;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        curtainBottomUiBean.step = 1;
        view.curtainUpdateStep();
    }

    @Override
    public void onCurtainStepOneTouchUpClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = 0;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        // Arms a 5-unit timeout with the same device and packet after the touch-up is sent.
        curtainAction.startTimeOut(deviceEntity, data, 5);
    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        byte[] data = new byte[4];
        data[0] = 0x79;
        data[1] = 4;
        data[2] = 3;
        data[3] = 0;
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        curtainAction.startTimeOut(deviceEntity, data, 5);
    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {
        // Sends the step-three stop frame and starts the curtain timeout with the same bytes.
        // curtainMsg cancels that timeout when a curtain message arrives.
        DeviceEntity currentDeviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        final byte[] SEND_STEP_STOP_BYTES = {0x79, 0x04, 0x03, (byte) 0x00};
        DataModel.sendData(currentDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);
        curtainAction.startTimeOut(currentDeviceEntity, SEND_STEP_STOP_BYTES, 5);
    }

    /**
     * Handles a curtain calibration message. States 1, 2 and 3 move the pop-up to steps 1 to 3.
     * State 255 finishes calibration: it marks the entity configured, persists it and shows a
     * success toast.
     */
    private void curtainMsg(CurtainMsgResponse curtainMsgResponse) {
        // The timeout is cancelled before any checks, so any curtain message stops it, even one
        // for a different device.
        curtainAction.cancelTimeOut();

        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);

        ArrayList<DeviceEntity> deviceEntities = leftdatabaseEntitys;
        LargeListItemUiBean leftdata = null;
        if (leftuidatas != null && leftuidatas.size() > 0) {
            for (int i = 0; i < leftuidatas.size(); i++) {
                if (curtainMsgResponse.deviceId == leftuidatas.get(i).hardwareId) {
                    leftdata = leftuidatas.get(i);
                    break;
                }
            }
        }

        if (deviceEntities != null && deviceEntities.size() > 0) {
            if (leftdata != null) {
                // The entity is switched to the one whose hardware ID matches the message. This
                // happens only when a grid row with that ID exists. Otherwise the entity at
                // bottomPopDataIndex is kept.
                for (int j = 0; j < deviceEntities.size(); j++) {
                    DeviceEntity entity = deviceEntities.get(j);
                    getBean(entity.getHardwareId());

                    if (entity.getHardwareId() == curtainMsgResponse.deviceId) {
                        deviceEntity = entity;
                        break;
                    }
                }
            }
        }

        if (curtainBottomUiBean != null) {
            // Step updates apply only while the curtain pop-up exists, the entity is a CURTAIN and
            // its ID matches the message. Any other state value changes nothing.
            if (bottomPopDataIndex != -1 && bottomPopDataIndex < leftdatabaseEntitys.size() && ProductType.CURTAIN.equals(ProductType.getByName(deviceEntity.getHardwareName())) &&
                    curtainMsgResponse.deviceId == deviceEntity.getHardwareId()) {
                if (curtainMsgResponse.state == 1) {
                    curtainBottomUiBean.step = 1;
                    view.curtainUpdateStep();
                } else if (curtainMsgResponse.state == 2) {
                    curtainBottomUiBean.step = 2;
                    view.curtainUpdateStep();
                } else if (curtainMsgResponse.state == 3) {
                    curtainBottomUiBean.step = 3;
                    view.curtainUpdateStep();
                } else if (curtainMsgResponse.state == 255) {
                    curtainBottomUiBean.step = 4;
                    view.curtainUpdateStep();
                    deviceEntity.setConfig(true);
                    // The save runs on the io scheduler and the callback runs on the main thread.
                    // The subscription is tracked in compositeDisposable. The property upload
                    // happens only in remote mode.
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(deviceEntity1 -> {
                        if (LUtils.isRemote()) {
                            PropertyUploadManager propertyUploadManager = new PropertyUploadManager();
                            propertyUploadManager.startUpload(deviceEntity1);
                        }
                    }));
                    //保存到Ty端
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // The gateway copy is updated only when online with a gateway and the node
                        // ID maps to a known DeviceBean.
                        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
                        if (deviceBean != null) {
                            saveDeviceProperty(deviceBean, deviceEntity);
                        }
                    }
                    // The toast is shown straight away and does not wait for the save or the
                    // upload to finish.
                    ToastUtils.showToast(R.string.calibration_success);
                }
            }
        }
    }

    @Override
    public void onCurtainStartSetting() {
        startSetting();
    }

    private void totalResponse(MeshResponseEvent meshResponseEvent) {
        processAllParse(EventResponse.parseEvent(meshResponseEvent));
    }

    private void processAllParse(Object o) {
        // All parsed responses, from the mesh or from gateway echoes, are handled while holding
        // the lock on leftdatabaseEntitys, so handlers never interleave. tyResponse can re-enter
        // here on the same thread, which is allowed because Java monitors are reentrant. A parse
        // result that matches none of the types below is dropped without any message.
        synchronized (leftdatabaseEntitys) {
            if (o instanceof DryContactResponse) {
                dryContactResponse((DryContactResponse) o);
            } else if (o instanceof CurtainResponse) {
                curtainResponse((CurtainResponse) o);
            } else if (o instanceof AddTimerResponse) {
                addTimerResponse((AddTimerResponse) o);
            } else if (o instanceof ThermostatResponse) {
                thermostatResponse((ThermostatResponse) o);
            } else if (o instanceof ThermostatRealTimeResponse) {
                thermostatRealTimeResponse((ThermostatRealTimeResponse) o);
            } else if (o instanceof DayLightSensorResponse) {
                dayLightSensorResponse((DayLightSensorResponse) o);
            } else if (o instanceof RgbcwResponse) {
                rgbcwResponse((RgbcwResponse) o);
            } else if (o instanceof RgbSpeedResponse) {
                rgbcwResponse((RgbSpeedResponse) o);
            } else if (o instanceof SwitchLevelResponse) {
                switchLevelResponse((SwitchLevelResponse) o);
            } else if (o instanceof Rb02Response) {
                rb02Response((Rb02Response) o);
            } else if (o instanceof OtherLightResponse) {
                otherLightResponse((OtherLightResponse) o);
            } else if (o instanceof LockStateResponse) {
                lockStateResponse((LockStateResponse) o);
            } else if (o instanceof CurtainMsgResponse) {
                curtainMsg((CurtainMsgResponse) o);
            } else if (o instanceof FanStateResponse) {
                fanControlStateMsg((FanStateResponse) o);
            } else if (o instanceof MultiviewPageResponse) {
                multiviewPageStateMsg((MultiviewPageResponse) o);
            }


        }
    }

    /**
     * Replays the latest stored dps result for every database entity through tyResponse.
     */
    private void refreshTyResultMap() {
        for (TYResult lastDpsMap : DpsResponseManager.getInstance().getLeastDpsResult(allDatabaseEntitys)) {
            Log.e("更新的tyResult = ", lastDpsMap.getMap().values() + ",nodeid:" + lastDpsMap.nodeID);
            System.out.println("更新的tyResult = " + lastDpsMap.getMap().values() + ",nodeid:" + lastDpsMap.nodeID);

            tyResponse(lastDpsMap);
        }
    }

    private void tyResponse(TYResult tyResult) {
        //Dps "1" is the on/off state
        Log.e("->DeviceList网关数据回显", "values:" + tyResult.map.toString() + ",nodeid:" + tyResult.nodeID);
        // Loading is hidden for every result, including results that are then ignored.
        view.hideLoading();
        // Only single-entry dps maps are echoed, and only when echo display is on or
        // isNeedUpdateData is set. Maps with several keys are ignored.
        if ((GlobalBean.getInstance().isTyEchoShow() || isNeedUpdateData) && tyResult.getMap().size() == 1) {//表示网关远程返回的数据都在这里
            if (tyResult.getMap().get("1") != null) {
                processTyPowerStateResponse(tyResult);
            } else {
                //非开关指令，处理指令
                for (Object o : tyResult.getMap().values()) {
                    if (o instanceof String) {
                        String hex = (String) o;
                        // A string value starting with "00" or "01" is decoded as a light state.
                        // Any other string goes through the cloud command parser and back into
                        // processAllParse. Values that are not strings are skipped.
                        if (hex.startsWith("00") || hex.startsWith("01")) {
                            processTyLightState(tyResult);
                        } else {
                            Log.e("回显处理走的是指令", hex);
                            processAllParse(EventResponse.parseCloudEvent(tyResult));
                        }
                    }
                }
            }
        }
    }

    /**
     * eg:{"1":true}
     */
    private void processTyPowerStateResponse(TYResult tyResult) {
        try {
            // The node ID is read as hex, so "1a" gives 26. A bad ID, or a "1" value that is not a
            // Boolean, throws, and the exception is only logged. In that case no power state is
            // applied.
            int did = Integer.valueOf(tyResult.getNodeID(), 16);
            boolean state = (boolean) tyResult.getMap().get("1");
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("DeviceIdSrc", did);
            dataBundle.putInt("Power", state ? 1 : 0);
            powerStateMsg(dataBundle);
        } catch (Exception e) {
            Log.e("解析网关1指令出错", e.getMessage());
        }
    }

    // Parses a light state hex string of at least 8 bytes
    private void processTyLightState(TYResult tyResult) {
        try {
            if (tyResult.getMap().size() == 1) {
                int did = Integer.valueOf(tyResult.getNodeID(), 16);
                for (Object o : tyResult.getMap().values()) {
                    String hex = o.toString();
                    Log.e("回显处理走的是LightState", o.toString());
                    byte[] hexToBytes = BinaryUtils.hexStringToBytes(hex);
                    // Payloads shorter than 8 bytes are skipped without any message.
                    if (hexToBytes.length >= 8) {
                        int redCoord;
                        // Bytes 5 and 6 are combined as byte5 * 256 + byte6 from Java signed
                        // bytes. For example, 0x01 and 0x02 give 258.
                        redCoord = hexToBytes[5] << 8;
                        redCoord += hexToBytes[6];
                        // Bytes 2, 3, 4 and 1 are masked to 0..255 before they are passed. Bytes 7
                        // and 0 are passed as signed bytes.
                        processAllLightStateResponse(did, redCoord, hexToBytes[7],
                                hexToBytes[2] & 0xFF, hexToBytes[3] & 0xFF, hexToBytes[4] & 0xFF,
                                hexToBytes[1] & 0xFF, hexToBytes[0]);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("解析Ty LightState出错", e.getMessage());
        }
    }

    @Override
    public void onDayLightSensorPower(boolean state) {
        // The daylight sensor row is taken from the right-hand list.
        onPower(state, rightdatabaseEntitys.get(bottomPopDataIndex));
    }

    @Override
    public void onRb02AddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        // Bluetooth must be on unless the entity held in deviceEntity is an AC_RB02, since only
        // AC_RB02 has a gateway path below.
        if (!BleMeshManager.getInstance().isBleEnabled() && !ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            //蓝牙功能被关闭
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }

        // A timer of 0 hours and 0 minutes is rejected before anything is sent.
        if (rb02BottomUiBean.tmpHour == 0 && rb02BottomUiBean.tmpMinute == 0) {
            //不能为0
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }

        // Action 1 marks a timer save; onRb02AddTimerEnableClick uses 2.
        rb02.currentRemoteAction = 1;

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Only the exact hardware name "RB02" selects the true timeout variant.
        if (remoteDeviceEntity.getHardwareName().equals("RB02")) {
            startRb02PopTimeout(true);
        } else {
            startRb02PopTimeout(false);
        }
        // 10-byte frame: B6 08 01, timer ID 1, hour, minute, seconds 0, on/off, enable, repeat 0.
        // Values are cast to byte, so only the low 8 bits are sent.
        final byte[] SEND_STEP_STOP_BYTES = {(byte) 0xB6, 0x08, 0x01, 0x01,
                (byte) rb02BottomUiBean.tmpHour,//小时
                (byte) rb02BottomUiBean.tmpMinute,//分钟
                0x00,//秒
                (byte) rb02BottomUiBean.tmpAddTimerOnOff,//开关
                (byte) rb02BottomUiBean.addTimerEnable,//开关
                0x00,//重复
        };

        //Ty控制指令
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && ProductType.AC_RB02.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                // The gateway payload is frame bytes 3..9, with the three header bytes dropped,
                // and it is sent as dp "104". For example, timer 1 at 02:30, on, enabled gives 01
                // 02 1E 00 01 01 00.
                String dpsCMD = BinaryUtils.bytesToHexString(new byte[]{SEND_STEP_STOP_BYTES[3],
                        SEND_STEP_STOP_BYTES[4],
                        SEND_STEP_STOP_BYTES[5],
                        SEND_STEP_STOP_BYTES[6],
                        SEND_STEP_STOP_BYTES[7],
                        SEND_STEP_STOP_BYTES[8],
                        SEND_STEP_STOP_BYTES[9]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", dpsCMD);
                String executeDevice = commandsByDps;

                // onSuccess does nothing. On error the timeout is stopped, the tip is hidden and
                // the error text is toasted.
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", executeDevice + ",error:" + s);
                    }
                });
            } else {
                // The node is not known to the gateway, so the pop-up is cleared and nothing is
                // sent.
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");

            }
            // Once the gateway path is taken, the frame is never also sent over the mesh.
            return;
        }


        DataModel.sendData(remoteDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);

    }

    @Override
    public void onRb02AddTimerEnableClick(boolean zlEnable) {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled() && !ProductType.AC_RB02.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
            //蓝牙功能被关闭
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }

        rb02.currentRemoteAction = 2;

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        if (remoteDeviceEntity.getHardwareName().equals("RB02")) {
            startRb02PopTimeout(true);
        } else {
            startRb02PopTimeout(false);
        }
        byte[] SEND_STEP_STOP_BYTES = new byte[10];
        SEND_STEP_STOP_BYTES[0] = (byte) 0xB6;
        SEND_STEP_STOP_BYTES[1] = (byte) 0x08;
        SEND_STEP_STOP_BYTES[2] = (byte) 0x01;
        SEND_STEP_STOP_BYTES[3] = (byte) 0x01;
        // The enable toggle resends the saved hour, minute and on/off values. It also copies them
        // into the tmp fields, which replaces any unsaved edits in the pop-up.
        rb02BottomUiBean.tmpHour = rb02BottomUiBean.hour;
        rb02BottomUiBean.tmpMinute = rb02BottomUiBean.minute;
        rb02BottomUiBean.tmpAddTimerOnOff = rb02BottomUiBean.addTimerOnOff;
        SEND_STEP_STOP_BYTES[4] = (byte) rb02BottomUiBean.hour;
        SEND_STEP_STOP_BYTES[5] = (byte) rb02BottomUiBean.minute;
        SEND_STEP_STOP_BYTES[6] = 0x00;//秒
        SEND_STEP_STOP_BYTES[7] = (byte) rb02BottomUiBean.addTimerOnOff;//开关
        // Remembers the requested enable state.
        remoteAddTimerEnabled = zlEnable;
        if (!zlEnable)
            SEND_STEP_STOP_BYTES[8] = 0x00;//开关
        else
            SEND_STEP_STOP_BYTES[8] = 0x01;//开关
        SEND_STEP_STOP_BYTES[9] = 0x00;//重复

        if (ProductType.REMOTE.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
            startRb02PopTimeout(true);
        } else {
            startRb02PopTimeout(false);
        }

        //Ty控制指令
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && ProductType.AC_RB02.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                String dpsCMD = BinaryUtils.bytesToHexString(new byte[]{SEND_STEP_STOP_BYTES[3],
                        SEND_STEP_STOP_BYTES[4],
                        SEND_STEP_STOP_BYTES[5],
                        SEND_STEP_STOP_BYTES[6],
                        SEND_STEP_STOP_BYTES[7],
                        SEND_STEP_STOP_BYTES[8],
                        SEND_STEP_STOP_BYTES[9]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", dpsCMD);
                String executeDevice = commandsByDps;

                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", executeDevice + ",error:" + s);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");

            }
            return;
        }


        DataModel.sendData(remoteDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);

    }

    @Override
    public void onPirAddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        // settingHole selects timer A1 (ID 1) or A2 (ID 2). A zero duration is rejected for
        // whichever timer is selected.
        if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
            if (pirBottomUiBean.addTimeSetA1.tmpHour == 0 && pirBottomUiBean.addTimeSetA1.tmpMinute == 0) {
                //不能为0
                ToastUtils.showToast(R.string.time_can_not_be_zero);
                return;
            }
        } else {
            if (pirBottomUiBean.addTimeSetA2.tmpHour == 0 && pirBottomUiBean.addTimeSetA2.tmpMinute == 0) {
                //不能为0
                ToastUtils.showToast(R.string.time_can_not_be_zero);
                return;
            }
        }


        pirAction.currentRemoteAction = 1;

        final byte[] SEND_STEP_STOP_BYTES = {(byte) 0xB6, 0x08, 0x01,
                0x00,//Timer ID (1..2)
                0x00,//小时
                0x00,//分钟
                0x00,//秒
                0x00,//开关
                0x00,//add timer enable
                0x00,//重复
        };
        if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
            SEND_STEP_STOP_BYTES[3] = 0x01;
            SEND_STEP_STOP_BYTES[4] = (byte) pirBottomUiBean.addTimeSetA1.tmpHour;
            SEND_STEP_STOP_BYTES[5] = (byte) pirBottomUiBean.addTimeSetA1.tmpMinute;
            SEND_STEP_STOP_BYTES[7] = (byte) pirBottomUiBean.addTimeSetA1.tmpAddTimerOnOff;
            SEND_STEP_STOP_BYTES[8] = (byte) pirBottomUiBean.addTimeSetA1.addTimerEnable;
        } else {
            SEND_STEP_STOP_BYTES[3] = 0x02;
            SEND_STEP_STOP_BYTES[4] = (byte) pirBottomUiBean.addTimeSetA2.tmpHour;
            SEND_STEP_STOP_BYTES[5] = (byte) pirBottomUiBean.addTimeSetA2.tmpMinute;
            SEND_STEP_STOP_BYTES[7] = (byte) pirBottomUiBean.addTimeSetA2.tmpAddTimerOnOff;
            SEND_STEP_STOP_BYTES[8] = (byte) pirBottomUiBean.addTimeSetA2.addTimerEnable;
        }

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // The 15-unit timeout starts before the send, using the same frame. The gateway error
        // paths below cancel it.
        pirAction.startTimeOut(remoteDeviceEntity, SEND_STEP_STOP_BYTES, 15);//发送指令，增加倒计时

        view.showRb02Tip(false);

        //Ty控制指令
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                String dpsCMD = BinaryUtils.bytesToHexString(new byte[]{SEND_STEP_STOP_BYTES[3],
                        SEND_STEP_STOP_BYTES[4],
                        SEND_STEP_STOP_BYTES[5],
                        SEND_STEP_STOP_BYTES[6],
                        SEND_STEP_STOP_BYTES[7],
                        SEND_STEP_STOP_BYTES[8],
                        SEND_STEP_STOP_BYTES[9]});
                String commandsByDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", dpsCMD);
                String executeDevice = commandsByDps;

                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsByDps, new DeviceCallBack() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String s) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, s);
                        Log.e("executeDevice failed", executeDevice + ",error:" + s);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
            return;
        }

        // This is the mesh send, used only when there is no online gateway.
        DataModel.sendData(remoteDeviceEntity.getHardwareId(), SEND_STEP_STOP_BYTES, false);

    }

    /**
     * Only the enable flag changes here. Hour, minute and on/off are taken from the confirmed
     * values, and the tmp copies are reset to them, so unsaved edits are dropped.
     */
    @Override
    public void onPirAddTimerEnableClick(boolean isChecked) {
        // Non-admins return before any state changes or anything is sent.
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        pirAction.currentRemoteAction = 2;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        byte[] rb02Stauts = new byte[]{(byte) 0xB6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        // Key id byte is 0x01 for SETTING_HOLD_A1 and 0x02 for any other hole.
        if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {//如果是1号键才赋值
            pirBottomUiBean.addTimeSetA1.tmpHour = pirBottomUiBean.addTimeSetA1.hour;
            pirBottomUiBean.addTimeSetA1.tmpMinute = pirBottomUiBean.addTimeSetA1.minute;
            pirBottomUiBean.addTimeSetA1.tmpAddTimerOnOff = pirBottomUiBean.addTimeSetA1.addTimerOnOff;
            rb02Stauts[3] = 0x01;
            rb02Stauts[4] = (byte) pirBottomUiBean.addTimeSetA1.hour;
            rb02Stauts[5] = (byte) pirBottomUiBean.addTimeSetA1.minute;
            rb02Stauts[7] = (byte) pirBottomUiBean.addTimeSetA1.addTimerOnOff;
            // Records the requested state before sending. A failed send does not roll it back.
            remoteAddTimerEnabled = isChecked;
            if (isChecked) rb02Stauts[8] = 1;
            else rb02Stauts[8] = 0;
        } else {//如果是2号键才赋值
            pirBottomUiBean.addTimeSetA2.tmpHour = pirBottomUiBean.addTimeSetA2.hour;
            pirBottomUiBean.addTimeSetA2.tmpMinute = pirBottomUiBean.addTimeSetA2.minute;
            pirBottomUiBean.addTimeSetA2.tmpAddTimerOnOff = pirBottomUiBean.addTimeSetA2.addTimerOnOff;
            rb02Stauts[3] = 0x02;
            rb02Stauts[4] = (byte) pirBottomUiBean.addTimeSetA2.hour;
            rb02Stauts[5] = (byte) pirBottomUiBean.addTimeSetA2.minute;
            rb02Stauts[7] = (byte) pirBottomUiBean.addTimeSetA2.addTimerOnOff;
            remoteAddTimerEnabled = isChecked;
            if (isChecked) rb02Stauts[8] = 1;
            else rb02Stauts[8] = 0;
        }
        // The timeout starts before sending so both failure paths below can cancel it and hide the
        // tip.
        pirAction.startTimeOut(remoteDeviceEntity, rb02Stauts, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                // The gateway takes only bytes 3..9 of the frame. For key 1 at 7:30, on/off 1,
                // enabled, that is 01 07 1E 00 01 01 00.
                byte[] data = new byte[]{rb02Stauts[3], rb02Stauts[4], rb02Stauts[5], rb02Stauts[6], rb02Stauts[7], rb02Stauts[8], rb02Stauts[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                // No gateway device is known for this node, so nothing was sent; the pending
                // timeout and tip are cleared at once.
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Stauts, false);
        }
    }

    /**
     * 点击了rsibh5上的完成按钮，将设备的config设置为true
     */
    @Override
    public void onRsibh5FirstDoneClick() {
        // The config flag is set on the shared entity before the database write, so the list shows
        // it even if the write is slow.
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity.setConfig(true);
        compositeDisposable.add(DeviceRepository.getInstance()
            .update(remoteDeviceEntity)
            .subscribeOn(Schedulers.io())
            .subscribe(deviceEntity -> {
                // The property upload runs only in remote mode, after the local update has
                // emitted.
                if (LUtils.isRemote()) {
                    new PropertyUploadManager().startUpload(deviceEntity);
                }
            }));
    }

    /**
     * 进入rsibh5的设置界面
     */
    @Override
    public void onRsibh5StartSetting() {
        startSetting();
    }

    /**
     * Save sends the edited tmp values. The enable toggle sends the confirmed ones.
     */
    @Override
    public void onRsibh5AddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
        // A 0:00 duration is rejected before the timeout starts or any bytes are sent.
        if (keyConfig.tmpHour == 0 && keyConfig.tmpMinute == 0) {
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }
        pirAction.currentRemoteAction = 1;

        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        //rb02Status必须为10个字节，要么全为0，要么有值（不能为null）
        byte[] rb02Status = new byte[]{(byte) 0xb6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        // settingHole is zero-based and also indexes keyConfigs. Hole 0 is sent as key 1.
        rb02Status[3] = (byte) (rsibh5BottomUiBean.settingHole + 1); //+1是因为键id是从1开始的
        rb02Status[4] = (byte) keyConfig.tmpHour;
        rb02Status[5] = (byte) keyConfig.tmpMinute;
        rb02Status[7] = (byte) keyConfig.tmpAddTimerOnOff;
        // addTimerEnable is sent unchanged; only time and on/off come from the edit.
        rb02Status[8] = (byte) keyConfig.addTimerEnable;
        pirAction.startTimeOut(remoteDeviceEntity, rb02Status, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                byte[] data = new byte[]{rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, false);
        }
    }

    /**
     * rsibh5点击addtimerenble
     */
    @Override
    public void onRsibh5AddTimerEnable(boolean isChecked) {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
        pirAction.currentRemoteAction = 2;
        //rb02Status必须为10个字节，要么全为0，要么有值（不能为null）
        byte[] rb02Status = new byte[]{(byte) 0xB6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        // Resets pending edits to the stored values, so a later Save starts from what the device
        // has.
        keyConfig.tmpHour = keyConfig.hour;
        keyConfig.tmpMinute = keyConfig.minute;
        keyConfig.tmpAddTimerOnOff = keyConfig.addTimerOnOff;
        rb02Status[3] = (byte) (rsibh5BottomUiBean.settingHole + 1);//+1是因为键id是从1开始的
        rb02Status[4] = (byte) keyConfig.hour;
        rb02Status[5] = (byte) keyConfig.minute;
        rb02Status[7] = (byte) keyConfig.addTimerOnOff;
        remoteAddTimerEnabled = isChecked;
        if (isChecked) rb02Status[8] = 1;
        else rb02Status[8] = 0;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        pirAction.startTimeOut(remoteDeviceEntity, rb02Status, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                byte[] data = new byte[]{rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, false);
        }
    }

    /**
     * rsibh5点击link to
     */
    @Override
    public void onRsibh5LinkTo() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        // Marks a bind in progress. onRsibh5BindDelete clears it.
        isBindOrUnBind = true;
        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        ArrayList<Integer> entityIds = new ArrayList<>();
        // The index and hole travel with the fragment so the selection page acts on the same
        // device and key.
        addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addToSelectTypeContent.presenter = this;
        addToSelectTypeContent.view = touchView;
        addToSelectTypeContent.entityIds = entityIds;
        addToSelectTypeContent.holePosition = rsibh5BottomUiBean.settingHole;
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // The list starts with this remote's own did.
        entityIds.add(remoteDeviceEntity.getDid());

        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent), "device rb02 linkto");
    }

    /**
     * rsibh5点击toggle mode
     */
    @Override
    public void onRsibh5ToggleClick(final ArrayList<ItemRsibh5ToggleBean> datas) {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Frame is two header bytes then one mode byte per key at indices 2..9. Unused keys stay
        // 0.
        byte[] rb02Status = new byte[10];
        rb02Status[0] = (byte) 0xEA;
        rb02Status[1] = (byte) 0x53;
        List<MulBindType> list = remoteDeviceEntity.getMulBindMsg();
        if (list.size() != 5) {//5是等于键数
            list.add(new MulBindType());
            list.add(new MulBindType());
            list.add(new MulBindType());
            list.add(new MulBindType());
            list.add(new MulBindType());
        }
        // datas may hold at most 8 entries to fit the frame, and list must be at least as long as
        // datas. Toggle, momentary, toggle gives mode bytes 00 01 00.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isToggleMode == true) {
                rb02Status[i + 2] = 0;//0表示toggle模式
            } else {
                rb02Status[i + 2] = 1;//1表示momentary模式
            }
            // The mode is mirrored into the stored bind list so it persists with the entity.
            list.get(i).isToggleMode = datas.get(i).isToggleMode;
        }

        // Looked up before the async chain because the lambda below captures it.
        com.tuya.smart.sdk.bean.DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
        remoteDeviceEntity.setConfig(true);
        remoteDeviceEntity.setMulBindMsg(list);
        // The database write runs on the io thread. The upload is issued on the main thread after
        // the update emits, and only when a gateway device id exists. The device send below does
        // not wait for it.
        compositeDisposable.add(Observable.just("ui thread")
            .subscribeOn(Schedulers.io())
            .flatMap(s -> DeviceRepository.getInstance()
                .update(remoteDeviceEntity))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(entity -> {
                if (deviceBean != null && deviceBean.getDevId() != null) {
                    GlobalBean.getInstance().setOverWriteUpgrade(false);
                    DeviceUploadManager uploadManager = new DeviceUploadManager(App.get().mActivity);
                    uploadManager.requestSavePropertyAndSaveLocal(deviceBean.getDevId(), entity);
                }
            }));
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (deviceBean != null) {
                // The gateway gets the eight mode bytes, indices 2..9, without the two header
                // bytes.
                byte[] data = new byte[]{rb02Status[2], rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, false);
        }
    }

    /**
     * rsibh5点击删除任务
     */
    @Override
    public void onRsibh5BindDelete() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        isBindOrUnBind = false;
        Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
        // Deleting a binding is refused while the add timer is enabled on this key; the user must
        // disable it first.
        if (keyConfig.addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // Resets the action and starts the pop-up timeout before sending, the same order as the
        // timer paths.
        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(false);
        byte[] rb02_linkto = new byte[]{(byte) 0x9B, 0x06, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00};

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                // The gateway gets bytes 3..7 of the link frame.
                byte[] data = new byte[]{rb02_linkto[3], rb02_linkto[4], rb02_linkto[5], rb02_linkto[6], rb02_linkto[7]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "103", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        // This error path only reports the failure; no timeout is cancelled here.
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02_linkto, true);
        }
    }

    /**
     * touchpanel点击start setting， 进入touchpanel的设置界面
     */
    @Override
    public void onTouchPanelStartSetting() {
        startSetting();
    }

    /**
     * touchpanel点击save
     */
    @Override
    public void onTouchPanelAddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        // The panel must have exactly six add-timer entries, because settingHole indexes into
        // them. Otherwise the call does nothing.
        if(touchPanelControlUiBean == null || touchPanelControlUiBean.addTimeSets == null || touchPanelControlUiBean.addTimeSets.size() != 6){
            return;
        }
        // A 0:00 duration is rejected before anything is sent.
        if (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour == 0 && touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute == 0) {
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        pirAction.currentRemoteAction = 1;
        byte[] rb02Status = new byte[]{(byte) 0xB6, 0x08, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x00};
        int touchbtnid = touchPanelControlUiBean.settingHole;
        ProductType productType = ProductType.getByName(remoteDeviceEntity.getHardwareName());
        // Triollo CCT/RGB/RGBW keys are numbered after the first six. Hole 2 becomes touchbtnid 8
        // and key byte 9; on other panels it is key byte 3.
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            touchbtnid += 6;
        }
        rb02Status[3] = (byte) (touchbtnid + 0x01);
        // The time bytes still read from addTimeSets at settingHole, not the shifted touchbtnid.
        rb02Status[4] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour;
        rb02Status[5] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute;
        rb02Status[7] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpAddTimerOnOff;
        rb02Status[8] = (byte) touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable;
        pirAction.startTimeOut(remoteDeviceEntity, rb02Status, 15);
        view.showRb02Tip(false);
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            String nodeId = LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid());
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
            if (deviceBean != null) {
                byte[] data = new byte[]{rb02Status[3], rb02Status[4], rb02Status[5], rb02Status[6], rb02Status[7], rb02Status[8], rb02Status[9]};
                String commandValue = BinaryUtils.bytesToHexString(data);
                String value = KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", commandValue);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                        // no thing to do
                    }

                    @Override
                    public void onError(String errorCode) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                        ToastUtils.showToast(mContext, errorCode);
                        Log.e("executeDevice failed", value + ",error:" + errorCode);
                    }
                });
            } else {
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), rb02Status, true);
        }
    }

    /**
     * touchpanel点击LINK TO 跳转到点击绑定界面
     */
    @Override
    public void onTouchPanelCtrlLinkTo() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);

        isBindOrUnBind = true;
        // Same selection page as rsibh5. presentFlag is overridden below for Triollo and
        // KD1RSB–KD6RSB types.
        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_t3cct";
        } else if (ProductType.KD1RSB.equals(productType) || ProductType.KD2RSB.equals(productType)
            || ProductType.KD3RSB.equals(productType) || ProductType.KD4RSB.equals(productType)
            || ProductType.KD5RSB.equals(productType) || ProductType.KD6RSB.equals(productType))
            addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_d8product";
        ArrayList<Integer> entityIds = new ArrayList<>();
        addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addToSelectTypeContent.presenter = this;
        addToSelectTypeContent.view = touchView;
        addToSelectTypeContent.entityIds = entityIds;
        // The hole is passed unshifted; the Triollo offset is applied only when building timer
        // frames.
        addToSelectTypeContent.holePosition = touchPanelControlUiBean.settingHole;
        entityIds.add(remoteDeviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent), "device rb02 linkto");
    }

    @Override
    public void onTouchPanelCtrlDelete() {

        if (!LUtils.isAdminCanDo(mContext)) return;
        isBindOrUnBind = false;
        // A hole cannot be deleted while its add-timer is enabled. The user has to switch the
        // timer off first.
        if (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);

            return;
        }
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;


        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(false);
        // The second byte equals the number of bytes after it: 8 - 2 = 6. This holds for every
        // frame here (0xb6 frames: 10 - 2 = 8; thermostat: 9 - 2 = 7), so keep it in step if a
        // frame grows.
        byte[] data = new byte[]{(byte) 0x9b, 0x06, 0x01, 0, 0, 0, 0, 0};

        int position = touchPanelControlUiBean.settingHole;
        // Triollo models address their buttons after the first six holes
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            position = position + 6;
        }
        // For touch panels, byte 3 holds a 1-based button number. Triollo models shift it by six
        // first, so hole 0 goes out as 7 and hole 2 as 9. R5sbh frames put the 0-based hole index
        // here, with no +1.
        data[3] = (byte) (position + 1);


        // The binding slot is indexed by the raw settingHole, not the Triollo-shifted position. It
        // is cleared locally before any command goes out, on every route.
        List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();

        mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index = MulBindType.RC_INDEX_UNBIND;
        mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index_bit = 0x00;
        mulBindMsg.get(touchPanelControlUiBean.settingHole).dst_address = 0x00;
        mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyBind = false;
        // With a gateway online, the command goes through the gateway by node ID. Otherwise it
        // goes straight over the mesh. If the node is not in the gateway list, only a "fail" toast
        // is shown and no mesh send happens.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (device1 != null) {
                // On the gateway route, the timeout and the tip are dropped as soon as the device
                // is found, before the publish result arrives.
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                {
                    // The gateway gets data[3..7] under dp "103". Header bytes 0 to 2 are not
                    // sent.
                    String hex = BinaryUtils.bytesToHexString(new byte[]{data[3], data[4], data[5], data[6], data[7]});
                    final String value = KxDevice.getCommandsByDps(device1.getProductId(), "103", hex);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorMessage) {
                            rb02.cancelTimeOut();
                            view.hideRb02Tip();
                            ToastUtils.showToast(mContext, errorMessage);
                            Log.e("executeDevice failed", value + ",error:" + errorMessage);
                        }
                    });
                }
            } else {
                rb02.cancelTimeOut();
                view.hideRb02Tip();
                ToastUtils.showToast(mContext, "fail");
            }
        } else {
            DataModel.sendData(deviceEntity.getHardwareId(), data, true);
        }

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isChecked) {
        if (!LUtils.isAdminCanDo(mContext)) return;
        pirAction.currentRemoteAction = 2;

        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;


        byte[] data = new byte[]{(byte) 0xb6, 0x08, 0x01, 0, 0, 0x00, 0x00, 0x00, 0x00, 0x00};
        int position = touchPanelControlUiBean.settingHole;
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        if (ProductType.TRIOLLO_CCT.equals(productType) || ProductType.TRIOLLO_RGB.equals(productType) || ProductType.TRIOLLO_RGBW.equals(productType)) {
            position = position + 6;
        }
        // The tmp fields are reset to the saved values, so a later save starts from what this call
        // sends.
        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).hour;
        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).minute;
        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpAddTimerOnOff = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerOnOff;
        data[3] = (byte) (position + 1);
        data[4] = (byte) (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).hour);
        data[5] = (byte) (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).minute);
        data[7] = (byte) (touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerOnOff);


        remoteAddTimerEnabled = isChecked;
        if (isChecked) {
            data[8] = 0x01;
        } else {
            data[8] = 0x00;
        }

        // The 15 timeout starts before routing. It is cancelled again on the gateway path once the
        // device is found.
        pirAction.startTimeOut(deviceEntity, data, 15);
        view.showRb02Tip(false);


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (device1 != null) {
                pirAction.cancelTimeOut();
                view.hideRb02Tip();
                {
                    String hex = BinaryUtils.bytesToHexString(new byte[]{data[3], data[4], data[5], data[6], data[7],
                            data[8], data[9]});
                    final String value = KxDevice.getCommandsByDps(device1.getProductId(), "104", hex);
                    NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorMessage) {
                            pirAction.cancelTimeOut();
                            view.hideRb02Tip();
                            ToastUtils.showToast(mContext, errorMessage);
                            Log.e("executeDevice failed", value + ",error:" + errorMessage);
                        }
                    });
                }
            } else {
                ToastUtils.showToast(mContext, "fail");
            }

        } else {
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
        }

    }

    @Override
    public void onR5sbhStartSetting() {
        startSetting();
    }

    @Override
    public void onR5sbhAddTimerSave() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        // Exactly six timer sets are required, because settingHole indexes them directly as 0 to
        // 5.
        if (r5bshControlUiBean == null || r5bshControlUiBean.addTimeSets == null || r5bshControlUiBean.addTimeSets.size() != 6) {
            return;
        }
        // A timer of 00:00 is rejected before anything is sent.
        if (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour == 0 && r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute == 0) {
            ToastUtils.showToast(R.string.time_can_not_be_zero);
            return;
        }
        pirAction.currentRemoteAction = 1;
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);

        byte[] data = new byte[]{(byte) 0xb6, 0x08, 0x01, 0x00, 0, 0x00, 0x00, 0x00, 0x00, 0x00};
        // position = 0, 1, 2, 3, 4, 5
        data[3] = (byte) (r5bshControlUiBean.settingHole);
        // The save sends the edited tmp values, but takes the enable flag from the stored
        // addTimerEnable.
        data[4] = (byte) r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour;
        data[5] = (byte) r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute;
        data[7] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpAddTimerOnOff);
        data[8] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable);
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);


        Log.e("request", "data:" + BinaryUtils.bytesToHexString(data));
        pirAction.startTimeOut(deviceEntity, data, 15);
        view.showRb02Tip(true);


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (device1 != null) {

                String hex = BinaryUtils.bytesToHexString(new byte[]{data[3], data[4], data[5], data[6], data[7],
                        data[8], data[9]});
                final String value = KxDevice.getCommandsByDps(device1.getProductId(), "104", hex);
                NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errorMessage) {
                        pirAction.cancelTimeOut();
                        view.hideRb02Tip();
                    }
                });

            } else {
                ToastUtils.showToast(R.string.fail);
            }
        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), data, false);
        }

    }

    @Override
    public void onR5sbhCtrlLinkTo() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        // Marks the pending remote action as a bind. The delete handlers set it to false.
        isBindOrUnBind = true;
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;

        // The selection screen receives this presenter, the touch view, the list index and the
        // hole. entityIds holds only this device's did.
        final RxEvents.AddToSelectType addSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        final RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addSelectType.addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02";
        addSelectType.addToSelectTypeContent.entityIds = new ArrayList();
        addSelectType.addToSelectTypeContent.dataIndex = bottomPopDataIndex;
        addSelectType.addToSelectTypeContent.presenter = this;
        addSelectType.addToSelectTypeContent.view = touchView;
        addSelectType.addToSelectTypeContent.holePosition = r5bshControlUiBean.settingHole;

        addToSelectTypeContent.entityIds.add(deviceEntity.getDid());
        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addSelectType.addToSelectTypeContent), "device rb02 linkto");
    }

    @Override
    public void onR5sbhCtrlDelete() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        isBindOrUnBind = false;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        // As with touch panels, deleting is refused while this hole's add-timer is enabled.
        if (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable == 1) {
            ToastUtils.showToast(R.string.should_be_disable_add_timer);
            return;
        }
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;
        rb02.currentRemoteAction = 0;
        startRb02PopTimeout(true);

        byte[] data = new byte[]{(byte) 0x9b, 0x06, 0x01, 0, 0, 0, 0, 0};

        // R5sbh holes go out 0-based, with no Triollo-style offset.
        data[3] = (byte) (r5bshControlUiBean.settingHole);

        List<MulBindType> mulBindMsg = deviceEntity.getMulBindMsg();

        mulBindMsg.get(r5bshControlUiBean.settingHole).rc_index = MulBindType.RC_INDEX_UNBIND;
        mulBindMsg.get(r5bshControlUiBean.settingHole).rc_index_bit = 0x00;
        mulBindMsg.get(r5bshControlUiBean.settingHole).dst_address = 0x00;
        mulBindMsg.get(r5bshControlUiBean.settingHole).isAlreadyBind = false;
        Log.e("request", "data:" + BinaryUtils.bytesToHexString(data));
        // R5sbh delete is always sent over the mesh and has no gateway route. The Bluetooth check
        // above is therefore a precondition.
        DataModel.sendData(deviceEntity.getHardwareId(), data, true);
    }

    @Override
    public void onR5sbhAddTimerEnableClick(boolean isChecked) {
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            BleMeshManager.getInstance().requestEnableBle(true);
            return;
        }
        pirAction.currentRemoteAction = 2;

        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;

        byte[] data = new byte[]{(byte) 0xb6, 0x08, 0x01, 0, 0, 0x00, 0x00, 0x00, 0x00, 0x00};
        int position = r5bshControlUiBean.settingHole;

        r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).hour;
        r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).minute;
        r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpAddTimerOnOff = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerOnOff;
        data[3] = (byte) (position);
        data[4] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).hour);
        data[5] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).minute);
        data[7] = (byte) (r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerOnOff);

        remoteAddTimerEnabled = isChecked;
        if (isChecked) {
            data[8] = 0x01;
        } else {
            data[8] = 0x00;
        }
        Log.e("request", "data:" + BinaryUtils.bytesToHexString(data));

        pirAction.startTimeOut(deviceEntity, data, 15);
        view.showRb02Tip(true);
        // The R5sbh enable toggle also has no gateway route and always goes straight over the
        // mesh.
        DataModel.sendData(deviceEntity.getHardwareId(), data, false);
    }

    @Override
    public void onThermostatSetting() {
        startSetting();
    }

    @Override
    public void onThermostatPower(boolean powerOn) {
        // The argument is the current state. The inverted value is used for the dialog, the entity
        // (1 = on, 0 = off) and the bean.
        view.dialogPower(!powerOn);
        deviceEntity.setPower(!powerOn ? 1 : 0);

        // The bean is filled from the entity only on first use. Later calls keep its values and
        // change only isOn.
        if (thermostatBottomUiBean == null) {
            thermostatBottomUiBean = new ThermostatBottomUiBean();
            thermostatBottomUiBean.modelId = deviceEntity.getHardwareId();
            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon());
            thermostatBottomUiBean.imageResOn = deviceUiMap.onResId;
            thermostatBottomUiBean.name = deviceEntity.getName();
            thermostatBottomUiBean.temperatureFanCoil = deviceEntity.getTemperatureFanCoil();
            thermostatBottomUiBean.currentTemperature = deviceEntity.getCurrentTemperature();
            thermostatBottomUiBean.targetTemperature = deviceEntity.getTargetTemperature();
            thermostatBottomUiBean.modeBottomSelect = deviceEntity.getMode();
            thermostatBottomUiBean.fanSpeedBottomSelect = deviceEntity.getSpeed();
        }
        thermostatBottomUiBean.isOn = !powerOn;


        thermostatDo(bottomPopDataIndex);
    }

    @Override
    public void onThermostatTargetTempSet(int setTemp) {
        thermostatDo(bottomPopDataIndex);
    }

    @Override
    public void onThermostatMode(int mode) {
        thermostatDo(bottomPopDataIndex);
    }

    @Override
    public void onThermostatFanSpeed(int level) {
        thermostatDo(bottomPopDataIndex);
    }

    private void thermostatDo(int postion) {
        DeviceEntity deviceEntity = leftdatabaseEntitys.get(bottomPopDataIndex);
        int mode = 0;
        byte[] data = new byte[9];
        // This is a 9-byte frame. Byte 1 (7) counts the bytes that follow, and data[8] carries the
        // counter.
        data[0] = (byte) 0x9e;
        data[1] = (byte) 0x07;
        data[2] = (byte) 0x01;
        data[3] = (byte) 0x01;
        // the device swaps the meaning of modes 1 and 2
        mode = thermostatBottomUiBean.modeBottomSelect;
        if (mode == 1) {
            mode = 2;
        } else if (mode == 2) {
            mode = 1;
        }
        // Power sits in bit 0 and the mode in the bits above it, after the 1/2 swap. Example: UI
        // mode 1 with power on becomes mode 2, so 1 + 2 * 2 = 0x05. UI mode 0 with power off gives
        // 0x00.
        data[4] = (byte)((thermostatBottomUiBean.isOn ? 0x01 : 0x00) + mode * 2);
        // The target temperature goes out big-endian over two bytes, high byte first. Example: 250
        // gives 0x00, 0xFA. Only the low 16 bits survive.
        data[5] = (byte) (thermostatBottomUiBean.targetTemperature >> 8);
        data[6] = (byte) (thermostatBottomUiBean.targetTemperature & 0xff);
        data[7] = (byte) (thermostatBottomUiBean.fanSpeedBottomSelect);
        LargeListItemUiBean largeListItemUiBean = new LargeListItemUiBean();
        // The counter comes from whichever list is active, so left and right items keep separate
        // counts.
        if (isLeftData) {
           largeListItemUiBean = leftuidatas.get(bottomPopDataIndex);
        } else {
            largeListItemUiBean = rightuidatas.get(bottomPopDataIndex);
        }
        // Each list item keeps its own request counter, wrapped from 255 back to 0 so it fits the
        // single unsigned byte in data[8]. For example, 255 + 1 goes out as 0.
        largeListItemUiBean.thermostatReq ++;
        if (largeListItemUiBean.thermostatReq > 255) {
            largeListItemUiBean.thermostatReq = 0;
        }
        data[8] = (byte) (largeListItemUiBean.thermostatReq);
        Log.e("thermostatDo", BinaryUtils.bytesToHexString(data));
        // The entity is written on the io scheduler before either send starts, whatever the send's
        // outcome. The upload happens only when LUtils.isRemote() is true. The disposable is
        // tracked in compositeDisposable.
        compositeDisposable.add(
                DeviceRepository.getInstance()
                        .update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe(c -> {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(c);
                            }
                        })
        );
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean device1 = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()));
            if (device1 != null) {
                Log.e("温控器", "设备从网关点击：" + device1.getName() + ",id:" + device1.getDevId() + ",parentID:" + device1.getParentId());
                // The gateway path sends only bytes 4 to 7 (power/mode, temperature, fan speed) as
                // dp "104". The header and the counter byte are used on the mesh path only.
                String hex = BinaryUtils.bytesToHexString(new byte[]{data[4], data[5], data[6], data[7]});
                final String value = KxDevice.getCommandsByDps(device1.getProductId(), "104", hex);
                NortazoManager.getInstance(mContext).publishDpsByDevice(device1.getDevId(), value, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String errorMessage) {
                        ToastUtils.showToast(mContext, errorMessage);
                        Log.e("executeDevice failed", value + ",error:" + errorMessage);
                    }
                });
            } else {
                Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show();
            }
        } else {
            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
            // This emits only after a direct mesh send. The gateway path never feeds this subject.
            thermostatSeqDebounceSubject.onNext(0);
        }
    }

    @Override
    public void topSortClick() {
        view.topSort();
    }

    /**
     * Looks only at the right-hand lists, so a lock report for a device that is only on the left
     * side is dropped.
     */
    private void lockStateResponse(LockStateResponse otherLightResponse) {
        ArrayList<DeviceEntity> databaseEntitys = rightdatabaseEntitys;
        ArrayList<LargeListItemUiBean> uidatas = rightuidatas;
        LargeListItemUiBean currentUiBean = null;
        if (uidatas != null && uidatas.size() > 0) {
            for (int i = 0; i < uidatas.size(); i++) {
                LargeListItemUiBean uiBean = uidatas.get(i);
                if (otherLightResponse.deviceId == uiBean.hardwareId) {
                    currentUiBean = uiBean;
                    break;
                }
            }
        }
        // Nothing is stored unless the device also has a visible list item.
        if (databaseEntitys == null || databaseEntitys.size() <= 0 || currentUiBean == null)
            return;
        for (int i = 0; i < databaseEntitys.size(); i++) {
            DeviceEntity deviceEntity = databaseEntitys.get(i);
            LargeListItemUiBean bean = getBean(deviceEntity.getHardwareId());
            if (deviceEntity.getHardwareId() == otherLightResponse.deviceId) {
                // channel1 对应右侧锁，channel2 对应左侧锁
                int rightLockOnOff = otherLightResponse.channel1;
                int leftLockOnOff = otherLightResponse.channel2;
                // Any channel value other than 1 counts as unlocked.
                if (rightLockOnOff == 1) {
                    bean.powerpointRightLockOnOff = true;
                    deviceEntity.setPowerpointRightLockOnOff(true);
                } else {
                    bean.powerpointRightLockOnOff = false;
                    deviceEntity.setPowerpointRightLockOnOff(false);
                }
                if (leftLockOnOff == 1) {
                    bean.powerpointLeftLockOnOff = true;
                    deviceEntity.setPowerpointLeftLockOnOff(true);
                } else {
                    bean.powerpointLeftLockOnOff = false;
                    deviceEntity.setPowerpointLeftLockOnOff(false);
                }
                if (powerpointBottomUiBean == null) {
                    powerpointBottomUiBean = new PowerpointBottomUiBean();
                }
                powerpointBottomUiBean.rightLockOn = bean.powerpointRightLockOnOff;
                powerpointBottomUiBean.leftLockOn = bean.powerpointLeftLockOnOff;
                // The list item's on/off comes from the stored outlet power states, not from the
                // lock bits.
                if (deviceEntity.isPowerpointLeftPowerOnOff() || deviceEntity.isPowerpointRightPowerOnOff()) {
                    bean.isOn = true;
                } else {
                    bean.isOn = false;
                }
				currentUiBean.isOn = bean.isOn;
				view.setPowerpointUpdateUi();
                if (isLeftData) {
                    view.showDatas(leftuidatas);
                } else {
                    view.showRightDatas(rightuidatas);
                }
                Log.e("otherLightResponse", "left:" + deviceEntity.isPowerpointLeftLockOnOff() + "  " + powerpointBottomUiBean.leftLockOn + "   right:" + deviceEntity.isPowerpointRightLockOnOff() + " " + powerpointBottomUiBean.rightLockOn);
                DeviceEntity finalDeviceEntity = deviceEntity;
                // just() only starts the chain so the database update runs on the io thread. The
                // upload runs on the main thread, and only in remote mode.
                compositeDisposable.add(Observable.just("ui thread").subscribeOn(Schedulers.io()).flatMap(s -> DeviceRepository.getInstance().update(finalDeviceEntity)).observeOn((AndroidSchedulers.mainThread())).subscribe(entity -> {
                    if (LUtils.isRemote()) {
                        new PropertyUploadManager().startUpload(entity);
                    }
                }));
                break;
            }
        }
    }

    /**
     * Searches the left list first, then the right. The entity list switches with the UI list so
     * the entity is looked up on the side where the item was found.
     */
    private void otherLightResponse(OtherLightResponse otherLightResponse) {
        ArrayList<DeviceEntity> databaseEntitys = leftdatabaseEntitys;
        ArrayList<LargeListItemUiBean> uidatas = leftuidatas;
        LargeListItemUiBean currentUiBean = null;
        if (uidatas != null && uidatas.size() > 0) {
            for (int i = 0; i < uidatas.size(); i++) {
                LargeListItemUiBean uiBean = uidatas.get(i);
                if (otherLightResponse.deviceId == uiBean.hardwareId) {
                    currentUiBean = uiBean;
                    break;
                }
            }
        }
        if (currentUiBean == null) {
            databaseEntitys = rightdatabaseEntitys;
            uidatas = rightuidatas;
            if (uidatas != null && uidatas.size() > 0) {
                for (int i = 0; i < uidatas.size(); i++) {
                    LargeListItemUiBean uiBean = uidatas.get(i);
                    if (otherLightResponse.deviceId == uiBean.hardwareId) {
                        currentUiBean = uiBean;
                        break;
                    }
                }
            }
        }
        if (databaseEntitys == null || databaseEntitys.size() <= 0 || currentUiBean == null)
            return;
        // There is no break, so every entity with a matching id is updated.
        for (int i = 0; i < databaseEntitys.size(); i++) {
            DeviceEntity deviceEntity = databaseEntitys.get(i);
            LargeListItemUiBean bean = getBean(deviceEntity.getHardwareId());
            if (deviceEntity.getHardwareId() == otherLightResponse.deviceId) {
                // Curtains skip the blacklist and the sequence check. Level above 250 shows closed
                // (off) and below 5 shows on. Levels 5..250 keep the previous isOn, so 100 changes
                // nothing.
                if (ProductType.CURTAIN.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    int level = otherLightResponse.level;
                    bean.Level = level;
                    if (bean.Level > 250) {
                        bean.isOn = false;
                    } else if (bean.Level < 5) {
                        bean.isOn = true;
                    }
                    currentUiBean.isOn = bean.isOn;
                    deviceEntity.setPower(currentUiBean.isOn ? 1 : 0);
                    if (isLeftData) {
                        view.showDatas(leftuidatas);
                    } else {
                        view.showRightDatas(rightuidatas);
                    }
                    continue;
                }
                // Names on the power-state blacklist take no state from this message.
                if (DeviceBlackList.getPowerStateBlackList(deviceEntity.getHardwareName())){
                    continue;
                }

                // 序号为0时总是接受，否则忽略比当前序号旧的包
                if (otherLightResponse.dataSeq != 0 && otherLightResponse.dataSeq < deviceEntity.packageReq) {
                    continue;
                }
                deviceEntity.packageReq = otherLightResponse.dataSeq;

                int level = otherLightResponse.level;
                bean.Level = level;
                //灯泡界面等级实时显示
                if (null != dimmerBottomUiBean && dimmerBottomUiBean.modelId == otherLightResponse.deviceId)
                    dimmerBottomUiBean.Level=bean.Level;
                // State 1 means on. State 128 means off only at level 254 or 255, otherwise on.
                // Any other state means off.
                if (otherLightResponse.state == 1) {
                    bean.isOn = true;
                    //灯泡界面开关状态实时显示
                    if (null != dimmerBottomUiBean && dimmerBottomUiBean.modelId == otherLightResponse.deviceId)
                        dimmerBottomUiBean.isOn=true;

                }else if (otherLightResponse.state == 128){
                    if (bean.Level==254|| bean.Level==255){
                        bean.isOn = false;
                    }else {
                        bean.isOn = true;
                    }
                }
                else {
                    bean.isOn = false;
                    //灯泡界面开关状态实时显示
                    if (null != dimmerBottomUiBean && dimmerBottomUiBean.modelId == otherLightResponse.deviceId)
                        dimmerBottomUiBean.isOn=false;
                }
                currentUiBean.isOn = bean.isOn;
                view.setDimmerUpdateUi();

                // Created on first use so the RGBCW and CCT popups can always be pushed. The
                // colours come from the list item, not from the response.
                if(rgbcwBottomUiBean == null){
                    rgbcwBottomUiBean = new RgbcwBottomUiBean();
                }

                rgbcwBottomUiBean.isOn = bean.isOn;
                rgbcwBottomUiBean.Level = bean.Level;
                rgbcwBottomUiBean.Red = bean.Red;
                rgbcwBottomUiBean.Green = bean.Green;
                rgbcwBottomUiBean.Blue = bean.Blue;

                view.setRgbcwUpdateUi(rgbcwBottomUiBean);
                view.updateCctDownLightPop(rgbcwBottomUiBean);
                deviceEntity.setLevel(bean.Level);
                deviceEntity.setRed(bean.Red);
                deviceEntity.setGreen(bean.Green);
                deviceEntity.setBlue(bean.Blue);
                // Stores the raw state, so 128 is saved as 128 and not as 1.
                deviceEntity.setPower(otherLightResponse.state);
                if (isLeftData) {
                    view.showDatas(leftuidatas);
                } else {
                    view.showRightDatas(rightuidatas);
                }
                compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> {
                            if (LUtils.isRemote()) {
                                new PropertyUploadManager().startUpload(entity);
                            }
                        }));
            }
        }
    }

	/**
	 * Acts only on the right-hand entity at bottomPopDataIndex. With an empty list, 0 > -1 returns
	 * early.
	 */
	private void rb02Response(Rb02Response response) {
		Log.e("rb02Response", "isBindOrUnBind：" + isBindOrUnBind);
		if (bottomPopDataIndex > rightdatabaseEntitys.size() - 1)
			return;
		// Responses that arrive while a bind or unbind is in progress are ignored.
		if (isBindOrUnBind) {
			return;
		}
		//先判断是否是同一个设备
		DeviceEntity entity = rightdatabaseEntitys.get(bottomPopDataIndex);
		if (entity.getHardwareId() != response.deviceId) {
			return;
		}

		// The timeouts are cancelled only after the id matches, so another device's reply cannot
		// end the pending wait.
		pirAction.cancelTimeOut();
		rb02.cancelTimeOut();
		view.hideRb02Tip();
		cancelCheckACRb02VersionTimeout();

		// State 1 means unbind success. Any other value shows the failure toast and changes
		// nothing.
		if (response.state == 1) {
			entity.setBlue(0);
			entity.setGreen(0);
			entity.setPowerpointLeftLockOnOff(false);

			//获取unbind绑定消息及绑定描述
			List<MulBindType> mulBindMsg = entity.getMulBindMsg();
			if (null != mulBindMsg) {
				//针对pir
				if (ProductType.PIR.equals(ProductType.getByName(entity.getHardwareName())) && mulBindMsg.size() == 2) {
					mulBindMsg.get(1).isAlreadyAddTimer = false;

				} else if (ProductType.RSIBH5.equals(ProductType.getByName(entity.getHardwareName())) && mulBindMsg.size() == 5) {
					//针对unbind成功，将当前孔的状态复位
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).isAlreadyAddTimer = false;
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).rc_index = MulBindType.RC_INDEX_UNBIND;
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).rc_index_bit = 0;
					mulBindMsg.get(rsibh5BottomUiBean.settingHole).dst_address = 0;
				} else {  //针对unbind成功，将当前孔的状态复位
					// The hole is reset only when the panel bean exists, the list has at least 2
					// entries and settingHole is in range.
					if (mulBindMsg.size() >= 2 && touchPanelControlUiBean != null && touchPanelControlUiBean.settingHole < mulBindMsg.size()) {
						mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyAddTimer = false;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyBind = false;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index = MulBindType.RC_INDEX_UNBIND;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index_bit = 0;
						mulBindMsg.get(touchPanelControlUiBean.settingHole).dst_address = 0;
					}
				}
			}
			// Unlike the other handlers, this upload does not check remote mode. The success toast
			// waits until the database save finishes.
			compositeDisposable.add(Observable.just("ui thread").subscribeOn(Schedulers.io()).flatMap(s -> DeviceRepository.getInstance().update(entity)).observeOn((AndroidSchedulers.mainThread())).subscribe(entity1 -> {
				ToastUtils.showToast(R.string.unbind_success);
				new PropertyUploadManager().startUpload(entity1);
			}));
		} else {
			// subscribeOn(mainThread) makes the failure toast run on the main thread.
			compositeDisposable.add(Observable.just("ui thread").subscribeOn((AndroidSchedulers.mainThread())).subscribe(s -> {
				ToastUtils.showToast(R.string.unbind_fail);
			}));
		}
	}

    	/**
    	 * Same left-then-right search as otherLightResponse, and it stops after the first matching
    	 * entity.
    	 */
    	private void switchLevelResponse(SwitchLevelResponse switchLevelResponse) {
        ArrayList<DeviceEntity> databaseEntitys = leftdatabaseEntitys;
        ArrayList<LargeListItemUiBean> uidatas = leftuidatas;
        LargeListItemUiBean currentUiBean = null;
        if (uidatas != null && uidatas.size() > 0) {
            for (int i = 0; i < uidatas.size(); i++) {
                LargeListItemUiBean uiBean = uidatas.get(i);
                if (switchLevelResponse.deviceId == uiBean.hardwareId) {
                    currentUiBean = uiBean;
                    break;
                }
            }
        }
        if (currentUiBean == null) {
            databaseEntitys = rightdatabaseEntitys;
            uidatas = rightuidatas;
            if (uidatas != null && uidatas.size() > 0) {
                for (int i = 0; i < uidatas.size(); i++) {
                    LargeListItemUiBean uiBean = uidatas.get(i);
                    if (switchLevelResponse.deviceId == uiBean.hardwareId) {
                        currentUiBean = uiBean;
                        break;
                    }
                }
            }
        }
        if (databaseEntitys == null || databaseEntitys.size() <= 0 || currentUiBean == null)
            return;
        for (int i = 0; i < databaseEntitys.size(); i++) {
            DeviceEntity deviceEntity = databaseEntitys.get(i);
            // A channel 2 report ends the whole handler as soon as the scan reaches any
            // socket-switch entity, even before the id is compared.
            if (ProductType.SOCKET_SWITCH.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                if (switchLevelResponse.channel == 2) {
                    return;
                }
            }
            LargeListItemUiBean bean = getBean(deviceEntity.getHardwareId());
            if (deviceEntity.getHardwareId() == switchLevelResponse.deviceId) {
                // Only state 1 counts as powered on.
                boolean isPowerOn = false;
                if (switchLevelResponse.state == 1) {
                    isPowerOn = true;
                }
                //是否需要保存到数据库
                boolean isUpdate = false;
                // Channel 1 always writes the right outlet and the raw power state. Channel 2
                // writes only when the left state actually flips. isUpdate follows these writes.
                if (switchLevelResponse.channel == 0x01) {
                    deviceEntity.setPowerpointRightPowerOnOff(isPowerOn);
                    deviceEntity.setPower(switchLevelResponse.state);
                    if (powerpointBottomUiBean != null) {
                        powerpointBottomUiBean.rightPowerOn = isPowerOn;
                    }
                    isUpdate = true;
                } else if (switchLevelResponse.channel == 0x02) {
                    if (switchLevelResponse.state == 1 && !deviceEntity.isPowerpointLeftPowerOnOff()) {
                        deviceEntity.setPowerpointLeftPowerOnOff(true);
                        if (powerpointBottomUiBean != null) {
                            powerpointBottomUiBean.leftPowerOn = true;
                        }
                        isUpdate = true;
                    } else if (switchLevelResponse.state == 0 && deviceEntity.isPowerpointLeftPowerOnOff()) {
                        deviceEntity.setPowerpointLeftPowerOnOff(false);
                        if (powerpointBottomUiBean != null) {
                            powerpointBottomUiBean.leftPowerOn = false;
                        }
                        isUpdate = true;
                    }
                }

                // With a gateway, PPT reports reuse channel and seq as the right and left states
                // and override the writes above. Example: channel 1, seq 0 gives right on, left
                // off. This alone does not set isUpdate.
                if (NortazoManager.isHaveGateway && ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    boolean oneIsOn = switchLevelResponse.channel == 1 ? true : false;
                    boolean twoIsOn = switchLevelResponse.seq == 1 ? true : false;
                    deviceEntity.setPowerpointRightPowerOnOff(oneIsOn);
                    deviceEntity.setPowerpointLeftPowerOnOff(twoIsOn);
                    if (powerpointBottomUiBean != null) {
                        powerpointBottomUiBean.rightPowerOn = oneIsOn;
                        powerpointBottomUiBean.leftPowerOn = twoIsOn;
                    }
                }

                // For a socket switch only channel 1 drives the list item's on/off.
                if (ProductType.SOCKET_SWITCH.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    if (switchLevelResponse.channel == 1) {
                        bean.isOn = isPowerOn;
                    }
                } else {
                    bean.isOn = isPowerOn;
                }

                // A DALI dimmer bound to a scene always shows as off.
                if (ProductType.DALI_DIMMER.equals(ProductType.getByName(deviceEntity.getHardwareName())) && deviceEntity.isDaliBindScene()) {
                    bean.isOn = false;
                    isPowerOn = false;
                }
                // For PPT, isPowerOn is replaced by "either outlet on", and everything below uses
                // that combined value.
                if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    boolean leftOn = deviceEntity.isPowerpointLeftPowerOnOff();
                    boolean rightOn = deviceEntity.isPowerpointRightPowerOnOff();
                    if (leftOn || rightOn) {
                        bean.isOn = true;
                    } else {
                        bean.isOn = false;
                    }
                    isPowerOn = bean.isOn;
                } else if (ProductType.TDS_1.equals(ProductType.getByName(deviceEntity.getHardwareName())) || ProductType.TDS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                        || ProductType.TDS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    //更新t3dimmer ui
                    if (t3DimmerBottomUiBean != null) {
                        t3DimmerBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                        if (t3DimmerBottomUiBean.panelModeData != null) {
                            // Channels 1, 2 and 4 map to the first, second and third gangs. Other
                            // values leave the panel data unchanged but still refresh the popup.
                            if (switchLevelResponse.channel == 1) {
                                t3DimmerBottomUiBean.panelModeData.powerStateFirst = switchLevelResponse.state;
                                t3DimmerBottomUiBean.panelModeData.levelFirst = switchLevelResponse.level;
                            } else if (switchLevelResponse.channel == 2) {
                                t3DimmerBottomUiBean.panelModeData.powerStateSecond = switchLevelResponse.state;
                                t3DimmerBottomUiBean.panelModeData.levelSecond = switchLevelResponse.level;
                            } else if (switchLevelResponse.channel == 4) {
                                t3DimmerBottomUiBean.panelModeData.powerStateThird = switchLevelResponse.state;
                                t3DimmerBottomUiBean.panelModeData.levelThird = switchLevelResponse.level;
                            }
                            view.setT3DimmerUpdateUi();
                        }
                    }
                } else if (ProductType.TSS_1.equals(ProductType.getByName(deviceEntity.getHardwareName())) || ProductType.TSS_2.equals(ProductType.getByName(deviceEntity.getHardwareName()))
                        || ProductType.TSS_3.equals(ProductType.getByName(deviceEntity.getHardwareName()))) {
                    //更新t3switch ui
                    if (t3SwitchBottomUiBean != null) {
                        t3SwitchBottomUiBean.panelModeData = deviceEntity.getPanelModeData();
                        if (t3SwitchBottomUiBean.panelModeData != null) {
                            if (switchLevelResponse.channel == 1) {
                                t3SwitchBottomUiBean.panelModeData.powerStateFirst = switchLevelResponse.state;
                            } else if (switchLevelResponse.channel == 2) {
                                t3SwitchBottomUiBean.panelModeData.powerStateSecond = switchLevelResponse.state;
                            } else if (switchLevelResponse.channel == 4) {
                                t3SwitchBottomUiBean.panelModeData.powerStateThird = switchLevelResponse.state;
                            }
                            view.setT3SwitchUpdateUi();
                        }
                    }
                }

                // The level is taken from every report, including switches and outlets.
                bean.Level = switchLevelResponse.level;
                deviceEntity.setLevel(bean.Level);
                if (dimmerBottomUiBean != null) {
                    dimmerBottomUiBean.isOn = isPowerOn;
                    dimmerBottomUiBean.Level = bean.Level;
                    view.setDimmerUpdateUi();
                }
                view.setPowerpointUpdateUi();
                view.dialogPower(isPowerOn);
                currentUiBean.isOn = isPowerOn;
                // This overwrites the raw state stored for channel 1 with 0 or 1.
                if (isPowerOn) {
                    deviceEntity.setPower(1);
                } else {
                    deviceEntity.setPower(0);
                }
                view.showCurrentState(isPowerOn);
                if (isLeftData) {
                    view.showDatas(leftuidatas);
                } else {
                    view.showRightDatas(rightuidatas);
                }
                // A save happens only when a channel write above set isUpdate. A change to level
                // or gateway state alone stays on the in-memory entity.
                if (isUpdate) {
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(entity);
                                }
                            }));
                }
                break;
            }
        }
    }

    /**
     * Applies a colour/level/power report to the device whose hardware id matches. Only the left
     * lists are searched, and a matching item in leftuidatas must exist or nothing happens.
     * Processing stops at the first matching entity.
     */
    private void rgbcwResponse(RgbcwResponse rgbcwResponse){
        final ArrayList<DeviceEntity> dbEntitys = leftdatabaseEntitys;

        int hardwareId = rgbcwResponse.deviceId;
        boolean updateDb = false;
        LargeListItemUiBean uiBean = null;
        if (leftuidatas != null && leftuidatas.size() > 0) {
            for (int idata = 0; idata < leftuidatas.size(); idata++) {
                int searchHardId = leftuidatas.get(idata).hardwareId;
                if (hardwareId == searchHardId) {
                    uiBean = leftuidatas.get(idata);
                    break;
                }
            }
        }
        if (dbEntitys != null && dbEntitys.size() > 0&& uiBean != null) {
            for (int ientity = 0; ientity < dbEntitys.size(); ientity++) {
                DeviceEntity entity = dbEntitys.get(ientity);
                DeviceEntity finalEntity = entity;
                int searchHardId = entity.getHardwareId();
                LargeListItemUiBean finalUiBean = getBean(entity.getHardwareId());
                if (searchHardId == hardwareId) {
                    // A report is applied only if its request counter is 0, greater than the
                    // stored packageReq, or NortazoManager.isOnline is set. Otherwise this entity is
                    // skipped as stale. With stored 7, an incoming 5 is skipped and an incoming 8
                    // is accepted and stored. An incoming 0 is always accepted and resets the
                    // stored counter to 0.
                    if((rgbcwResponse.datagramOctetReq== 0||rgbcwResponse.datagramOctetReq>entity.packageReq || NortazoManager.isOnline)){
                        entity.packageReq = rgbcwResponse.datagramOctetReq;
                    }else{
                        continue;
                    }
                    boolean isPPT = ProductType.PPT.equals(ProductType.getByName(entity.getHardwareName()));
                    if(isPPT){
                        if(powerpointBottomUiBean!=null) {
                            boolean uiReflush = false;
                            if(rgbcwResponse.EXTRA_R==1&&!powerpointBottomUiBean.leftPowerOn){
                                powerpointBottomUiBean.leftPowerOn = true;
                                updateDb = true;
                                entity.setPowerpointRightPowerOnOff(true);
                                uiReflush = true;
                            }else if(rgbcwResponse.EXTRA_R==0&&powerpointBottomUiBean.leftPowerOn){
                                powerpointBottomUiBean.leftPowerOn = false;
                                updateDb = true;
                                entity.setPowerpointRightPowerOnOff(false);
                                uiReflush = true;
                            }
                            if(rgbcwResponse.EXTRA_POWER_STATE==1&&!powerpointBottomUiBean.rightPowerOn){
                                powerpointBottomUiBean.rightPowerOn = true;
                                updateDb = true;
                                entity.setPowerpointLeftPowerOnOff(true);
                            }else if(rgbcwResponse.EXTRA_POWER_STATE==0&&powerpointBottomUiBean.rightPowerOn){
                                powerpointBottomUiBean.rightPowerOn = false;
                                updateDb = true;
                                entity.setPowerpointLeftPowerOnOff(false);
                            }else{
                                if(uiReflush){
                                    updateDb = true;
                                }
                            }
                            view.setPowerpointUpdateUi();
                            // For PPT the popup refresh above runs even when nothing changed. The
                            // database write is skipped in that case.
                            if (!updateDb) return;
                            Disposable disposable = DeviceRepository.getInstance().createOrUpdate(finalEntity)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(entity1 -> {
                                        if (LUtils.isRemote()) {
                                            new PropertyUploadManager().startUpload(entity1);
                                        }
                                    });
                            compositeDisposable.add(disposable);
                            return;
                        }
                        // A PPT report with no powerpoint popup bean changes nothing visible and
                        // writes nothing. The packageReq set above stays in memory only.
                        return;
                    }
                    // Each field is compared before it is set, so updateDb becomes true only on a
                    // real change. The list bean fields are assigned every time.
                    if (entity.getColorTemperature() != rgbcwResponse.EXTRA_COLOR_TEMP) {
                        updateDb = true;
                        entity.setColorTemperature(rgbcwResponse.EXTRA_COLOR_TEMP);
                    }
                    finalUiBean.ColorTemperature = rgbcwResponse.EXTRA_COLOR_TEMP;
                    if (entity.getSupports() != rgbcwResponse.EXTRA_SUPPORTS) {
                        updateDb = true;
                        entity.setSupports(rgbcwResponse.EXTRA_SUPPORTS);
                    }
                    finalUiBean.Supports = rgbcwResponse.EXTRA_SUPPORTS;
                    if (entity.getRed() != rgbcwResponse.EXTRA_R) {
                        updateDb = true;
                        entity.setRed(rgbcwResponse.EXTRA_R);
                    }
                    finalUiBean.Red = rgbcwResponse.EXTRA_R;
                    if (entity.getGreen() != rgbcwResponse.EXTRA_G) {
                        updateDb = true;
                        entity.setGreen(rgbcwResponse.EXTRA_G);
                    }
                    finalUiBean.Green = rgbcwResponse.EXTRA_G;
                    if (entity.getBlue() != rgbcwResponse.EXTRA_B) {
                        updateDb = true;
                        entity.setBlue(rgbcwResponse.EXTRA_B);
                    }
                    finalUiBean.Blue = rgbcwResponse.EXTRA_B;
                    if (entity.getLevel() != rgbcwResponse.EXTRA_LEVEL) {
                        updateDb = true;
                        entity.setLevel(rgbcwResponse.EXTRA_LEVEL);
                    }
                    finalUiBean.Level = rgbcwResponse.EXTRA_LEVEL;
                    if (entity.getPower() != rgbcwResponse.EXTRA_POWER_STATE) {
                        updateDb = true;
                        entity.setPower(rgbcwResponse.EXTRA_POWER_STATE);
                    }
                    // Power values other than 0 or 1 are still stored on the entity but leave isOn
                    // unchanged.
                    if (rgbcwResponse.EXTRA_POWER_STATE == 1){
                        finalUiBean.isOn = true;
                        Log.e(TAG, "rgbcwResponse: 筒灯回显开");
                    }else if (rgbcwResponse.EXTRA_POWER_STATE == 0){
                        finalUiBean.isOn = false;
                        Log.e(TAG, "rgbcwResponse: 筒灯回显关");
                    }

                    // Created on first use so the popup and the down-light pop always receive a
                    // non-null bean from this path.
                    if (rgbcwBottomUiBean == null) {
                        rgbcwBottomUiBean = new RgbcwBottomUiBean();
                    }

                    // 数据库数据
                    rgbcwBottomUiBean.modelId = entity.getHardwareId();
                    rgbcwBottomUiBean.imageResOn = finalUiBean.imageResOn;
                    rgbcwBottomUiBean.name = finalUiBean.name;
                    rgbcwBottomUiBean.deiveDatabaseId = entity.getDid();
                    // 硬件ID
                    rgbcwBottomUiBean.hardwareId = entity.getHardwareId();

                    rgbcwBottomUiBean.Supports = finalUiBean.Supports;
                    // 开关状态
                    rgbcwBottomUiBean.isOn = finalUiBean.isOn;
                    // 亮度
                    rgbcwBottomUiBean.Level = finalUiBean.Level;
                    // RGB
                    rgbcwBottomUiBean.Red = finalUiBean.Red;
                    rgbcwBottomUiBean.Green = finalUiBean.Green;
                    rgbcwBottomUiBean.Blue = finalUiBean.Blue;
                    // 速度
                    rgbcwBottomUiBean.speedSb = finalUiBean.speed;

                    // 色温
                    rgbcwBottomUiBean.ColorTemperature = finalUiBean.ColorTemperature;
                    // The dimmer popup mirrors only on/off and level, and only if it already
                    // exists.
                    if(dimmerBottomUiBean!=null){
                        dimmerBottomUiBean.isOn = finalUiBean.isOn;
                        dimmerBottomUiBean.Level = finalUiBean.Level;
                    }

                    view.setRgbcwUpdateUi(rgbcwBottomUiBean);
                    view.updateCctDownLightPop(rgbcwBottomUiBean);
                    view.setDimmerUpdateUi();
                    // The report is matched against the left lists, but isLeftData decides which
                    // list is re-rendered.
                    if(isLeftData) {
                        view.showDatas(leftuidatas);
                    }else{
                        view.showRightDatas(rightuidatas);
                    }
                    // Nothing is persisted when no stored field differed from the report.
                    if (!updateDb) return;
                    // The save runs on the io scheduler and its result is handled on the main
                    // thread. The upload is started only when LUtils.isRemote() is true. The
                    // subscription is kept in compositeDisposable.
                    Disposable disposable = DeviceRepository.getInstance().createOrUpdate(finalEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity1 -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(entity1);
                                }
                            });
                    compositeDisposable.add(disposable);
                    return;
                }
            }
        }
    }

    /**
     * Speed report. Speed goes only to the list bean and, if present, the popup bean. The entity
     * is then saved with no change check, and no entity field is set here.
     */
    private void rgbcwResponse(RgbSpeedResponse rgbcwResponse){
        final ArrayList<DeviceEntity> dbEntitys = leftdatabaseEntitys;

        int hardwareId = rgbcwResponse.deviceId;
        LargeListItemUiBean uiBean = null;
        if (leftuidatas != null && leftuidatas.size() > 0) {
            for (int idata = 0; idata < leftuidatas.size(); idata++) {
                int searchHardId = leftuidatas.get(idata).hardwareId;
                if (hardwareId == searchHardId) {
                    uiBean = leftuidatas.get(idata);
                    break;
                }
            }
        }
        if (dbEntitys != null && dbEntitys.size() > 0 && uiBean != null) {
            for (int ientity = 0; ientity < dbEntitys.size(); ientity++) {
                DeviceEntity entity = dbEntitys.get(ientity);
                DeviceEntity finalEntity = entity;
                int searchHardId = entity.getHardwareId();
                LargeListItemUiBean finalUiBean = getBean(entity.getHardwareId());
                if (searchHardId == hardwareId) {
                    finalUiBean.speed = rgbcwResponse.EXTRA_SPEED;
                    if (rgbcwBottomUiBean != null) {
                        rgbcwBottomUiBean.speedSb = finalUiBean.speed;
                    }

                    // Reassigns isOn on the matched list item from the bean returned for the same
                    // hardware id.
                    uiBean.isOn = finalUiBean.isOn;
                    view.setRgbcwUpdateUi(rgbcwBottomUiBean);
                    view.updateCctDownLightPop(rgbcwBottomUiBean);
                    if(isLeftData) {
                        view.showDatas(leftuidatas);
                    }else{
                        view.showRightDatas(rightuidatas);
                    }
                    Disposable disposable = DeviceRepository.getInstance().createOrUpdate(finalEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity1 -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(entity1);
                                }
                            });
                    compositeDisposable.add(disposable);
                    return;
                }
            }
        }
    }

    /**
     * Dry contact reports are matched against the right entity list, with no list-bean lookup. The
     * first entity with the same hardware id is updated and saved every time.
     */
    private void dryContactResponse(DryContactResponse dryContactResponse){
        final ArrayList<DeviceEntity> dbEntitys = rightdatabaseEntitys;

        if (dbEntitys != null && dbEntitys.size() > 0) {
            for (int ientity = 0; ientity < dbEntitys.size(); ientity++) {
                DeviceEntity entity = dbEntitys.get(ientity);
                DeviceEntity finalEntity = entity;
                int searchHardId = entity.getHardwareId();

                if (dryContactResponse.deviceId == searchHardId) {

                    // The switch popup is refreshed only when the matching entity sits at the
                    // index the popup was opened for.
                    if(ientity==bottomPopDataIndex){
                        if(switchBottomUiBean!=null){
                            switchBottomUiBean.dryModeNameRes = DryContactBottomUiBean.state2NameRes(dryContactResponse.state);
                            view.setSwitchUpdateUi();
                        }
                    }

                    // The dry type is stored without comparing to the old value, so every report
                    // causes a save.
                    entity.setDryType(dryContactResponse.state);
                    view.observeSwitchlDeviceUpdates(entity);
                    Disposable disposable = DeviceRepository.getInstance().createOrUpdate(finalEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity1 -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(entity1);
                                }
                            });
                    compositeDisposable.add(disposable);
                    return;
                }
            }
        }
    }

    /**
     * Curtain report. It is matched in the left lists, and the first matching entity is handled.
     */
    private void curtainResponse(CurtainResponse curtainResponse){
        LargeListItemUiBean uiBean = null;
        if (leftuidatas != null && leftuidatas.size() > 0) {
            for (int idata = 0; idata < leftuidatas.size(); idata++) {
                int searchHardId = leftuidatas.get(idata).hardwareId;
                if (curtainResponse.deviceId == searchHardId) {
                    uiBean = leftuidatas.get(idata);
                    break;
                }
            }
        }
        ArrayList<DeviceEntity> dbEntitys = leftdatabaseEntitys;
        if (dbEntitys != null && dbEntitys.size() > 0) {
            for (int ientity = 0; ientity < dbEntitys.size(); ientity++) {
                DeviceEntity entity = dbEntitys.get(ientity);
                int searchHardId = entity.getHardwareId();
                if (curtainResponse.deviceId == searchHardId) {
                    boolean updateDb = false;
                    LargeListItemUiBean finalUiBean = getBean(entity.getHardwareId());
                    // state 2 switches the device on, state 1 switches it off
                    if(curtainResponse.state==2&&entity.getPower()!=1){
                        entity.setPower(1);
                        finalUiBean.isOn = true;
                        uiBean.isOn = true;
                        updateDb = true;
                    }else if(curtainResponse.state==1&&entity.getPower()!=0){
                        entity.setPower(0);
                        finalUiBean.isOn = false;
                        uiBean.isOn = false;
                        updateDb = true;
                    }
                    if(isLeftData) {
                        view.showDatas(leftuidatas);
                    }else{
                        view.showRightDatas(rightuidatas);
                    }

                    // Persist only when power actually flipped.
                    if (!updateDb) return;
                    Disposable disposable = DeviceRepository.getInstance().createOrUpdate(entity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity1 -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(entity1);
                                }
                            });
                    compositeDisposable.add(disposable);
                    return;
                }
            }
        }
    }

    /**
     * Handles one AddTimerResponse. A state of 1 means the device accepted the request. Any other
     * state only shows a failure toast, and the stored and tmp values are left untouched, so the
     * user's pending choice is still there for a retry. currentRemoteAction 1 commits a new timer
     * and 2 changes only its enable flag.
     */
    private void addTimerResponse(AddTimerResponse response) {
        // Every entity whose hardware id matches is handled, not only the first, because the loop
        // does not break.
        for (int i = 0; i < rightdatabaseEntitys.size(); i++) {
            remoteDeviceEntity = rightdatabaseEntitys.get(i);
            ProductType productType = ProductType.getByName(remoteDeviceEntity.getHardwareName());
            if (response.deviceId == remoteDeviceEntity.getHardwareId()) {
                // REMOTE and AC_RB02 share one bean. REMOTE differs only in hiding the add-timer
                // button.
                if (ProductType.REMOTE.equals(productType) || ProductType.AC_RB02.equals(productType)) {
                    view.hideRb02Tip();
                    rb02.cancelTimeOut();
                    // The bean is filled from the entity only when it is first created. Once it
                    // exists, later replies keep the bean's current values instead of rereading
                    // the entity.
                    if (rb02BottomUiBean == null) {
                        rb02BottomUiBean = new Rb02BottomUiBean();
                        rb02BottomUiBean.deviceEntity = deviceEntity;
                        rb02BottomUiBean.modelId = remoteDeviceEntity.getHardwareId();
                        rb02BottomUiBean.imageResOn = uiBean.imageResOn;
                        rb02BottomUiBean.name = remoteDeviceEntity.getName();
                        rb02BottomUiBean.isLeftVisiable = false;

                        int blue = remoteDeviceEntity.getBlue();
                        int green = remoteDeviceEntity.getGreen();
                        // The RB02 timer has no columns of its own. isAlreadyAddTimer is kept in
                        // PowerpointLeftLockOnOff, addTimerOnOff in PowerpointLeftDelayEnable,
                        // addTimerEnable in PowerpointRightDelayEnable, hour in DryType and minute
                        // in FanIsFristSet. The writes after a successful add must use exactly
                        // this mapping, or the next bean built from the entity shows wrong values.
                        rb02BottomUiBean.isAlreadyAddTimer = remoteDeviceEntity.isPowerpointLeftLockOnOff();
                        //关闭计时器/开启计时器
                        rb02BottomUiBean.addTimerOnOff = remoteDeviceEntity.getPowerpointLeftDelayEnable();
                        rb02BottomUiBean.addTimerEnable = remoteDeviceEntity.getPowerpointRightDelayEnable();
                        rb02BottomUiBean.hour = remoteDeviceEntity.getDryType();
                        rb02BottomUiBean.minute = remoteDeviceEntity.getFanIsFristSet();
                        // Only REMOTE hides the add-timer button. AC_RB02 leaves hideAddTimerBtn
                        // as it is.
                        if (ProductType.REMOTE.equals(ProductType.getByName(remoteDeviceEntity.getHardwareName()))){
                            rb02BottomUiBean.hideAddTimerBtn = true;
                        }

                        // A blue value of 0 or 255 marks the device as unbound. Any other value
                        // leaves isBinded as it is.
                        if (blue == 0 || blue == 255) {
                            rb02BottomUiBean.isBinded = false;
                        }

                    }
                    // On failure the tmp values stay as they are, and only a toast is shown.
                    if (response.state == 1) {
                        //设置时间成功
                        if (rb02.currentRemoteAction == 1) {
                            rb02BottomUiBean.currentPage = 0;
                            rb02BottomUiBean.isAlreadyAddTimer = true;
                            // The tmp fields hold what the user picked. They become the real
                            // values only here, after the device has confirmed.
                            rb02BottomUiBean.addTimerOnOff = rb02BottomUiBean.tmpAddTimerOnOff;
                            rb02BottomUiBean.hour = rb02BottomUiBean.tmpHour;
                            rb02BottomUiBean.minute = rb02BottomUiBean.tmpMinute;

                            remoteDeviceEntity.setPowerpointLeftLockOnOff(true);
                            remoteDeviceEntity.setPowerpointLeftDelayEnable(rb02BottomUiBean.tmpAddTimerOnOff);
                            // An add does not change addTimerEnable, so its current value is
                            // simply stored again.
                            remoteDeviceEntity.setPowerpointRightDelayEnable(rb02BottomUiBean.addTimerEnable);
                            remoteDeviceEntity.setDryType(rb02BottomUiBean.tmpHour);
                            remoteDeviceEntity.setFanIsFristSet(rb02BottomUiBean.tmpMinute);
                            // The entity has already been changed in memory. The database write,
                            // and the property upload in remote mode, run later on an io thread,
                            // while the toast and the UI refresh below happen at once.
                            DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                    deviceEntity -> {
                                        if (LUtils.isRemote()) {
                                            PropertyUploadManager uploadManager = new PropertyUploadManager();
                                            uploadManager.startUpload(deviceEntity);
                                        }
                                    }
                            );

                            ToastUtils.showToast(R.string.add_timer_success);
                        } else if (rb02.currentRemoteAction == 2) {
                            // Stores 1 for enabled and 0 for disabled, taken from
                            // remoteAddTimerEnabled.
                            if (!remoteAddTimerEnabled) {
                                rb02BottomUiBean.addTimerEnable = 0;
                            } else {
                                rb02BottomUiBean.addTimerEnable = 1;
                            }
                            remoteDeviceEntity.setPowerpointRightDelayEnable(rb02BottomUiBean.addTimerEnable);
                            DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                    deviceEntity -> {
                                        if (LUtils.isRemote()) {
                                            PropertyUploadManager uploadManager = new PropertyUploadManager();
                                            uploadManager.startUpload(deviceEntity);
                                        }
                                    }
                            );

                            ToastUtils.showToast(R.string.set_timer_success);
                        }
                        // This refresh runs after any successful reply, even one whose action
                        // matched neither 1 nor 2.
                        view.setRb02UpdateUi();
                    } else {
                        //设置时间失败
                        if (rb02.currentRemoteAction == 1) {
                            ToastUtils.showToast(R.string.add_timer_fail);
                        } else if (rb02.currentRemoteAction == 2) {
                            ToastUtils.showToast(R.string.set_timer_fail);
                        }
                    }

                }else if (ProductType.BWS1.equals(productType)||
                        ProductType.BWS2.equals(productType)||
                        ProductType.BWS3.equals(productType)||
                        ProductType.BWS4.equals(productType)||
                        ProductType.BWS6.equals(productType)||
                        ProductType.KT1RSB.equals(productType)||
                        ProductType.KT2RSB.equals(productType)||
                        ProductType.KT3RSB.equals(productType)||
                        ProductType.KT4RSB.equals(productType)||
                        ProductType.KT6RSB.equals(productType)||
                        ProductType.KD1RSB.equals(productType)||
                        ProductType.KD2RSB.equals(productType)||
                        ProductType.KD3RSB.equals(productType)||
                        ProductType.KD4RSB.equals(productType)||
                        ProductType.KD6RSB.equals(productType)||
                        ProductType.TRIOLLO_CCT.equals(productType)||
                        ProductType.TRIOLLO_RGB.equals(productType)||
                        ProductType.TRIOLLO_RGBW.equals(productType)||
                        DeviceBlackList.isRSMBType(remoteDeviceEntity.getHardwareName())){
                            // The timeout is cancelled before the null check, so a reply for a
                            // panel with no open bean still stops it.
                            pirAction.cancelTimeOut();
                            view.hideRb02Tip();

                            if (touchPanelControlUiBean == null) {
                                // This returns from the whole method, not just this iteration. No
                                // later entity in the list is examined and nothing is stored,
                                // although the timeout was already cancelled above.
                                return;
                            }


                            if (response.state == 1) {
                                //设置时间成功
                                if (pirAction.currentRemoteAction == 1) {
                                    // After a successful add the sheet goes back to page 0.
                                    touchPanelControlUiBean.currentPage = 0;
                                    // mulBindMsg holds one MulBindType per key, indexed by
                                    // settingHole.
                                    List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                                    touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).isAlreadyAddTimer = true;
                                    // When no list is stored, the touch-panel family gets six
                                    // empty slots, one per key. settingHole must then be 0 to 5,
                                    // or get() throws.
                                    if (mulBindMsg == null) {
                                        mulBindMsg = new ArrayList<>();
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                    }
                                    // mulBindType is a reference to the element inside the list,
                                    // so the writes below land in the list. setMulBindMsg attaches
                                    // the list to the entity before it is saved, which matters
                                    // when the list was just created.
                                    MulBindType mulBindType = mulBindMsg.get(touchPanelControlUiBean.settingHole);
                                    remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                                    // An add does not change addTimerEnable, so the key's current
                                    // value is copied across.
                                    mulBindType.addTimerEnable = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable;
                                    mulBindType.addTimerOnOff = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpAddTimerOnOff;
                                    mulBindType.bindHole = touchPanelControlUiBean.settingHole;
                                    mulBindType.isAlreadyAddTimer = true;
                                    mulBindType.hour = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour;
                                    mulBindType.minute = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute;


                                    // The key's tmp values become its committed values only after
                                    // the device has confirmed.
                                    touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).hour = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpHour;
                                    touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).minute = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpMinute;
                                    touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerOnOff = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).tmpAddTimerOnOff;
                                    mulBindType.addTimerOnOff = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerOnOff;

                                    DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                            deviceEntity -> {
                                                if (LUtils.isRemote()) {
                                                    PropertyUploadManager uploadManager = new PropertyUploadManager();
                                                    uploadManager.startUpload(deviceEntity);
                                                }
                                            }
                                    );
                                    ToastUtils.showToast(R.string.add_timer_success);
                                    // RSMB devices are checked by name before the product-type
                                    // groups, so they always get the generic touch-panel refresh
                                    // here.
                                    if (DeviceBlackList.isRSMBType(remoteDeviceEntity.getHardwareName())){
                                        view.setTouchPanelUpdateUi(touchPanelControlUiBean.settingHole);
                                    }else {
                                        // Each panel family has its own refresh call. BWS types
                                        // fall through to the generic one.
                                        if (ProductType.KD1RSB.equals(productType)||
                                                ProductType.KD2RSB.equals(productType)||
                                                ProductType.KD3RSB.equals(productType)||
                                                ProductType.KD4RSB.equals(productType)||
                                                ProductType.KD6RSB.equals(productType)
                                        ){
                                            view.setD8ProductUpdateUi(touchPanelControlUiBean.settingHole);
                                        }else if (ProductType.KT1RSB.equals(productType)||
                                                ProductType.KT2RSB.equals(productType)||
                                                ProductType.KT3RSB.equals(productType)||
                                                ProductType.KT4RSB.equals(productType)||
                                                ProductType.KT6RSB.equals(productType)
                                        ){
                                            view.setT3PanelUpdateUi(touchPanelControlUiBean.settingHole);
                                        }else if (ProductType.TRIOLLO_CCT.equals(productType)||
                                                ProductType.TRIOLLO_RGB.equals(productType)||
                                                ProductType.TRIOLLO_RGBW.equals(productType)
                                        ){
                                            view.setT3CCTUpdateUi(touchPanelControlUiBean.settingHole);
                                        }else {
                                            view.setTouchPanelUpdateUi(touchPanelControlUiBean.settingHole);
                                        }
                                    }
                                } else if (pirAction.currentRemoteAction == 2) {
                                    // An enable change on a device with no stored slots gets the
                                    // same six-entry default as an add, so there is always a slot
                                    // to write.
                                    List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                                    if (mulBindMsg == null) {
                                        mulBindMsg = new ArrayList<>();
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                        mulBindMsg.add(new MulBindType());
                                    }
                                    remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                                    // 1 means enabled and 0 means disabled, taken from
                                    // remoteAddTimerEnabled.
                                    if (!remoteAddTimerEnabled) {
                                        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable = 0;
                                    } else {
                                        touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable = 1;
                                    }
                                    MulBindType mulBindType = mulBindMsg.get(touchPanelControlUiBean.settingHole);
                                    mulBindType.addTimerEnable = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerEnable;
                                    // addTimerOnOff is written back from the key's current value,
                                    // so the stored slot matches the panel's on/off setting.
                                    mulBindType.addTimerOnOff = touchPanelControlUiBean.addTimeSets.get(touchPanelControlUiBean.settingHole).addTimerOnOff;

                                    DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                            deviceEntity -> {
                                                if (LUtils.isRemote()) {
                                                    PropertyUploadManager uploadManager = new PropertyUploadManager();
                                                    uploadManager.startUpload(deviceEntity);
                                                }
                                            }
                                    );

                                    ToastUtils.showToast(R.string.set_timer_success);
                                    // There is no RSMB check here. The refresh is chosen by
                                    // product type alone, and the generic one is used when no type
                                    // matches.
                                    if (ProductType.KD1RSB.equals(productType)||
                                            ProductType.KD2RSB.equals(productType)||
                                            ProductType.KD3RSB.equals(productType)||
                                            ProductType.KD4RSB.equals(productType)||
                                            ProductType.KD6RSB.equals(productType)
                                    ){
                                        view.setD8ProductUpdateUi(touchPanelControlUiBean.settingHole);
                                    }else if (ProductType.KT1RSB.equals(productType)||
                                            ProductType.KT2RSB.equals(productType)||
                                            ProductType.KT3RSB.equals(productType)||
                                            ProductType.KT4RSB.equals(productType)||
                                            ProductType.KT6RSB.equals(productType)
                                    ){
                                        view.setT3PanelUpdateUi(touchPanelControlUiBean.settingHole);
                                    }else if (ProductType.TRIOLLO_CCT.equals(productType)||
                                            ProductType.TRIOLLO_RGB.equals(productType)||
                                            ProductType.TRIOLLO_RGBW.equals(productType)
                                    ){
                                        view.setT3CCTUpdateUi(touchPanelControlUiBean.settingHole);
                                    }else {
                                        view.setTouchPanelUpdateUi(touchPanelControlUiBean.settingHole);
                                    }
                                }

                            } else {
                                //设置时间失败
                                if (pirAction.currentRemoteAction == 1) {
                                    ToastUtils.showToast(R.string.add_timer_fail);
                                } else if (pirAction.currentRemoteAction == 2) {
                                    ToastUtils.showToast(R.string.set_timer_fail);
                                }
                            }
                }else if (ProductType.RSIBH5.equals(productType)) {
                            pirAction.cancelTimeOut();
                            view.hideRb02Tip();

                            if (rsibh5BottomUiBean == null) {
                                // This returns from the whole method. No later entity is examined
                                // and nothing is stored.
                                return;
                            }


                            if (response.state == 1) {
                                //设置时间成功
                                if (pirAction.currentRemoteAction == 1) {
                                    // After a successful add, RSIBH5 returns to page 4, where the
                                    // other families return to page 0.
                                    rsibh5BottomUiBean.currentPage = 4;
                                    List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                                    // RSIBH5 keeps five slots, so settingHole must be 0 to 4. The
                                    // list is attached only when newly created, because an
                                    // existing one already belongs to the entity.
                                    if (mulBindMsg == null) {
                                        mulBindMsg = new ArrayList<>();
                                        for (int i1 = 0; i1 < 5; i1++) {
                                            mulBindMsg.add(new MulBindType());
                                        }
                                        remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                                    }

                                    // The bean's keyConfig and the entity's slot are separate
                                    // objects, and both are updated in place.
                                    Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
                                    keyConfig.isAlreadyAddTimer = true;
                                    MulBindType mulBindType = mulBindMsg.get(rsibh5BottomUiBean.settingHole);
                                    mulBindType.addTimerEnable = keyConfig.addTimerEnable;
                                    mulBindType.addTimerOnOff = keyConfig.tmpAddTimerOnOff;
                                    mulBindType.bindHole = rsibh5BottomUiBean.settingHole;
                                    mulBindType.isAlreadyAddTimer = true;
                                    mulBindType.hour = keyConfig.tmpHour;
                                    mulBindType.minute = keyConfig.tmpMinute;


                                    keyConfig.hour = keyConfig.tmpHour;
                                    keyConfig.minute = keyConfig.tmpMinute;
                                    keyConfig.addTimerOnOff = keyConfig.tmpAddTimerOnOff;

                                    DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                            deviceEntity -> {
                                                if (LUtils.isRemote()) {
                                                    PropertyUploadManager uploadManager = new PropertyUploadManager();
                                                    uploadManager.startUpload(deviceEntity);
                                                }
                                            }
                                    );
                                    ToastUtils.showToast(R.string.add_timer_success);
                                    // RSIBH5 uses the device-wide refresh rather than a per-key
                                    // one.
                                    view.setDeviceUpdateUi();
                                } else if (pirAction.currentRemoteAction == 2) {
                                    List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                                    if (mulBindMsg == null) {
                                        mulBindMsg = new ArrayList<>();
                                        for (int i1 = 0; i1 < 5; i1++) {
                                            mulBindMsg.add(new MulBindType());
                                        }
                                        remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                                    }
                                    Rsibh5BottomUiBean.KeyConfig keyConfig = rsibh5BottomUiBean.keyConfigs.get(rsibh5BottomUiBean.settingHole);
                                    // 1 means enabled and 0 means disabled. Only addTimerEnable
                                    // changes; the stored on/off and time stay as they were.
                                    if (!remoteAddTimerEnabled) {
                                        keyConfig.addTimerEnable = 0;
                                    } else {
                                        keyConfig.addTimerEnable = 1;
                                    }
                                    MulBindType mulBindType = mulBindMsg.get(rsibh5BottomUiBean.settingHole);
                                    mulBindType.addTimerEnable = keyConfig.addTimerEnable;
                                    DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                            deviceEntity -> {
                                                if (LUtils.isRemote()) {
                                                    PropertyUploadManager uploadManager = new PropertyUploadManager();
                                                    uploadManager.startUpload(deviceEntity);
                                                }
                                            }
                                    );
                                    ToastUtils.showToast(R.string.set_timer_success);
                                    view.setDeviceUpdateUi();
                                }

                            } else {
                                //设置时间失败
                                if (pirAction.currentRemoteAction == 1) {
                                    ToastUtils.showToast(R.string.add_timer_fail);
                                } else if (pirAction.currentRemoteAction == 2) {
                                    ToastUtils.showToast(R.string.set_timer_fail);
                                }
                            }
                        }else if (ProductType.R5_BS_BH.equals(productType)) {
                    //设置时间
                    pirAction.cancelTimeOut();
                    view.hideRb02Tip();
                    // R5_BS_BH uses a bean separate from the touch-panel one, so the two keep
                    // their own settingHole and addTimeSets. A null bean returns from the whole
                    // method.
                    if (r5bshControlUiBean == null) {
                        return;
                    }
                    if (response.state == 1) {
                        //设置时间成功
                        if (pirAction.currentRemoteAction == 1) {
                            r5bshControlUiBean.currentPage = 0;
                            List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                            r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).isAlreadyAddTimer = true;
                            // R5_BS_BH gets five slots, so settingHole must be 0 to 4.
                            if (mulBindMsg == null) {
                                mulBindMsg = new ArrayList<>();
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                            }
                            MulBindType mulBindType = mulBindMsg.get(r5bshControlUiBean.settingHole);
                            remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                            mulBindType.addTimerEnable = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable;
                            mulBindType.addTimerOnOff = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpAddTimerOnOff;
                            mulBindType.bindHole = r5bshControlUiBean.settingHole;
                            mulBindType.isAlreadyAddTimer = true;
                            mulBindType.hour = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour;
                            mulBindType.minute = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute;

                            r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).hour = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpHour;
                            r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).minute = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpMinute;
                            r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerOnOff = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).tmpAddTimerOnOff;
                            mulBindType.addTimerOnOff = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerOnOff;

                            DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                    deviceEntity -> {
                                        if (LUtils.isRemote()) {
                                            PropertyUploadManager uploadManager = new PropertyUploadManager();
                                            uploadManager.startUpload(deviceEntity);
                                        }
                                    }
                            );
                            ToastUtils.showToast(R.string.add_timer_success);
                            // The refresh goes through the RSIBH5 view call, passing the key
                            // index.
                            view.setRsibh5UpdateUi(r5bshControlUiBean.settingHole);
                        } else if (pirAction.currentRemoteAction == 2) {
                            List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                            if (mulBindMsg == null) {
                                mulBindMsg = new ArrayList<>();
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                            }
                            remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                            if (!remoteAddTimerEnabled) {
                                r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable = 0;
                            } else {
                                r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable = 1;
                            }
                            MulBindType mulBindType = mulBindMsg.get(r5bshControlUiBean.settingHole);
                            mulBindType.addTimerEnable = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerEnable;
                            mulBindType.addTimerOnOff = r5bshControlUiBean.addTimeSets.get(r5bshControlUiBean.settingHole).addTimerOnOff;


                            DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                    deviceEntity -> {
                                        if (LUtils.isRemote()) {
                                            PropertyUploadManager uploadManager = new PropertyUploadManager();
                                            uploadManager.startUpload(deviceEntity);
                                        }
                                    }
                            );

                            ToastUtils.showToast(R.string.set_timer_success);
                            view.setRsibh5UpdateUi(r5bshControlUiBean.settingHole);
                        }

                    } else {
                        //设置时间失败
                        if (pirAction.currentRemoteAction == 1) {
                            ToastUtils.showToast(R.string.add_timer_fail);
                        } else if (pirAction.currentRemoteAction == 2) {
                            ToastUtils.showToast(R.string.set_timer_fail);
                        }
                    }

                }else if (ProductType.PIR.equals(productType)) {
                    pirAction.cancelTimeOut();
                    view.hideRb02Tip();
                    // A null bean returns from the whole method, after the timeout has been
                    // cancelled.
                    if (pirBottomUiBean == null) {
                        return;
                    }
                    if (response.state == 1) {
                        //设置时间成功
                        if (pirAction.currentRemoteAction == 1) {
                            pirBottomUiBean.currentPage = 0;
                            List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                            // PIR has exactly two slots. A1 is slot 0, and any settingHole other
                            // than SETTING_HOLD_A1 is treated as A2, slot 1.
                            if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
                                pirBottomUiBean.addTimeSetA1.isAlreadyAddTimer = true;
                                // When no list is stored, two empty slots are created: one for A1
                                // and one for A2.
                                if (mulBindMsg == null) {
                                    mulBindMsg = new ArrayList<>();
                                    mulBindMsg.add(new MulBindType());
                                    mulBindMsg.add(new MulBindType());
                                }
                                MulBindType mulBindType = mulBindMsg.get(0);
                                remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                                mulBindType.addTimerEnable = pirBottomUiBean.addTimeSetA1.addTimerEnable;
                                mulBindType.addTimerOnOff = pirBottomUiBean.addTimeSetA1.tmpAddTimerOnOff;
                                mulBindType.bindHole = 0;
                                mulBindType.isAlreadyAddTimer = true;

                                mulBindType.hour = pirBottomUiBean.addTimeSetA1.tmpHour;
                                mulBindType.minute = pirBottomUiBean.addTimeSetA1.tmpMinute;

                                pirBottomUiBean.addTimeSetA1.hour = pirBottomUiBean.addTimeSetA1.tmpHour;
                                pirBottomUiBean.addTimeSetA1.minute = pirBottomUiBean.addTimeSetA1.tmpMinute;

                                pirBottomUiBean.addTimeSetA1.addTimerOnOff = pirBottomUiBean.addTimeSetA1.tmpAddTimerOnOff;
                            } else {
                                pirBottomUiBean.addTimeSetA2.isAlreadyAddTimer = true;
                                if (mulBindMsg == null) {
                                    mulBindMsg = new ArrayList<>();

                                    mulBindMsg.add(new MulBindType());
                                    mulBindMsg.add(new MulBindType());
                                }
                                MulBindType mulBindType = mulBindMsg.get(1);
                                remoteDeviceEntity.setMulBindMsg(mulBindMsg);
                                mulBindType.addTimerEnable = pirBottomUiBean.addTimeSetA2.addTimerEnable;
                                mulBindType.addTimerOnOff = pirBottomUiBean.addTimeSetA2.tmpAddTimerOnOff;
                                mulBindType.bindHole = 1;
                                mulBindType.isAlreadyAddTimer = true;
                                mulBindType.hour = pirBottomUiBean.addTimeSetA2.tmpHour;
                                mulBindType.minute = pirBottomUiBean.addTimeSetA2.tmpMinute;

                                pirBottomUiBean.addTimeSetA2.hour = pirBottomUiBean.addTimeSetA2.tmpHour;
                                pirBottomUiBean.addTimeSetA2.minute = pirBottomUiBean.addTimeSetA2.tmpMinute;


                                pirBottomUiBean.addTimeSetA2.addTimerOnOff = pirBottomUiBean.addTimeSetA2.tmpAddTimerOnOff;
                            }

                            DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                    deviceEntity -> {
                                        if (LUtils.isRemote()) {
                                            PropertyUploadManager uploadManager = new PropertyUploadManager();
                                            uploadManager.startUpload(deviceEntity);
                                        }
                                    }
                            );
                            ToastUtils.showToast(R.string.add_timer_success);
                            view.setPirUpdateUi();
                        } else if (pirAction.currentRemoteAction == 2) {
                            List<MulBindType> mulBindMsg = remoteDeviceEntity.getMulBindMsg();
                            if (mulBindMsg == null) {
                                mulBindMsg = new ArrayList<>();

                                mulBindMsg.add(new MulBindType());
                                mulBindMsg.add(new MulBindType());
                            }
                            remoteDeviceEntity.setMulBindMsg(mulBindMsg);

                            if (pirBottomUiBean.settingHole == PirBottomUiBean.SETTING_HOLD_A1) {
                                // 1 means enabled and 0 means disabled, taken from
                                // remoteAddTimerEnabled.
                                if (!remoteAddTimerEnabled) {
                                    pirBottomUiBean.addTimeSetA1.addTimerEnable = 0;
                                } else {
                                    pirBottomUiBean.addTimeSetA1.addTimerEnable = 1;
                                }
                                MulBindType mulBindType = mulBindMsg.get(0);
                                mulBindType.addTimerEnable = pirBottomUiBean.addTimeSetA1.addTimerEnable;
                            } else {
                                if (pirBottomUiBean.addTimeSetA2.addTimerEnable == 1) {
                                    pirBottomUiBean.addTimeSetA2.addTimerEnable = 0;
                                } else {
                                    pirBottomUiBean.addTimeSetA2.addTimerEnable = 1;
                                }
                                MulBindType mulBindType = mulBindMsg.get(1);
                                mulBindType.addTimerEnable = pirBottomUiBean.addTimeSetA2.addTimerEnable;
                            }

                            DeviceRepository.getInstance().update(remoteDeviceEntity).subscribeOn(Schedulers.io()).subscribe(
                                    deviceEntity -> {
                                        if (LUtils.isRemote()) {
                                            PropertyUploadManager uploadManager = new PropertyUploadManager();
                                            uploadManager.startUpload(deviceEntity);
                                        }
                                    }
                            );


                            ToastUtils.showToast(R.string.set_timer_success);
                            view.setPirUpdateUi();
                        }

                    } else {
                        //设置时间失败
                        if (pirAction.currentRemoteAction == 1) {
                            ToastUtils.showToast(R.string.add_timer_fail);
                        } else if (pirAction.currentRemoteAction == 2) {
                            ToastUtils.showToast(R.string.set_timer_fail);
                        }
                    }

                }

            }
        }
    }

    /**
     * thermostat继电器响应
     */
    private void thermostatResponse(ThermostatResponse responseEventBean) {
        ArrayList<DeviceEntity> tempdatabaseEntitys;
        ArrayList<LargeListItemUiBean> tempuidatas;
        LargeListItemUiBean tempuiBean = null;
        tempdatabaseEntitys = leftdatabaseEntitys;
        tempuidatas = leftuidatas;

        //遍历获取更新ui的数据
        if (tempuidatas != null && tempuidatas.size() > 0) {
            for (int i = 0; i < leftuidatas.size(); i++) {
                if (responseEventBean.deviceId == leftuidatas.get(i).hardwareId) {
                    tempuiBean = leftuidatas.get(i);
                    break;
                }
            }
        }

        // An entity is updated only when the left UI list also holds an item with the same
        // hardware id.
        if (tempdatabaseEntitys != null && tempdatabaseEntitys.size() > 0 && tempuiBean != null) {
            //遍历更新相应的数据
            for (int j = 0; j < tempdatabaseEntitys.size(); j++) {
                DeviceEntity tempEntity = tempdatabaseEntitys.get(j);
                if (tempEntity.getHardwareId() == responseEventBean.deviceId) {
                    boolean isChanged = false;
                    if (tempEntity.getPower() != responseEventBean.power) {
                        isChanged = true;
                        tempEntity.setPower(responseEventBean.power);
                    }
                    if (tempEntity.getMode() != responseEventBean.mode) {
                        isChanged = true;
                        tempEntity.setMode(responseEventBean.mode);
                    }
                    if (tempEntity.getSpeed() != responseEventBean.speed) {
                        isChanged = true;
                        tempEntity.setSpeed(responseEventBean.speed);
                    }
                    if (tempEntity.getTargetTemperature() != responseEventBean.temperature) {
                        isChanged = true;
                        tempEntity.setTargetTemperature(responseEventBean.temperature);
                    }

                    // The UI, database and upload steps run only when at least one of the four
                    // fields differed. A repeated identical report writes nothing.
                    if (isChanged) {
                        //更新ui
                        tempuiBean.isOn = responseEventBean.power == 1;
                        // Lookups always use the left lists. isLeftData only chooses which list is
                        // redrawn.
                        if (isLeftData)
                            view.showDatas(leftuidatas);
                        else
                            view.showRightDatas(rightuidatas);

                        //保存数据库
                        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(tempEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(deviceEntity -> {
                                    if (LUtils.isRemote()) {
                                        new PropertyUploadManager().startUpload(deviceEntity);
                                    }
                                }));

                        // The bottom bean is created on the first response. Later responses
                        // overwrite its fields.
                        if (thermostatBottomUiBean == null) {
                            thermostatBottomUiBean = new ThermostatBottomUiBean();
                        }
                        thermostatBottomUiBean.fanSpeedBottomSelect = responseEventBean.speed;
                        thermostatBottomUiBean.modeBottomSelect = responseEventBean.mode;
                        thermostatBottomUiBean.targetTemperature = responseEventBean.temperature;
                        thermostatBottomUiBean.isOn = (responseEventBean.power == 1);

                        view.setThermastatUpdateUi();
                    }

                    break;
                }
            }
        }
    }

    /**
     * 实时更新温度
     */
    private void thermostatRealTimeResponse(ThermostatRealTimeResponse responseEventBean) {
        ArrayList<DeviceEntity> tempdatabaseEntitys;
        ArrayList<LargeListItemUiBean> tempuidatas;
        LargeListItemUiBean tempuiBean = null;
        tempdatabaseEntitys = leftdatabaseEntitys;
        tempuidatas = leftuidatas;

        //遍历获取更新ui的数据
        if (tempuidatas != null && tempuidatas.size() > 0) {
            for (int i = 0; i < leftuidatas.size(); i++) {
                if (responseEventBean.deviceId == leftuidatas.get(i).hardwareId) {
                    tempuiBean = leftuidatas.get(i);
                    break;
                }
            }
        }

        if (tempdatabaseEntitys != null && tempdatabaseEntitys.size() > 0 && tempuiBean != null) {
            //遍历更新相应的数据
            for (int j = 0; j < tempdatabaseEntitys.size(); j++) {
                DeviceEntity tempEntity = tempdatabaseEntitys.get(j);
                if (tempEntity.getHardwareId() == responseEventBean.deviceId) {
                    // Unlike thermostatResponse, every real-time report is written and uploaded,
                    // even if the temperature is unchanged.
                    tempEntity.setCurrentTemperature(responseEventBean.temperature);
                    //保存数据库
                    compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(tempEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(deviceEntity -> {
                                if (LUtils.isRemote()) {
                                    new PropertyUploadManager().startUpload(deviceEntity);
                                }
                            }));

                    if (thermostatBottomUiBean == null) {
                        thermostatBottomUiBean = new ThermostatBottomUiBean();
                    }
                    thermostatBottomUiBean.currentTemperature = responseEventBean.temperature;

                    view.setThermastatUpdateUi();

                    break;
                }
            }
        }
    }

    /**
     * 光照传感器的响应
     */
    private void dayLightSensorResponse(DayLightSensorResponse dayLightSensorResponse) {

        Log.e("dayLightSensorResponse", "isBindOrUnBind：" + isBindOrUnBind);
        // Also returns when the right list is empty, because 0 is greater than size minus one
        // (which is -1).
        if (bottomPopDataIndex > (rightdatabaseEntitys.size() - 1))
            return;

        // Responses are ignored once onMultiviewCtrlLinkTo has set this flag.
        if (isBindOrUnBind)
            return;

        ArrayList<DeviceEntity> tempdatabaseEntitys;
        ArrayList<LargeListItemUiBean> tempuidatas;
        LargeListItemUiBean tempuiBean = null;
        tempdatabaseEntitys = rightdatabaseEntitys;
        tempuidatas = rightuidatas;

        //遍历获取更新ui的数据
        if (tempuidatas != null && tempuidatas.size() > 0) {
            for (int i = 0; i < rightuidatas.size(); i++) {
                if (dayLightSensorResponse.deviceId == rightuidatas.get(i).hardwareId) {
                    tempuiBean = rightuidatas.get(i);
                    break;
                }
            }
        }

        if (tempdatabaseEntitys != null && tempdatabaseEntitys.size() > 0 && tempuiBean != null) {
            //遍历更新相应的数据
            for (int j = 0; j < tempdatabaseEntitys.size(); j++) {
                DeviceEntity tempEntity = tempdatabaseEntitys.get(j);
                if (tempEntity.getHardwareId() == dayLightSensorResponse.deviceId) {
                    //保存数据库
                    if (dayLightSensorResponse.state == 1) {
                        List<MulBindType> mulBindMsgBak = tempEntity.getMulBindMsg();
                        MulBindType bindType = new MulBindType();

                        // On success the first binding is replaced by a fresh MulBindType, or one
                        // is added when the list is empty. Any other bindings are kept.
                        if (mulBindMsgBak.size() == 0) {
                            mulBindMsgBak.add(bindType);
                        } else {
                            mulBindMsgBak.set(0, bindType);
                        }

                        // The unbind-success toast appears only after the database write
                        // completes.
                        compositeDisposable.add(DeviceRepository.getInstance().createOrUpdate(tempEntity)
                                .compose(RxGenericHelper.<DeviceEntity>subIoObMain())
                                .subscribe((deviceEntity) -> {
                                    //解绑成功后
                                    ToastUtils.showToast(R.string.unbind_success);
                                    if (LUtils.isRemote()) {
                                        new PropertyUploadManager().startUpload(deviceEntity);
                                    }
                                }));
                    } else {
                        // Any state other than 1 counts as a failed unbind, and nothing is saved.
                        ToastUtils.showToast(R.string.unbind_fail);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 保存设备属性
     */
    public void saveDeviceProperty(DeviceBean device, DeviceEntity currentDeviceEntity) {
        //显示tip
        view.showRb02Tip(false);

        // The property save runs off the main thread. The tip is hidden on the main thread 2
        // seconds later whether or not the save was attempted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is saved when the device, its MAC or the entity is null, but the tip is
                // still hidden afterwards.
                if (device != null && device.getMac() != null && currentDeviceEntity != null) {
                    String deviceDbString = NortazoBeanTuyaBuilder.builderDevice(currentDeviceEntity);
                    // LinkedHashMap keeps the keys in insertion order. The serialized entity is
                    // stored under the "remark" code.
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("bizType", 0);
                    map.put("devId", device.getDevId());
                    map.put("code", "remark");
                    map.put("value", deviceDbString);
                    Log.e(device.getName(), deviceDbString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(map, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String errorCode) {
                            ToastUtils.showToast(mContext, errorCode);
                        }
                    });
                }

                //解除提示
                compositeDisposable.add(Observable.just("ui thread")
                        .subscribeOn(Schedulers.io())
                        .delay(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((stations) -> {
                            view.hideRb02Tip();
                        }));

            }
        }).start();
    }

    @Override
    public void onMultiviewSetting() {
        Log.e("onMultiviewSetting", "onMultiviewSetting");
        startSetting();
    }

    @Override
    public void onMultiviewSave() {
    }

    @Override
    public void onMultiviewCtrlDelete() {
        Log.e("onMultiviewCtrlDelete", "onMultiviewCtrlDelete");
    }

    @Override
    public void onMultiviewCtrlLinkTo(int dataIndex, View v) {
        if (!LUtils.isAdminCanDo(mContext))
            return;
        Log.e("onMultiviewCtrlLinkTo", "dataIndex：" + dataIndex);

        isBindOrUnBind = true;

        //拿到当前的ui数据
        DeviceEntity deviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        remoteDeviceEntity = deviceEntity;

        RxEvents.AddToSelectType addToSelectType = new RxEvents.AddToSelectType("fragment_type_device");
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent;
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_multiview";
        ArrayList<Integer> arrayList = new ArrayList<>();
        addToSelectTypeContent.entityIds = arrayList;
        addToSelectTypeContent.dataIndex = this.bottomPopDataIndex;
        addToSelectTypeContent.presenter = this;
        addToSelectTypeContent.view = this.touchView;
        addToSelectTypeContent.holePosition = dataIndex;
        // If several bindings share the hole, the last one wins. If none match, bindID keeps its
        // default.
        for (MulBindType mulBindType : remoteDeviceEntity.getMulBindMsg()) {
            if (mulBindType.bindHole == dataIndex) {
                addToSelectTypeContent.bindID = mulBindType.dst_address;
            }
        }
        // entityIds holds only this device's did.
        arrayList.add(remoteDeviceEntity.getDid());

        view.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto");
    }

    @Override
    public void onMultiviewDeletePage(int dataIndex, int totlePage) {
    }

    private void multiviewDeletePageSave() {
        if (!LUtils.isAdminCanDo(mContext))
            return;
        pirAction.cancelTimeOut();
        view.hideRb02Tip();

        view.updateMultiviewPage();

        // All bindings on the deleted page are dropped into a new list. The original list object
        // is not modified.
        List<MulBindType> mulBindMsgBak = deviceEntity.getMulBindMsg();
        List<MulBindType> mulBindMsgLast = new ArrayList<>();
        for (MulBindType mulBindType : mulBindMsgBak) {
            if (mulBindType.currentPage != deleteCurrentPage) {
                mulBindMsgLast.add(mulBindType);
            }
        }
        deviceEntity.setMulBindMsg(mulBindMsgLast);
        refreshMultiviewUI(mulBindMsgLast);
    }

    @Override
    public void onMultiviewAddPage(int dataIndex, int totlePage) {

    }

    @Override
    public void onMultiviewPageName(int currentPage, int totlePage, String pageName) {
        if (!LUtils.isAdminCanDo(mContext))
            return;

        startRb02PopTimeout(false);

        //发送页面名称
        this.currentPageName = pageName;
        this.currentPage = currentPage;
        final byte[] pageNameBytes = pageName.getBytes();
        // The frame length is the six header bytes plus the encoded name. The name is encoded with
        // the platform default charset, so a multibyte character takes more than one byte. For
        // example, "Hall" gives a 10-byte frame.
        int pageDataLenght = 6 + pageNameBytes.length;
        final byte[] datas = new byte[pageDataLenght];

        datas[0] = (byte) 0xEA;
        datas[1] = 0x4D;
        datas[2] = 0x01;

        datas[3] = (byte) currentPage;
        // Byte 4 is the page count times four and byte 5 is the first slot of the current page,
        // counting from 1. For page 2 of 3 that gives 12 and 5. The byte cast keeps only the low 8
        // bits.
        datas[4] = (byte) (totlePage * 4);
        datas[5] = (byte) ((currentPage - 1) * 4 + 1);

        System.arraycopy(pageNameBytes, 0, datas, 6, pageNameBytes.length);

        compositeDisposable.add(Observable.just("sub thread")
                .subscribeOn(Schedulers.io())
                .subscribe((stations) -> {
                    // The frame goes out on an io thread and reads deviceEntity at send time, not
                    // at call time.
                    DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                }));
    }

    private void multiviewPageNameSave() {
        if (!LUtils.isAdminCanDo(mContext))
            return;
        pirAction.cancelTimeOut();
        view.hideRb02Tip();

        List<MulBindType> tempMulBindMsgs = deviceEntity.getMulBindMsg();

        // Every binding on the current page gets the new name.
        for (MulBindType mulBindType : tempMulBindMsgs) {
            if (mulBindType.currentPage == currentPage) {
                mulBindType.pageName = currentPageName;
            }
        }
        deviceEntity.setMulBindMsg(tempMulBindMsgs);

        //update ui
        refreshMultiviewUI(tempMulBindMsgs);
    }

    @Override
    public void onMultiviewfindMe() {

    }

    private void processMultiViewSelect(RxEvents.MultiViewSelect multiViewSelect) {
        GlobalBean.getInstance().isMultiViewLongClickIn = false;
        MultiviewControlUiBean controlUiBean = new MultiviewControlUiBean();
        controlUiBean.imageResOn = uiBean.imageResOn;
        controlUiBean.modelId = deviceEntity.getHardwareId();
        controlUiBean.multiviewCode = deviceEntity.getHardwareId();
        controlUiBean.multiviewName = deviceEntity.getName();
        controlUiBean.deviceEntity = deviceEntity;

        view.showMultiviewPop(new View(mContext), controlUiBean, this);
        //按绑定孔位排序
        view.setMultiviewUpdateUi(sortedCopy(GlobalBean.getInstance().mvConfigMap.values(),
                (a, b) -> a.bindHole - b.bindHole));
    }

    /**
     * Sorts a copy, so the source collection's order is left untouched.
     */
    private static <T> ArrayList<T> sortedCopy(Collection<T> values, Comparator<? super T> comparator) {
        ArrayList<T> list = new ArrayList<>(values);
        Collections.sort(list, comparator);
        return list;
    }

    private void processSixInputSelect(RxEvents.SixInputSelect sixInputSelect) {
        view.showSixInputControlPop(false, new View(mContext), deviceEntity);
        view.setSixInputUpdateUi(sixInputSelect.sixInputAutomationBeans);
    }

    @Override
    public void onT3CCTStartSetting() {
        startSetting();
    }

    @Override
    public void onT3CCTTouchUp(int pos) {
        //Up
        t3cctDo(pos, 0, 1, true, true, false);
    }

    @Override
    public void onT3CCTTouchDown(int position) {
        //Down
        t3cctDo(position, 0, 1, true, false, false);
    }

    @Override
    public void onT3CCTClick(int position, int count) {
        //Click
        Log.e("点击的次数", "count:" + count);
        t3cctDo(position, 0, count, false, false, false);

    }

    @Override
    public void onT3CCTTemperature(int position) {
        // Position 11 carries a brightness value in L_H.
        t3cctDo(11, position, 1, false, false, true);
    }

    @Override
    public void onT3CCTFlash() {
        //flash
        t3cctDo(3, 0, 1, false, false, false);
    }

    private void t3cctDo(int position, int L_H, int count, boolean isLongpress, boolean isUp, boolean isBrightNess) {
        //拿到当前的ui数据
        remoteDeviceEntity = rightdatabaseEntitys.get(bottomPopDataIndex);
        // The frame is a three-byte header, then the position, then an action byte, then a
        // two-byte little-endian value. The action byte is 3 for brightness, 1 for long-press up,
        // 2 for long-press down and 0 for a click carrying its count.
        byte[] addTimeDatas = new byte[7];
        addTimeDatas[0] = (byte) 0xB6;
        addTimeDatas[1] = (byte) 0x05;
        addTimeDatas[2] = (byte) 0x12;
        addTimeDatas[3] = (byte) position;
        if (isBrightNess) {
            addTimeDatas[4] = 3;
            // The value goes low byte first. A brightness of 300 is sent as 0x2C then 0x01, and
            // anything above 0xFFFF loses its high bits.
            addTimeDatas[5] = (byte) (L_H & 0xFF);
            addTimeDatas[6] = (byte) ((L_H >> 8) & 0xFF);

        } else if (isLongpress) {
            // Long-press up sends 1 and down sends 2, with a zero value.
            addTimeDatas[4] = (byte) (isUp ? 1 : 2);
            addTimeDatas[5] = 0;
            addTimeDatas[6] = 0;
        } else {

            addTimeDatas[4] = 0;
            addTimeDatas[5] = (byte) (count & 0xFF);
            addTimeDatas[6] = (byte) ((count >> 8) & 0xFF);
        }
        // The gateway path is used only when the app is online and a gateway exists. Otherwise the
        // full frame goes straight to the mesh by hardware id.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(remoteDeviceEntity.getDid()));
            if (deviceBean != null) {
                // Only bytes 3 to 6 go through the gateway. The three-byte header is sent only on
                // the direct mesh path.
                String dpsHex = BinaryUtils.bytesToHexString(new byte[]{addTimeDatas[3], addTimeDatas[4], addTimeDatas[5], addTimeDatas[6]});
                String dps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", dpsHex);
                NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), dps, new DeviceCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String errorCode) {
                        ToastUtils.showToast(mContext, errorCode);
                    }
                });
            } else {
                // When the node id has no gateway device, the command is dropped with a toast and
                // not sent over the mesh.
                ToastUtils.showToast(mContext, "fail");
            }

        } else {
            DataModel.sendData(remoteDeviceEntity.getHardwareId(), addTimeDatas, false);
        }
    }

    /**
     * Resends a mesh frame for a while and reports a timeout to the listener if nothing cancels it
     * first.
     */
    public static class RemoteAction {
        static final int Remote_ACTION_UNBIND_DEVICE = 0x00;
        static final int Remote_ACTION_ADD_TIMER_SAVE = 0x01;
        static final int Remote_ACTION_ADD_TIMER_ENABLE = 0x02;
        static final int Multiview_ACTION_DEL_PAGE = 0x03;

        int currentRemoteAction = 0x00;

        Disposable start_requst;
        Disposable lastingSendDisposable;
        RemoteActionTimeoutListener listener;

        public RemoteAction(RemoteActionTimeoutListener listener) {
            this.listener = listener;
        }

        public void startTimeOut(DeviceEntity deviceEntity, byte[] datas, int delay_second) {
            // Pending work is cancelled first, so each RemoteAction runs at most one timeout and
            // one resend series at a time.
            cancelTimeOut();

            if (deviceEntity != null) {
                // Resends fire every 2 seconds, at most 5 times (at 2, 4, 6, 8 and 10 s). No copy
                // is sent immediately.
                lastingSendDisposable = Observable.interval(2, 2, TimeUnit.SECONDS)
                        .take(5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((index) -> {
                            Log.e("DeviceListPresenter", "startTimeOut: 定时器里面的i = " + index);
                            DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                        });
            }

            // The timeout fires after delay_second seconds. If that is under 10, it cuts off the
            // resend series early.
            start_requst = Observable.just("start requst")
                    .subscribeOn(Schedulers.io())
                    .delay(delay_second, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        // Remaining resends are disposed only when a listener is set. Without one
                        // they run to the end. A null deviceEntity skips the resends, but the
                        // timeout still fires with null.
                        if (listener != null) {
                            listener.onTimeout(deviceEntity, datas);
                            if (lastingSendDisposable != null && !lastingSendDisposable.isDisposed()) {
                                lastingSendDisposable.dispose();
                            }
                        }
                    });
        }

        public void cancelTimeOut() {
            if (start_requst != null && !start_requst.isDisposed()) {
                start_requst.dispose();
            }

            if (lastingSendDisposable != null && !lastingSendDisposable.isDisposed()) {
                lastingSendDisposable.dispose();
            }
        }
    }
}
