package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private AllModuleTypeSummaryContract.View view;
    private ArrayList<AllModuleTypeUiBean> scenes = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private SixInputAutomationBean.Trigger trigger;
    private SixInputAutomationBean.Action action;
    private SixInputAutomationBean sixInputAutomationBean;
    private DimmerBottomUiBean dimmerBottomUiBean;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    /**
     * 2 and 3 record actions, 1 and 4 record triggers. Any other value records neither, though the
     * list selection still changes.
     */
    private int addType;
    /**
     * Indexes both the UI list picked by currentListClick and its matching entity list, so the two
     * must stay aligned.
     */
    private int currentClickPosition = 0;//当前点击动作的位置
    private int currentListClick = 0;//0代表设备列表 1代表组列表, 2代表房间列表

    @Override
    public void onSceneClick(int position) {
        // Selection is toggled and the list redrawn first. The branch below reads the new state,
        // so a second tap on the same scene removes what the first tap added.
        scenes.get(position).isSelected = !scenes.get(position).isSelected;
        view.showScene(scenes);
        // Cleared on every tap, whether the scene ends up selected or not.
        sixInputAutomationBean.isSyncDone = false;
        if (scenes.get(position).isSelected) {
            // sceneEntities and scenes are read with the same index, so both lists must keep the
            // same order and length.
            SceneEntity currentScene = sceneEntities.get(position);
            //判断是否是具备行为的开关类型
            if (addType == 2 || addType == 3) {
                //侦测重复的动作,删除重复动作
                Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
                while (actionIterator.hasNext()) {
                    SixInputAutomationBean.Action temp = actionIterator.next();
                    // Matching uses dst_address alone, whatever the activeType. An entry with the
                    // same address that came from a device, group or room is dropped too.
                    if (temp.dst_address == currentScene.getSid()) {
                        actionIterator.remove();
                    }

                }

                //行为
                action = new SixInputAutomationBean.Action();
                action.dst_address = currentScene.getSid();
                action.name = currentScene.getName();
                action.imageRes = scenes.get(position).imageResOn;
                // activeType 4 marks a scene. The helpers below are given 1 for a device, 2 for a
                // group and 3 for a room.
                action.activeType = 4;
                sixInputAutomationBean.actions.add(action);
            } else if (addType == 1 || addType == 4) {
                //判断是否具备新增触发的条件
                //判断是否有重复的对象
                Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
                while (triggerIterator.hasNext()) {
                    // This loop variable shadows the trigger field. The field is only assigned
                    // after the loop.
                    SixInputAutomationBean.Trigger trigger = triggerIterator.next();
                    if (trigger.dst_address == currentScene.getSid()) {
                        triggerIterator.remove();
                    }
                }
                trigger = new SixInputAutomationBean.Trigger();
                trigger.dst_address = currentScene.getSid();
                trigger.name = currentScene.getName();
                trigger.imageRes = scenes.get(position).imageResOn;
                trigger.activeType = 4;
                trigger.selectType = 2;
                sixInputAutomationBean.triggers.add(trigger);
            }
            // Shown for every newly selected scene, even when addType is outside 1 to 4 and
            // nothing was recorded.
            showSetupDurationDialog();
        } else {
            //取消对应的触发和动作
            SceneEntity currentScene = sceneEntities.get(position);
            //检查触发
            if (addType == 2 || addType == 3) {
                //重复的删除
                Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
                while (actionIterator.hasNext()) {
                    SixInputAutomationBean.Action temp = actionIterator.next();
                    if (temp.dst_address == currentScene.getSid()) {
                        actionIterator.remove();
                    }
                }
            } else if (addType == 1 || addType == 4) {
                //删除触发
                Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
                while (triggerIterator.hasNext()) {
                    SixInputAutomationBean.Trigger temp = triggerIterator.next();
                    if (temp.dst_address == currentScene.getSid()) {
                        triggerIterator.remove();
                    }
                }
            }

        }
    }

    @Override
    public void onLeftClick() {
        ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext());
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_revert_changes);
        confirmDialog.setOk(R.string.yes);
        confirmDialog.setCancel(R.string.no);
        // Confirming only pops the view. Nothing already recorded in sixInputAutomationBean is
        // undone here.
        confirmDialog.setOkListener(() -> {
            view.popSelf();
        });
    }

    /**
     * 记录开关设备的触发或行为,同一地址的旧记录会先被删除
     *
     * @param deviceType   设备类型
     * @param isOn         开关状态
     * @param dst_address  目标地址
     * @param name         名称
     * @param imageResOn   图标
     * @param rc_index     动作类型
     * @param rc_index_bit 动作的位置
     */
    private void onActionTriggerSetting(int deviceType, boolean isOn, int dst_address, String name, int imageResOn, int rc_index, int rc_index_bit) {
        //判断是否是具备行为的开关类型
        if (addType == 2 || addType == 3) {
            //侦测重复的动作,删除重复动作
            Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
            while (actionIterator.hasNext()) {
                SixInputAutomationBean.Action temp = actionIterator.next();
                if (temp.dst_address == dst_address) {
                    actionIterator.remove();
                }
            }

            //行为
            SixInputAutomationBean.Action action = new SixInputAutomationBean.Action();
            // This overload writes into locals, so the action and trigger fields keep their
            // earlier values. Actions store clickType as 1 for on and 0 for off, but no deviceType
            // or rc_index_bit. Only triggers carry those.
            action.dst_address = dst_address;
            action.name = name;
            action.imageRes = imageResOn;
            action.activeType = rc_index;
            action.clickType = isOn ? 1 : 0;
            sixInputAutomationBean.actions.add(action);
        } else if (addType == 1 || addType == 4) {
            //判断是否具备新增触发的条件
            //判断是否有重复的对象
            Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
            while (triggerIterator.hasNext()) {
                SixInputAutomationBean.Trigger trigger = triggerIterator.next();
                if (trigger.dst_address == dst_address) {
                    triggerIterator.remove();
                }
            }
            // Every trigger recorded here gets selectType 2, the same value the scene path uses.
            SixInputAutomationBean.Trigger trigger = new SixInputAutomationBean.Trigger();
            trigger.dst_address = dst_address;
            trigger.name = name;
            trigger.imageRes = imageResOn;
            trigger.activeType = rc_index;
            trigger.rc_index_bit = rc_index_bit;
            trigger.selectType = 2;
            trigger.clickType = isOn ? 1 : 0;
            trigger.deviceType = deviceType;
            sixInputAutomationBean.triggers.add(trigger);
        }
    }

    /**
     * Same replace-then-add rule as the boolean overload, but clickType is stored as given and the
     * new entry is also kept in the action or trigger field.
     */
    private void onActionTriggerSetting(int deviceType, int clickType, int dst_address, String name, int imageResOn, int rc_index, int rc_index_bit) {
        //判断是否是具备行为的开关类型
        if (addType == 2 || addType == 3) {
            //侦测重复的动作,删除重复动作
            Iterator<SixInputAutomationBean.Action> actionIterator = sixInputAutomationBean.actions.iterator();
            while (actionIterator.hasNext()) {
                SixInputAutomationBean.Action temp = actionIterator.next();
                if (temp.dst_address == dst_address) {
                    actionIterator.remove();
                }
            }

            //行为
            action = new SixInputAutomationBean.Action();
            action.dst_address = dst_address;
            action.name = name;
            action.imageRes = imageResOn;
            action.activeType = rc_index;
            action.clickType = clickType;
            sixInputAutomationBean.actions.add(action);
        } else if (addType == 1 || addType == 4) {
            //判断是否具备新增触发的条件
            //判断是否有重复的对象
            Iterator<SixInputAutomationBean.Trigger> triggerIterator = sixInputAutomationBean.triggers.iterator();
            while (triggerIterator.hasNext()) {
                SixInputAutomationBean.Trigger trigger = triggerIterator.next();
                if (trigger.dst_address == dst_address) {
                    triggerIterator.remove();
                }
            }
            trigger = new SixInputAutomationBean.Trigger();
            trigger.dst_address = dst_address;
            trigger.name = name;
            trigger.imageRes = imageResOn;
            trigger.activeType = rc_index;
            trigger.rc_index_bit = rc_index_bit;//动作的位置
            trigger.selectType = 2;
            trigger.clickType = clickType;
            trigger.deviceType = deviceType;
            sixInputAutomationBean.triggers.add(trigger);
        }
    }

    @Override
    public void onDimmerStartSetting() {
        // Any currentListClick other than 0, 1 or 2 records nothing and redraws nothing.
        if (currentListClick == 0) {
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // Devices are addressed by getDid, groups by getGid and rooms by getRid. deviceType
            // and rc_index_bit are always 0 from these calls.
            onActionTriggerSetting(0, dimmerBottomUiBean.isOn, deviceEntity.getDid(), deviceEntity.getName(), devices.get(currentClickPosition).imageResOn, 1, 0);
            devices.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);
        } else if (currentListClick == 1) {
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            onActionTriggerSetting(0, dimmerBottomUiBean.isOn, groupEntity.getGid(), groupEntity.getName(), groups.get(currentClickPosition).imageResOn, 2, 0);
            groups.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);
        } else if (currentListClick == 2) {
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            onActionTriggerSetting(0, dimmerBottomUiBean.isOn, roomEntity.getRid(), roomEntity.getName(), rooms.get(currentClickPosition).imageResOn, 3, 0);
            rooms.get(currentClickPosition).isOn = dimmerBottomUiBean.isOn;
            rooms.get(currentClickPosition).isSelected = true;
            view.showRoom(rooms);
        }

    }

    @Override
    public void onDimmerLightSb(int seekbarProgress) {
        // Level keeps the raw slider value, so a slider at 0 is stored as 0 while the light is
        // sent level 1.
        dimmerBottomUiBean.Level = seekbarProgress;
        if (seekbarProgress == 0) {
            seekbarProgress = 1;//最低亮度为1%
        }
        // Any slider move marks the light as on, so a later start-setting records it as on even if
        // power was off before.
        dimmerBottomUiBean.isOn = true;//只要控制,就保持开启
        if (currentListClick == 0) {
            // Offline mode sends over the mesh by hardware id. Online, the cloud is used only when
            // both isOnline and isHaveGateway hold; otherwise the same mesh call is made. If the
            // device has no entry in allDeviceByNodeID, nothing is sent at all.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
            } else {
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (cloudDevice != null) {
                    Map<String, Object> dps = new HashMap<>();
                    // Two-digit uppercase hex of the clamped level. For example, 5 gives "05", 100
                    // gives "64" and 255 gives "FF". The cloud command below is built from this
                    // string and the "104" code.
                    String h = String.format("%02x", seekbarProgress).toUpperCase();
                    if (seekbarProgress > 0) {
                        dps.put("104", h);
                        if (dps.get("1") != null) {
                            dps.remove("1");
                        }
                    } else {
                        dps.put("1", false);
                    }
                    dps.put("101", cloudDevice.getParentId());
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "104", h);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {

                        });
                    } else {
                        LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
                    }
                }
            }
        } else {
            if (GlobalBean.offLineMode) {
                // The non-device branch addresses the mesh by getGid, while the device branch uses
                // getHardwareId.
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
            } else {
                // The cloud group is found by name. If the lookup returns null, nothing is sent.
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (beanByName != null) {
                    Map<String, Object> dps = new LinkedHashMap<>();
                    String h = String.format("%02x", seekbarProgress).toUpperCase();
                    if (seekbarProgress > 0) {
                        dps.put("104", h);
                        if (dps.get("1") != null) {
                            dps.remove("1");
                        }
                    } else {
                        dps.put("1", false);
                    }
                    // The group needs at least one device, since the first device's productId
                    // encodes the command and get(0) on an empty list throws.
                    dps.put("101", beanByName.getDeviceBeans().get(0).productId);
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "104", h);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } else {
                        LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
                    }
                }
            }
        }
    }

    @Override
    public void onDimmerPower(boolean isOn) {
        // The argument is the state shown before the tap, so it is inverted to get the requested
        // state. The view and dimmerBottomUiBean change before anything is sent, and the empty
        // callbacks below never revert them.
        isOn = !isOn;
        view.dialogPower(isOn);
        dimmerBottomUiBean.isOn = isOn;
        PowerState state = isOn ? PowerState.ON : PowerState.OFF;
        //判断是设备列表还是群组列表
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), state, false);
            } else {
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (cloudDevice != null) {
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "1", isOn);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {
                        });
                    } else {
                        PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(), state, false);
                    }
                }
            }
        } else {
            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false
                );
            } else {
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (beanByName != null) {
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "1", isOn);
                        NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    } else {
                        PowerModel.setState(groupEntities.get(currentClickPosition).getGid(), state, false);
                    }
                }
            }
        }

    }

    @Override
    public void onRgbcwStartSetting() {
        if (currentListClick == 0) {
            // The list item is flagged and redrawn before the record is made. The record only
            // reads the item's imageResOn, so this order does not change what is stored.
            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            devices.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            view.showDevice(devices);
            onActionTriggerSetting(0, rgbcwBottomUiBean.isOn, deviceEntity.getDid(), deviceEntity.getName(), devices.get(currentClickPosition).imageResOn, 1, 0);
        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);
            onActionTriggerSetting(0, rgbcwBottomUiBean.isOn, groupEntity.getGid(), groupEntity.getName(), groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {
            rooms.get(currentClickPosition).isSelected = true;
            rooms.get(currentClickPosition).isOn = rgbcwBottomUiBean.isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);
            onActionTriggerSetting(0, rgbcwBottomUiBean.isOn, roomEntity.getRid(), roomEntity.getName(), rooms.get(currentClickPosition).imageResOn, 3, 0);
        }
    }

    @Override
    public void onRgbcwLightSb(int seekbarProgress) {
        //注意亮度为0的问题
        rgbcwBottomUiBean.Level = seekbarProgress;
        rgbcwBottomUiBean.isOn = true;
        if (seekbarProgress == 0) {
            seekbarProgress = 1;//最低亮度为1%
        }
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
            } else {
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                // Unlike the dimmer handlers, a missing cloud device returns early.
                // rgbcwBottomUiBean has already been marked as on by then.
                if (cloudDevice == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("104", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    // Only the cloud path updates the list item's isOn. Offline mode leaves the
                    // devices list unchanged.
                    devices.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                dps.put("101", cloudDevice.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "104", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {
                    });
                } else {
                    LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), seekbarProgress, true);
                }
            }

        } else {
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
            } else {
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (beanByName == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("104", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                dps.put("101", beanByName.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "104", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), seekbarProgress, true);
                }
            }

        }
    }

    @Override
    public void onRgbcwSpeedSb(int seekbarProgress) {
        // speedSb keeps the raw slider value, and the light is marked as on for any speed change.
        rgbcwBottomUiBean.speedSb = seekbarProgress;
        rgbcwBottomUiBean.isOn = true;
        // The last byte is the seekbar value cast to a byte, so only its low eight bits go out:
        // 100 becomes 0x64 and 256 would wrap to 0x00. Unlike brightness, a speed of 0 is not
        // raised to 1 before sending.
        byte[] data = new byte[]{(byte) 0x92, (byte) 0x01, (byte) seekbarProgress};
        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
            } else {
                DeviceBean cloudDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (cloudDevice == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("107", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    devices.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                dps.put("101", cloudDevice.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // Speed uses the "107" code, sent as two-digit hex like brightness. The
                    // offline and gateway-less paths send the raw data bytes instead.
                    String commandsByDps = KxDevice.getCommandsByDps(cloudDevice.productId, "107", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(cloudDevice.getDevId(), commandsByDps, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), data, false);
                }
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
            } else {
                GroupBean beanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (beanByName == null) {
                    return;
                }
                Map<String, Object> dps = new LinkedHashMap<>();
                String h = String.format("%02x", seekbarProgress).toUpperCase(); //h is HexString
                if (seekbarProgress > 0) {
                    dps.put("107", h);
                    if (dps.get("1") != null) {
                        dps.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;

                } else {
                    dps.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                dps.put("101", beanByName.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String commandsByDps = KxDevice.getCommandsByDps(beanByName.getDeviceBeans().get(0).productId, "107", h);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), beanByName, commandsByDps, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), data, false);
                }
            }
        }

    }

}
