/*
 * Sends each device's group membership to the gateway as data point 104, split into frames that
 * are sent one at a time. The list form of startUpload copies the devices and builds one hex
 * string from all of them. It cuts the string into 504-character frames and queues them in
 * send104List. request104SetGroupIndex publishes the head of the queue and calls itself from the
 * success callback until the queue is empty, then reports success.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;

import au.com.nortazo.www.model.KxDevice;

import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

public class Device104Manager extends BaseManager{

    private ArrayList<String> send104List = new ArrayList<>();

    public Device104Manager(Activity activity) {
        super(activity);
    }

    /**
     * 设置要上传vIndex的设备
     */
    public void startUpload(DeviceEntity deviceEntity,UploadListener uploadListener){
        // Only records the device and listener; unlike the list form, it starts no sending.
        this.deviceEntity = deviceEntity;
        deviceEntities.clear();
        deviceEntities.add(deviceEntity);
        listener = uploadListener;
    }


    /**
     * 开始vIndex的上传
     */
    public void startUpload(List<DeviceEntity> deviceEntities,UploadListener uploadListener){
        this.deviceEntities.clear();
        this.deviceEntities.addAll(deviceEntities);
        listener = uploadListener;
        processGroupIndex();
    }

    //-------------------------------------------104指令 GroupIndex----------------------------------------------------
    //处理所有设备的GroupIndex
    private void processGroupIndex(){
        System.out.println("开始处理GroupIndex");
        // Without a gateway there is nothing to send to, so the run ends as a success.
        if (mTuyaDevice == null) {
            System.out.println("104 当前网关为空");
            onSuccess();
            return;
        }
        StringBuffer groupIndex = new StringBuffer();

        for (DeviceEntity deviceInfo : deviceEntities) {
            // Devices for which DeviceBlackList.getPowerStateBlackList returns true are skipped.
            // Each other device adds its did in hex, then 00C0, then each group ID in hex, then
            // 0000 repeated seven minus the group count times. For example, did 18 with groups 1
            // and 2 gives 1200C012 followed by five 0000 blocks.
            if (!DeviceBlackList.getPowerStateBlackList(deviceInfo.getHardwareName())) {
                //插入Vindex
                groupIndex.append((Integer.toHexString(deviceInfo.getDid())));
                groupIndex.append("00C0");
                for (Integer groupid : deviceInfo.getGroupIds()) {
                    groupIndex.append(Integer.toHexString(groupid));
                }
                for (int i = 0; i < (8 - deviceInfo.getGroupIds().size() - 1); i++) {
                    groupIndex.append("0000");
                }
            }
        }

        //判断如果不满一整帧的数据处理
        ArrayList<String> emptyGroupIndexList = new ArrayList<>();
        // Frames are 504 characters, and lastCount is length/504 + 1. For example, 1100 characters
        // give three frames: 0 to 504, 504 to 1008, and the remaining 92 from 1008.
        int lastCount = groupIndex.length() / 504 + 1;
        if (lastCount == 1) {
            emptyGroupIndexList.add(groupIndex.toString());
        } else {
            for (int i = 0; i < groupIndex.length() / 504 + 1; i++) {
                if (i == lastCount - 1) {
                    //当前的最后一条
                    String checkIndex = groupIndex.substring(i * 504);
                    emptyGroupIndexList.add(checkIndex);
                } else {
                    String checkIndex = groupIndex.substring(i * 504, (i + 1) * 504);
                    emptyGroupIndexList.add(checkIndex);
                }
            }
        }
        System.out.println("要开始的GroupIndex的值 == ");
        for (int i = 0; i < emptyGroupIndexList.size(); i++) {
            System.out.println("处理的帧数序号： " + i +" / " +"值 = " +emptyGroupIndexList.get(i));
        }
        send104List.clear();
        send104List.addAll(emptyGroupIndexList);
        // An empty string, as when no devices were given or all were skipped, sends nothing and
        // ends as a success.
        if (send104List.size() > 0 && groupIndex.length() > 0)
            request104SetGroupIndex();
        else
            onSuccess();
    }

    private void request104SetGroupIndex(){
        System.out.println("请求104");
        if (send104List.size() > 0) {
            // The frame is removed before sending, so each success sends the next one and an empty
            // queue ends with onSuccess.
            String needProcess = send104List.remove(0);
            if (needProcess != null) {
                String commands = KxDevice.getGatewayCommandsByDps("104", needProcess);
                mTuyaDevice.publishDps(commands, new IResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        System.out.println("发送104失败 error = " + errorMessage);
                        // The first failed frame stops the chain: the listener gets onFail, an
                        // error dialog is shown, and the remaining frames stay queued.
                        onFail(errorCode,errorMessage);
                        showDialog(errorMessage);
                    }

                    @Override
                    public void onSuccess() {
                        System.out.println("发送104成功");
                        request104SetGroupIndex();
                    }
                });
            } else {
                onSuccess();
            }
        } else {
            onSuccess();
        }
    }



}
