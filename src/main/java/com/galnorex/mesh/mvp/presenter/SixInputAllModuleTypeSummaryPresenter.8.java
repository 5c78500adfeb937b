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
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Presenter for the summary screen. It sends T3 panel commands for the item the user tapped.
 * currentListClick picks the list (0 devices, 1 groups, 2 rooms) and currentClickPosition is the
 * index into it.
 */
public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    private AllModuleTypeSummaryContract.View view;

    /**
     * UI beans and entities are parallel lists: index i in devices must describe the same item as
     * index i in deviceEntities, because both are read with currentClickPosition.
     */
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();

    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();

    private ArrayList<AllModuleTypeUiBean> rooms = new ArrayList<>();
    private ArrayList<RoomEntity> roomEntities = new ArrayList<>();

    private T3SwitchBottomUiBean t3SwitchBottomUiBean;
    private T3DimmerBottomUiBean t3DimmerBottomUiBean;

    /**
     * Must be a valid index into the list chosen by currentListClick, or the get calls below throw
     * IndexOutOfBoundsException.
     */
    private int currentClickPosition = 0;
    /**
     * The dimmer methods treat 0 as the device list and every other value as the group list; only
     * onT3SwitchStartSetting handles 2 as rooms.
     */
    private int currentListClick = 0;
    private int sn = 0;


    /**
     * Switch command for one panel position. It uses function number 0x01. isSelected only decides
     * the state byte; the selected flag shown in the list comes from the channel power states.
     */
    @Override
    public void onT3DimmerSwitch(boolean isSelected, int position, int intensity) {

        // State is 1 only for positions 1, 2 and 4 when selected. Any other position always sends
        // 0.
        int state = 0;
        if (position == 1 && isSelected) state = 1;
        if (position == 2 && isSelected) state = 1;
        if (position == 4 && isSelected) state = 1;

        int dataType = 0x01;
        int panelNo = position;
        int functionNo = 0x01;

        // Mesh frame: header 0x51, length 0x05, then the 5-byte panel control payload
        byte[] sendData = new byte[]{0x51, 0x05, (byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity};


        byte[] channelData = new byte[]{};

        // A channel counts as on only when its power state is exactly 1. Any other value encodes
        // as 0x00.
        byte ch1Toggle = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch2Toggle = t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch3Toggle = t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? (byte) 0x01 : (byte) 0x00;

        // Levels are narrowed to one byte, so only the low 8 bits survive; for example 300 is sent
        // as 0x2C.
        byte ch1Level = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte ch2Level = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte ch3Level = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;

        // channelData is four toggle/level pairs in channel order. A disabled channel's slot is FF
        // 00, and the fourth slot is always FF 00. Example: only channel 1 enabled, on, level 50
        // gives 01 32 FF 00 FF 00 FF 00. If no channel is enabled, the array stays empty.
        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};

        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        }


        // The row's selected flag mirrors whether any channel is on, not the isSelected argument.
        boolean deviceSelected = false;
        if (t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 || t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 || t3DimmerBottomUiBean.panelModeData.powerStateThird == 1) {
            deviceSelected = true;
        }

        sn++;
        int hardwareId;
        // A device is addressed by its hardware id, a group by its gid. DataModel.sendData
        // receives that value as the destination.
        if (currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }

        if (currentListClick == 0) {
            // Offline mode always sends the full raw mesh frame directly and updates the row
            // without waiting for any result.
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, sendData, false);
                devices.get(currentClickPosition).isSelected = deviceSelected;
                view.showDevice(devices);
            } else {
                int nodeID = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                DeviceBean deviceBean3 = NortazoManager.allDeviceByNodeID.get(nodeID);
                String meshAddress = "";
                if (deviceBean3 != null)
                    meshAddress = deviceBean3.getDevId();
                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");


                // With a gateway online, only the 5-byte payload is published under dp "105".
                // Otherwise the full frame, header included, goes out over the mesh.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    // This is sendData without its two header bytes. Keep the two in step if the
                    // frame layout changes.
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    String dpsForShortPublishSixInput = KxDevice.getCommandsByDps(deviceBean3.productId, "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean3.getDevId(), dpsForShortPublishSixInput, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(hardwareId, sendData, false);
                }
                // The UI is updated right after sending on both paths; no delivery result feeds
                // back into isSelected.
                devices.get(currentClickPosition).isSelected = deviceSelected;
                view.showDevice(devices);
            }

        } else {

            if (GlobalBean.offLineMode) {

                DataModel.sendData(hardwareId, sendData, false);

                groups.get(currentClickPosition).isSelected = deviceSelected;
                view.showGroup(groups);
            } else {
                // The cloud group is matched by the local group's name, so two groups sharing a
                // name resolve to whichever the lookup returns.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null)
                    groupBean.getCategory();

                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    // The command format is taken from the product id of the first device in the
                    // group.
                    String dpsForShortPublish = KxDevice.getCommandsByDps(((DeviceBean) groupBean.getDeviceBeans().get(0)).productId, "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dpsForShortPublish, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(hardwareId, sendData, false);
                }


                groups.get(currentClickPosition).isSelected = deviceSelected;
                view.showGroup(groups);
            }
        }

    }

    /**
     * Level command for one panel position. It uses function number 0x02. State is 1 for positions
     * 1, 2 and 4 whatever the selection, and the row is always marked selected.
     */
    @Override
    public void onT3DimmerLevel(int position, int intensity) {
        int state = 0;
        if (position == 1) state = 1;
        if (position == 2) state = 1;
        if (position == 4) state = 1;

        int dataType = 0x01;
        int panelNo = position;
        int functionNo = 0x02;

        byte[] sendData = new byte[]{0x51, 0x05, (byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity};


        byte[] channelData = new byte[]{};

        byte ch1Toggle = t3DimmerBottomUiBean.panelModeData.powerStateFirst == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch2Toggle = t3DimmerBottomUiBean.panelModeData.powerStateSecond == 1 ? (byte) 0x01 : (byte) 0x00;
        byte ch3Toggle = t3DimmerBottomUiBean.panelModeData.powerStateThird == 1 ? (byte) 0x01 : (byte) 0x00;

        byte ch1Level = (byte) t3DimmerBottomUiBean.panelModeData.levelFirst;
        byte ch2Level = (byte) t3DimmerBottomUiBean.panelModeData.levelSecond;
        byte ch3Level = (byte) t3DimmerBottomUiBean.panelModeData.levelThird;

        if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};

        } else if (t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{ch1Toggle, ch1Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && !t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, ch2Toggle, ch2Level, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};

        } else if (!t3DimmerBottomUiBean.panelModeData.firstChannelEnabel && !t3DimmerBottomUiBean.panelModeData.secondChannelEnabel && t3DimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            channelData = new byte[]{(byte) 0xFF, 0x00, (byte) 0xFF, 0x00, ch3Toggle, ch3Level, (byte) 0xFF, 0x00};
        }


        sn++;
        int hardwareId;
        if (currentListClick == 0) {
            hardwareId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            hardwareId = groupEntities.get(currentClickPosition).getGid();
        }

        if (currentListClick == 0) {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(hardwareId, sendData, false);
                // Unlike the switch command, a level change always marks the row selected, even
                // when every channel is off.
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            } else {
                int nodeID = LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid());
                DeviceBean deviceBean3 = NortazoManager.allDeviceByNodeID.get(nodeID);
                String meshAddress = "";
                if (deviceBean3 != null)
                    meshAddress = deviceBean3.getDevId();
                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    String dpsForShortPublishSixInput = KxDevice.getCommandsByDps(deviceBean3.productId, "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean3.getDevId(), dpsForShortPublishSixInput, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(hardwareId, sendData, false);
                }
                devices.get(currentClickPosition).isSelected = true;
                view.showDevice(devices);
            }
        } else {
            if (GlobalBean.offLineMode) {

                DataModel.sendData(hardwareId, sendData, false);

                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null)
                    groupBean.getCategory();


                Map<String, Object> dpsMap = new LinkedHashMap<>();
                dpsMap.put("107", BinaryUtils.bytesToHexString(channelData));
                dpsMap.put("101", "fybufemo");

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String panelControlByteString = BinaryUtils.bytesToHexString(new byte[]{(byte) panelNo, (byte) dataType, (byte) functionNo, (byte) state, (byte) intensity});
                    // Here the group command is built with the fixed product id "fybufemo", not
                    // the first member's product id as in onT3DimmerSwitch.
                    String dpsForShortPublish = KxDevice.getCommandsByDps("fybufemo", "105", panelControlByteString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, dpsForShortPublish, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                } else {
                    DataModel.sendData(hardwareId, sendData, false);
                }


                groups.get(currentClickPosition).isSelected = true;
                view.showGroup(groups);
            }
        }
    }

    /**
     * Marks the tapped item selected and sets its on state from the switch panel data, then
     * refreshes the view and calls onActionTriggerSetting. The type argument is 1 for devices, 2
     * for groups and 3 for rooms, that is, currentListClick + 1. Any other currentListClick value
     * does nothing.
     */
    @Override
    public void onT3SwitchStartSetting() {
        if (currentListClick == 0) {

            devices.get(currentClickPosition).isSelected = true;
            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);

            boolean isOn = false;
            // On if at least one of the three channels has power state exactly 1.
            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                isOn = true;
            } else {
                isOn = false;
            }


            // The bean is changed before showDevice so the refreshed list shows the new state.
            devices.get(currentClickPosition).isOn = isOn;
            view.showDevice(devices);

            onActionTriggerSetting(5, isOn, deviceEntity.getDid(), deviceEntity.getName(), devices.get(currentClickPosition).imageResOn, 1, 0);

        } else if (currentListClick == 1) {

            groups.get(currentClickPosition).isSelected = true;

            boolean isOn = false;

            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                isOn = true;
            } else {
                isOn = false;
            }

            groups.get(currentClickPosition).isOn = isOn;
            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            view.showGroup(groups);

            // Groups pass their gid where devices pass their did, and rooms pass their rid.
            onActionTriggerSetting(5, isOn, groupEntity.getGid(), groupEntity.getName(), groups.get(currentClickPosition).imageResOn, 2, 0);
        } else if (currentListClick == 2) {

            rooms.get(currentClickPosition).isSelected = true;

            boolean isOn = false;

            if (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1) {
                isOn = true;
            } else {
                isOn = false;
            }

            rooms.get(currentClickPosition).isOn = isOn;
            RoomEntity roomEntity = roomEntities.get(currentClickPosition);
            view.showRoom(rooms);

            onActionTriggerSetting(5, isOn, roomEntity.getRid(), roomEntity.getName(), rooms.get(currentClickPosition).imageResOn, 3, 0);

        }

    }

}
