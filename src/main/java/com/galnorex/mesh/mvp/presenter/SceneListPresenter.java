/*
 * Presenter for a grid screen that lists the locally stored scenes, runs a scene when its tile is
 * tapped, opens the scene editor, and saves a new scene order. loadDatas reads every SceneEntity
 * from SceneRepository, sorts them by dbId and builds two lists that share indexes: tile beans in
 * uidatas and entities in databaseEntitys. onItemClick lights the tapped tile and sends that
 * scene's id either to the gateway through NortazoManager or over the mesh through DataModel. The
 * tile light is cleared by a timer that onViewCreated sets up. reorderClick switches reorder mode,
 * and leaving it writes the saved dbIds back to the entities in their new order. Most other
 * contract callbacks do nothing here.
 */
package com.galnorex.mesh.mvp.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.SceneSortManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.ui.activitys.HomeActivity;
import com.galnorex.mesh.ui.fragments.scene.SceneEditNewFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.Utils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SceneListPresenter implements GridViewpagerContract.Presenter {
    private GridViewpagerContract.View view;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Tile beans shown by the view. Index i here and index i in databaseEntitys refer to the same
     * scene, and onItemClick and onItemLongClick rely on that.
     */
    ArrayList<LargeListItemUiBean> uidatas = new ArrayList<>();
    ArrayList<SceneEntity> databaseEntitys = new ArrayList<>();

    private int clickGroupIndex = 0;


    /**
     * Carries the index of a tapped tile to the 3-second reset pipeline built in onViewCreated. A
     * PublishSubject drops values that no one is subscribed to, so a tap before onViewCreated is
     * never reset.
     */
    PublishSubject<Integer> delaySubject = PublishSubject.create();

    /**
     * Stays null when the one-argument constructor is used, and it is passed to
     * LUtils.isAdminCanDo in leftClick and reorderClick.
     */
    private Context mContext;

    public SceneListPresenter(GridViewpagerContract.View view, Context mContext) {
        this.view = view;
        this.mContext=mContext;
    }

    public SceneListPresenter(GridViewpagerContract.View view) {
        this.view = view;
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
    public void leftClick() {
        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        //添加场景
        if (!Utils.netWorkCheck(App.get().getApplicationContext())) {
            ToastUtils.showToast(R.string.network_error);
            return;
        }
        // The editor gets -1 in place of a scene sid, so it opens to create a scene rather than
        // edit one.
        SceneEditNewFragment sceneEditNewFragment = SceneEditNewFragment.newInstance(-1);//新建，所以code为-1。
        view.mStartFragment(sceneEditNewFragment,null);

    }

    @Override
    public void rightClick() {
        view.finishActivity();
    }

    @Override
    public void onViewCreated() {

        // Fixed setup for the scene list: a title and no bottom button, count or device-type
        // display.
        view.showTitle(R.string.scene);
        view.hideBottomButton(true);
        view.showNumEnabled(false);
        view.showDeviceTypeEnabled(false);

        // 点击后的高亮状态在 3 秒后复位
        compositeDisposable.add(delaySubject.subscribeOn(Schedulers.io()).delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    // Runs on the main thread 3 seconds after the tap. For example, tapping index
                    // 2 sets uidatas[2].isOn to true, and three seconds later this sets it back to
                    // false and redraws the grid.
                    uidatas.get(integer).isOn = false;
                    view.notifyDataChanged();
                }));

    }

    @Override
    public void onDestroy() {
        // Stops pending highlight resets and repository updates. RxJava disposes anything added to
        // a CompositeDisposable after it has been disposed, so later loadDatas or reorder calls
        // cannot deliver results.
        compositeDisposable.dispose();
    }

    @Override
    public void addToClick() {
        Log.e("reorder", "3");
    }


    /**
     * The dbIds in ascending load order, filled by loadDatas. Reordering hands these same values
     * back out by display position.
     */
    private List<Integer> paixuID=new ArrayList<>();
    public boolean isReorder=false;



    @Override
    public void reorderClick() {

        if (!LUtils.isAdminCanDo(mContext)){
            return;
        }
        // The view gets the mode as it stood before this press, and isReorder is flipped only at
        // the end of the method.
        view.reorder(isReorder);
        if (isReorder) {
            if (paixuID.size() > 0) {
                // The order is saved only if the number of saved dbIds matches the number of
                // tiles, as it does after loadDatas, so each display position has a dbId to take.
                if (paixuID.size() == uidatas.size()) {
                    databaseEntitys.clear();
                    for (int i = 0; i < uidatas.size(); i++) {
                        LargeListItemUiBean largeListItemUiBean = uidatas.get(i);
                        SceneEntity sceneEntity = largeListItemUiBean.sceneEntity;
                        if (sceneEntity != null) {
                            // The i-th smallest stored dbId goes to whichever scene now sits at
                            // display position i. Example: loaded dbIds 3, 7, 9 for scenes A, B,
                            // C. If the user drags them to C, A, B, then C gets 3, A gets 7 and B
                            // gets 9, and the next load, which sorts by dbId, shows C, A, B.
                            sceneEntity.dbId = paixuID.get(i);
                            databaseEntitys.add(sceneEntity);
                            int finalI = i;
                            compositeDisposable.add(SceneRepository.getInstance().update(sceneEntity)
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(dIdGroupEntity -> {
                                        // The remote sort is started from the update callback of
                                        // the entity at the last index. If that tile has no
                                        // sceneEntity, no update is subscribed for it and the sort
                                        // does not start. The loading indicator is hidden on both
                                        // success and failure.
                                        if (finalI == uidatas.size() - 1) {
                                            view.showLoading();
                                            SceneSortManager sceneSortManager = new SceneSortManager(null);
                                            sceneSortManager.startSort(new UploadListener() {
                                                @Override
                                                public void onSuccess() {
                                                    view.hideLoading();
                                                }

                                                @Override
                                                public void onFail(String code, String msg) {
                                                    view.hideLoading();
                                                }
                                            });
                                        }
                                    }));
                        }
                    }
                    // Runs right after the updates are subscribed, not after they finish, so the
                    // list is redrawn from memory without waiting for the database.
                    refreshData();
                }
            }
        }
        // Every press that passes the admin check flips the mode, including a press that saves
        // nothing because the counts do not match.
        isReorder = !isReorder;
    }
    private void refreshData(){
        // Because the dbIds were given out in ascending order along the display order, this sort
        // keeps databaseEntitys aligned with uidatas for later index lookups.
        Collections.sort(databaseEntitys, new Comparator<SceneEntity>() {
            @Override
            public int compare(SceneEntity g1, SceneEntity g2) {
                return g1.dbId - g2.dbId; // 根据 dbId 升序
            }
        });
        view.showDatas(uidatas);

    }

    @Override
    public void allOnClick() {

    }

    @Override
    public void allOffClick() {

    }

    @Override
    public void onItemClick(int dataIndex, View view) {
        LargeListItemUiBean largeListItemUiBean = uidatas.get(dataIndex);
        // A tile that is still lit from a tap less than 3 seconds ago ignores further taps, so the
        // same scene is not sent twice in that window.
        if (largeListItemUiBean.isOn) return;
        largeListItemUiBean.isOn = true;
        this.view.notifyDataChanged();
        // The reset timer is started before the command goes out, so the light clears whether
        // sending works or not.
        delaySubject.onNext(dataIndex);

        // The gateway path needs all three: the client is online, a gateway exists, and a gateway
        // bean is set. If any one is missing, the command goes over the mesh instead.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.gatewayBean != null) {
            int sceneid = databaseEntitys.get(dataIndex).getSid();
            // The payload is two bytes taken from the scene sid with BinaryUtils.takeIntByte at
            // positions 0 and 1. Only those two bytes of the id are sent.
            byte[] playLoads = {(byte) BinaryUtils.takeIntByte(sceneid, 0),
                    (byte) BinaryUtils.takeIntByte(sceneid, 1)};

            String runSceneStr = BinaryUtils.bytesToHexString(playLoads);
            // The hex text of the two bytes is wrapped as the value of data point "109" in a
            // gateway command string, which is then published to the gateway device's id.
            String scenes = KxDevice.getGatewayCommandsByDps("109", runSceneStr);

            NortazoManager.getInstance(App.get().mActivity).
                    publishDpsByDevice(NortazoManager.gatewayBean.getDevId(), scenes, new DeviceCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String error) {
                            // A failure is only logged. The tile still resets after its timer, and
                            // the user sees nothing else.
                            Log.e("执行scene失败", error);
                        }
                    });
        } else {
            int sceneid = databaseEntitys.get(dataIndex).getSid();
            byte[] playLoads = {(byte) BinaryUtils.takeIntByte(sceneid, 0),
                    (byte) BinaryUtils.takeIntByte(sceneid, 1)};

            // The mesh frame is four bytes, two fixed leading bytes followed by the same two
            // scene-id bytes, sent with destination 0.
            DataModel.sendData(0, new byte[]{(byte) 0x9A, (byte) 0x02, playLoads[0], playLoads[1]}, false);
        }
    }

    private void g2dResult(ArrayList<DeviceEntity> doors, View view) {
    }

    @Override
    public void onItemLongClick(int dataIndex, View view) {
        // Saves the index of the long-pressed tile. Nothing in this class reads it back.
        this.clickGroupIndex = dataIndex;

        // Unlike leftClick, this opens the editor with the scene's own sid, so an existing scene
        // is edited. It skips the admin and network checks.
        SceneEditNewFragment sceneEditNewFragment = SceneEditNewFragment.newInstance(databaseEntitys.get(dataIndex).getSid());
        this.view.mStartFragment(sceneEditNewFragment,null);
    }

    @Override
    public void onMultiviewCtrlDelete() {

    }

    @Override
    public void onMultiviewCtrlLinkTo(int dataIndex, View view) {
        Log.e("onMultiviewCtrlLinkTo", "dataIndex：" + dataIndex);
    }

    @Override
    public void onMultiviewfindMe() {

    }

    @Override
    public void onSwitchPower(boolean isOn) {

    }

    @Override
    public void onSwitchStartSetting() {

    }

    @Override
    public void onFanControlStartSetting() {

    }

    @Override
    public void onFanSwitchSetting(int value) {

    }

    @Override
    public void onSupport(int value) {

    }

    @Override
    public void onLightSwitchSetting(boolean isOn) {

    }

    @Override
    public void onPowerClick(boolean isOn) {

    }

    @Override
    public void onDryStartSetting() {

    }

    @Override
    public void onMultiviewSave() {

    }

    @Override
    public void onMultiviewAddPage(int currentPage, int totlePage) {

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onMultiviewSetting() {

    }

    @Override
    public void onPowerpointStartSetting() {

    }

    @Override
    public void onPowerpointLeftPower() {

    }

    @Override
    public void onPowerpointRightPower() {

    }

    @Override
    public void onRb02StartSetting() {

    }

    @Override
    public void onRb02LinkTo() {

    }

    @Override
    public void onRb02Delete() {

    }

    @Override
    public void onRb02AddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onRb02AddTimerSave() {

    }

    @Override
    public void onRgbcwStartSetting() {

    }

    @Override
    public void onRgbcwPower(boolean isOn) {

    }

    @Override
    public void onRgbcwLightSb(int progress) {

    }

    @Override
    public void onRgbcwSpeedSb(int progress) {

    }

    @Override
    public void onRgbcwColorPick(int value) {

    }

    @Override
    public void onRgbcwWhitePick(int value) {

    }

    @Override
    public void onPirStartSetting() {

    }

    @Override
    public void onPirSensorLinkTo() {

    }

    @Override
    public void onPirSensorDelete() {

    }

    @Override
    public void onPirCtrlLinkTo() {

    }

    @Override
    public void onPirCtrlDelete() {

    }

    @Override
    public void onPirAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onPirAddTimerSave() {

    }

    @Override
    public void onDayLightSensorPower(boolean isOn) {

    }

    @Override
    public void onDayLightSensorStartSetting() {

    }

    @Override
    public void onDayLightSensorLinkTo() {

    }

    @Override
    public void onDayLightSensorDelete() {

    }

    @Override
    public void onR5sbhStartSetting() {

    }

    @Override
    public void onR5sbhCtrlLinkTo() {

    }

    @Override
    public void onR5sbhCtrlDelete() {

    }

    @Override
    public void onR5sbhAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onR5sbhAddTimerSave() {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean isOpen) {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void onRsibh5StartSetting() {

    }

    @Override
    public void onRsibh5LinkTo() {

    }

    @Override
    public void onRsibh5BindDelete() {

    }

    @Override
    public void onRsibh5AddTimerEnable(boolean isOpen) {

    }

    @Override
    public void onRsibh5AddTimerSave() {

    }

    @Override
    public void onRsibh5FirstDoneClick() {

    }

    @Override
    public void onRsibh5ToggleClick(ArrayList<ItemRsibh5ToggleBean> datas) {

    }

    @Override
    public void onThermostatSetting() {

    }

    @Override
    public void onThermostatTargetTempSet(int targetTemp) {

    }

    @Override
    public void onThermostatMode(int mode) {

    }

    @Override
    public void onThermostatFanSpeed(int speed) {

    }

    @Override
    public void onThermostatPower(boolean isOn) {

    }

    @Override
    public void onT3SwitchStartSetting() {

    }

    @Override
    public void onFindMe() {

    }

    @Override
    public void onT3Switch(boolean isOpen, int postion) {

    }

    @Override
    public void onT3DimmerStartSetting() {

    }

    @Override
    public void onT3DimmerLevel(int postion, int values) {

    }

    @Override
    public void onT3DimmerSwitch(boolean isOpen, int postion, int level) {

    }

    @Override
    public void onT3CCTStartSetting() {

    }

    @Override
    public void onT3CCTTemperature(int rotation) {

    }

    @Override
    public void onT3CCTTouchDown(int postion) {

    }

    @Override
    public void onT3CCTTouchUp(int postion) {

    }

    @Override
    public void onT3CCTFlash() {

    }

    @Override
    public void onT3CCTClick(int postion, int clickCount) {

    }

    @Override
    public void onDimmerPower(boolean isOn) {

    }

    @Override
    public void onDimmerStartSetting() {

    }

    @Override
    public void onDimmerLightSb(int progress) {

    }

    @Override
    public void onCurtainStartSetting() {

    }

    @Override
    public void onCurtainP25Click() {

    }

    @Override
    public void onCurtainP50Click() {

    }

    @Override
    public void onCurtainP75Click() {

    }

    @Override
    public void onCurtainOpenClick() {

    }

    @Override
    public void onCurtainPauseClick() {

    }

    @Override
    public void onCurtainCloseClick() {

    }

    @Override
    public void onCurtainStepBeginClick() {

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

    @Override
    public void onConfirmClick(DryContactBottomUiBean itemData) {

    }

    @Override
    public void loadDatas() {

        // The view and both lists are emptied at once, so no old tiles show while the query runs.
        view.clearView();
        uidatas.clear();
        databaseEntitys.clear();
        view.notifyDataChanged();
        compositeDisposable.add(SceneRepository.getInstance().getAll()
                        .compose(RxGenericHelper.subIoObMain())
                .subscribe((list) -> {
                    // Both lists are cleared again when results arrive, so a slower, earlier
                    // loadDatas cannot add its rows on top of another call's rows.
                    uidatas.clear();
                    databaseEntitys.clear();
                    // A new load also drops any reorder in progress. The dbIds saved for the next
                    // reorder come only from this result.
                    paixuID=new ArrayList<>();
                    isReorder=false;
                    // The tile order is the ascending dbId order. That is how a saved reorder
                    // shows up on the next load.
                    Collections.sort(list, new Comparator<SceneEntity>() {
                        @Override
                        public int compare(SceneEntity g1, SceneEntity g2) {
                            return g1.dbId - g2.dbId; // 根据 dbId 升序
                        }
                    });
                    Log.e("loadDatas ", "scene size:" + list.size());
                    for (SceneEntity entity : list) {
                        LargeListItemUiBean largeListItemUiBean = new LargeListItemUiBean();
                        largeListItemUiBean.name = entity.getName();
                        largeListItemUiBean.isOn = false;
                        // The scene's icon value is mapped to a pair of image resources, one for
                        // the normal tile and one for the lit tile.
                        SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        largeListItemUiBean.imageResOff = sceneUiMap.offResId;
                        largeListItemUiBean.imageResOn = sceneUiMap.onResId;

                        // The dbId, the entity and the tile are added in the same step, so all
                        // three lists stay index-aligned.
                        paixuID.add(entity.dbId);
                        largeListItemUiBean.sceneEntity = entity;
                        databaseEntitys.add(entity);
                        uidatas.add(largeListItemUiBean);
                    }
                    view.showDatas(uidatas);
                }));



        // These start right away on the calling thread, before the repository query returns.
        // showAllTask therefore logs whatever NortazoManager.allScenesByName holds at that moment.
        HomeActivity.Companion.loadTYData();
        showAllTask();
    }

    /**
     * Only logs the actions of each scene in NortazoManager.allScenesByName. Null scenes and scenes
     * with no actions are skipped.
     */
    private void showAllTask(){
        // An explicit Iterator is used so that the key can be read with each scene for the log
        // line.
        Iterator<Map.Entry<String, SceneBean>> iterator = NortazoManager.allScenesByName.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, SceneBean> entry = iterator.next();
            String key = entry.getKey();
            SceneBean value = entry.getValue();
            if (value!=null){
                if (value.getActions()!=null&&value.getActions().size()>0){
                    List<SceneTask> actions = value.getActions();
                    for (SceneTask sceneTask:actions){
                        Log.e("SceneTask","Name:" + key + ",DeviceName:"+sceneTask.getEntityName()+",TaskDP点:"+sceneTask.getExecutorProperty().toString());
                    }
                }
            }
        }

    }


    @Override
    public void onMultiviewDeletePage(int currentPage, int totlePage) {

    }

    @Override
    public void onMultiviewPageName(int currentPage, int totolPage, String name) {
        // Only logs that the callback fired. Page names do not apply to the scene list.
        Log.e("onMultiviewPageName", "onMultiviewPageName");
    }
}
