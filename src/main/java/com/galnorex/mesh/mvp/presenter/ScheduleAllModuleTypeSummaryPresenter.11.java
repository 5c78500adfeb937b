package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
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
 * Presenter for the schedule summary screen. currentListClick picks the list (0 is devices, 1 is
 * groups) and currentClickPosition indexes both the entity list and the matching UI list, so
 * devices/deviceEntities and groups/groupEntities must stay in the same order.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {
    private AllModuleTypeSummaryContract.View view;

    private int sn = 0;
    //数据
    public ScheduleTotalBean scheduleTotalBean;

    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;

    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private int currentClickPosition = 0;
    private int currentListClick = 0;

    @Override
    public void onT3DimmerSwitch(boolean checked, int opPostion, int progress) {
        // only channels 1, 2 and 4 can be switched on
        int bState = (opPostion == 1 || opPostion == 2 || opPostion == 4) && checked ? 1 : 0;
        // The mesh frame is 0x51, 0x05, channel, 0x01, 0x01 (this switch action), state, level.
        // For example, channel 2 switched on at progress 80 gives {0x51, 0x05, 0x02, 0x01, 0x01,
        // 0x01, 0x50}.
        byte[] init = new byte[]{(byte) 0x51, (byte) 0x05, (byte) opPostion, (byte) 0x01, (byte) 0x01, (byte) bState, (byte) progress};
        byte powerStateFirst = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        // Levels are narrowed to one byte, so values above 255 keep only their low 8 bits: 300
        // becomes 0x2C, and 200 is stored as 0xC8.
        byte levelFirst = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecond = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThird = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        // This stays empty when no channel is enabled, and that empty payload is then stored under
        // "107".
        byte[] bytes = new byte[0];
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            // The payload is four (state, level) pairs. A disabled channel's pair is 0xFF, 0x00,
            // and the fourth pair is always 0xFF, 0x00. For example, with only the first and third
            // channels enabled, the first on at 100 and the third off at 30, the payload is {1,
            // 100, 0xFF, 0, 0, 30, 0xFF, 0}.
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        }


        // The list highlight follows the stored panel state of all three channels, not the checked
        // argument of this call.
        boolean channelOn = false;
        if (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1) {
            channelOn = true;
        }
        sn += 1;
        int hardWareid = 0;
        // In the device list the target is the entity's hardware id. In the group list it is the
        // group id.
        if (currentListClick == 0) {
            hardWareid = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardWareid = groupEntities.get(currentClickPosition).getGid();
        }
        if (currentListClick == 0) {
            DeviceBean bean = null;
            String devid = "";
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            } else {
                bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (bean != null) {
                    devid = bean.getDevId();
                }
                // Tasks are keyed by devId. When no bean matches the node id, devid stays empty
                // and the entry is filed under that empty key.
                HashMap<String, Object> list4 = scheduleTotalBean.taskMap.get(devid);
                if (list4 == null) {
                    list4 = new LinkedHashMap<>();
                }
                // An existing map is reused, so its other keys survive and only "107" and "101"
                // are overwritten on each call.
                list4.put("107", BinaryUtils.bytesToHexString(bytes));
                list4.put("101", "fybufemo");
                // With a gateway online, the command goes out as dp "105" carrying the frame
                // without its 0x51, 0x05 header. Otherwise the full frame is sent over the mesh.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 1, (byte) bState, (byte) progress};
                    String dsp105 = KxDevice.getCommandsByDps(bean.productId, "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(bean.getDevId(), dsp105, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                // The map is put back so that a newly created one gets registered.
                scheduleTotalBean.taskMap.put(devid, list4);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            } else {
                GroupBean groupBeanBeanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (groupBeanBeanByName != null) {
                    category = groupBeanBeanByName.getCategory();
                }
                // Group tasks are keyed by category, so groups that share a category share one
                // task entry.
                HashMap<String, Object> list4 = scheduleTotalBean.taskMap.get(category);
                if (list4 == null) {
                    list4 = new LinkedHashMap<>();
                }
                list4.put("107", BinaryUtils.bytesToHexString(bytes));
                list4.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 1, (byte) bState, (byte) progress};
                    // The product id comes from the first device in the group.
                    String dsp105 = KxDevice.getCommandsByDps(groupBeanBeanByName.getDeviceBeans().get(0).productId, "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBeanByName, dsp105, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                scheduleTotalBean.taskMap.put(category, list4);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            }

        }

    }

    @Override
    public void onT3DimmerLevel(int opPostion, int progress) {
        // Here the state byte depends only on the channel: it is 1 for channels 1, 2 and 4 and 0
        // for the rest.
        int bState = 1;
        if (opPostion == 1 || opPostion == 2 || opPostion == 4) {
            bState = 1;
        } else {
            bState = 0;
        }
        // Same frame layout as onT3DimmerSwitch, but the fifth byte is 0x02 for a level change.
        byte[] init = new byte[]{(byte) 0x51, (byte) 0x05, (byte) opPostion, (byte) 0x01, (byte) 0x02, (byte) bState, (byte) progress};
        byte powerStateFirst = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);
        byte powerStateSecond = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);
        byte powerStateThird = (byte) (t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);
        byte levelFirst = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte levelSecond = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte levelThird = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;
        byte[] bytes = new byte[0];
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{powerStateFirst, levelFirst, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, powerStateSecond, levelSecond, (byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            bytes = new byte[]{(byte) 0xFF, (byte) 0x00, (byte) 0xFF, (byte) 0x00, powerStateThird, levelThird, (byte) 0xFF, (byte) 0x00};
        }


        // A level change always marks the item as selected, whatever the panel state.
        boolean channelOn = true;
        sn += 1;
        int hardWareid = 0;
        if (currentListClick == 0) {
            hardWareid = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardWareid = groupEntities.get(currentClickPosition).getGid();
        }
        if (currentListClick == 0) {
            DeviceBean bean = null;
            String devid = "";
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            } else {
                bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                if (bean != null) {
                    devid = bean.getDevId();
                }
                HashMap<String, Object> list4 = scheduleTotalBean.taskMap.get(devid);
                if (list4 == null) {
                    list4 = new LinkedHashMap<>();
                }
                list4.put("107", BinaryUtils.bytesToHexString(bytes));
                list4.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // The gateway body uses the same layout as the mesh frame minus its header,
                    // with 2 as the action byte.
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 2, (byte) bState, (byte) progress};
                    String dsp105 = KxDevice.getCommandsByDps(bean.productId, "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(bean.getDevId(), dsp105, new DeviceCallBack() {

                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                scheduleTotalBean.taskMap.put(devid, list4);
                devices.get(currentClickPosition).isSelected = channelOn;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardWareid, init, false);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            } else {
                GroupBean groupBeanBeanByName = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String category = "";
                if (groupBeanBeanByName != null) {
                    category = groupBeanBeanByName.getCategory();
                }
                HashMap<String, Object> list4 = scheduleTotalBean.taskMap.get(category);
                if (list4 == null) {
                    list4 = new LinkedHashMap<>();
                }
                list4.put("107", BinaryUtils.bytesToHexString(bytes));
                list4.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    byte[] bytes1 = new byte[]{(byte) opPostion, 1, 2, (byte) bState, (byte) progress};
                    // Unlike the switch path, the group command uses a fixed product id string
                    // rather than one taken from the group's devices.
                    String dsp105 = KxDevice.getCommandsByDps("fybufemo", "105", BinaryUtils.bytesToHexString(bytes1));
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBeanBeanByName, dsp105, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(hardWareid, init, false);
                }
                // Groups that share a category overwrite each other's "107" entry here.
                scheduleTotalBean.taskMap.put(category, list4);
                groups.get(currentClickPosition).isSelected = channelOn;
                view.showGroup(groups);
            }

        }

    }

    @Override
    public void onT3SwitchStartSetting() {
        boolean channelOn = false;
        // t3SwitchMap is called only while no task has been recorded yet.
        if (scheduleTotalBean.taskMap.size() == 0) {
            t3SwitchMap();
        }
        if (currentListClick == 0) {
            ScheduleItemState scheduleItemState = null;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            //判断当前列表中的scheduleEntities是否保存有该ID
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = deviceEntity.getScheduleItems();
            // The loop does not stop at the first match, so if several items carry this sid, the
            // last one is updated.
            for (ScheduleItemState item : scheduleItemStates) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = item;
                }
            }
            boolean updata = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                updata = true;
            }
            // The panel data is assigned by reference, so the item state, the list bean and the
            // bottom UI bean share one object. Later edits to any of them show in all three.
            scheduleItemState.panelModeData = t3SwitchBottomUiBean.panelModeData;
            // A new item is appended only when none matched, which keeps one item per schedule id.
            if (updata) {
                scheduleItemStates.add(scheduleItemState);
            }
            // Selection is set unconditionally, while isOn is true only if at least one of the
            // three channels is on.
            devices.get(currentClickPosition).isSelected = true;
            devices.get(currentClickPosition).panelModeData = t3SwitchBottomUiBean.panelModeData;
            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                channelOn = true;
            }
            devices.get(currentClickPosition).isOn = channelOn;
            view.showDevice(devices);
        } else if (currentListClick == 1) {
            ScheduleItemState scheduleItemState = null;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            //判断当前列表中的scheduleEntities是否保存有该ID
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId)) {
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            }
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            for (ScheduleItemState item : scheduleItemStates) {
                if (item.sid == scheduleTotalBean.scheduleId) {
                    scheduleItemState = item;
                }
            }
            boolean updata = false;
            if (scheduleItemState == null) {
                scheduleItemState = new ScheduleItemState();
                scheduleItemState.sid = scheduleTotalBean.scheduleId;
                updata = true;
            }
            scheduleItemState.panelModeData = t3SwitchBottomUiBean.panelModeData;
            if (updata) {
                scheduleItemStates.add(scheduleItemState);
            }
            groups.get(currentClickPosition).isSelected = true;
            groups.get(currentClickPosition).panelModeData = t3SwitchBottomUiBean.panelModeData;
            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                channelOn = true;
            }
            groups.get(currentClickPosition).isOn = channelOn;
            view.showGroup(groups);
        }

    }
}
