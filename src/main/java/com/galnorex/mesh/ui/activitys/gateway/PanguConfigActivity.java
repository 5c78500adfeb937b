/*
 * Walks the user through a series of wired gateway setup screens and then, once they confirm the
 * gateway is ready, finds it over the mesh, adds it locally, sends it the place passphrase, and
 * pushes the stored device list to it. Two pieces of state drive the flow. currentStep tracks
 * which screen is visible, and processStep tracks which background phase is running. Mesh
 * discovery results arrive as Otto events and are matched by UUID hash; the first usable gateway
 * triggers adding, then sending the PIN, then syncing, then the result screen. Each stage hands
 * off to the next through callbacks, and a 60 s timeout cancels a search that finds nothing. Every
 * exit path goes through localFinish, which posts an RxBus event before finishing.
 */
package com.galnorex.mesh.ui.activitys.gateway;

import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BackStackSupportActivity;
import com.galnorex.mesh.bean.NetworkSearchBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.add.device.DeviceLocalAddManager;
import com.galnorex.mesh.managers.add.device.pangu.PanguAddDeviceByBleManager;
import com.galnorex.mesh.managers.add.device.pangu.PanguAddPinByBleManager;
import com.galnorex.mesh.managers.edit.device.pangu.PanguSyncDeviceManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.managers.interfaces.OperationAddDeviceListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.remove.device.DeviceEditPageRemoveManger;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.fragments.device.PlexyConfigRemoteFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfigGatewayProgressDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.galnorex.mesh.view.RenameDeviceDialog;
import com.galnorex.mesh.view.dialogs.ShowNortazoSupportDialog;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PanguConfigActivity extends BackStackSupportActivity {


    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();


    private TextView tvTitle;
    private ImageView ivLeft;
    private ImageView ivRight;

    /**
     * Holds the activity's own step screens; it is hidden when the remote sync fragment is loaded,
     * and showContainer makes it visible again.
     */
    private FrameLayout containerSelf;


    //==============================以太网-Step  Begin============================

    private View viewEth1, viewEth2, viewEth3, viewEth4, viewEth4a, viewEth5, viewEth6, viewEth7, viewEth8, viewEth9;

    /**
     * The order of this list matters because each showEthStep method picks its view by index:
     * index 3 is viewEth4a and index 4 is viewEth4.
     */
    private ArrayList<View> viewList = new ArrayList<>();


    //==============================以太网-Step  End============================

    //================================Rx Start====================================

    private CompositeDisposable compositeDisposable;


    /**
     * Guards the Otto bus against double registration or unregistration. registerBus is called
     * from onCreate, while unregisterBus is called both when adding starts and in onDestroy.
     */
    boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // registerBus runs before discovery starts so no response event is missed. initFinds must
        // run before showEthStep1 because that method uses viewList and tvTitle. initView runs
        // last and sets the title to title_gateway_config, which replaces the add_device_pure
        // title that showEthStep1 just set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pangu_config);
        registerBus();
        initFinds();
        showEthStep1();
        initView();
        // Discovery starts as soon as the screen opens, but flagNeedConfig is still false.
        // Gateways found now are only collected; they do not start adding until startSearch arms
        // the flag.
        if (MeshLibraryManager.getInstance() != null && !MeshLibraryManager.getInstance().isMServiceNull()) {
            Association.discoverDevices(true);
            System.out.println("配网，进来，开始搜索了");
        } else {
            System.out.println("配网，进来，没有搜索");
        }
        // Created here because onResume calls panguSyncDeviceManager.onResume(), and onResume
        // always runs after onCreate.
        panguSyncDeviceManager = new PanguSyncDeviceManager(this);
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        panguSyncDeviceManager.setConfirmDialog(confirmDialog);

    }

    /**
     * Creates the composite lazily, so the first subscription made in processSendData2Pangu or
     * startSendData2PanguByBle allocates it.
     */
    private void addDispose(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Uses clear() rather than dispose(), which cancels the held subscriptions but leaves the
     * composite usable for later additions.
     */
    private void unDispose() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    //================================Rx End====================================

    private void registerBus() {
        if (!isRegister) {
            App.bus.register(this);
            isRegister = true;
        }
    }


    private void unregisterBus() {
        if (isRegister) {
            App.bus.unregister(this);
            isRegister = false;
        }
    }


    /**
     * Does nothing once the activity is destroyed. Any existing dialog is closed first, so at most
     * one progress dialog is referenced at a time. The callback passed to show picks the support
     * message from processStep: STEP_ADD_BLE shows the BLE adding failure, STEP_SYNC shows the
     * database sync failure, and STEP_IDLE only closes the dialog.
     */
    private void showConfigProgressDialog() {
        if (flagIsDestroy) {
            return;
        }
        // When called on the UI thread, runOnUiThread runs its block immediately, so the old
        // dialog is closed before the new one is created below.
        dismissConfigProgressDialog();
        runOnUiThread(() -> {
            configGatewayProgressDialog = new ConfigGatewayProgressDialog();
            configGatewayProgressDialog.show(this, () -> runOnUiThread(() -> {
                dismissConfigProgressDialog();
                if (processStep == ProcessStep.STEP_ADD_BLE) {
                    showNortazoSupportDialog(getString(R.string.nortazo_support_error_ble_adding_failed));
                } else if (processStep == ProcessStep.STEP_SYNC) {
                    showNortazoSupportDialog(getString(R.string.nortazo_support_error_database_sync_failed));
                }
            }));
            configGatewayProgressDialog.setTitle(getString(R.string.dialog_title_pangu_configing));
            configGatewayProgressDialog.setContent(getString(R.string.dialog_content_pangu_configing));
        });
    }


    /**
     * The field is only set to null when the dialog is showing; a dialog that is no longer showing
     * stays referenced until the next call.
     */
    private void dismissConfigProgressDialog() {
        runOnUiThread(() -> {
            if (configGatewayProgressDialog != null && configGatewayProgressDialog.isShowing()) {
                configGatewayProgressDialog.dismiss();
                configGatewayProgressDialog = null;
            }
        });
    }


    //=========================================搜索网关，开始请求网关的Uuid
    private void startSearch() {
        // Arms the discovery-to-add transition and clears isHaveGateway so it can fire again.
        // allGatewayBeans is not cleared here, so a gateway already found at startup starts adding
        // on the next UUID or appearance event.
        flagNeedConfig = true;
        isHaveGateway = false;
        if (MeshLibraryManager.getInstance() != null && !MeshLibraryManager.getInstance().isMServiceNull()) {
            Association.discoverDevices(true);
            Log.e(TAG, "开始搜索并且延时");
        }
        // The timeout is posted even when discovery could not start because the mesh service is
        // missing; in that case the search still fails after 60000 ms (60 s).
        searchTimeoutHandler.postDelayed(searchTimeoutRunnable, 60000L);
    }

    /**
     * Clears the found gateways but keeps searchBeanHashMap, so appearance data gathered earlier
     * survives a failed search.
     */
    private void resetAllStatus() {
        allGatewayBeans.clear();
        isHaveGateway = false;
        flagNeedConfig = false;
        cancelSearchTimeout();
        stopSearch();
        dismissAllDialog();
    }

    private void stopSearch() {
        // Also called from resetAllStatus, so a timeout stops discovery twice. That is harmless
        // because it only passes false again.
        Association.discoverDevices(false);
    }

    private void cancelSearchTimeout() {
        // Removing a callback that is not queued does nothing, so onDestroy can call this safely
        // after a search has already finished.
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable);
    }


    private void dismissAllDialog() {

    }


    /**
     * Runs only while the activity is registered on App.bus. Event kinds other than DEVICE_UUID
     * and DEVICE_APPEARANCE are ignored.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        switch (meshResponseEvent.what) {
            case DEVICE_UUID:
                updateBleGatewayInfo(true, meshResponseEvent);
                break;
            case DEVICE_APPEARANCE:
                updateBleGatewayInfo(false, meshResponseEvent);
                break;
        }
    }


    /**
     * Builds gateway records in two phases keyed by uuidhash31. An appearance event whose short
     * name maps to ProductType.PANGU creates or reuses an entry in searchBeanHashMap. A later UUID
     * event with the same hash fills in the UUID, RSSI, TTL and MAC, and only then moves the entry
     * into allGatewayBeans. A UUID event for a hash with no earlier appearance entry is dropped.
     */
    private void updateBleGatewayInfo(boolean isFromUUid, MeshResponseEvent meshResponseEvent) {
        // Both event kinds read every key; Bundle.getInt returns 0 and getByteArray/getString
        // return null for keys the event does not carry.
        byte[] appearance = meshResponseEvent.data.getByteArray("APPEARANCE");
        String resultShortName = meshResponseEvent.data.getString("SHORTNAME");
        int uuidhash31 = meshResponseEvent.data.getInt("UUIDHASH31");
        ParcelUuid uuid = meshResponseEvent.data.getParcelable("UUID");
        int rssi = meshResponseEvent.data.getInt("RSSI");
        int ttl = meshResponseEvent.data.getInt("TTL");
        Log.e(TAG, "updateBleGatewayInfo: 查找网关 : isFromUUid = " + isFromUUid + " / shortName =" + resultShortName);
        if (isFromUUid) {
            NetworkSearchBean searchBean = searchBeanHashMap.get(uuidhash31);
            if (searchBean != null) {
                searchBean.setUuid(uuid.toString().toUpperCase());
                searchBean.setRssi(rssi);
                searchBean.setUuidHash(uuidhash31);
                searchBean.setTtl(ttl);
                // The MAC key is derived from the UUID with every ':' removed and the result
                // upper-cased, so repeated UUID events for one device overwrite a single map
                // entry.
                String mac = LUtils.getMacByUuid(searchBean.getUuid()).replace(":", "").toUpperCase();
                searchBean.setMac(mac);
                allGatewayBeans.put(searchBean.getMac(), searchBean);
            }
        } else {
            if (resultShortName != null && ProductType.getByGatewayName(resultShortName) == ProductType.PANGU) {
                NetworkSearchBean searchBean = searchBeanHashMap.get(uuidhash31);
                if (searchBean == null) {
                    searchBean = new NetworkSearchBean();
                    searchBeanHashMap.put(uuidhash31, searchBean);
                }
                // The appearance is stored only once per hash, so later appearance events for the
                // same device do not replace it.
                if (searchBean.getAppearance() == null) {
                    searchBean.setUuidHash(uuidhash31);
                    searchBean.setAppearance(new AppearanceDevice(appearance, StringUtils.clearNull(resultShortName)));
                    searchBean.update();
                }
            }
        }

        // Checked after every handled event, even one that changed nothing. isHaveGateway makes
        // the transition fire once per search. Without flagNeedConfig, for example during the
        // discovery started in onCreate, the timeout is cancelled but adding does not start.
        if (allGatewayBeans.size() > 0 && !isHaveGateway) {
            isHaveGateway = true;
            cancelSearchTimeout();
            Log.e(TAG, "updateBleGatewayInfo: 网关找到了");
            if (flagNeedConfig) {
                startAddBleDevice();
                flagNeedConfig = false;
            }
        }
    }

    /**
     * True once allGatewayBeans has produced a gateway for the current search; startSearch and
     * resetAllStatus set it back to false.
     */
    private boolean isHaveGateway = false;
    /**
     * Set only by startSearch. It is cleared after adding starts or when the state is reset, so a
     * found gateway starts adding at most once per search.
     */
    private boolean flagNeedConfig = false;
    /**
     * Keyed by the mesh UUID hash; holds partly filled records, and an entry appears only after a
     * matching appearance event.
     */
    private HashMap<Integer, NetworkSearchBean> searchBeanHashMap = new HashMap<>();
    /**
     * Keyed by MAC string; holds only records that have both an appearance and a UUID, and these
     * are the candidates for adding.
     */
    private HashMap<String, NetworkSearchBean> allGatewayBeans = new HashMap<>();

    //==============================搜索网关，结束请求网关的UUid

    //===========================Begin 搜索超时
    private Handler searchTimeoutHandler = new Handler();
    /**
     * Runs after 60 s unless a gateway is found first or the activity is destroyed. It stops
     * discovery, then on the UI thread closes the progress dialog, resets all search state, shows
     * the BLE adding failure dialog and a not-found toast.
     */
    private Runnable searchTimeoutRunnable = () -> {
        stopSearch();
        runOnUiThread(() -> {
            dismissConfigProgressDialog();
            resetAllStatus();
            showNortazoSupportDialog(getString(R.string.nortazo_support_error_ble_adding_failed));
            Log.e(TAG, "网关查找超时");
            ToastUtils.showToast(R.string.toast_config_pangu_ble_not_found);

        });
    };
    //===========================End 搜索超时

    private DeviceLocalAddManager deviceLocalAddManager = new DeviceLocalAddManager();

    private void startAddBleDevice() {
        // Setting STEP_ADD_BLE makes the progress dialog callback report a BLE adding failure, and
        // makes the back button finish the activity.
        processStep = ProcessStep.STEP_ADD_BLE;
        // Unregistering stops further discovery events from re-entering updateBleGatewayInfo while
        // adding is in progress.
        unregisterBus();
        // Only the first discovered gateway is added
        List<NetworkSearchBean> values = new ArrayList<>(allGatewayBeans.values());
        // beanList holds at most one bean, so only one gateway is ever passed to startAdd.
        List<NetworkSearchBean> beanList = new ArrayList<>();
        if (values.size() > 0) {
            beanList.add(values.get(0));
        }
        deviceLocalAddManager.startAdd(NortazoManager.homeBean, beanList, new OperationAddDeviceListener() {
            @Override
            public void onSuccessProgress(NetworkSearchBean networkSearchBean, DeviceEntity deviceEntity) {
                // Keeps the added entity for the PIN, sync, rename and remote steps that follow.
                panguEntity = deviceEntity;
            }


            @Override
            public void onResult(List<NetworkSearchBean> successList, List<NetworkSearchBean> failList) {
                // Any success continues to sending the PIN; an empty success list ends the flow
                // with the BLE adding failure dialog.
                if (successList.size() > 0) {
                    startSendPin2PanguByBle();
                } else {
                    dismissConfigProgressDialog();
                    showNortazoSupportDialog(getString(R.string.nortazo_support_error_ble_adding_failed));
                }
            }

            @Override
            public void onFailProgress(NetworkSearchBean networkSearchBean) {

            }
        });
    }


    private void startSendPin2PanguByBle() {
        Log.e(TAG, "startSendPin2PanguByBle: 开始发送Pin");
        PanguAddPinByBleManager panguAddPinByBleManager = new PanguAddPinByBleManager();
        // Sends the current place's passphrase to the gateway that was just added.
        panguAddPinByBleManager.startConfig(panguEntity, App.get().getCurrentPlace().getPassphrase(), new OperationListener() {
            @Override
            public void onSuccess() {
                processSendData2Pangu();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 发送Pin失败 = " + msg);
                // A failed PIN send is only logged; syncing continues exactly as it does on
                // success.
                processSendData2Pangu();
            }
        });
    }


    //=================================以太网逻辑模块=====================================================


    private void processDeletePanguCauseFail() {
        Log.e(TAG, "processDeletePanguCauseFail: 开始删除Pangu");
        // Removes panguEntity through the edit page remover. Success shows the BLE adding failure
        // dialog, while failure shows the remover's message in an alert, leaving the activity
        // open.
        DeviceEditPageRemoveManger deviceEditPageRemoveManger = new DeviceEditPageRemoveManger();
        deviceEditPageRemoveManger.clickDelete(false, panguEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除成功");
                dismissConfigProgressDialog();
                showNortazoSupportDialog(getString(R.string.nortazo_support_error_ble_adding_failed));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 删除失败， msg = " + msg);
                dismissConfigProgressDialog();
                AlertTipDialog.getInstance().show(PanguConfigActivity.this, msg);
            }
        });
    }

    /**
     * Created in onCreate with a ConfirmDialog attached, and resumed from onResume.
     */
    private PanguSyncDeviceManager panguSyncDeviceManager;
    private void processSendData2Pangu() {
        Log.e(TAG, "processSendData2Pangu: 开始发送设备列表");
        // Setting STEP_SYNC makes a progress dialog callback report a database sync failure
        // instead of a BLE failure.
        processStep = ProcessStep.STEP_SYNC;
        addDispose(DeviceRepository.getInstance()
                .getAllObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntityList -> {
                    for (DeviceEntity deviceEntity : deviceEntityList) {
                        ProductType byName = ProductType.getByName(deviceEntity.getHardwareName());
                        // tempAllDevices receives every device except gateways of the PANGU type
                        // and is later given to the remote fragment. remoteList receives devices
                        // that DeviceBlackList marks as remotes. Both lists are only appended to
                        // here.
                        if (byName != ProductType.PANGU) {
                            tempAllDevices.add(deviceEntity);
                        }
                        if (DeviceBlackList.isRemoteList(deviceEntity.getHardwareName())) {
                            remoteList.add(deviceEntity);
                        }
                    }
                    // A local copy is used so the null check and the addTime call see the same
                    // dialog instance.
                    ConfigGatewayProgressDialog progressDialog = configGatewayProgressDialog;
                    if (progressDialog != null) {
                        // Adds 5 per stored device, counting the gateway itself; for example, 12
                        // stored devices give addTime(60).
                        progressDialog.addTime((5 * deviceEntityList.size()));
                    }
                    // A null entity means the add step never reported one, so the flow ends the
                    // same way as a failed add.
                    if (panguEntity != null) {
                        // The manager receives the current dialog reference, which may be null if
                        // the dialog was already dismissed.
                        panguSyncDeviceManager.setConfigGatewayProgressDialog(configGatewayProgressDialog);
                        panguSyncDeviceManager.startConfig(panguEntity, new HaveProgressAndResultListener() {
                            @Override
                            public void onSuccessProgress(DeviceEntity deviceEntity) {
                                Log.e(TAG, "onSuccessProgress: 发送成功， name = " + deviceEntity.getName());
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), getString(R.string.progress_succeed, deviceEntity.getName()), Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void onFailProgress(DeviceEntity deviceEntity) {
                                Log.e(TAG, "onSuccessProgress: 发送失败， name = " + deviceEntity.getName());
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), getString(R.string.progress_failed, deviceEntity.getName()), Toast.LENGTH_SHORT).show();

                                });
                            }

                            @Override
                            public void onResult(String code, String msg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                                Log.e(TAG, "onResult: 成功数 = " + successList.size() + " , 失败数 = " + failList.size());
                                // Every outcome, including empty lists, goes through
                                // processSendDate2PanguResult, which closes the progress dialog.
                                processSendDate2PanguResult(code, msg, successList, failList);
                            }
                        });
                    } else {
                        dismissConfigProgressDialog();
                        showNortazoSupportDialog(getString(R.string.nortazo_support_error_ble_adding_failed));
                    }
                }));


    }

    /**
     * Does the same job as processSendData2Pangu but sends the device list through
     * PanguAddDeviceByBleManager, and does not fill tempAllDevices or remoteList.
     */
    private void startSendData2PanguByBle() {
        Log.e(TAG, "startSendData2PanguByBle: 开始发送设备列表");
        processStep = ProcessStep.STEP_SYNC;
        addDispose(DeviceRepository.getInstance()
                .getAllObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntityList -> {
                    // Despite its name, this list collects every device whose hardware type is not
                    // PANGU.
                    List<DeviceEntity> panguList = new ArrayList<>();
                    for (DeviceEntity deviceEntity : deviceEntityList) {
                        ProductType byName = ProductType.getByName(deviceEntity.getHardwareName());
                        if (byName != ProductType.PANGU) {
                            panguList.add(deviceEntity);
                        }
                    }
                    configGatewayProgressDialog.addTime((5 * deviceEntityList.size()));
                    if (panguEntity != null) {
                        PanguAddDeviceByBleManager panguAddDeviceByBleManager = new PanguAddDeviceByBleManager();
                        panguAddDeviceByBleManager.startConfig(panguEntity, panguList, new HaveProgressAndResultListener() {
                            @Override
                            public void onSuccessProgress(DeviceEntity deviceEntity) {
                                Log.e(TAG, "onSuccessProgress: 发送成功， name = " + deviceEntity.getName());
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), getString(R.string.progress_succeed, deviceEntity.getName()), Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void onFailProgress(DeviceEntity deviceEntity) {
                                Log.e(TAG, "onSuccessProgress: 发送失败， name = " + deviceEntity.getName());
                                runOnUiThread(() -> {
                                    Toast.makeText(getApplicationContext(), getString(R.string.progress_failed, deviceEntity.getName()), Toast.LENGTH_SHORT).show();

                                });
                            }

                            @Override
                            public void onResult(String code, String msg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                                Log.e(TAG, "onResult: 成功数 = " + successList.size() + " , 失败数 = " + failList.size());
                                processSendDate2PanguResult(code, msg, successList, failList);
                            }
                        });
                    } else {
                        dismissConfigProgressDialog();
                        showNortazoSupportDialog(getString(R.string.nortazo_support_error_ble_adding_failed));
                    }
                }));
    }

    /**
     * Runs on the UI thread. An empty name shows an alert and leaves the dialog open. An unchanged
     * name finishes without saving. A changed name is written to the entity and saved through
     * rename. Cancel also finishes.
     */
    private void showReNameDialog(DeviceEntity deviceEntity) {
        runOnUiThread(() -> {
            RenameDeviceDialog dialog = new RenameDeviceDialog();
            dialog.show(this, DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).editDialogIconResId, deviceEntity.getName(), new RenameDeviceDialog.OnRename() {
                @Override
                public void onClickOk(String newName) {
                    if (newName == null || newName.isEmpty()) {
                        AlertTipDialog.getInstance().show(PanguConfigActivity.this, getString(R.string.name_can_not_be_empty));
                    } else {
                        dialog.dismiss();
                        if (!newName.equals(deviceEntity.getName())) {
                            deviceEntity.setName(newName);
                            rename(newName);
                        } else {
                            localFinish();
                        }

                    }
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                    localFinish();
                }

                @Override
                public void onClickMiddle() {

                }
            });
        });
    }

    /**
     * Uses the same DeviceLocalAddManager instance that added the gateway. Success finishes the
     * activity; failure keeps it open with an alert so the user can retry.
     */
    private void rename(String name) {
        showLoading();
        deviceLocalAddManager.rename(name, new OperationListener() {

            @Override
            public void onSuccess() {
                dismissLoading();
                localFinish();
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoading();
                AlertTipDialog.getInstance().show(PanguConfigActivity.this, getString(R.string.edit_name_fail));
            }
        });
    }

    /**
     * Setting the field to null makes the next showLoading create a fresh ProgressTipDialog.
     */
    private void dismissLoading() {
        runOnUiThread(() -> {
            if (progressTip.isShowing()) {
                progressTip.dismiss();
            }
            progressTip = null;
        });
    }

    /**
     * Set only by showLoading and cleared by dismissLoading, both on the UI thread.
     */
    ProgressTipDialog progressTip;

    private void showLoading() {
        runOnUiThread(() -> {
            progressTip = new ProgressTipDialog(PanguConfigActivity.this);
            progressTip.show();
        });
    }

    /**
     * Handles three cases. With no successes and no failures it goes straight to step 9 with no
     * remote prompt. With failures only it shows the database sync failure dialog. With some
     * successes it reaches step 9 and the remote prompt, after first confirming any failures.
     */
    private void processSendDate2PanguResult(String code, String msg, List<DeviceEntity> successList, List<DeviceEntity> failList) {
        dismissConfigProgressDialog();
        runOnUiThread(() -> {
            if (successList.size() == 0 && failList.size() == 0) {
                showEthStep9();
            } else if (successList.size() == 0) {
                showNortazoSupportDialog(getString(R.string.nortazo_support_error_database_sync_failed));
            } else {

                if (failList.size() > 0) {
                    // Builds the title from each failed device name followed by a comma, then the
                    // process_fail text; for example, failures Lamp and Fan give "Lamp,Fan,"
                    // followed by that text.
                    StringBuilder builder = new StringBuilder();
                    for (DeviceEntity deviceEntity : failList) {
                        builder.append(deviceEntity.getName());
                        builder.append(",");
                    }
                    builder.append(getString(R.string.process_fail));
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.show();
                    confirmDialog.setConfirmTitle(builder.toString());
                    // With cancel disabled, OK is the only way forward to step 9 and the remote
                    // prompt.
                    confirmDialog.setCancelEnabled(false);

                    confirmDialog.setOkListener(() -> {
                        showEthStep9();
                        showSyncRemoteDialog();
                    });

                } else {
                    showEthStep9();
                    showSyncRemoteDialog();
                }
            }
        });
    }

    /**
     * Shown only when the sync step found at least one remote device. OK hides this activity's own
     * screens and loads PlexyConfigRemoteFragment into R.id.container with the gateway and the
     * non-gateway device list.
     */
    private void showSyncRemoteDialog() {
        if (remoteList.size() > 0) {
            Log.e(TAG, "showSyncRemoteDialog: 调用遥控器列表");
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();
            dialog.setConfirmTitle(R.string.dialog_title_plexy_sync_remote);
            dialog.setOk(R.string.yes);
            dialog.setOkListener(() -> {
                containerSelf.setVisibility(View.GONE);
                loadRootFragment(R.id.container, PlexyConfigRemoteFragment.newInstance(panguEntity, tempAllDevices));
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle changes to the shared AlertTipDialog instance so it can track whether
        // this screen is in the foreground.
        AlertTipDialog.getInstance().onResume();
        panguSyncDeviceManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertTipDialog.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The flag is set last, so the dialog helpers return early for any callback that arrives
        // after destruction.
        super.onDestroy();
        unregisterBus();
        unDispose();
        // A pending timeout would otherwise run resetAllStatus and show dialogs on a destroyed
        // activity.
        cancelSearchTimeout();
        flagIsDestroy = true;
    }

    private void initView() {
        // The toolbar back arrow goes through clickBackProcess, the same path as the system back
        // button.
        initImmersionBar();

        tvTitle.setText(R.string.title_gateway_config);
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(v -> clickBackProcess());
    }

    private void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.init();
        // Pads the toolbar under the status bar as set up by ImmersionBar.
        bar.titleBar(R.id.toolbar).init();
    }

    private void clickBackProcess() {
        // processStep is never set back to STEP_IDLE in this class, so once adding has started,
        // back always finishes. While idle, step 1 finishes, step 3 returns to step 1, and step 4a
        // returns to step 3. Step 9 is handled by the separate check below; other steps ignore
        // back.
        if (processStep != ProcessStep.STEP_IDLE) {
            localFinish();
        } else if (currentStep == ConfigStep.STEP_ETH_1) {
            localFinish();
        } else if (currentStep == ConfigStep.STEP_ETH_3) {
            showEthStep1();
        } else if (currentStep == ConfigStep.STEP_ETH_4a) {
            showEthStep3();
        }
        if (processStep == ProcessStep.STEP_IDLE && currentStep == ConfigStep.STEP_ETH_9) {
            localFinish();
        }
    }

    private void localFinish() {
        // Posts RegisterWifiSuccess on every exit, including exits from failure dialogs.
        RxBus.get().send(new RxEvents.RegisterWifiSuccess());
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        clickBackProcess();
    }


    /**
     * Step 4 has two variants: STEP_ETH_4a shows viewEth4a, and STEP_ETH_4_b shows viewEth4.
     */
    enum ConfigStep {
        STEP_IDLE,
        STEP_ETH_1,
        STEP_ETH_2,
        STEP_ETH_3,
        STEP_ETH_4a,
        STEP_ETH_4_b,
        STEP_ETH_5,
        STEP_ETH_6,
        STEP_ETH_7,
        STEP_ETH_8,
        STEP_ETH_9,
    }


    /**
     * Read by clickBackProcess to choose the back target; written by every showEthStep method.
     */
    private ConfigStep currentStep = ConfigStep.STEP_IDLE;
    private ConfigStep lastStep = ConfigStep.STEP_IDLE;

    /**
     * Tracks the background phase: STEP_ADD_BLE from the start of adding, and STEP_SYNC from the
     * start of the device list sync.
     */
    enum ProcessStep {
        STEP_IDLE,
        STEP_ADD_BLE,
        STEP_SYNC,
    }

    private ProcessStep processStep = ProcessStep.STEP_IDLE;

    /**
     * Maps a step to its screen; STEP_IDLE and STEP_ETH_4a have no case and leave the screen
     * unchanged.
     */
    private void showStep(ConfigStep configStep) {
        switch (configStep) {
            case STEP_ETH_1:
                showEthStep1();
                break;
            case STEP_ETH_2:
                showEthStep2();
                break;
            case STEP_ETH_3:
                showEthStep3();
                break;
            case STEP_ETH_4_b:
                showEthStep4b();
                break;
            case STEP_ETH_5:
                showEthStep5();
                break;
            case STEP_ETH_6:
                showEthStep6();
                break;
            case STEP_ETH_7:
                showEthStep7();
                break;
            case STEP_ETH_8:
                showEthStep8();
                break;
            case STEP_ETH_9:
                showEthStep9();
                break;
        }
    }

    private void initFinds() {
        // Must run after setContentView, since every lookup depends on the inflated layout.
        viewEth1 = findViewById(R.id.include_pangu_step_1);
        viewEth2 = findViewById(R.id.include_pangu_step_2);
        viewEth3 = findViewById(R.id.include_pangu_step_3);
        viewEth4 = findViewById(R.id.include_pangu_step_4);
        viewEth4a = findViewById(R.id.include_pangu_step_4_a);
        viewEth5 = findViewById(R.id.include_pangu_step_5);
        viewEth6 = findViewById(R.id.include_pangu_step_6);
        viewEth7 = findViewById(R.id.include_pangu_step_7);
        viewEth8 = findViewById(R.id.include_pangu_step_8);
        viewEth9 = findViewById(R.id.include_pangu_step_9);

        TextView tvEthStep8Content = findViewById(R.id.tv_eth_step8_content);
        TextView tvEthStep9Content = findViewById(R.id.tv_eth_step9_content);
        TextView tvEthStep4aContent = findViewById(R.id.tv_eth_step4_a_content);

        tvTitle = findViewById(R.id.mainTitleTv);
        ivLeft = findViewById(R.id.leftIv);
        ivRight = findViewById(R.id.rightIv);
        containerSelf = findViewById(R.id.containerSelf);

        viewList.add(viewEth1);
        viewList.add(viewEth2);
        viewList.add(viewEth3);
        viewList.add(viewEth4a);
        viewList.add(viewEth4);
        viewList.add(viewEth5);
        viewList.add(viewEth6);
        viewList.add(viewEth7);
        viewList.add(viewEth8);
        viewList.add(viewEth9);

        // Html.fromHtml renders the markup inside these step strings as formatted text.
        tvEthStep8Content.setText(Html.fromHtml(getString(R.string.pangu_step8_content)));
        tvEthStep9Content.setText(Html.fromHtml(getString(R.string.pangu_step9_content)));
        tvEthStep4aContent.setText(Html.fromHtml(getString(R.string.pangu_step4_a_content)));

    }

    /**
     * Hides every step view and then shows index 0. The other showEthStep methods follow the same
     * pattern, so exactly one step view is visible afterwards.
     */
    private void showEthStep1() {
        currentStep = currentStep = ConfigStep.STEP_ETH_1;
        lastStep = currentStep = ConfigStep.STEP_ETH_1;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(0).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    private void showEthStep2() {
        currentStep = currentStep = ConfigStep.STEP_ETH_2;
        lastStep = currentStep = ConfigStep.STEP_ETH_2;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(1).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    private void showEthStep3() {
        currentStep = currentStep = ConfigStep.STEP_ETH_3;
        lastStep = currentStep = ConfigStep.STEP_ETH_3;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(2).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);

    }

    /**
     * Index 3 in viewList is viewEth4a.
     */
    private void showEthStep4a() {
        currentStep = currentStep = ConfigStep.STEP_ETH_4a;
        lastStep = currentStep = ConfigStep.STEP_ETH_4a;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(3).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    /**
     * Index 4 in viewList is viewEth4, the view for STEP_ETH_4_b.
     */
    private void showEthStep4b() {
        currentStep = currentStep = ConfigStep.STEP_ETH_4_b;
        lastStep = currentStep = ConfigStep.STEP_ETH_4_b;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(4).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    private void showEthStep5() {
        currentStep = currentStep = ConfigStep.STEP_ETH_5;
        lastStep = currentStep = ConfigStep.STEP_ETH_5;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(5).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    private void showEthStep6() {
        currentStep = currentStep = ConfigStep.STEP_ETH_6;
        lastStep = currentStep = ConfigStep.STEP_ETH_6;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(6).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    private void showEthStep7() {
        currentStep = currentStep = ConfigStep.STEP_ETH_7;
        lastStep = currentStep = ConfigStep.STEP_ETH_7;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(7).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    private void showEthStep8() {
        currentStep = currentStep = ConfigStep.STEP_ETH_8;
        lastStep = currentStep = ConfigStep.STEP_ETH_8;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(8).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    /**
     * Reached from the step 8 button, from a sync result, or after confirming sync failures.
     */
    private void showEthStep9() {
        currentStep = currentStep = ConfigStep.STEP_ETH_9;
        lastStep = currentStep = ConfigStep.STEP_ETH_9;
        for (View view : viewList) {
            view.setVisibility(View.GONE);
        }
        viewList.get(9).setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.add_device_pure);
    }

    /**
     * Created and cleared on the UI thread by showConfigProgressDialog and
     * dismissConfigProgressDialog; it is null when no dialog is showing.
     */
    ConfigGatewayProgressDialog configGatewayProgressDialog;
    /**
     * Set by the add step; null until a gateway has been added, which makes sync end in failure
     * and makes step 9 skip renaming.
     */
    private DeviceEntity panguEntity;


    private List<DeviceEntity> remoteList = new ArrayList<>();
    private List<DeviceEntity> tempAllDevices = new ArrayList<>();

    /**
     * Set in onDestroy; checked by showConfigProgressDialog and showNortazoSupportDialog to avoid
     * showing dialogs on a destroyed activity.
     */
    boolean flagIsDestroy = false;


    private void showNortazoSupportDialog(String reason) {

        // Closing the support dialog through its button always ends the activity through
        // localFinish.
        if (flagIsDestroy) {
            return;
        }
        runOnUiThread(() -> {
            ShowNortazoSupportDialog showNortazoSupportDialog = new ShowNortazoSupportDialog();
            showNortazoSupportDialog.show(this, reason, (view) -> localFinish());
        });
    }

    //========================== UI Listener======================================


    private void showSetUpLaterDialog() {
        // OK finishes setup now; the cancel button, labelled to resume setup, closes the dialog
        // and leaves the current step in place.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_pangu_set_up_later);
        confirmDialog.setOk(R.string.dialog_action_ok_set_up_later);
        confirmDialog.setCancel(R.string.dialog_action_action_resume_setup);
        confirmDialog.setOkListener(this::localFinish);
    }

    public void clickEthStep1Next(View view) {
        // Goes from step 1 straight to step 3, skipping step 2.
        showEthStep3();
    }

    public void showContainer() {
        containerSelf.setVisibility(View.VISIBLE);
    }

    public void clickEthStep2Next(View view) {
        showEthStep3();
    }

    public void clickEthStep3Yes(View view) {
        // A yes here leads to step 4a, while a no ends in the docker failure dialog.
        showEthStep4a();
    }

    public void clickEthStep3No(View view) {
        showNortazoSupportDialog(getString(R.string.nortazo_support_error_docker_failed));
    }

    public void clickEthStep4Next(View view) {
        showEthStep5();
    }

    public void clickSetupLater(View view) {
        showSetUpLaterDialog();
    }

    public void clickEthStep5Next(View view) {
        showEthStep6();
    }

    public void clickEthStep6Next(View view) {
        showEthStep7();
    }

    public void clickEthStep7Yes(View view) {
        // Shows step 8, arms the search with its 60 s timeout, and opens the progress dialog that
        // the add and sync phases later update.
        showEthStep8();
        startSearch();
        showConfigProgressDialog();
    }

    public void clickEthStep7No(View view) {
        showNortazoSupportDialog(getString(R.string.nortazo_support_error_plexy_get_ip_failed));
    }

    public void clickEthStep8Yes(View view) {
        // Moves to step 9 whether or not any background phase has finished.
        showEthStep9();
    }

    public void clickEthStep8No(View view) {
    }

    public void clickEthStep9Yes(View view) {
        // Renaming is offered only when a gateway entity was added; otherwise the activity simply
        // finishes.
        if (panguEntity != null) {
            showReNameDialog(panguEntity);
        } else {
            localFinish();
        }
    }

    public void clickEthStep9No(View view) {
        showNortazoSupportDialog(getString(R.string.nortazo_support_error_led_status_incorrect));
    }

    public void clickShowStep4B(View view) {
        // Starts the same search and progress dialog as the step 7 yes button, without changing
        // the visible step.
        startSearch();
        showConfigProgressDialog();
    }

    public void clickStep4No(View view) {
        showNortazoSupportDialog(getString(R.string.nortazo_support_error_plexy_get_ip_failed));
    }
    //=========================UI Click Events Complete ==========================================
}
