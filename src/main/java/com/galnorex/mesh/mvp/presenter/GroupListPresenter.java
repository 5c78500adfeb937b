/*
 * Shows the mesh groups as a grid and turns taps, long presses and bottom-pop actions into group
 * commands. loadDatas reads the group table on an io thread and builds one LargeListItemUiBean per
 * group into uidatas. It keeps the matching GroupEntity at the same index of databaseEntitys, and
 * most handlers rely on that shared index, with clickGroupIndex marking the group whose pop is
 * open. Each control path checks the gateway flags on NortazoManager. When online it finds the
 * cloud GroupBean by name and publishes a dp string; otherwise it sends a binary or model command
 * over the mesh to the group id. Local state is written to the repositories on worker threads, and
 * replies to state queries arrive through the bus registered in onViewCreated and released in
 * onDestroy.
 */
package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.FanControlItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.DeviceSortManager;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.ui.activitys.HomeActivity;
import com.galnorex.mesh.ui.fragments.group.GroupEditFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.project.GroupUtil;
import com.galnorex.mesh.utils.project.SyncTYUtils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.squareup.otto.Subscribe;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one view. onViewCreated registers it on the bus, so onDestroy must follow to
 * unregister it and to dispose the Rx work. loadDatas must run before any index-based handler,
 * because every one of them reads uidatas and databaseEntitys by position.
 */
public class GroupListPresenter implements GridViewpagerContract.Presenter {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    private GridViewpagerContract.View view;
    /**
     * Holds the Rx subscriptions started through it, and onDestroy disposes it. Per RxJava, a
     * subscription added to a disposed composite is disposed at once, so calls after onDestroy
     * start no repository work through this container.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Rows handed to the view. loadDatas and reorderClick build it so that row i describes the
     * group at databaseEntitys index i, and the handlers use one index for both lists.
     */
    ArrayList<LargeListItemUiBean> uidatas = new ArrayList<>();

    /**
     * Latest copy of the device table, replaced whole by getAllDeviceData on each emission. It is
     * read by the cloud fan path, the long-press pop and getDeviceEntityByDeviceBean, and stays
     * empty until the first emission arrives.
     */
    ArrayList<DeviceEntity> databaseDeviceEntitys = new ArrayList<>();

    /**
     * Groups in display order, parallel to uidatas. loadDatas replaces the reference with the list
     * it filtered and sorted, so any index-based change here must be matched in uidatas.
     */
    List<GroupEntity> databaseEntitys = new ArrayList<>();
    private int clickGroupIndex = 0;//点击了那个组
    /**
     * Fan pop state shared by onFanSwitchSetting, onLightSwitchSetting and the two fan status
     * parsers. g2dResult replaces it each time a fan group's pop opens, so values from an earlier
     * pop do not carry over.
     */
    private FanControlItemBean fanControlItemBean = new FanControlItemBean();
    /**
     * Set only when a socket pop opens. onPowerpointLeftPower and onPowerpointRightPower read its
     * lock flags directly, so they depend on g2dResult having shown that pop first.
     */
    private PowerpointBottomUiBean powerpointBottomUiBean;
    /**
     * Created when a thermostat pop opens; the no-argument thermostatDo builds every group
     * thermostat command from its fields.
     */
    private ThermostatBottomUiBean thermostatBottomUiBean;
    private CurtainBottomUiBean curtainBottomUiBean;
    /**
     * Device whose state was last queried by getServiceDataByDeviceID. onEvent accepts only
     * replies whose source id equals its hardware id, and while it is null every reply is ignored.
     */
    private DeviceEntity currentDeviceEntity = null;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;


    /**
     * Incremented before each offline fan frame and cast to a byte, so it wraps: the 256th
     * increment makes sn 256, and (byte) 256 is 0.
     */
    private int sn = 0;//fan序号

    /**
     * Time of the last accepted all-switch or row tap, shared by both throttles. allClick ignores
     * calls within 800 ms of it and onItemClick within 500 ms. A row tap 600 ms after an all-on is
     * therefore accepted, while an all-on 600 ms after a row tap is dropped.
     */
    long lastTime;

    /**
     * Set to true at the start of loadDatas' sorting step and back to false when that step ends;
     * the reorder upload callbacks also set it to true.
     */
    boolean isJustProcessReorder = false;

    /**
     * Keeps only the references. Nothing is loaded or registered until onViewCreated and loadDatas
     * are called.
     */
    public GroupListPresenter(GridViewpagerContract.View view, Context context) {
        mContext = context;
        this.view = view;
    }

    /**
     * Registers for MeshResponseEvent delivery on the shared bus and sets up the header for the
     * group list, with the add-to button, the bottom button, the count and the type filter
     * switched off.
     */
    @Override
    public void onViewCreated() {
        App.bus.register(this);
        view.showTitle(R.string.group);
        view.hideAddtToButton(true);
        view.hideBottomButton(true);
        view.showNumEnabled(false);
        view.showDeviceTypeEnabled(false);
    }

