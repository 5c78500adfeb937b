/*
 * Sends the local group order to the cloud home. Group records are loaded on an io thread into the
 * inherited groupEntities list, and sort runs on that same thread because no observeOn is applied.
 * Each record is matched against the group list already stored in NortazoManager.homeBean by
 * hexadecimal localId, and the matched cloud ids are submitted in local order with sortDevInHome.
 * Unlike the device sorter, this class never fetches the home itself. Errors are retried up to
 * three times before onFail.
 */
package com.galnorex.mesh.managers.sort;

import android.app.Activity;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.tuya.smart.interior.enums.BizParentTypeEnum;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupSortManager extends BaseManager {

    private final String TAG = getClass().getSimpleName();

    /**
     * This counter is shared by all retries and never reset.
     */
    private int retryCount = 3;


    public GroupSortManager(Activity context) {
        super(context);
    }

    /**
     * This variant does not check offline mode. It leaves the listener as it already was.
     */
    public void startSort() {
        this.listener = listener;
        addDispose(GroupRepository.getInstance().getAll().subscribeOn(Schedulers.io()).subscribe(groupEntities1 -> {
            groupEntities.addAll(groupEntities1);
            sort();
        }));
    }

    public void startSort(UploadListener listener) {
        this.listener = listener;
        if (GlobalBean.offLineMode) {
            super.onSuccess();
            return;
        }
        addDispose(GroupRepository.getInstance().getAll().subscribeOn(Schedulers.io()).subscribe(groupEntities1 -> {
            groupEntities.addAll(groupEntities1);
            sort();
        }));
    }

    private void sort() {
        try {
            // Without a cloud home or group list nothing is sent, and success is reported.
            if (NortazoManager.homeBean == null || NortazoManager.homeBean.getGroupList() == null) {
                super.onSuccess();
                return;
            }
            List<GroupBean> sortGroupBean = new ArrayList<>();
            for (GroupEntity groupEntity : groupEntities) {
                for (GroupBean groupBean : NortazoManager.homeBean.getGroupList()) {
                    // localId "1F" matches gid 31. The first match ends the inner loop, and an
                    // unparsable id throws into the catch below.
                    if (groupEntity.getGid() == Integer.valueOf(groupBean.getLocalId(), 16)) {
                        sortGroupBean.add(groupBean);
                        break;
                    }
                }
            }
            List<DeviceAndGroupInHomeBean> deviceAndGroupInHomeBeans = new ArrayList<>();
            for (GroupBean sortGroup : sortGroupBean) {
                DeviceAndGroupInHomeBean deviceAndGroupInHomeBean = new DeviceAndGroupInHomeBean();
                deviceAndGroupInHomeBean.setBizId(sortGroup.getId() + "");
                deviceAndGroupInHomeBean.setBizType(BizParentTypeEnum.GROUP.getType());
                deviceAndGroupInHomeBeans.add(deviceAndGroupInHomeBean);
            }
            // Unlike the device and scene sorters, this submits the list even when it is empty or
            // holds one group.
            TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).sortDevInHome(NortazoManager.homeID + "", deviceAndGroupInHomeBeans, new IResultCallback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "排序成功");
                    GroupSortManager.super.onSuccess();
                }

                @Override
                public void onError(String code, String error) {
                    Log.e(TAG, "排序失败, error == " + error);
                    // At most 3 retries. A final failure reaches the listener.
                    if (retryCount-- > 0) {
                        sort();
                    } else {
                        GroupSortManager.super.onFail(code, error);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "sort 异常: " + e.getMessage());
        }
    }
}
