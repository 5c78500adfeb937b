package com.galnorex.mesh.mvp.presenter;
import android.util.Log;
import android.view.View;

import au.com.nortazo.www.NortazoManager;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.bean.respose.CurtainResponse;
import com.galnorex.mesh.bean.respose.DryContactResponse;
import com.galnorex.mesh.bean.respose.RgbSpeedResponse;
import com.galnorex.mesh.bean.respose.RgbcwResponse;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DeviceListPresenter implements GridViewpagerContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    private static GridViewpagerContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The left lists feed the rgbcw, speed and curtain handlers. The right entity list feeds the
     * dry contact handler.
     */
    ArrayList<LargeListItemUiBean> leftuidatas = new ArrayList<>(), rightuidatas  = new ArrayList<>();
    final ArrayList<DeviceEntity> leftdatabaseEntitys = new ArrayList<>(), rightdatabaseEntitys = new ArrayList<>();
    private SwitchBottomUiBean switchBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private PowerpointBottomUiBean powerpointBottomUiBean;
    /**
     * Position in rightdatabaseEntitys of the device the switch popup was opened for.
     */
    private int bottomPopDataIndex = 0;

    /**
     * Chooses between showDatas(leftuidatas) and showRightDatas(rightuidatas) after each report.
     */
    public boolean isLeftData = true;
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
}
