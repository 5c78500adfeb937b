package com.galnorex.mesh.mvp.presenter;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Presenter for picking the outlet states of a two-outlet power point as part of a schedule, for
 * either a single device or a group. Changes are collected in scheduleTotalBean and, for the
 * toggles, also sent right away.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private PowerpointBottomUiBean powerpointBottomUiBean;

    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    /**
     * Index into the UI list and the entity list of the chosen kind (devices with deviceEntities,
     * groups with groupEntities), so each pair must stay aligned by position.
     */
    private int currentClickPosition = 0;
    /**
     * In onPowerpointStartSetting 0 means devices and 1 means groups, and any other value does
     * nothing; the toggle methods treat every non-zero value as groups.
     */
    private int currentListClick = 0;
    public ScheduleTotalBean scheduleTotalBean;
    private AllModuleTypeSummaryContract.View view;


    /**
     * PPT设置
     */

    @Override
    public void onPowerpointStartSetting() {
        // Refuses to save until a side has been toggled and at least one side is selected.
        // Otherwise it creates or updates this schedule's entry on the chosen device or group.
        if (!isClickPPT) {
            ToastUtils.showToast(R.string.click_button);
            return;
        }
        if (!powerpointBottomUiBean.isRightSelectValid && !powerpointBottomUiBean.isLeftSelectValid) {
            ToastUtils.showToast(R.string.click_button);
            return;
        }


        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // The schedule id is added only once, so saving again does not duplicate it.
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            ScheduleItemState scheduleItemState = null;
            List<ScheduleItemState> scheduleItemStateList = deviceEntity.getScheduleItems();
            // The loop does not break, so if several items share the sid the last one is updated.
            for (ScheduleItemState itemState : scheduleItemStateList) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = itemState;
                }
            }
            boolean isAdd = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isAdd = true;
            }
            // These fields are set for both new and existing items; a new item is appended only
            // after it is filled.
            scheduleItemState.powerpointLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn;
            scheduleItemState.powerpointRightPowerOnOff = powerpointBottomUiBean.rightPowerOn;
            scheduleItemState.isLeftPowerSelect = powerpointBottomUiBean.isLeftSelectValid;
            scheduleItemState.isRightPowerSelect = powerpointBottomUiBean.isRightSelectValid;
            if (isAdd) scheduleItemStateList.add(scheduleItemState);
            //设置ppt数据
            if (GlobalBean.offLineMode) {
                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                // isOn is only ever set to true here; with both sides off it keeps whatever value
                // it had.
                if (right == 1 || left == 1) {
                    devices.get(currentClickPosition).isOn = true;
                }
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            } else {
                String nodeId = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
                String key = "";
                if (deviceBean != null) {
                    key = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                String s;
                // The side that is not selected gets 2 in its slot instead of 0 or 1. With right
                // on, left off and only right selected this gives {1, 2}; with both selected it
                // gives {1, 0}.
                byte[] resultBytes = {right, left};
                if (!scheduleItemState.isLeftPowerSelect && scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{right, 2};
                } else if (scheduleItemState.isLeftPowerSelect && !scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{2, left};
                }
                if (right == 1 || left == 1) {
                    devices.get(currentClickPosition).isOn = true;
                }
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
                s = BinaryUtils.bytesToHexString(resultBytes);
                // Both keys are rewritten on every save. A newly created LinkedHashMap keeps them
                // in the order "107" then "101".
                hashMap.put("107", s);
                hashMap.put("101", "xdddhvid");
                // The put is needed because a map created above is not yet in taskMap.
                scheduleTotalBean.taskMap.put(key, hashMap);
            }
        } else if (currentListClick == 1) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            ScheduleItemState scheduleItemState = null;
            List<ScheduleItemState> scheduleItemStateList = groupEntity.getScheduleItems();
            for (ScheduleItemState itemState : scheduleItemStateList) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = itemState;
                }
            }
            boolean isAdd = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                isAdd = true;
            }
            scheduleItemState.powerpointLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn;
            scheduleItemState.powerpointRightPowerOnOff = powerpointBottomUiBean.rightPowerOn;
            scheduleItemState.isLeftPowerSelect = powerpointBottomUiBean.isLeftSelectValid;
            scheduleItemState.isRightPowerSelect = powerpointBottomUiBean.isRightSelectValid;
            if (isAdd) scheduleItemStateList.add(scheduleItemState);
            //设置ppt数据
            if (GlobalBean.offLineMode) {
                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                if (right == 1 || left == 1) {
                    groups.get(currentClickPosition).isOn = true;
                }
                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            } else {
                // Groups are keyed by the category of the bean found by group name, while devices
                // use the device id.
                GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String key = "";
                if (groupBeanBean != null) {
                    key = groupBeanBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                if (hashMap == null) hashMap = new LinkedHashMap<>();

                byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
                byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
                String s;
                byte[] resultBytes = {right, left};
                // The first branch gives the same bytes as the default. Together the branches
                // cover every case where at least one side is selected.
                if (scheduleItemState.isLeftPowerSelect && scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{right, left};
                } else if (!scheduleItemState.isLeftPowerSelect && scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{right, 2};
                } else if (scheduleItemState.isLeftPowerSelect && !scheduleItemState.isRightPowerSelect) {
                    resultBytes = new byte[]{2, left};
                }
                if (right == 1 || left == 1) {
                    groups.get(currentClickPosition).isOn = true;
                }
                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
                s = BinaryUtils.bytesToHexString(resultBytes);

                hashMap.put("107", s);
                hashMap.put("101", "xdddhvid");
                scheduleTotalBean.taskMap.put(key, hashMap);
            }
        }
    }

    /**
     * Set by either toggle; onPowerpointStartSetting will not save while it is false.
     */
    boolean isClickPPT = false;

    @Override
    public void onPowerpointLeftPower() {
        // Flips the left outlet, refreshes the UI and, for the chosen device or group, records the
        // new left state under "107" of this schedule's task map.
        if (!powerpointBottomUiBean.rightLockOn) {
            isClickPPT = true;
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn;
            view.setPowerpointUpdateUi();
            byte left = (byte) (powerpointBottomUiBean.leftPowerOn ? 1 : 0);
            // Only the third byte and the sixth byte differ from the right-outlet frame: 0x02 here
            // instead of 0x01, and the sixth byte holds the new left state.
            byte[] leftByte = {(byte) 0x51, (byte) 0x05, 0x02, 0x01, 0x01, left, 0x00};
            if (currentListClick == 0) {
                if (GlobalBean.offLineMode) {
                    // In offline mode the frame goes straight over the mesh and taskMap is left
                    // unchanged.
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), leftByte, false);
                } else {
                    String nodeId = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
                    String key = "";
                    if (deviceBean != null) {
                        key = deviceBean.getDevId();
                    }

                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    // If nothing was stored yet, the right slot gets 2 and the new left state goes
                    // in the second byte.
                    String s = BinaryUtils.bytesToHexString(new byte[]{0x02, left});
                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        // Only a stored value that decodes to exactly two bytes is merged, keeping
                        // its right byte. For example, stored {1, 2} with left switched on becomes
                        // {1, 1}. Any other stored value is replaced by the default above.
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{bytes[0], left});
                        }
                    }
                    hashMap.put("107", s);
                    hashMap.put("101", "xdddhvid");
                    // With a gateway online the merged two-byte value is published. Otherwise the
                    // raw frame is sent, and it carries only the left state.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(deviceBean.productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(),
                                commandsByDps, new DeviceCallBack() {});
                    } else {
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), leftByte, false);
                    }
                    // The put is needed because a map created above is not yet in taskMap.
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            } else {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), leftByte, false);
                } else {
                    GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                    String key = "";
                    if (groupBeanBean != null) {
                        key = groupBeanBean.getCategory();
                    }
                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    String s = BinaryUtils.bytesToHexString(new byte[]{0x02, left});

                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{bytes[0], left});
                        }
                    }
                    hashMap.put("107", s);
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        // The group command is built with the product id of the group's first
                        // device.
                        String commandsByDps = KxDevice.getCommandsByDps(groupBeanBean.getDeviceBeans().get(0).productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeanBean, commandsByDps, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    } else {
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), leftByte, false);
                    }
                    // Both keys are in the map before it is stored, whichever branch ran.
                    hashMap.put("101", "xdddhvid");
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            }
        } else {

            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }


    @Override
    public void onPowerpointRightPower() {
        // Mirror of onPowerpointLeftPower for the right outlet. The new state goes in the first
        // byte of the "107" value.
        if (!powerpointBottomUiBean.rightLockOn) {
            isClickPPT = true;
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn;
            view.setPowerpointUpdateUi();
            byte right = (byte) (powerpointBottomUiBean.rightPowerOn ? 1 : 0);
            // This differs from the left frame only in the third byte (0x01) and in the sixth
            // byte, which holds the right state.
            byte[] rightByte = {(byte) 0x51, (byte) 0x05, 0x01, 0x01, 0x01, right, 0x00};
            if (currentListClick == 0) {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), rightByte, false);
                } else {
                    String nodeId = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(nodeId);
                    String key = "";
                    if (deviceBean != null) {
                        key = deviceBean.getDevId();
                    }
                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    // If nothing was stored yet, the new right state comes first and the left slot
                    // gets 2.
                    String s = BinaryUtils.bytesToHexString(new byte[]{right, 0x02});
                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        // Only a stored two-byte value is merged, keeping its left byte. For
                        // example, stored {2, 0} with right switched on becomes {1, 0}.
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{right, bytes[1]});
                        }
                    }
                    hashMap.put("107", s);
                    hashMap.put("101", "xdddhvid");
                    // With a gateway online the merged value is published. Otherwise the raw frame
                    // is sent, and it carries only the right state.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(deviceBean.productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(),
                                commandsByDps, new DeviceCallBack() {});
                    } else {
                        DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), rightByte, false);
                    }
                    // The put is needed because a map created above is not yet in taskMap.
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            } else {
                if (GlobalBean.offLineMode) {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), rightByte, false);
                } else {
                    GroupBean groupBeanBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                    String key = "";
                    if (groupBeanBean != null) {
                        key = groupBeanBean.getCategory();
                    }
                    HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(key);
                    if (hashMap == null) hashMap = new LinkedHashMap<>();
                    String s = BinaryUtils.bytesToHexString(new byte[]{right, 0x02});
                    Object object = hashMap.get("107");
                    //如果对象之前设置过ppt，则再此基础上再修改
                    if (object != null) {
                        byte[] bytes = BinaryUtils.hexStringToBytes(object.toString());
                        if (bytes != null && bytes.length == 2) {
                            s = BinaryUtils.bytesToHexString(new byte[]{right, bytes[1]});
                        }
                    }
                    hashMap.put("107", s);
                    hashMap.put("101", "xdddhvid");
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(groupBeanBean.getDeviceBeans().get(0).productId, "107", s);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                groupBeanBean, commandsByDps, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    } else {
                        DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), rightByte, false);
                    }
                    scheduleTotalBean.taskMap.put(key, hashMap);
                }
            }
        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn);
            ToastUtils.showToast(R.string.childlock_active);
        }
    }
}
