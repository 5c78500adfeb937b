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

}