    /**
     * Rebuilds the whole list. It clears the view and both lists, then subscribes to the group
     * table: filtering, sorting and row building run on io, and showDatas runs on the main thread.
     * The device subscription and the cloud data load start right after and run alongside the
     * group query, not after it.
     */
    @Override
    public void loadDatas() {
        view.clearView();
        uidatas.clear();
        databaseEntitys.clear();
        //girdview 第一层
        compositeDisposable.add(GroupRepository.getInstance()
                .getAll()

                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<List<GroupEntity>>() {
                    // The parameter shadows the field of the same name. Edits below apply to the
                    // emitted list, which becomes the field near the end of this callback.
                    @Override
                    public void accept(List<GroupEntity> databaseEntitys) throws Exception {
                        //去掉自带的群组
                        List<GroupEntity> allGroupsMinusExistingProductIdGroups = new ArrayList<>();
                        // Copies the kept groups into a new list and then refills the emitted list
                        // in place, so the same object can later be assigned to the field.
                        for (GroupEntity groupEntity : databaseEntitys) {
                            if (groupEntity.getGid() != 1 && groupEntity.getGid() != 0xC000) {
                                allGroupsMinusExistingProductIdGroups.add(groupEntity);
                            }

                        }
                        databaseEntitys.clear();
                        databaseEntitys.addAll(allGroupsMinusExistingProductIdGroups);

                        // This callback runs for every emission of the query. Clearing both shared
                        // lists here keeps a later emission from appending its rows after those of
                        // an earlier one.
                        uidatas.clear();
                        GroupListPresenter.this.databaseEntitys.clear();

                        // paixuID restarts with each load and receives the dbIds in display order
                        // below; reorderClick later reuses them as the slots it hands out. Reorder
                        // mode is reset as well.
                        paixuID = new ArrayList<>();
                        isReorder = false;
                        isJustProcessReorder = true;


                        //排序
                        if (LUtils.isRemote() && NortazoManager.homeBean != null && NortazoManager.homeBean.getGroupList() != null && !isJustProcessReorder) {
                            // In this branch the cloud group list is copied and ordered by
                            // descending homeDisplayOrder. The local groups whose gid equals the
                            // cloud localId, read as hex, are taken in that order; local groups
                            // with no cloud match are left out.
                            List<GroupBean> remoteGroups = new ArrayList<>();
                            remoteGroups.addAll(NortazoManager.homeBean.getGroupList());
                            //按云端显示顺序排序
                            Collections.sort(remoteGroups, new Comparator<GroupBean>() {
                                @Override
                                public int compare(GroupBean t0, GroupBean t1) {
                                    // t1 minus t0 puts the larger display order first: orders 3,
                                    // 1, 2 come out as 3, 2, 1.
                                    return t1.getHomeDisplayOrder() - t0.getHomeDisplayOrder();
                                }
                            });


                            List<GroupEntity> newGroupEntitys = new ArrayList<>();
                            for (GroupBean groupBean : remoteGroups) {
                                for (GroupEntity groupEntity : databaseEntitys) {
                                    // localId is read as hex, so "C001" parses to 49153 and
                                    // matches a group whose gid is 49153. A string that is not hex
                                    // throws NumberFormatException.
                                    int localId = Integer.valueOf(groupBean.getLocalId(), 16);
                                    int groupID = groupEntity.getGid();
                                    if (groupID == localId) {
                                        newGroupEntitys.add(groupEntity);
                                        // The break takes one local group per cloud group, even if
                                        // two local groups share a gid.
                                        break;
                                    }
                                }
                            }

                            databaseEntitys.clear();
                            databaseEntitys.addAll(newGroupEntitys);

                            if (newGroupEntitys.size() > 0) {
                                for (GroupEntity data : newGroupEntitys) {
                                    Log.e("排序显示", "groupName:" + data.getName());
                                }
                            }
                        } else {
                            // Otherwise the order is ascending dbId, the same key that
                            // reorderClick rewrites and refreshData sorts by.
                            Collections.sort(databaseEntitys, new Comparator<GroupEntity>() {
                                @Override
                                public int compare(GroupEntity t0, GroupEntity t1) {
                                    return t0.dbId - t1.dbId;
                                }
                            });
                        }
                        isJustProcessReorder = false;
                        // From here the field and the lambda list are the same object, so the
                        // uidatas built below lines up with it index by index.
                        GroupListPresenter.this.databaseEntitys = databaseEntitys;

                        // Maps a gid to the devices in that group. Every group gets an entry once
                        // one device passes the filter, so a gid can map to an empty list; if no
                        // device qualifies at all, every lookup returns null.
                        Map<Integer, ArrayList<DeviceEntity>> groupdata = new HashMap<>();

                        // Devices come from the in-memory map kept by SyncTuyaAllEntryManager, not
                        // from the device table read in getAllDeviceData.
                        Collection<DeviceEntity> deviceEntitys = SyncTuyaAllEntryManager.getInstance().deviceMap.values();

                        for (DeviceEntity deviceEntity1 : deviceEntitys) {

                            // Devices with no mesh password are skipped and count for no group.
                            if (deviceEntity1 != null && deviceEntity1.getMeshPwd() != null) {
                                for (GroupEntity groupEntity : databaseEntitys) {
                                    ArrayList<DeviceEntity> gp0data = groupdata.get(groupEntity.getGid());

                                    if (gp0data == null) {
                                        gp0data = new ArrayList<>();
                                        groupdata.put(groupEntity.getGid(), gp0data);
                                    }

                                    // Membership comes from the device's own group id list, so a
                                    // device in groups 5 and 7 is added to both lists.
                                    if (deviceEntity1.getGroupIds().contains(groupEntity.getGid())) {

                                        gp0data.add(deviceEntity1);
                                    }
                                }
                            }

                        }

                        for (GroupEntity groupEntity : databaseEntitys) {
                            LargeListItemUiBean largeListItemUiBean = new LargeListItemUiBean();

                            largeListItemUiBean.name = groupEntity.getName();
                            // The stored icon key picks the on and off images through
                            // getUiMapWithEmptyCheck.
                            GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon());
                            largeListItemUiBean.imageResOff = groupUiMap.offResId;
                            largeListItemUiBean.imageResOn = groupUiMap.onResId;
                            // The initial on state comes from the state object stored in the group
                            // row, which the click handlers update and save.
                            largeListItemUiBean.isOn = groupEntity.getGroupState().isOn;
                            ArrayList<DeviceEntity> gp0 = groupdata.get(groupEntity.getGid());

                            // GroupUtil derives the socket lock flags from the group's devices.
                            // The argument can be an empty list or null, as described at
                            // groupdata.
                            largeListItemUiBean.powerpointLeftLockOnOff = GroupUtil.isPptLeftLockOn(gp0);
                            largeListItemUiBean.powerpointRightLockOnOff = GroupUtil.isPptRightLockOn(gp0);
                            // dbIds are appended in display order. With rows sorted by dbId this
                            // gives an ascending list such as 3, 5, 9.
                            paixuID.add(groupEntity.dbId);

                            // Keeping the entity on the row lets reorderClick read each group back
                            // at its new position.
                            largeListItemUiBean.groupEntity = groupEntity;

                            uidatas.add(largeListItemUiBean);
                        }

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    view.showDatas(uidatas);//更新UI
                }));
        // The device subscription starts right after the group subscription, so the long-press and
        // cloud paths may see an empty databaseDeviceEntitys until its first emission.
        getAllDeviceData();
        HomeActivity.Companion.loadTYData();

    }


    /**
     * Subscribes to the device table and swaps in a new list for each emission. There is no
     * observeOn, so the assignment happens on the io scheduler and main-thread readers see
     * whichever list was assigned last.
     */
    private void getAllDeviceData() {
        //所有设备数据，这里是从数据库获取
        compositeDisposable.add(DeviceRepository.getInstance()
                .getAllObservable()

                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<List<DeviceEntity>>() {
                    @Override
                    public void accept(List<DeviceEntity> databaseEntitys) throws Exception {
                        ArrayList<DeviceEntity> deviceEntitys = new ArrayList<>();
                        for (DeviceEntity deviceEntity : databaseEntitys) {
                            deviceEntitys.add(deviceEntity);
                        }
                        // A fresh list is assigned rather than the old one being refilled, so a
                        // reader holding the old reference is not changed under it.
                        databaseDeviceEntitys = deviceEntitys;

                    }
                })

                .subscribe(s -> {
                }));
    }

    @Override
    public void onUserInvisible() {
        List<String> addNumList = new ArrayList<>();
        for (String s : addNumList) {

        }
    }


    @Override
    public void onDestroy() {
        // Unregistering stops bus events from reaching this presenter. The worker threads started
        // with new Thread are not tracked here and run to their end.
        App.bus.unregister(this);
        compositeDisposable.dispose();
    }

    /**
     * The editor opens only for a user who passes LUtils.isAdminCanDo and only with a network.
     * newInstance gets -1 here, while startSetting passes the open group's gid.
     */
    @Override
    public void leftClick() {

        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }

        if (Utils.netWorkCheck(App.get().getApplicationContext())) {

            view.mStartFragment(GroupEditFragment.newInstance(-1), null);
        } else {
            ToastUtils.showToast(R.string.network_error);
            return;
        }

    }

    @Override
    public void rightClick() {
        view.finishActivity();
    }


    @Override
    public void topLeftClick() {
    }

    @Override
    public void topRightClick() {
    }

    @Override
    public void topSortClick() {
    }

    @Override
    public void addToClick() {
    }

    /**
     * Works as a toggle. The first call puts the view into reorder mode with isReorder false, and
     * the second call (isReorder true) saves the new order. The flag flips at the end of every
     * admin call; for non-admins nothing changes.
     */
    @Override
    public void reorderClick() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }

        // The view gets the value before the flip, so it sees false on entering reorder mode and
        // true on leaving it.
        view.reorder(isReorder);

        if (isReorder) {

            // Saving needs one saved dbId per row. If rows were added or removed since loadDatas,
            // the sizes differ and nothing is written, though the mode still toggles off.
            if (paixuID.size() > 0 && paixuID.size() == uidatas.size()) {
                databaseEntitys.clear();
                //按新顺序重新分配dbId
                for (int i = 0; i < uidatas.size(); i++) {
                    // Row i takes the i-th saved dbId. If A=3, B=5 and C=9 are loaded and dragged
                    // to C, A, B, the rows become C=3, A=5, B=9, so sorting by dbId reproduces the
                    // dragged order. databaseEntitys is rebuilt in that same order to stay
                    // parallel to uidatas.
                    GroupEntity groupEntity = uidatas.get(i).groupEntity;

                    if (groupEntity != null) {
                        groupEntity.dbId = paixuID.get(i);
                        databaseEntitys.add(groupEntity);
                        int finalI = i;
                        // Each group is saved in its own subscription, and the upload below hangs
                        // on the callback of the last row's update by index.
                        compositeDisposable.add(GroupRepository.getInstance()
                                .update(groupEntity)

                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(s -> {

                                    if (finalI == uidatas.size() - 1) {
                                        if (LUtils.isRemote()) {
                                            view.showLoading();
                                            // In remote mode DeviceSortManager uploads the order
                                            // behind a loading indicator. On failure only the
                                            // indicator is hidden, and the rewritten local dbIds
                                            // stay as they are.
                                            new DeviceSortManager(null).startSort(new UploadListener() {
                                                @Override
                                                public void onSuccess() {
                                                    //上传成功
                                                    view.hideLoading();
                                                    isJustProcessReorder = true;
                                                }

                                                @Override
                                                public void onFail(String code, String content) {
                                                    view.hideLoading();
                                                }
                                            });
                                        } else {

                                            isJustProcessReorder = true;
                                        }
                                    }
                                }));
                    }
                }
                //刷新页面
                refreshData();
            }
        }


        isReorder = !isReorder;
    }

    /**
     * True while the view is in reorder mode; loadDatas resets it to false.
     */
    public boolean isReorder = false;
    /**
     * dbIds in display order, captured by loadDatas; reorderClick hands them back out to the rows
     * by position.
     */
    private List<Integer> paixuID = new ArrayList<>();

    /**
     * Sorts databaseEntitys by dbId, which after reorderClick already matches the row order, and
     * redraws from uidatas. The rows themselves are not re-sorted.
     */
    private void refreshData() {
        Collections.sort(databaseEntitys, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity t0, GroupEntity t1) {
                return t0.dbId - t1.dbId;
            }
        });

        view.showDatas(uidatas);
    }


    @Override
    public void allOnClick() {
        allClick(true);
    }

    @Override
    public void allOffClick() {
        allClick(false);
    }

    /**
     * Switches every listed group at once. After the 800 ms throttle it updates the rows, the
     * group rows and every device row of each group on an io thread, then sends the commands. It
     * updates the all-on or all-off buttons on the main thread last.
     */
    public void allClick(final boolean isOn) {
        if (System.currentTimeMillis() - lastTime < 800) {
            return;
        }
        lastTime = System.currentTimeMillis();

        // Observable.just starts on the calling thread and moves to io before any storage or send
        // work.
        compositeDisposable.add(Observable
                .just("begin")
                .doOnNext(s -> {
                    System.out.println("start all on/off");
                })
                .observeOn(Schedulers.io())
                .doOnNext(s -> {
                    // uidatas and databaseEntitys are indexed together here, so both lists must
                    // have the same length. Rows and entities change in memory before any database
                    // write.
                    for (int i = 0; i < uidatas.size(); i++) {
                        uidatas.get(i).isOn = isOn;
                        databaseEntitys.get(i).getGroupState().isOn = isOn;
                    }
                    for (GroupEntity groupEntity : databaseEntitys) {
                        GroupRepository.getInstance().updateSynchronized(groupEntity);

                        // Each group's devices are read back from the table and given power 1 or
                        // 0; a device in two groups is written once per group.
                        List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                        for (DeviceEntity deviceEntity : deviceEntitysFromDB) {
                            deviceEntity.setPower(isOn ? 1 : 0);
                            DeviceRepository.getInstance().updateSync(deviceEntity);
                        }

                    }
                    // Online needs all three flags. This check does not call Utils.netWorkCheck,
                    // unlike onItemClick.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                        //在线模式

                        for (GroupEntity groupEntity : databaseEntitys) {
                            GroupBean currentGroupBean = null;
                            String productId = "";
                            // Cloud groups are matched by name and only the first match is used. A
                            // matched cloud group with no devices leaves currentGroupBean null,
                            // and no command goes out for that group.
                            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                                if (groupBean.getName().equals(groupEntity.getName())) {
                                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                                        currentGroupBean = groupBean;
                                    }
                                    break;
                                }
                            }

                            if (currentGroupBean != null) {
                                // The dp command uses the product id of the first device in the
                                // cloud group, dp "1" and the boolean state.
                                String commandsDps = KxDevice.getCommandsByDps(productId, "1", isOn);
                                NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                        currentGroupBean, commandsDps, new IResultCallback() {
                                            @Override
                                            public void onError(String errCode, String errMsg) {
                                                ToastUtils.showToast(errMsg);
                                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                                            }

                                            @Override
                                            public void onSuccess() {

                                            }
                                        });
                            }
                        }
                    } else {

                        // Offline, one group power command goes out per group with a 400 ms sleep
                        // after each. Ten groups therefore take about four seconds on the io
                        // thread before the buttons update.
                        for (int i = 0; i < databaseEntitys.size(); i++) {
                            PowerState powerState = isOn ? PowerState.ON : PowerState.OFF;
                            PowerModel.setState(databaseEntitys.get(i).getGid(), powerState, false);//发送group命令
                            SystemClock.sleep(400);

                        }
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Runs on the main thread once every command has been handed off, so the
                    // button state reflects the request, not replies from the devices.
                    System.out.println("end all on/off");
                    if (isOn) {
                        view.allBtnAllOn();
                    } else {
                        view.allBtnAllOff();
                    }
                    view.notifyDataChanged();
                }));
    }

    /**
     * Toggles one group after a tap. The row flips and redraws first. The command then goes
     * through the gateway, which needs the online flags and a working network, or over the mesh,
     * and the group row and its devices are saved on a worker thread. Taps within 500 ms of the
     * last accepted tap or all-switch are dropped, as are indexes outside uidatas.
     */
    @Override
    public void onItemClick(final int dataIndex, View view) {
        if (System.currentTimeMillis() - lastTime < 500) {
            return;
        }
        lastTime = System.currentTimeMillis();

        if (uidatas != null && uidatas.size() > 0 && uidatas.size() > dataIndex) {

            final LargeListItemUiBean uiBean = uidatas.get(dataIndex);

            // The new state is shown before any command is sent and is not rolled back when
            // publishing fails.
            uiBean.isOn = !uiBean.isOn;
            this.view.notifyDataChanged();
            PowerState powerState = uiBean.isOn ? PowerState.ON : PowerState.OFF;

            //判断有没有网
            boolean netWork = Utils.netWorkCheck(mContext);


            // netWork must be true here as well; with the flags set but no network, the tap goes
            // over the mesh instead.
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null && netWork) {
                //在线模式
                GroupBean currentGroupBean = null;

                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    if (groupBean.getName().equals(databaseEntitys.get(dataIndex).getName())) {
                        if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                            String productId = groupBean.getDeviceBeans().get(0).getProductId();
                            currentGroupBean = groupBean;

                            List<DeviceBean> deviceBeans = groupBean.getDeviceBeans();

                            // Each device in the matched cloud group is checked by product id.
                            // Curtains get an open or close dp, thermostats get a full thermostat
                            // command through thermostatDo, and other devices rely on the group
                            // command below.
                            for (int groupChildIndex = 0; groupChildIndex < deviceBeans.size(); groupChildIndex++) {
                                DeviceBean deviceBean = deviceBeans.get(groupChildIndex);

                                if (deviceBean != null && deviceBean.getProductId() != null && deviceBean.getProductId().equals("ldiuak9c")) {
                                    //窗帘品类

                                    if (uiBean.isOn) {
                                        onCurtainOpenClick(deviceBean);
                                    } else {
                                        onCurtainCloseClick(deviceBean);
                                    }

                                } else if (deviceBean != null && deviceBean.getProductId() != null && deviceBean.getProductId().equals("fphjf3jj")) {
                                    //温控器品类
                                    DeviceEntity nodeidData= getDeviceEntityByDeviceBean(deviceBean);
                                    // A thermostat gets a command only when a local row with the
                                    // same node id is found in databaseDeviceEntitys.
                                    if (nodeidData != null) {
                                        thermostatDo(uiBean.isOn, nodeidData);
                                    }

                                } else {
                                    productId = deviceBean.getProductId();
                                }
                            }
                        }
                        break;
                    }
                }
                // A name match with no devices leaves currentGroupBean null. Then nothing is sent
                // or saved and only a log line records it, while the row stays flipped.
                if (currentGroupBean != null) {


                    Log.e("onItemClick", "Group从网关点击：" + currentGroupBean.getName());
                    //开关灯泡
                    requestCloudPowerOnOff(dataIndex, uiBean.isOn, currentGroupBean);
                    // The group command goes out first through requestCloudPowerOnOff. The saved
                    // state and the cloud group property are written after it on a separate
                    // thread.
                    new Thread(() -> {

                        GroupEntity groupEntity = databaseEntitys.get(dataIndex);
                        groupEntity.getGroupState().isOn = uiBean.isOn;
                        GroupRepository.getInstance().updateSynchronized(groupEntity);
                        SyncTYUtils syncTYUtils = new SyncTYUtils(App.get().mActivity);
                        // saveGroupProperty gets the entity only after its new state has been
                        // stored locally.
                        syncTYUtils.saveGroupProperty(groupEntity);
                    }).start();
                } else {
                    Log.e("onItemClick", "Group是空的：" + databaseEntitys.get(dataIndex).getName());
                }

            } else {
                //离线模式
                Log.e("onItemClick", "Group从蓝牙点击：" + databaseEntitys.get(dataIndex).getName() + "    " + databaseEntitys.get(dataIndex).getGid());
                // The retry count is 0 only for this one group command and goes back to 3 right
                // after it, so later commands keep three retries.
                MeshLibraryManager.getInstance().setRetryCount(0);
                PowerModel.setState(databaseEntitys.get(dataIndex).getGid(), powerState, false);//发送group命令
                MeshLibraryManager.getInstance().setRetryCount(3);
                //清除全部按钮状态
                this.view.allBtnClear();
                //发送单个的命令
                new Thread(() -> {

                    // On the worker thread every device of the group gets the new power, and both
                    // socket outlets are set to match, before the per-device commands below.
                    GroupEntity groupEntity = databaseEntitys.get(dataIndex);
                    groupEntity.getGroupState().isOn = uiBean.isOn;
                    GroupRepository.getInstance().updateSynchronized(groupEntity);

                    List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                    for (DeviceEntity deviceEntity : deviceEntitysFromDB) {
                        deviceEntity.setPower(uiBean.isOn ? 1 : 0);
                        deviceEntity.setPowerpointLeftPowerOnOff(uiBean.isOn);
                        deviceEntity.setPowerpointRightPowerOnOff(uiBean.isOn);

                        DeviceRepository.getInstance().updateSync(deviceEntity);
                        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
                        // Group power is followed by per-device commands for curtains, thermostats
                        // and fans. A curtain gets a three-byte frame whose last byte is 2 when
                        // turning on and 1 when turning off.
                        if (ProductType.CURTAIN.equals(productType)) {
                            //窗帘
                            byte[] data = new byte[]{0x79, 0x01, (uiBean.isOn ? (byte) 2 : (byte) 1)};
                            DataModel.sendData(deviceEntity.getHardwareId(), data, false);
                        } else if (ProductType.TEMPERATURE.equals(productType)) {
                            thermostatDo(uiBean.isOn, deviceEntity);
                        } else if (ProductType.FAN.equals(productType)) {
                            //风机设置
                            onFanItemClick(uiBean.isOn, deviceEntity);
                        }
                    }
                }).start();
            }

        }
    }

    /**
     * 风机点击开关
     *
     * @param isOn
     * @param deviceEntity
     */
    private void onFanItemClick(boolean isOn, DeviceEntity deviceEntity) {
        // Builds a seven-byte fan frame for one device from its stored state. Switching on turns
        // the lamp on when it is enabled or fanIsFristSet is 0, and restores the speed from
        // fanLastSwitch.
        int switchLampLight = 0;
        int powerValue = 0;
        int speedValue = 0;
        if (isOn) {
            if (deviceEntity.isLampIsEnabled() || deviceEntity.getFanIsFristSet() == 0) {
                switchLampLight = 1;
                deviceEntity.setLampSwitch(true);
            } else {
                switchLampLight = 0;
                deviceEntity.setLampSwitch(false);
            }

            // fanLastSwitch 1, 2 and 3 become speed bytes 0, 1 and 2. Any other value, such as 0,
            // starts at speed 0, and the fan is switched on in every case of this branch.
            if (deviceEntity.getFanLastSwitch() == 1) {
                powerValue = 1;
                speedValue = 0;
                deviceEntity.setFanSwitch(true);
            } else if (deviceEntity.getFanLastSwitch() == 2) {
                powerValue = 1;
                speedValue = 1;
                deviceEntity.setFanSwitch(true);
            } else if (deviceEntity.getFanLastSwitch() == 3) {
                powerValue = 1;
                speedValue = 2;
                deviceEntity.setFanSwitch(true);
            } else {
                powerValue = 1;
                speedValue = 0;
                deviceEntity.setFanSwitch(true);
            }
        } else {
            switchLampLight = 0;
            deviceEntity.setLampSwitch(false);

            powerValue = 0;
            speedValue = 0;
            deviceEntity.setFanSwitch(false);
        }
        // Power, speed and lamp fill positions 3 to 5, and sn, incremented first, fills the last
        // byte. The frame goes to the device's hardware id, not to the group id.
        byte[] mData = new byte[]{(byte) 0x9C, (byte) 0x05, (byte) 0x01, (byte) powerValue, (byte) speedValue, (byte) switchLampLight, (byte) (++sn)};
        DataModel.sendData(deviceEntity.getHardwareId(), mData, false);
    }


    /**
     * 从服务器请求并开启开关
     *
     * @param currentItemIndex
     * @param powerState
     */
    private void requestCloudPowerOnOff(int currentItemIndex, final boolean powerState, GroupBean groupBeans) {


        // Loads the group's devices from the table on io, then on the main thread chooses between
        // a fan payload and a plain on/off dp and publishes to the cloud group that was passed in.
        compositeDisposable.add(DeviceRepository.getInstance()
                .getByGid(databaseEntitys.get(currentItemIndex).getGid())
                .compose(RxGenericHelper.subIoObMain())

                .subscribe(s -> {

                    GroupEntity groupEntity = databaseEntitys.get(currentItemIndex);

                    // The loaded rows are merged with databaseDeviceEntitys by
                    // LUtils.syncDeviceGroupIndex before the pop type is judged.
                    ArrayList<DeviceEntity> syncResults = LUtils.syncDeviceGroupIndex(s, databaseDeviceEntitys, groupEntity);

                    PopType popType = GroupUtil.judgePopTypeByDevice(syncResults);

                    // Fan groups take the remembered speed from the first synced device.
                    // fanLastSwitch 3 with powerState true gives the bytes {1, 2, 1}, and
                    // powerState false gives {0, 0, 0}.
                    if (PopType.FAN.equals(popType) && syncResults.size() > 0) {
                        DeviceEntity fanDeviceEntity = syncResults.get(0);
                        //过滤风机

                        byte powerValue = 0;
                        byte speedValue = 0;
                        byte switchValue = 0;
                        if (!powerState) {
                            powerValue = 0;
                            speedValue = 0;
                            switchValue = 0;
                            fanDeviceEntity.setLampSwitch(false);
                            fanDeviceEntity.setFanSwitch(false);

                        } else {
                            switchValue = 1;
                            powerValue = 1;
                            // fanLastSwitch 0 keeps speed 0 instead of producing -1.
                            if (fanDeviceEntity.getFanLastSwitch() > 0) {
                                speedValue = (byte) (fanDeviceEntity.getFanLastSwitch() - 1);
                            }
                            fanDeviceEntity.setLampSwitch(true);
                            fanDeviceEntity.setFanSwitch(true);
                        }
                        String originalCommands = BinaryUtils.bytesToHexString(new byte[]{powerValue, speedValue, switchValue});

                        // This dp goes out with a fixed product id and dp "104", not with the
                        // product id of the group's devices.
                        String commandsDps = KxDevice.getCommandsByDps("tb7prezu", "104", originalCommands);

                        NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeans, commandsDps, new IResultCallback() {
                                    @Override
                                    public void onError(String errCode, String errMsg) {
                                        ToastUtils.showToast(errMsg);
                                        Log.e("requestCloudPowerOnOff", commandsDps + "," + errMsg);
                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                    } else {
                        // Non-fan groups get dp "1" with the boolean state under a fixed product
                        // id.
                        String commandsDps = KxDevice.getCommandsByDps("clniiasn", "1", powerState);
                        NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeans, commandsDps, new IResultCallback() {
                                    @Override
                                    public void onError(String errCode, String errMsg) {
                                        ToastUtils.showToast(errMsg);
                                        Log.e("requestCloudPowerOnOff", commandsDps + "," + errMsg);
                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                    }


                }));

    }

    /**
     * Linear search of databaseDeviceEntitys. A row matches when the node id derived from its did
     * equals the bean's node id in upper case. The first match wins, and null comes back when
     * nothing matches or the list is empty.
     */
    public DeviceEntity getDeviceEntityByDeviceBean(DeviceBean deviceBean) {
        if (databaseDeviceEntitys != null && databaseDeviceEntitys.size() > 0) {
            for (DeviceEntity deviceEntity : databaseDeviceEntitys) {
                if (deviceEntity != null&&deviceBean!=null) {
                    String nodeid = LUtils.getNodeIdWithDeviceId(deviceEntity.getDid());
                    if (nodeid.equals(deviceBean.getNodeId().toUpperCase())) {
                        return deviceEntity;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Records the index before the query, so g2dResult and every later pop callback address this
     * group. The devices for its gid are loaded on io and handled on the main thread.
     */
    @Override
    public void onItemLongClick(int dataIndex, View view) {
        this.clickGroupIndex = dataIndex;
        if (databaseEntitys != null && databaseEntitys.size() > dataIndex) {

            //弹出框

            compositeDisposable.add(DeviceRepository.getInstance()
                    .getByGid(databaseEntitys.get(dataIndex).getGid())
                    .compose(RxGenericHelper.subIoObMain())

                    .subscribe(s -> {
                        g2dResult(s, view);
                    }));
        }
    }

    /**
     * Chooses and fills a bottom pop from the group's devices. The row and the entity are read
     * through clickGroupIndex when the callback runs, so if a second long press comes before the
     * first query returns, both callbacks use the later index.
     */
    private void g2dResult(ArrayList<DeviceEntity> deviceEntities, View view) {
        LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);

        GroupEntity groupEntitys = databaseEntitys.get(clickGroupIndex);

        ArrayList<DeviceEntity> syncResults = deviceEntities;
        // In offline mode the table rows are used as loaded; otherwise they are merged with
        // databaseDeviceEntitys first.
        if (!GlobalBean.offLineMode) {
            syncResults = LUtils.syncDeviceGroupIndex(deviceEntities, databaseDeviceEntitys, groupEntitys);
        }


        PopType popType = GroupUtil.judgePopTypeByDevice(syncResults);

        // Every branch puts the group's gid in modelId, so the pop addresses the whole group. The
        // switch, dimmer and colour pops also hide their left control.
        if (PopType.SWITCH.equals(popType)||PopType.SLIMRELAY.equals(popType)) {
            SwitchBottomUiBean switchBottomUiBean = new SwitchBottomUiBean();
            switchBottomUiBean.modelId = groupEntitys.getGid();
            switchBottomUiBean.isOn = uiBean.isOn;
            switchBottomUiBean.name = groupEntitys.getName();
            switchBottomUiBean.imageResOn = uiBean.imageResOn;
            switchBottomUiBean.isLeftVisiable = false;
            this.view.showSwitchPop(view, switchBottomUiBean);
        } else if (PopType.DIMMER.equals(popType)) {
            //调光

            DimmerBottomUiBean dimmerBottomUiBean = new DimmerBottomUiBean();

            dimmerBottomUiBean.modelId = groupEntitys.getGid();
            dimmerBottomUiBean.isOn = uiBean.isOn;
            dimmerBottomUiBean.imageResOn = uiBean.imageResOn;
            dimmerBottomUiBean.name = groupEntitys.getName();
            dimmerBottomUiBean.isLeftVisiable = false;
            this.view.showDimmerPop(view, dimmerBottomUiBean);
        }  else if (PopType.CCT_DOWN_LIGHT.equals(popType)){

            RgbcwBottomUiBean rgbcwBottomUiBean = new RgbcwBottomUiBean();

            rgbcwBottomUiBean.modelId = groupEntitys.getGid();
            rgbcwBottomUiBean.isOn = uiBean.isOn;
            rgbcwBottomUiBean.ColorTemperature=uiBean.ColorTemperature;
            rgbcwBottomUiBean.Level=uiBean.Level;
            rgbcwBottomUiBean.imageResOn = uiBean.imageResOn;
            rgbcwBottomUiBean.name = groupEntitys.getName();
            rgbcwBottomUiBean.isLeftVisiable = false;
            this.view.showCctDownLightPop(rgbcwBottomUiBean);
        }else if (PopType.RGB_CW.equals(popType)) {
            //RGBCW
            RgbcwBottomUiBean rgbcwBottomUiBean = new RgbcwBottomUiBean();
            rgbcwBottomUiBean.modelId = groupEntitys.getGid();
            rgbcwBottomUiBean.isOn = uiBean.isOn;
            rgbcwBottomUiBean.imageResOn = uiBean.imageResOn;
            rgbcwBottomUiBean.name = groupEntitys.getName();
            rgbcwBottomUiBean.isLeftVisiable = false;
            this.view.showBuldPop(view, rgbcwBottomUiBean);


        } else if (PopType.VERTICAL_SOCKET.equals(popType)) {
            //开关 垂直插座 底部弹出栏

            powerpointBottomUiBean = new PowerpointBottomUiBean();
            // Socket pops keep the bean in a field because onPowerpointLeftPower and
            // onPowerpointRightPower toggle it later. The lock and power flags come from the row
            // that loadDatas built.
            powerpointBottomUiBean.modelId = groupEntitys.getGid();

            powerpointBottomUiBean.imageResOn = uiBean.imageResOn;
            powerpointBottomUiBean.name = groupEntitys.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.isNeedShowLockUi=true;

            powerpointBottomUiBean.leftLockOn=uiBean.powerpointLeftLockOnOff;
            powerpointBottomUiBean.leftPowerOn=uiBean.powerpointLeftPowerOnOff;
            powerpointBottomUiBean.rightLockOn=uiBean.powerpointRightLockOnOff;
            powerpointBottomUiBean.rightPowerOn=uiBean.powerpointRightPowerOnOff;

            this.view.showVertivalScoketPop(view,powerpointBottomUiBean);
        } else if (PopType.PPT.equals(popType)) {
            //开关 插座 底部弹出栏

            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = groupEntitys.getGid();

            powerpointBottomUiBean.imageResOn = uiBean.imageResOn;
            powerpointBottomUiBean.name = groupEntitys.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.isNeedShowLockUi=true;

            powerpointBottomUiBean.leftLockOn=uiBean.powerpointLeftLockOnOff;
            powerpointBottomUiBean.leftPowerOn=uiBean.powerpointLeftPowerOnOff;
            powerpointBottomUiBean.rightLockOn=uiBean.powerpointRightLockOnOff;
            powerpointBottomUiBean.rightPowerOn=uiBean.powerpointRightPowerOnOff;

            this.view.showPowerpointPop(view, powerpointBottomUiBean);
        } else if (PopType.PPT.equals(popType)) {
            //开关 插座 底部弹出栏

            powerpointBottomUiBean = new PowerpointBottomUiBean();
            powerpointBottomUiBean.modelId = groupEntitys.getGid();

            powerpointBottomUiBean.imageResOn = uiBean.imageResOn;
            powerpointBottomUiBean.name = groupEntitys.getName();
            powerpointBottomUiBean.isLeftVisiable = false;
            powerpointBottomUiBean.isNeedShowLockUi=true;

            powerpointBottomUiBean.leftLockOn=uiBean.powerpointLeftLockOnOff;
            powerpointBottomUiBean.leftPowerOn=uiBean.powerpointLeftPowerOnOff;
            powerpointBottomUiBean.rightLockOn=uiBean.powerpointRightLockOnOff;
            powerpointBottomUiBean.rightPowerOn=uiBean.powerpointRightPowerOnOff;

            this.view.showPowerpointPop(view, powerpointBottomUiBean);
        } else if (PopType.CURTAIN.equals(popType)) {
            //窗帘

            curtainBottomUiBean = new CurtainBottomUiBean();
            // Curtain pops get a step value of 4 and a pause button that can be clicked; the group
            // id is their target.
            curtainBottomUiBean.modelId = groupEntitys.getGid();
            curtainBottomUiBean.isRightVisible = true;


            curtainBottomUiBean.imageResOn = uiBean.imageResOn;
            curtainBottomUiBean.name = groupEntitys.getName();
            curtainBottomUiBean.isPauseCanClick = true;
            curtainBottomUiBean.step = 4;
            this.view.showCurtainPop(view, curtainBottomUiBean);
        } else if (PopType.FAN.equals(popType)) {
            //风机
            fanControlItemBean = new FanControlItemBean();
            // hardwareId is the group id here, so the pop's own commands address the group, while
            // the state query right after targets the last synced device.
            fanControlItemBean.modelId = groupEntitys.getGid();
            fanControlItemBean.isOn = uiBean.isOn;
            fanControlItemBean.hardwareId = groupEntitys.getGid();
            fanControlItemBean.name = groupEntitys.getName();
            fanControlItemBean.imageResOn = uiBean.imageResOn;
            fanControlItemBean.lampSwitchIsEnabled = true;
            fanControlItemBean.lampFootLayoutIsEnabled = true;
            this.view.popFanControlPop(view, fanControlItemBean);

            //查询状态
            getServiceDataByDeviceID(syncResults);
        } else if (PopType.TEMPERATURE.equals(popType)) {
            //温控器
            thermostatBottomUiBean = new ThermostatBottomUiBean();

            // The thermostat pop starts from the row's on state, and its other fields are filled
            // later by the pop; a state query for the last device follows.
            thermostatBottomUiBean.modelId = groupEntitys.getGid();
            thermostatBottomUiBean.isOn = uiBean.isOn;
            thermostatBottomUiBean.name = groupEntitys.getName();
            thermostatBottomUiBean.imageResOn = uiBean.imageResOn;

            this.view.showTermostatPop(view, thermostatBottomUiBean);
            //查询状态
            getServiceDataByDeviceID(syncResults);
        } else if (PopType.TDS_1.equals(popType)
                || PopType.TDS_2.equals(popType)
                || PopType.TDS_3.equals(popType)) {
            // T3调光



            this.t3DimmerBottomUiBean = new T3DimmerBottomUiBean();

            // T3 pops get the first synced device with the bean, and syncResults.get(0) throws on
            // an empty list.
            t3DimmerBottomUiBean.modelId = groupEntitys.getGid();
            t3DimmerBottomUiBean.imageResOn = uiBean.imageResOn;
            t3DimmerBottomUiBean.name = groupEntitys.getName();
            this.view.showT3DimmerPop(view, t3DimmerBottomUiBean,syncResults.get(0));
        } else if (PopType.TSS_1.equals(popType)
                || PopType.TSS_2.equals(popType)
                || PopType.TSS_3.equals(popType)) {
            // T3开关

            this.t3SwitchBottomUiBean = new T3SwitchBottomUiBean();
            t3SwitchBottomUiBean.modelId = groupEntitys.getGid();
            t3SwitchBottomUiBean.imageResOn = uiBean.imageResOn;
            t3SwitchBottomUiBean.name = groupEntitys.getName();
            this.view.showT3SwitchPop(view,t3SwitchBottomUiBean, syncResults.get(0));
        }
    }

    /**
     * Queries the last device of the list and keeps it in currentDeviceEntity, which is how
     * onEvent recognises the reply. A null or empty list leaves the previous currentDeviceEntity
     * in place.
     */
    private void getServiceDataByDeviceID(ArrayList<DeviceEntity> syncResults) {

        if (syncResults != null && syncResults.size() > 0) {

            DeviceEntity deviceEntity = syncResults.get(syncResults.size() - 1);
            if (deviceEntity != null) {
                currentDeviceEntity = deviceEntity;
                LightModel.getState(deviceEntity.getHardwareId());//Return OnOFF/Level
            }
        }

    }


    /**
     * 进入设置
     */
    @Override
    public void onDimmerStartSetting() {
        startSetting();
    }

    @Override
    public void onDimmerLightSb(int value) {
        onLightsb(value);
    }

    /**
     * onOff is the state shown before the tap; onTYPower and onPower both send its inverse.
     */
    @Override
    public void onDimmerPower(boolean onOff) {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            onTYPower(databaseEntitys.get(clickGroupIndex), onOff);

        } else {
            onPower(onOff);
        }

    }








    /**
     * A group keeps no supports value (the pop only switches its own white/RGB tab), so nothing is
     * saved or sent.
     */
    @Override
    public void onSupport(int supportType) {

    }

    @Override
    public void onRgbcwStartSetting() {
        startSetting();
    }

    /**
     * Moving a brightness or colour control marks the group as on in memory first; setRgbPowerOn
     * neither saves nor sends that state.
     */
    @Override
    public void onRgbcwLightSb(int value) {

        setRgbPowerOn();
        onLightsb(value);
    }

    /**
     * Online, the value goes out on dp "107" as upper-case hex with at least two digits: 200 gives
     * "C8", and values above 255 give three digits. Offline, a three-byte frame ends with the
     * value cast to a byte.
     */
    @Override
    public void onRgbcwSpeedSb(int value) {
        setRgbPowerOn();

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            // The cloud group is looked up by name, and the first match wins. The same lookup
            // repeats in each online handler below, and a matched group without devices sends
            // nothing.
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String commandsDps = KxDevice.getCommandsByDps(productId, "107", String.format("%02x", value).toUpperCase());

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            // The offline frame goes to the group id as a mesh data block.
            byte[] data = new byte[]{(byte) 0x92, (byte) 0x01, (byte) value};
            DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), data, false);
        }

    }

    /**
     * Online, the colour temperature goes out on dp "105" as four upper-case hex digits, so 4000
     * gives "0FA0". Offline, LightModel.setColorTemperature gets the value with 0 as its last
     * argument.
     */
    @Override
    public void onRgbcwWhitePick(int ColorTemperature) {
        setRgbPowerOn();
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = String.format("%04x", ColorTemperature).toUpperCase();
                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", ColorTemperature + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            LightModel.setColorTemperature(databaseEntitys.get(clickGroupIndex).getGid(), ColorTemperature, 0);//Colour Temperature Only
        }
    }



    /**
     * The colour is split into its red, green and blue channels, two hex digits each, so 0xFF3366
     * becomes "FF3366" on dp "105" and the alpha channel is dropped. Offline, the packed int goes
     * to LightModel.setRgb.
     */
    @Override
    public void onRgbcwColorPick(int pixel) {
        GroupEntity groupEntity = databaseEntitys.get(clickGroupIndex);
        setRgbPowerOn();
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            //在线模式

            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }
            if (currentGroupBean != null) {
                String originalCommands = String.format("%02x", Color.red(pixel)).toUpperCase() +
                        String.format("%02x", Color.green(pixel)).toUpperCase() +
                        String.format("%02x", Color.blue(pixel)).toUpperCase();

                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            LightModel.setRgb(groupEntity.getGid(), pixel, 1, false);
        }
    }

    @Override
    public void onRgbcwPower(boolean onOff) {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            onTYPower(databaseEntitys.get(clickGroupIndex), onOff);

        } else {
            onPower(onOff);
        }

    }



    //开关
    @Override
    public void onSwitchStartSetting() {
        startSetting();
    }

    @Override
    public void onSwitchPower(boolean onOff) {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            onTYPower(databaseEntitys.get(clickGroupIndex), onOff);
        } else {
            onPower(onOff);
        }
    }


    //开关 插座
    @Override
    public void onPowerpointStartSetting() {
        startSetting();
    }

    /**
     * Toggles the left outlet unless its child lock is on. The pop bean, the stored group state,
     * the list row and every device row get the new value. The command then goes to the cloud
     * group or over the mesh.
     */
    @Override
    public void onPowerpointLeftPower() {
        if (!powerpointBottomUiBean.leftLockOn) {
            //未锁

            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi();
            //保存到数据库
            GroupEntity groupEntity = databaseEntitys.get(clickGroupIndex);

            byte leftOnOffValue = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
            // getGroupState gives the stored state object. It is changed and set back so that
            // createOrUpdate persists the left flag.
            LargeListItemUiBean largeListItemUiBean = groupEntity.getGroupState();
            largeListItemUiBean.powerpointLeftPowerOnOff=powerpointBottomUiBean.leftPowerOn;
            uidatas.get(clickGroupIndex).powerpointLeftPowerOnOff=powerpointBottomUiBean.leftPowerOn;
            groupEntity.setGroupState(largeListItemUiBean);


            // This write is not added to compositeDisposable, so onDestroy does not cancel it.
            GroupRepository.getInstance().createOrUpdate(groupEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe();


            new Thread(() -> {

                List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                for (DeviceEntity deviceEntity : deviceEntitysFromDB) {
                    deviceEntity.setPowerpointLeftPowerOnOff(powerpointBottomUiBean.leftPowerOn);
                    DeviceRepository.getInstance().updateSync(deviceEntity);
                }
            }).start();

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                GroupBean currentGroupBean = null;
                String productId = "";
                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                        if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                            productId = groupBean.getDeviceBeans().get(0).getProductId();
                            currentGroupBean = groupBean;
                        }
                        break;
                    }
                }
                if (currentGroupBean != null) {
                    // The cloud payload is two bytes, the constant 2 first and the left state
                    // second; onPowerpointRightPower uses the mirror order, with the right state
                    // first.
                    String originalCommands = BinaryUtils.bytesToHexString(new byte[]{(byte) 2, leftOnOffValue});

                    String commandsDps = KxDevice.getCommandsByDps(productId, "107", originalCommands);

                    NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                            currentGroupBean, commandsDps, new IResultCallback() {
                                @Override
                                public void onError(String errCode, String errMsg) {
                                    ToastUtils.showToast(errMsg);
                                    Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                }
            } else {
                // The mesh frame has 2 at position 2 and the on/off value at position 5; the right
                // outlet's frame uses 1 at position 2.
                byte[] data = new byte[]{(byte) 0x51, (byte) 0x05, (byte) 2, (byte) 1, (byte) 1, leftOnOffValue, (byte) (0x00)};
                DataModel.sendData(groupEntity.getGid(), data, false);//发送二进制命令
            }
        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    /**
     * Mirror of onPowerpointLeftPower for the right outlet, with the same lock check, the same
     * storage steps and the mirrored payloads.
     */
    @Override
    public void onPowerpointRightPower() {
        if (!powerpointBottomUiBean.rightLockOn) {
            //未锁

            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            //保存到数据库
            GroupEntity groupEntity = databaseEntitys.get(clickGroupIndex);


            byte rightOnOffValue = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
            LargeListItemUiBean largeListItemUiBean = groupEntity.getGroupState();
            largeListItemUiBean.powerpointRightPowerOnOff=powerpointBottomUiBean.rightPowerOn;
            uidatas.get(clickGroupIndex).powerpointRightPowerOnOff=powerpointBottomUiBean.rightPowerOn;
            groupEntity.setGroupState(largeListItemUiBean);


            GroupRepository.getInstance().createOrUpdate(groupEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe();

            new Thread(() -> {

                List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                for (DeviceEntity deviceEntity : deviceEntitysFromDB) {
                    deviceEntity.setPowerpointRightPowerOnOff(powerpointBottomUiBean.rightPowerOn);
                    DeviceRepository.getInstance().updateSync(deviceEntity);
                }
            }).start();

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                GroupBean currentGroupBean = null;
                String productId = "";
                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                        if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                            productId = groupBean.getDeviceBeans().get(0).getProductId();
                            currentGroupBean = groupBean;
                        }
                        break;
                    }
                }

                if (currentGroupBean != null) {
                    String originalCommands = BinaryUtils.bytesToHexString(new byte[]{rightOnOffValue, (byte) 2});

                    String commandsDps = KxDevice.getCommandsByDps(productId, "107", originalCommands);

                    NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                            currentGroupBean, commandsDps, new IResultCallback() {
                                @Override
                                public void onError(String errCode, String errMsg) {
                                    ToastUtils.showToast(errMsg);
                                    Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                }
            } else {
                byte[] data = new byte[]{(byte) 0x51, (byte) 0x05, (byte) 1, (byte) 1, (byte) 1, rightOnOffValue, (byte) (0x00)};
                DataModel.sendData(groupEntity.getGid(), data, false);//发送二进制命令
            }
        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.rightLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }

    /**
     * 开启设置页面
     */
    private void startSetting() {

        // Opens the editor for the group chosen by the last long press; non-admins get nothing.
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }

        view.mStartFragment(GroupEditFragment.newInstance(databaseEntitys.get(clickGroupIndex).getGid()), "");
    }

    /**
     * onOff is the state before the tap, so the new state is its inverse, and passing true turns
     * the group off. The row and the dialog update at once. The group row and each device's power
     * and both outlets are saved on a worker thread.
     */
    private void onPower(boolean onOff) {

        boolean newPower = !onOff;

        view.dialogPower(!onOff);//更新对话框


        LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
        uiBean.isOn = newPower;
        view.notifyDataChanged();
        PowerState powerState = newPower ? PowerState.ON : PowerState.OFF;


        new Thread(() -> {
            GroupEntity groupEntity = databaseEntitys.get(clickGroupIndex);
            groupEntity.getGroupState().isOn = newPower;
            GroupRepository.getInstance().updateSynchronized(groupEntity);

            List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
            for (DeviceEntity deviceEntity : deviceEntitysFromDB) {
                deviceEntity.setPower(uiBean.isOn ? 1 : 0);
                deviceEntity.setPowerpointLeftPowerOnOff(uiBean.isOn);
                deviceEntity.setPowerpointRightPowerOnOff(uiBean.isOn);
                DeviceRepository.getInstance().updateSync(deviceEntity);
            }
        }).start();

        // Online, this hands over to onTYPower, which repeats the dialog update and the storage
        // with the same new state before publishing.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            onTYPower(databaseEntitys.get(clickGroupIndex), onOff);
        } else {
            PowerModel.setState(databaseEntitys.get(clickGroupIndex).getGid(), powerState, false);//发送group命令
        }
    }

    /**
     * Like onPower, it stores and sends !onOff. The cloud group is found by the entity's name, and
     * a dp "1" command with a fixed product id is published. A name with no cloud match, or a
     * match with no devices, sends nothing, while the local state is still saved.
     */
    private void onTYPower(GroupEntity groupEntity, boolean onOff) {
        boolean newPower = !onOff;
        view.dialogPower(newPower);
        new Thread(() -> {

            groupEntity.getGroupState().isOn = !onOff;
            GroupRepository.getInstance().updateSynchronized(groupEntity);

            List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
            for (DeviceEntity deviceEntity : deviceEntitysFromDB) {
                deviceEntity.setPower(!onOff ? 1 : 0);
                deviceEntity.setPowerpointLeftPowerOnOff(!onOff);
                deviceEntity.setPowerpointRightPowerOnOff(!onOff);
                DeviceRepository.getInstance().updateSync(deviceEntity);
            }
        }).start();

        LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
        uiBean.isOn = newPower;
        view.notifyDataChanged();

        GroupBean currentGroupBean = null;
        String productId = "";
        for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
            if (groupBean.getName().equals(groupEntity.getName())) {
                if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                    productId = groupBean.getDeviceBeans().get(0).getProductId();
                    currentGroupBean = groupBean;

                }

                break;
            }
        }


        if (currentGroupBean != null) {
            String commandsDps = KxDevice.getCommandsByDps("clniiasn", "1", newPower);
            NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                    currentGroupBean, commandsDps, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            ToastUtils.showToast(error);
                            Log.e("executeGroup failed", commandsDps + ",error:" + error);

                        }

                        @Override
                        public void onSuccess() {


                        }
                    });
        }
    }

    /**
     * Online, the level goes out on dp "104" as at least two upper-case hex digits. Offline, a
     * level of 0 is raised to 1 before LightModel.setLevel, so 0 never goes out over the mesh.
     */
    private void onLightsb(int value) {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = String.format("%02x", value).toUpperCase();

                String commandsDps = KxDevice.getCommandsByDps(productId, "104", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", originalCommands + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            if (value == 0) {
                //级别为0时改为1
                value = 1;
            }

            LightModel.setLevel(databaseEntitys.get(clickGroupIndex).getGid(), value, true);//Level + Color Temperature
        }
    }

    /**
     * Marks only the in-memory row and group state as on and redraws. Nothing is saved or sent,
     * and a group that is already on is left as it is.
     */
    private void setRgbPowerOn() {
        LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
        GroupEntity groupEntity = databaseEntitys.get(clickGroupIndex);
        if (!uiBean.isOn) {
            uiBean.isOn = true;
            groupEntity.getGroupState().isOn = true;
            view.notifyDataChanged();
        }
    }


    /**
     * ============窗帘
     */
    @Override
    public void onCurtainCloseClick() {


        // Online, closing sends "01" on dp "105" to the cloud group; offline it sends a group
        // power OFF over the mesh. onCurtainOpenClick pairs "02" with power ON in the same way.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            //在线模式

            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = "01";
                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            PowerModel.setState(databaseEntitys.get(clickGroupIndex).getGid(), PowerState.OFF, false);//发送group命令
        }
    }

    @Override
    public void onCurtainStepBeginClick() {

    }

    @Override
    public void onCurtainPauseClick() {

        // Pause sends "00" on dp "105" online and a three-byte frame ending in 0 offline, the same
        // frame shape onItemClick sends with 2 and 1.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = "00";
                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            byte[] data = new byte[]{0x79, 0x01, 0x00};
            DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), data, false);
        }
    }

    @Override
    public void onCurtainOpenClick() {


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = "02";
                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            PowerModel.setState(databaseEntitys.get(clickGroupIndex).getGid(), PowerState.ON, false);//发送group命令
        }
    }

    /**
     * The preset levels run opposite to the labels: P25 sends round(255 × 0.75) = 191, P50 sends
     * round(127.5) = 128 and P75 sends round(63.75) = 64. The presets go over the mesh only; there
     * is no online branch.
     */
    @Override
    public void onCurtainP25Click() {
        LightModel.setLevel(databaseEntitys.get(clickGroupIndex).getGid(), (int) Math.round(255 * 0.75), true);
    }

    @Override
    public void onCurtainP50Click() {
        LightModel.setLevel(databaseEntitys.get(clickGroupIndex).getGid(), (int) Math.round(255 * 0.5), true);
    }

    @Override
    public void onCurtainP75Click() {
        LightModel.setLevel(databaseEntitys.get(clickGroupIndex).getGid(), (int) Math.round(255 * 0.25), true);
    }

    @Override
    public void onCurtainStartSetting() {
        startSetting();
    }

    @Override
    public void onCurtainStepOneTouchDownClick() {
    }

    @Override
    public void onCurtainStepOneTouchUpClick() {

    }

    @Override
    public void onCurtainStepTwoTouchDownClick() {
    }

    @Override
    public void onCurtainStepTwoTouchUpClick() {

    }

    @Override
    public void onCurtainStepThreeTouchDownClick() {
    }

    @Override
    public void onCurtainStepThreeTouchUpClick() {

    }


    //===========================涂鸦
    private void onCurtainCloseClick(DeviceBean deviceBean) {


        // The per-device variants publish straight to one cloud device by its devId with that
        // device's own product id, and show a failure toast when the bean is null.
        if (deviceBean != null) {
            String originalCommands = "01";
            String commandsDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", originalCommands);

            NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsDps, new DeviceCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String s) {
                    ToastUtils.showToast(s);
                }
            });
        } else {
            ToastUtils.showToast(R.string.fail);
        }
    }


    private void onCurtainOpenClick(DeviceBean deviceBean) {


        if (deviceBean != null) {
            String originalCommands = "02";
            String commandsDps = KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", originalCommands);

            NortazoManager.getInstance(mContext).publishDpsByDevice(deviceBean.getDevId(), commandsDps, new DeviceCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String s) {
                    ToastUtils.showToast(s);
                }
            });
        } else {
            ToastUtils.showToast(R.string.fail);
        }
    }

    //============================= 温控器
    private void thermostatDo(boolean isOn, DeviceEntity nodeidData) {
        // Builds a thermostat command from one device's stored state; only the power comes from
        // the caller.
        ThermostatBottomUiBean data = new ThermostatBottomUiBean();
        //传送二进制命令
        data.modelId = nodeidData.getHardwareId();
        data.imageResOn = DeviceUiMap.getDeviceUiMapWithEmptyCheck(nodeidData.getIcon()).onResId;
        data.name = nodeidData.getName();
        data.temperatureFanCoil = nodeidData.getTemperatureFanCoil();
        data.currentTemperature = nodeidData.getCurrentTemperature();
        data.targetTemperature = nodeidData.getTargetTemperature();
        data.modeBottomSelect = nodeidData.getMode();
        data.fanSpeedBottomSelect = nodeidData.getSpeed();

        data.isOn = isOn;
        byte temperatureFanCoilValue = (byte) (1);
        //模式1和2互换
        byte modeValue = (byte) (data.modeBottomSelect);

        // Modes 1 and 2 swap and other values pass through unchanged. The state byte then holds
        // power in bit 0 and the mode above it, so mode 1 with power on becomes 2 × 2 + 1 = 5.
        if (modeValue == 1) {
            modeValue = 2;
        } else if (modeValue == 2) {
            modeValue = 1;
        }

        byte onOffValue = (byte) (data.isOn ? 0x01 : 0x00);
        // The target temperature is split high byte first: 250 gives 0x00 and 0xFA.
        byte targetTemperatureValueH = (byte) ((data.targetTemperature) >> 8);
        byte targetTemperatureValueL = (byte) (data.targetTemperature & 0xFF);
        byte switchValue = 0x00;
        byte fanSpeedBottomSelectValue = (byte) (data.fanSpeedBottomSelect);


        byte[] mData = new byte[]{(byte) 0x9E, (byte) 0x07, (byte) 0x01, temperatureFanCoilValue, (byte) (onOffValue + 2 * modeValue),
                targetTemperatureValueH, targetTemperatureValueL, fanSpeedBottomSelectValue, switchValue};


        Log.e("thermostatDo", BinaryUtils.bytesToHexString(mData));

        // This online test has no sigMeshBean check because the command goes to one device by
        // devId; the device is found by node id in allDeviceByNodeID.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            //在线模式
            DeviceBean currentDeviceBean = null;

            currentDeviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(nodeidData.getDid()));

            if (currentDeviceBean != null) {

                Log.e("温控器", "设备从网关点击：" + currentDeviceBean.getName() + ",id:" + currentDeviceBean.getDevId() + ",parentID:" + currentDeviceBean.getParentId());
                // The cloud payload is four bytes of the mesh frame: the state, the target's high
                // and low bytes and the fan speed, without the header, coil or switch bytes.
                String originalCommands = BinaryUtils.bytesToHexString(new byte[]{(byte) (onOffValue + 2 * modeValue),
                        targetTemperatureValueH, targetTemperatureValueL, fanSpeedBottomSelectValue});

                String commandsDps = KxDevice.getCommandsByDps(currentDeviceBean.getProductId(), "104", originalCommands);

                NortazoManager.getInstance(mContext).publishDpsByDevice(

                        currentDeviceBean.getDevId(), commandsDps, new DeviceCallBack() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(String s) {
                                ToastUtils.showToast(s);
                                Log.e("executeDevice failed", commandsDps + ",error:" + s);
                            }
                        });
            } else {
                // The toast is posted to the main thread because this method also runs on the
                // worker thread that onItemClick starts.
                AndroidSchedulers.mainThread().scheduleDirect(() -> Toast.makeText(mContext, "fail", Toast.LENGTH_LONG).show());
            }
            // The entity is saved even when no cloud device was found.
            compositeDisposable.add(DeviceRepository.getInstance()
                    .update(nodeidData)

                    .subscribeOn(Schedulers.io())

                    .subscribe());
        } else {
            // Offline, the nine-byte frame goes to the device's hardware id.
            DataModel.sendData(nodeidData.getHardwareId(), mData, false);//发送二进制命令
        }

    }

    private void addDeviceListToGroup(Long groupTableId, List<String> selectedDevicesAddrs) {

    }

    /**
     * Receives mesh replies from the bus. Only replies from currentDeviceEntity are used, and only
     * for fans and dry contacts. LIGHT_STATE brings on/off and level fields in the bundle, while
     * DATA_RECEIVE_BLOCK brings raw octets.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event == null)
            return;
        Bundle bundle = event.data;

        switch (event.what) {
            case LIGHT_STATE://Return OnOFF/Level
                int sourceDeviceIdLight = bundle.getInt("DeviceIdSrc");
                if (currentDeviceEntity != null && sourceDeviceIdLight == currentDeviceEntity.getHardwareId()) {
                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        //风机
                        fanControlPowerState(bundle);
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        //干接点
                        switchPowerState(bundle);
                    }
                }
                break;
            case DATA_RECEIVE_BLOCK:
                int sourceDeviceId = event.data.getInt("DeviceIdSrc");
                byte[] datagramOctets = event.data.getByteArray("DatagramOctets");
                if (currentDeviceEntity != null && sourceDeviceId == currentDeviceEntity.getHardwareId() && datagramOctets != null && datagramOctets.length > 0) {

                    // Fan datagrams are parsed only when their first byte is 0x9D; dry contact
                    // datagrams are passed on whatever their first byte is.
                    if (ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        //风机

                        if (datagramOctets[0] == (byte) 0x9D) {
                            fanControlStateMsg(bundle);
                        }
                    } else if (ProductType.DRY_CONTACT.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
                        //干接点
                        switchStateMsg(bundle);
                    }
                }

                break;
        }
    }


    //=============状态

    //开关

    private void switchPowerState(Bundle bundle) {
        // Power 1 shows the row as on and any other value as off; the device is pushed to the view
        // and saved with the raw power value.
        int power = bundle.getInt("Power");

        LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
        if (power == 1) {
            uiBean.isOn = true;
        } else {
            uiBean.isOn = false;
        }
        view.notifyDataChanged();

        // currentDeviceEntity is the queried device, so only that one device row changes, not
        // every device of the group.
        DeviceEntity deviceEntity = currentDeviceEntity;
        deviceEntity.setPower(power);
        view.observeSwitchlDeviceUpdates(deviceEntity);
        compositeDisposable.add(DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)

                .subscribe());

    }

    /**
     * Reads the on state from byte 4, which needs five or more bytes. With a shorter datagram the
     * row and device keep their values but are still redrawn and saved.
     */
    private void switchStateMsg(Bundle bundle) {

        byte[] datagramOctets = bundle.getByteArray("DatagramOctets");
        LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
        DeviceEntity deviceEntity = currentDeviceEntity;
        if (datagramOctets != null && datagramOctets.length > 4) {

            if (datagramOctets[4] == 1) {
                uiBean.isOn = true;
                deviceEntity.setPower(1);
            } else {
                uiBean.isOn = false;
                deviceEntity.setPower(0);
            }

        }
        view.notifyDataChanged();
        view.observeSwitchlDeviceUpdates(deviceEntity);
        compositeDisposable.add(DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)

                .subscribe());

    }


    //============================================风机

    private void fanControlPowerState(Bundle bundle) {

        // Reads a LIGHT_STATE reply for a fan. Power 1 with Level 1, 127 or 255 means speed 1, 2
        // or 3, and any other level means the fan is stopped. Supports 1 means the lamp is on.
        boolean isOnLight = false;
        boolean isOnFan = false;
        int fanCurrentLastSet = 0;//1,2,3
        int upDownLight = bundle.getInt("Supports");

        int leftRightFlash = bundle.getInt("Level");

        int fanIsOn = bundle.getInt("Power");

        if (fanIsOn == 1) {
            //开启

            if (leftRightFlash == 1) {
                //low

                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;

                isOnFan = true;
                fanCurrentLastSet = 1;
            } else if (leftRightFlash == 127) {
                //middel

                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;

                isOnFan = true;
                fanCurrentLastSet = 2;
            } else if (leftRightFlash == 255) {

                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;
                isOnFan = true;
                fanCurrentLastSet = 3;
            } else {

                fanControlItemBean.speedVlaue = 0;
                fanControlItemBean.funSwitch = false;
                isOnFan = false;
                fanCurrentLastSet = 0;
            }
        } else {
            isOnFan = false;
        }

        if (upDownLight == 0x01) {
            //开灯

            fanControlItemBean.isOn = true;
            isOnLight = true;
        } else {
            //关灯

            fanControlItemBean.isOn = false;
            isOnLight = false;
        }


        // The group row shows as on when either the lamp or the fan is on.
        if (uidatas != null && uidatas.size() > 0 && uidatas.size() > clickGroupIndex) {
            LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
            if (isOnLight || isOnFan) {
                uiBean.isOn = true;
            } else {
                uiBean.isOn = false;
            }
            view.notifyDataChanged();
        }

        int sourceDeviceId = bundle.getInt("DeviceIdSrc");
        DeviceEntity deviceEntity = currentDeviceEntity;
        if (deviceEntity.getHardwareId() == sourceDeviceId && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
            deviceEntity.setLampSwitch(isOnLight);
            deviceEntity.setFanSwitch(isOnFan);
            // fanLastSwitch changes only while the fan runs, so a stop keeps the last speed for
            // onFanItemClick and requestCloudPowerOnOff to restore.
            if (isOnFan) {
                deviceEntity.setFanLastSwitch(fanCurrentLastSet);
            }
            view.observeFanControlDeviceUpdates(deviceEntity);
            compositeDisposable.add(DeviceRepository.getInstance()
                    .createOrUpdate(deviceEntity)

                    .subscribe());
        }
    }


    /**
     * Same result as fanControlPowerState, but read from the raw datagram. Byte 2 equal to 1 means
     * the fan runs, byte 3 values 0, 1 and 2 mean speeds 1, 2 and 3, and byte 4 equal to 1 means
     * the lamp is on. A datagram of six bytes or fewer leaves both flags false.
     */
    private void fanControlStateMsg(Bundle bundle) {

        byte[] datagramOctets = bundle.getByteArray("DatagramOctets");

        boolean isOnLight = false;
        boolean isOnFan = false;
        int fanCurrentLastSet = 0;//1,2,3
        if (datagramOctets != null && datagramOctets.length > 5) {

            if (datagramOctets[2] == (byte) 0x01) {
                //风机开启
                if (datagramOctets[3] == (byte) 0x00) {
                    //low

                    fanControlItemBean.speedVlaue = 1;
                    fanControlItemBean.funSwitch = true;

                    isOnFan = true;
                    fanCurrentLastSet = 1;

                } else if (datagramOctets[3] == (byte) 0x01) {

                    fanControlItemBean.speedVlaue = 2;
                    fanControlItemBean.funSwitch = true;

                    isOnFan = true;
                    fanCurrentLastSet = 2;
                } else if (datagramOctets[3] == (byte) 0x02) {

                    fanControlItemBean.speedVlaue = 3;
                    fanControlItemBean.funSwitch = true;

                    isOnFan = true;
                    fanCurrentLastSet = 3;
                } else {

                    fanControlItemBean.speedVlaue = 0;
                    fanControlItemBean.funSwitch = false;

                    isOnFan = false;
                    fanCurrentLastSet = 0;
                }

            } else {
                fanControlItemBean.funSwitch = false;

                isOnFan = false;
            }
            if (datagramOctets[4] == (byte) 0x01) {
                //开灯

                fanControlItemBean.isOn = true;
                isOnLight = true;
            } else {
                //关灯

                fanControlItemBean.isOn = false;
                isOnLight = false;
            }
        }


        if (uidatas != null && uidatas.size() > 0 && uidatas.size() > clickGroupIndex) {
            LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
            if (isOnLight || isOnFan) {
                uiBean.isOn = true;
            } else {
                uiBean.isOn = false;
            }
            view.notifyDataChanged();
        }

        int sourceDeviceId = bundle.getInt("DeviceIdSrc");
        DeviceEntity deviceEntity = currentDeviceEntity;
        if (deviceEntity.getHardwareId() == sourceDeviceId && ProductType.FAN.equals(ProductType.getByName(currentDeviceEntity.getHardwareName()))) {
            deviceEntity.setLampSwitch(isOnLight);
            deviceEntity.setFanSwitch(isOnFan);
            if (isOnFan) {
                deviceEntity.setFanLastSwitch(fanCurrentLastSet);
            }
            view.observeFanControlDeviceUpdates(deviceEntity);
            compositeDisposable.add(DeviceRepository.getInstance()
                    .createOrUpdate(deviceEntity)

                    .subscribe());
        }
    }


    /**
     * An index of 1 to 3 picks a speed, and any other value stops the fan. The row is on when the
     * lamp is on or a speed was picked. Each device row stores the new switch states, plus the
     * index as fanLastSwitch when it is above 0, and the command goes to the cloud group or to the
     * group id over the mesh.
     */
    @Override
    public void onFanSwitchSetting(int index) {

        if (fanControlItemBean != null) {
            {
                LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
                if (fanControlItemBean.isOn || index > 0) {
                    uiBean.isOn = true;
                } else {
                    uiBean.isOn = false;
                }
            }

            byte switchLampLight = (byte) (fanControlItemBean.isOn ? 0x01 : 0x00);
            byte powerValue = 0;
            byte speedValue = 0;
            // sn is incremented here and used as it is in the mesh frame, matching the ++sn of the
            // other fan senders.
            sn++;
            if (index == 1) {
                //low

                fanControlItemBean.speedVlaue = 1;
                fanControlItemBean.funSwitch = true;

                powerValue = 1;
                speedValue = 0;
            } else if (index == 2) {

                fanControlItemBean.speedVlaue = 2;
                fanControlItemBean.funSwitch = true;

                powerValue = 1;
                speedValue = 1;
            } else if (index == 3) {

                fanControlItemBean.speedVlaue = 3;
                fanControlItemBean.funSwitch = true;


                powerValue = 1;
                speedValue = 2;
            } else {
                // When stopping, the speed byte is the pop's speedVlaue as stored (0 to 3 in the
                // parsers above), and only the power byte becomes 0.
                speedValue = (byte) (fanControlItemBean.speedVlaue);

                fanControlItemBean.funSwitch = false;

                powerValue = 0;

            }

            view.notifyDataChanged();


            new Thread(() -> {
                GroupEntity groupEntity = databaseEntitys.get(clickGroupIndex);
                // The group row stores the lamp state as its on state, not the fan state.
                groupEntity.getGroupState().isOn = fanControlItemBean.isOn;
                GroupRepository.getInstance().updateSynchronized(groupEntity);


                List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                for (DeviceEntity deviceEntity : deviceEntitysFromDB) {

                    deviceEntity.setLampSwitch(fanControlItemBean.isOn);

                    if (!fanControlItemBean.funSwitch) {
                        deviceEntity.setFanSwitch(false);
                    } else {
                        deviceEntity.setFanSwitch(true);
                    }
                    if (index > 0) {
                        deviceEntity.setFanLastSwitch(index);
                    }
                    DeviceRepository.getInstance().updateSync(deviceEntity);
                }
            }).start();

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                GroupBean currentGroupBean = null;
                String productId = "";
                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                        if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                            productId = groupBean.getDeviceBeans().get(0).getProductId();
                            currentGroupBean = groupBean;
                        }
                        break;
                    }
                }

                if (currentGroupBean != null) {
                    // The cloud payload is the same power, speed and lamp bytes as in the mesh
                    // frame, sent as dp "104" with the product id of the group's first device.
                    String originalCommands = BinaryUtils.bytesToHexString(new byte[]{powerValue, speedValue, switchLampLight});

                    String commandsDps = KxDevice.getCommandsByDps(productId, "104", originalCommands);

                    NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                            currentGroupBean, commandsDps, new IResultCallback() {
                                @Override
                                public void onError(String errCode, String errMsg) {
                                    ToastUtils.showToast(errMsg);
                                    Log.e("executeGroup failed", errMsg);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                }
            } else {
                byte[] mData = new byte[]{(byte) 0x9C, (byte) 0x05, (byte) 0x01, powerValue, speedValue, switchLampLight, (byte) (sn)};
                DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), mData, false);
            }
        }

    }

    @Override
    public void onFanControlStartSetting() {
        startSetting();
    }

    /**
     * Flips the fan lamp. The dialog and the lamp byte both get the value after the flip, worked
     * out from the flag before it changes. The fan part of the command repeats the current speed,
     * so only the lamp changes.
     */
    @Override
    public void onLightSwitchSetting(boolean isOnOtherChanged) {
        if (fanControlItemBean != null) {
            view.dialogPower(!fanControlItemBean.isOn);

            {
                LargeListItemUiBean uiBean = uidatas.get(clickGroupIndex);
                // Evaluated before the flip: the row turns off only when the lamp is about to go
                // off and the fan is stopped.
                if (fanControlItemBean.isOn && !fanControlItemBean.funSwitch) {
                    uiBean.isOn = false;
                } else {
                    uiBean.isOn = true;
                }
            }

            view.notifyDataChanged();


            // Worked out before the flip: a lamp that was on gives 0, and one that was off gives
            // 1.
            byte switchLampLight = (byte) (fanControlItemBean.isOn ? 0x00 : 0x01);
            fanControlItemBean.isOn = !fanControlItemBean.isOn;



            byte powerValue = 0;
            byte speedValue = 0;
            // speedVlaue 1, 2 and 3 map to speed bytes 0, 1 and 2, and any other value sends speed
            // 0 while the fan runs.
            if (fanControlItemBean.funSwitch) {
                if (fanControlItemBean.speedVlaue == 1) {
                    //low

                    powerValue = 1;
                    speedValue = 0;
                } else if (fanControlItemBean.speedVlaue == 2) {
                    powerValue = 1;
                    speedValue = 1;
                } else if (fanControlItemBean.speedVlaue == 3) {
                    powerValue = 1;
                    speedValue = 2;
                } else {
                    powerValue = 1;
                    speedValue = 0;
                }
            } else {
                powerValue = 0;
            }

            new Thread(() -> {
                GroupEntity groupEntity = databaseEntitys.get(clickGroupIndex);
                groupEntity.getGroupState().isOn = fanControlItemBean.isOn;
                GroupRepository.getInstance().updateSynchronized(groupEntity);


                List<DeviceEntity> deviceEntitysFromDB = DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                for (DeviceEntity deviceEntity : deviceEntitysFromDB) {

                    deviceEntity.setLampSwitch(fanControlItemBean.isOn);

                    if (!fanControlItemBean.funSwitch) {
                        deviceEntity.setFanSwitch(false);
                    } else {
                        deviceEntity.setFanSwitch(true);
                    }
                    DeviceRepository.getInstance().updateSync(deviceEntity);
                }
            }).start();

            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                GroupBean currentGroupBean = null;
                String productId = "";
                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                        if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                            productId = groupBean.getDeviceBeans().get(0).getProductId();
                            currentGroupBean = groupBean;
                        }
                        break;
                    }
                }

                if (currentGroupBean != null) {
                    String originalCommands = BinaryUtils.bytesToHexString(new byte[]{powerValue, speedValue, switchLampLight});

                    String commandsDps = KxDevice.getCommandsByDps(productId, "104", originalCommands);

                    NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                            currentGroupBean, commandsDps, new IResultCallback() {
                                @Override
                                public void onError(String errCode, String errMsg) {
                                    ToastUtils.showToast(errMsg);
                                    Log.e("executeGroup failed", errMsg);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            });
                }
            } else {
                // The offline frame has the same layout as onFanSwitchSetting's, with power, speed
                // and lamp at positions 3 to 5 and the incremented sn last, addressed to the group
                // id.
                byte[] mData = new byte[]{(byte) 0x9C, (byte) 0x05, (byte) 0x01, powerValue, speedValue, switchLampLight, (byte) (++sn)};
                DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), mData, false);
            }
        }
    }

    //===============底部弹出栏 温控器

    @Override
    public void onThermostatSetting() {
        startSetting();
    }

    @Override
    public void onThermostatPower(boolean onOff) {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            onTYPower(databaseEntitys.get(clickGroupIndex), onOff);
        } else {
            onPower(onOff);
        }

    }

    /**
     * All three thermostat callbacks send the full state held in thermostatBottomUiBean, so the
     * field the pop changed goes out together with the others.
     */
    @Override
    public void onThermostatTargetTempSet(int value) {
        thermostatDo();
    }

    @Override
    public void onThermostatMode(int value) {
        thermostatDo();
    }

    @Override
    public void onThermostatFanSpeed(int value) {
        thermostatDo();
    }

    /**
     * Group version of the thermostat command. It builds the same nine-byte frame as the device
     * version from the pop bean and sends it to the group id, or publishes its four-byte core to
     * the cloud group under dp "104".
     */
    private void thermostatDo() {
        //传送二进制命令
        byte temperatureFanCoilValue = (byte) (1);
        //模式1和2互换
        byte modeValue = (byte) (thermostatBottomUiBean.modeBottomSelect);

        if (modeValue == 1) {
            modeValue = 2;
        } else if (modeValue == 2) {
            modeValue = 1;
        }

        // Mode 2 with power off gives a state byte of 0 + 2 × 1 = 2 after the swap.
        byte onOffValue = (byte) (thermostatBottomUiBean.isOn ? 0x01 : 0x00);
        byte targetTemperatureValueH = (byte) ((thermostatBottomUiBean.targetTemperature) >> 8);
        byte targetTemperatureValueL = (byte) (thermostatBottomUiBean.targetTemperature & 0xFF);
        byte switchValue = 0x00;
        byte fanSpeedBottomSelectValue = (byte) (thermostatBottomUiBean.fanSpeedBottomSelect);


        byte[] data = new byte[]{(byte) 0x9E, (byte) 0x07, (byte) 0x01, temperatureFanCoilValue, (byte) (onOffValue + 2 * modeValue),
                targetTemperatureValueH, targetTemperatureValueL, fanSpeedBottomSelectValue, switchValue};


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }


            if (currentGroupBean != null) {
                String originalCommands = BinaryUtils.bytesToHexString(new byte[]{(byte) (onOffValue + 2 * modeValue),
                        targetTemperatureValueH, targetTemperatureValueL, fanSpeedBottomSelectValue});


                String commandsDps = KxDevice.getCommandsByDps(productId, "104", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), data, false);//发送二进制命令
        }
    }

    @Override
    public void onConfirmClick(DryContactBottomUiBean data) {

    }

    @Override
    public void onDryStartSetting() {

    }

    @Override
    public void onDayLightSensorPower(boolean isOn) {
    }

    @Override
    public void onDayLightSensorDelete() {
    }

    @Override
    public void onDayLightSensorLinkTo() {
    }

    @Override
    public void onDayLightSensorStartSetting() {
    }

