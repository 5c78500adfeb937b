/*
 * Updates the user's nickname. A null or empty name is rejected at once. Offline, the name is
 * written straight to the current user's local record. Online, it is first sent to the Tuya cloud
 * and written locally only after the cloud accepts it. Outcomes reach the caller through the
 * inherited onSuccess and onFail.
 */
package com.galnorex.mesh.managers.profile;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.roomdb.resposity.UserRepository;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UserProfileManager extends RxBusBaseManager {

    public UserProfileManager() {
    }

    /**
     * 更新个人资料用户名称
     * @param name 用户输入的用户名称
     */
    public void updateNickName(String name, OperationListener listener){
        // Kept on the manager for the asynchronous steps that finish after this method returns.
        this.listener = listener;
        if (name == null || name.isEmpty()) {
            listener.onFail("PARAMETER_NULL", App.get().getString(R.string.parameter_can_not_null));
        }else {
            if (isOffLine()){
                saveLocalName(name);
            }else {
                TuyaHomeSdk.getUserInstance().updateNickName(name, new IReNickNameCallback() {
                    @Override
                    public void onSuccess() {
                        saveLocalName(name);
                    }

                    @Override
                    public void onError(String code, String error) {
                        // A cloud rejection leaves the local record unchanged.
                        UserProfileManager.super.onFail(code, error);
                    }
                });
            }
        }
    }

    /**
     * Renames the current user's entity and saves it with createOrUpdate on the io scheduler, then
     * reports success on the main thread. The subscription is handed to addDispose.
     */
    private void saveLocalName(String name){
        UserEntity userEntity = App.get().getCurrentUser();
        userEntity.setName(name);
        addDispose(UserRepository.getInstance().createOrUpdate(userEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userEntity1 -> {
                    super.onSuccess();
                }));
    }
}
