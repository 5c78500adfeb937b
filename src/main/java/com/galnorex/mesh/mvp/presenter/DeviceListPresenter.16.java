package com.galnorex.mesh.mvp.presenter;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean;
import com.galnorex.mesh.bean.bootompop.Rsibh5BottomUiBean;
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.respose.AddTimerResponse;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenter implements GridViewpagerContract.Presenter{
    //View是该视图
    private static GridViewpagerContract.View view;

    private Rsibh5BottomUiBean rsibh5BottomUiBean;
    private TouchPanelControlUiBean touchPanelControlUiBean;
    private TouchPanelControlUiBean r5bshControlUiBean;
    private Rb02BottomUiBean rb02BottomUiBean;
    private PirBottomUiBean pirBottomUiBean;
    /**
     * Holds the target state for an enable request (action 2). It is read when the reply arrives,
     * so it must be set before the request is sent.
     */
    boolean remoteAddTimerEnabled = false;//true is enabled ,false is disable

    final ArrayList<DeviceEntity> rightdatabaseEntitys = new ArrayList<>();
    private LargeListItemUiBean uiBean = new LargeListItemUiBean();
    DeviceEntity deviceEntity = null;
    /**
     * This is a field, not a local. After the loop it still points at the last entity examined,
     * which is not necessarily the one that matched.
     */
    private DeviceEntity remoteDeviceEntity = null;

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



}