// ////////////////PIR//////////////////////

    @Override
    public void onPirCtrlLinkTo() {
    }

    @Override
    public void onPirCtrlDelete() {
    }

    @Override
    public void onPirStartSetting() {
    }

    @Override
    public void onPirAddTimerSave() {
    }

    @Override
    public void onPirAddTimerEnableClick(boolean enable) {
    }

    @Override
    public void onPirSensorLinkTo() {
    }

    @Override
    public void onPirSensorDelete() {
    }

    ///////Multiview////////////
    @Override
    public void onMultiviewSetting() {

    }

    @Override
    public void onMultiviewSave() {

    }

    @Override
    public void onMultiviewfindMe() {

    }

    @Override
    public void onMultiviewCtrlDelete() {

    }

    //多页控制
    @Override
    public void onMultiviewAddPage(int finalI, int totleNum) {

    }

    @Override
    public void onMultiviewDeletePage(int finalI, int totleNum) {

    }

    @Override
    public void onMultiviewCtrlLinkTo(int viewPagerIndex, View view) {
        Log.e("onMultiviewCtrlLinkTo", "dataIndex：" + viewPagerIndex);

    }

    @Override
    public void onMultiviewPageName(int viewPagerIndex, int dataIndex, String pageName) {
        Log.e("onMultiviewPageName", "onMultiviewPageName");
    }

    @Override
    public void onPowerClick(boolean isOn) {

    }

    @Override
    public void onRsibh5ToggleClick(ArrayList<ItemRsibh5ToggleBean> data) {

    }

    @Override
    public void onRsibh5AddTimerSave() {

    }

    @Override
    public void onRsibh5AddTimerEnable(boolean isOpen) {

    }

    @Override
    public void onRsibh5FirstDoneClick() {

    }

    @Override
    public void onRsibh5LinkTo() {

    }

    @Override
    public void onRsibh5BindDelete() {

    }

    @Override
    public void onRsibh5StartSetting() {

    }

    // The RB02, R5SBH and touch panel pops belong to single devices; a group never shows them.
    @Override
    public void onRb02StartSetting() {

    }

    @Override
    public void onRb02Delete() {

    }

    @Override
    public void onRb02LinkTo() {

    }

    @Override
    public void onRb02AddTimerEnableClick(boolean isEnable) {

    }

    @Override
    public void onRb02AddTimerSave() {

    }

    @Override
    public void onR5sbhCtrlLinkTo() {

    }

    @Override
    public void onR5sbhCtrlDelete() {

    }

    @Override
    public void onR5sbhStartSetting() {

    }

    @Override
    public void onR5sbhAddTimerEnableClick(boolean enable) {

    }

    @Override
    public void onR5sbhAddTimerSave() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isNeedToStart) {

    }

    @Override
    public void onT3CCTTemperature(int progress) {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTTouchDown(int index) {

    }

    @Override
    public void onT3CCTTouchUp(int index) {

    }

    @Override
    public void onT3CCTClick(int index, int isOn) {

    }

    @Override
    public void onT3DimmerStartSetting() {
        Log.e("onT3DimmerSwitch","保存");
        startSetting();
    }

    /**
     * Builds one seven-byte channel frame with the channel index at position 2, the on flag at
     * position 5 and var at position 6. Online, the last five bytes are published as dp "105":
     * index 2, on and var 80 give {2, 1, 1, 1, 80}.
     */
    @Override
    public void onT3DimmerSwitch(boolean isOpen, int index, int var) {
        //Touch channel on off
        Log.e("onT3DimmerSwitch","通道"+index+",开关："+isOpen);
        byte[] data = {(byte) 0x51, (byte) 0x05, (byte) index, (byte) 1, (byte) 1,(byte)(isOpen==true?1:0),(byte)var};

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = BinaryUtils.bytesToHexString(new byte[]{data[2],data[3], data[4], data[5], data[6]});
                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), data, false);//发送二进制命令
        }
    }

    @Override
    public void onT3DimmerLevel(int index, int var) {
        //Touch channel level
        Log.e("onT3DimmerSwitch","通道"+index+",亮度："+var);
        // Same frame as onT3DimmerSwitch, but with 2 at position 4 and a fixed 1 at position 5,
        // carrying the level in var.
        byte[] data = {(byte) 0x51, (byte) 0x05, (byte) index, (byte) 1, (byte) 2,(byte)1,(byte)var};

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            //在线模式
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = BinaryUtils.bytesToHexString(new byte[]{data[2],data[3], data[4], data[5], data[6]});
                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), data, false);//发送二进制命令
        }
    }

    /**
     * Goes over the mesh to the group id whatever the online state, with fixed bytes and no cloud
     * branch.
     */
    @Override
    public void onFindMe() {
        byte[] data = {(byte) 0xb6, (byte) 0x02, (byte) 20, (byte) 0};
        DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), data, false);//发送二进制命令
    }


    @Override
    public void onT3SwitchStartSetting() {
        Log.e("onT3Switch","保存");
        startSetting();
    }

    @Override
    public void onT3Switch(boolean isOpen, int index) {
        //Touch
        Log.e("onT3Switch","通道"+index+",开关："+isOpen);
        // T3 switch frames match onT3DimmerSwitch's layout, with 0 in the last byte.
        byte[] data = {(byte) 0x51, (byte) 0x05, (byte) index, (byte) 1, (byte) 1,(byte)(isOpen==true?1:0),(byte)0};

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            GroupBean currentGroupBean = null;
            String productId = "";
            for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                if (groupBean.getName().equals(databaseEntitys.get(clickGroupIndex).getName())) {
                    if (groupBean.getDeviceBeans() != null && groupBean.getDeviceBeans().size() > 0) {
                        productId = groupBean.getDeviceBeans().get(0).getProductId();
                        currentGroupBean = groupBean;
                    }
                    break;
                }
            }

            if (currentGroupBean != null) {
                String originalCommands = BinaryUtils.bytesToHexString(new byte[]{data[2],data[3], data[4], data[5], data[6]});
                String commandsDps = KxDevice.getCommandsByDps(productId, "105", originalCommands);

                NortazoManager.getInstance(mContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                        currentGroupBean, commandsDps, new IResultCallback() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                ToastUtils.showToast(errMsg);
                                Log.e("executeGroup failed", commandsDps + ",error:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            }
        } else {
            DataModel.sendData(databaseEntitys.get(clickGroupIndex).getGid(), data, false);//发送二进制命令
        }
    }

}
