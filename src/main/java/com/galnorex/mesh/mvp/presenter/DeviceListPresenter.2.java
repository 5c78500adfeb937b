package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.ui.activitys.AddNewModelActivity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so it is shared by all instances and calls may reach whichever view was set last.
     */
    private static GridViewpagerContract.View view;
    //上一次展示的页面
    private int lastShowPager = 0;
    final static ArrayList<DeviceEntity> allDatabaseEntitys = new ArrayList<>();//所有设备数据

    private Context mContext;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>();//灯光数据 Left
    ArrayList<LargeListItemUiBean> rightuidatas = new ArrayList<>();//电器数据 Right
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>();
    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    public boolean isNeedUpdateData = false;
    /**
     * Chooses which page list, lights or appliances, getDeviceEchoState reads.
     */
    public boolean isLeftData = true;//判断左边右边的数据 是否是灯
    private boolean isFreshDeviceState = false;
    private int panguUnSyncCount = 0;
    private int sixInputUnSyncCount = 0;
    private boolean cancelGetEcho = true;//为true时不读取回显
    /**
     * Page indexes whose echo has already been requested. These are static, so they outlive a
     * single presenter.
     */
    private static HashSet<Integer> leftProcessEcho = new HashSet<>();//记录已读取回显的灯光页
    private static HashSet<Integer> rightProcessEcho = new HashSet<>();//记录已读取回显的电器页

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
            String s = KxDevice.getCommandsByDps2("102", dpsValue);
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

    ArrayList<DeviceEntity> allOnOffEntitys = new ArrayList<>();//所有灯光设备数据
    public boolean isReorder = false;
    boolean isJustProcessReorder = false;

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


}
