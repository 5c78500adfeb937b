/*
 * Holds two unrelated helpers: one fills a TextView with a device's stored hardware name and ID,
 * and one reports whether the app may treat the network as available.
 */
package com.galnorex.mesh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.TextView;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class Utils {
    /**
     * Looks up the device by hardware ID on an io thread and sets the text on the main thread as
     * "name   ID:n", or just "ID:n" when the name is null or empty. A lookup error also falls back
     * to "ID:n". For example, id 12 with the name Lamp shows "Lamp   ID:12".
     */
    public static void processNewDeviceItemLongClickIdShow(int id, TextView hardwareid) {
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(DeviceRepository.getInstance().getByHardwareId(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(entity -> {
                    String hardwareName = entity.getHardwareName();
                    if (hardwareName == null || hardwareName.isEmpty()) {
                        hardwareid.setText("ID:" + id);
                    } else {
                        hardwareid.setText(hardwareName + "   ID:" + id);
                    }
                })
                .subscribe(deviceEntity -> {

                }, t -> hardwareid.setText("ID:" + id)));
    }

    /**
     * 网络检测
     */
    public static boolean netWorkCheck(Context context) {
        // Offline mode reports a usable network without asking the system.
        if (GlobalBean.offLineMode) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            Log.e("netWorkCheck",  "netWorkCheck："+activeNetworkInfo.isConnected());
            return activeNetworkInfo.isConnected();
        }else{
            Log.e("netWorkCheck",  "netWorkCheck："+false);
        }
        return false;
    }

}
