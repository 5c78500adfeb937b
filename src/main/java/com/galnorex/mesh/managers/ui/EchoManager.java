/*
 * Lazily created singleton that keeps an in-memory copy of the device rows and opens an RGBCW
 * bottom popup from it. init subscribes to the device repository on an io thread and swaps in a
 * new copy of the list on each emission. getRgbcwPop scans the current copy, builds a UI bean from
 * each device with a fixed did, and constructs a popup for it. The constructor registers the
 * instance on the app bus, guarded by a flag so it happens once.
 */
package com.galnorex.mesh.managers.ui;

import android.content.Context;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EchoManager extends RxBusBaseManager {

    private final String TAG = getClass().getSimpleName();

    private static EchoManager instance;


    private EchoManager() {
        registerRxBus();

    }

    /**
     * The instance is created on the first call, which also registers it on the bus.
     */
    public static EchoManager getInstance() {
        if (instance == null) {
            instance = new EchoManager();
        }
        return instance;
    }

    public void init() {
        // The cached list is replaced with a fresh copy on every emission. Until the first emission,
        // getRgbcwPop finds no devices and shows nothing.
        addDispose(DeviceRepository.getInstance().getAll().subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<DeviceEntity>>() {
                    @Override
                    public void accept(List<DeviceEntity> deviceEntities) throws Exception {

                        // Swapping in a new list, not mutating the old one, lets a getRgbcwPop
                        // loop already running keep iterating its own list while emissions arrive
                        // on another thread.
                        EchoManager.this.deviceEntities = new ArrayList<>(deviceEntities);

                        Log.e(TAG, "init结束，device数量 = " + EchoManager.this.deviceEntities.size());

                    }
                }));
    }

    public interface SettingsClickListener {
        void onSettings();
    }


    private Disposable disposable = null;
    /**
     * volatile so the main thread sees the list reference set from the io thread.
     */
    private volatile List<DeviceEntity> deviceEntities = new ArrayList<>();

    /**
     * Makes registerRxBus idempotent and lets unRegisterRxBux skip a bus that was never
     * registered.
     */
    boolean flagIsRegisterBux = false;

    private void registerRxBus() {
        if (flagIsRegisterBux) {
            return;
        }
        App.bus.register(this);
        flagIsRegisterBux = true;
    }

    private void unRegisterRxBux() {
        if (flagIsRegisterBux) {
            App.bus.unregister(this);
            flagIsRegisterBux = false;
        }
    }


    private void disposableTY() {
        if (disposable != null) {
            disposable.isDisposed();
        }
    }

    private void unDisposableTY() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    public void getRgbcwPop(Context context, SettingsClickListener settingsClickListener) {
        for (DeviceEntity deviceEntity : deviceEntities) {
            // Opens one popup per matching device, and none if no device matches or init has not
            // yet emitted.
            if (deviceEntity.getDid() == 39459) {
                RgbcwBottomUiBean rgbcwBottomUiBean = new RgbcwBottomUiBean();
                rgbcwBottomUiBean.modelId = deviceEntity.getHardwareId();
                // Only a tmpPower of 1 counts as on; any other value shows as off.
                rgbcwBottomUiBean.isOn = deviceEntity.tmpPower == 1;
                rgbcwBottomUiBean.ColorTemperature = deviceEntity.getColorTemperature();
                rgbcwBottomUiBean.Supports = deviceEntity.getSupports();
                rgbcwBottomUiBean.Red = deviceEntity.getRed();
                rgbcwBottomUiBean.Green = deviceEntity.getGreen();
                rgbcwBottomUiBean.Blue = deviceEntity.getBlue();
                rgbcwBottomUiBean.Level = deviceEntity.getLevel();
                rgbcwBottomUiBean.deiveDatabaseId = deviceEntity.getDid();
                rgbcwBottomUiBean.hardwareId = deviceEntity.getHardwareId();
                rgbcwBottomUiBean.name = deviceEntity.getName();
                rgbcwBottomUiBean.speedSb = deviceEntity.getSpeed();

                // The popup is only constructed with the bean; no reference to it is kept.
                new RgbcwBottomPop(context, rgbcwBottomUiBean);
            }
        }

    }

}
