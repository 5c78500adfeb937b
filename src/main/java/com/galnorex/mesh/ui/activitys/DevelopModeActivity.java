/*
 * Developer settings screen that opens the heartbeat screen, toggles the Icom flag stored in
 * SpUtils, and starts a firmware update for stored devices of supported hardware types. On create
 * it shows the Icom switch state, then loads devices and then groups from the repositories, hiding
 * the loading indicator once the groups arrive. Firmware update first checks that Bluetooth is on.
 * It then loads devices at once, or starts BleMeshManager monitoring and waits for the
 * MeshListener callbacks onReady or onNotReady. Rx subscriptions are registered through
 * addDispose.
 */
package com.galnorex.mesh.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.enumeration.MeshState;
import com.galnorex.mesh.managers.interfaces.MeshListener;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.ui.activitys.network.HeartBeatActivity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.SpUtils;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DevelopModeActivity extends BaseActivity implements MeshListener {

    private final String TAG = getTAG();

    private ImageView ivLeft;

    private TextView tvTitle;
    private ImageView ivRight;
    private ImageView icomIv;
    /**
     * Filled from the device repository in initData; its contents are replaced on each emission.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();

    ArrayList<ItemFirmwareUpdateBean> mDatas = new ArrayList<>();

    /**
     * Set once the firmware update screen has been started, and cleared by each firmware update
     * click.
     */
    private boolean isEntryFirmwareUpdate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_develop_mode);
        initFinds();
        initView();
        initData();
    }

    private void initData() {
        showLoading();
        // Icom counts as enabled when the key has never been stored.
        boolean isIcomEnable = SpUtils.getBoolean(GlobalBean.SP_KEY_IS_ICOM_ENABLE,true);
        if (isIcomEnable){
            showIcomEnableDisable(true);
        }else {
            showIcomEnableDisable(false);
        }

        // Devices are loaded on the io scheduler and cached in deviceEntities, then flatMap
        // switches to the group query. Only the group result reaches the main thread, where it
        // just hides the loading indicator.
        addDispose(DeviceRepository.getInstance().getAllObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(deviceEntities1 -> {
                    deviceEntities.clear();
                    deviceEntities.addAll(deviceEntities1);
                    return GroupRepository.getInstance().getAll();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupEntities -> {
                    dismissLoading();
                }));
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call in onDestroy on the shared AlertTipDialog instance.
        AlertTipDialog.getInstance().onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlertTipDialog.getInstance().onPause();
    }

    private void initFinds() {
        tvTitle = findViewById(R.id.mainTitleTv);
        ivLeft = findViewById(R.id.leftIv);
        ivRight = findViewById(R.id.rightIv);
        icomIv = findViewById(R.id.icomIv);

    }

    private void initView() {
        initImmersionBar();
        tvTitle.setText(R.string.develop_mode);
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        // The left arrow closes the screen; the right icon is hidden.
        ivLeft.setOnClickListener((v) -> {
            finish();
        });


    }

    private void showIcomEnableDisable(boolean enable){
        if (enable){
            icomIv.setImageResource(R.drawable.switch_on);
        }else {
            icomIv.setImageResource(R.drawable.switch_off);
        }
    }


    /**
     * 跳转心跳包界面
     * @param view
     */
    public void clickHeartbeat(View view) {
        startActivity(new Intent(this, HeartBeatActivity.class));
    }


    public void clickViewSchedules(View view) {
    }


    /**
     * 加载需要更新固件的设备并进入固件更新界面
     */
    private void initLocalBleInfo() {
        // Reached only when the mesh is ready: either directly from clickFirmwareUpdate or from
        // onReady after monitoring.
        showLoading();
        addDispose(DeviceRepository.getInstance().getAllObservable()
                .compose(RxGenericHelper.subIoObMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // mDatas is cleared first so that a repeated update does not list devices
                    // twice, and every matching device is marked as needing an MCU update.
                    // Example: a device named Lamp with hardware FC150A appears as Lamp (FC150A).
                    mDatas.clear();
                    for (DeviceEntity entity : list) {
                        if (isNeedShow(entity)) {
                            ItemFirmwareUpdateBean bean = new ItemFirmwareUpdateBean();
                            bean.deviceEntity = entity;
                            bean.name = entity.getName() + " (" + entity.getHardwareName() + ")";
                            bean.isMcuNeedToUpdate = true;
                            mDatas.add(bean);
                        }
                    }

                    dismissLoading();
                    Intent intent = new Intent(this, FirmwareAllUpdateActivity.class);
                    // The whole ArrayList goes in as a Serializable extra under the key VALUE, and
                    // the receiving screen reads it back by that key.
                    intent.putExtra("VALUE", mDatas);
                    startActivity(intent);
                    isEntryFirmwareUpdate = true;
                }));
    }


    /**
     * 判断设备是否可见
     *
     * @param deviceEntity
     * @return
     */
    private boolean isNeedShow(DeviceEntity deviceEntity) {
        // A device qualifies if its hardware name maps to one of six product types, matches one of
        // five listed names, or is one of the H1 to H6 variants of the CSB, CSWB or RSMB series.
        ProductType type = ProductType.getByName(deviceEntity.getHardwareName());

        return type == ProductType.SOCKET_DIMMER ||
                type == ProductType.SOCKET_SWITCH ||
                type == ProductType.DOWN_LIGHT ||
                type == ProductType.BULB ||
                type == ProductType.LED_STRIP ||
                type == ProductType.CCT_DOWN_LIGHT ||
                deviceEntity.getHardwareName().equals("FC150A") ||
                deviceEntity.getHardwareName().equals("DM300BH") ||
                deviceEntity.getHardwareName().equals("RM1440BH") ||
                deviceEntity.getHardwareName().equals("1BMBH") ||
                deviceEntity.getHardwareName().equals("5RSIBH") ||
                isHxCSB(deviceEntity)||
                isHxCSWB(deviceEntity)||
                isHxRSMB(deviceEntity);
    }

    /**
     * The match is exact and case-sensitive; for example, H7CSWB and h1cswb both return false.
     */
    private boolean isHxCSWB(DeviceEntity deviceEntity){
        return deviceEntity.getHardwareName().equals("H1CSWB") ||
                deviceEntity.getHardwareName().equals("H2CSWB") ||
                deviceEntity.getHardwareName().equals("H3CSWB") ||
                deviceEntity.getHardwareName().equals("H4CSWB") ||
                deviceEntity.getHardwareName().equals("H5CSWB") ||
                deviceEntity.getHardwareName().equals("H6CSWB");
    }

    private boolean isHxCSB(DeviceEntity deviceEntity){
        return deviceEntity.getHardwareName().equals("H1CSB") ||
                deviceEntity.getHardwareName().equals("H2CSB") ||
                deviceEntity.getHardwareName().equals("H3CSB") ||
                deviceEntity.getHardwareName().equals("H4CSB") ||
                deviceEntity.getHardwareName().equals("H5CSB") ||
                deviceEntity.getHardwareName().equals("H6CSB");
    }

    private boolean isHxRSMB(DeviceEntity deviceEntity){
        return deviceEntity.getHardwareName().equals("H1RSMB") ||
                deviceEntity.getHardwareName().equals("H2RSMB") ||
                deviceEntity.getHardwareName().equals("H3RSMB") ||
                deviceEntity.getHardwareName().equals("H4RSMB")||
                deviceEntity.getHardwareName().equals("H5RSMB")||
                deviceEntity.getHardwareName().equals("H6RSMB");
    }

    public void clickFirmwareUpdate(View view) {
        //请求更新固件
        isEntryFirmwareUpdate = false;
        // If Bluetooth is off, the enable request dialog is shown and this click goes no further.
        if (!BleMeshManager.getInstance().isBleEnable()) {
            showEnableBleDialog();
            return;
        }
        if (BleMeshManager.getInstance().isAllReady()) {
            initLocalBleInfo();
        } else {
            // The loading indicator stays up until a MeshListener callback arrives: onReady hides
            // it and loads the devices, and a monitor timeout hides it and shows an alert.
            showLoading();
            BleMeshManager.getInstance().startMonitor(this, this);
        }

    }

    private void showEnableBleDialog() {
        RequestEnableBleDialog d1 = new RequestEnableBleDialog();
        d1.show(this);
    }

    @Override
    public void onReady() {
        dismissLoading();
        // Uses the same device-loading path as a mesh that was already ready when the button was
        // tapped.
        initLocalBleInfo();
    }

    @Override
    public void onNotReady(MeshState reason, String msg) {
        // Cancelling the Bluetooth request closes the screen, StateClickOkOpen is ignored, and
        // StateBleEnabled shows the loading indicator again.
        if (reason == MeshState.StateBleNotEnable) {
            showEnableBleDialog();
        } else if (reason == MeshState.StateClickOkOpen) {
        } else if (reason == MeshState.StateClickCancelOpen) {
            finish();
        } else if (reason == MeshState.StateMonitorTimeout) {
            dismissLoading();
            AlertTipDialog.getInstance().show(this, getString(R.string.dialog_close_mesh));
        } else if (reason == MeshState.StateBleEnabled) {
            showLoading();
        }
    }

    private void entryNextOnMeshReady() {
        if (isEntryFirmwareUpdate) return;
        startActivity(new Intent(this, FirmwareAllUpdateEntryActivity.class));
        isEntryFirmwareUpdate = true;
    }

    public void clickEnableDisableIcom(View view) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        // The current value is read once, before OK is pressed; OK then stores its opposite and
        // restarts the app from SplashActivity.
        boolean isIcomEnable = SpUtils.getBoolean(GlobalBean.SP_KEY_IS_ICOM_ENABLE,true);
        if (isIcomEnable){
            dialog.setConfirmTitle(R.string.dialog_title_disable_icom);
        }else {
            dialog.setConfirmTitle(R.string.dialog_title_enable_icom);
        }
        dialog.setOkListener(() -> {
            if (isIcomEnable){
                SpUtils.put(GlobalBean.SP_KEY_IS_ICOM_ENABLE,false);
            }else {
                SpUtils.put(GlobalBean.SP_KEY_IS_ICOM_ENABLE,true);
            }
            LUtils.restartApp(this,SplashActivity.class);
        });

    }
}
