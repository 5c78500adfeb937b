package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Presenter for the six-input summary screen. Only the channel switch and the group-to-device
 * lookup do any work; the other overrides are empty.
 */
public class SixInputAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    private AllModuleTypeSummaryContract.View view;
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();

    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();


    /**
     * Index into both the entity list and the matching UI list, so deviceEntities and devices (and
     * groupEntities and groups) must stay in the same order.
     */
    private int currentClickPosition = 0;
    /**
     * 0 selects the device lists; any other value selects the group lists.
     */
    private int currentListClick = 0;
    private int sn = 0;

    /**
     * Must be set before onT3Switch runs, which reads it without a null check.
     */
    private T3SwitchBottomUiBean t3SwitchBottomUiBean;

    @Override
    public void onT3Switch(boolean open, int postion) {

        // 7-byte mesh packet: header bytes, then channel (position), two fixed 1s, the value, and
        // a trailing 0.
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 81;
        bytes[1] = (byte) 5;
        bytes[2] = (byte) postion;//通道
        bytes[3] = (byte) 1;
        bytes[4] = (byte) 1;
        // The open flag is carried only for positions 1, 2 and 4. Any other position always sends
        // 0.
        if (postion == 1) {
            bytes[5] = (byte) (open ? 1 : 0);//值
        } else if (postion == 2) {
            bytes[5] = (byte) (open ? 1 : 0);
        } else if (postion == 4) {
            bytes[5] = (byte) (open ? 1 : 0);//值
        } else {
            bytes[5] = (byte) (0);//值
        }
        bytes[6] = (byte) (0);//空


        // Stays empty if no channel is enabled, because no branch below matches that case.
        byte[] wifiBytes = new byte[]{};

        // Any power state other than 1 counts as off. For example, a state of 2 gives 0.
        byte channelA = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 ? 1 : 0);//通道a
        byte channelB = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 ? 1 : 0);//通道b
        byte channelC = (byte) (t3SwitchBottomUiBean.panelModeData.powerStateThird == 1 ? 1 : 0);//通道c

        // The selected flag shown in the list comes from the panel's stored power states, not from
        // the open argument.
        boolean isSelect = (t3SwitchBottomUiBean.panelModeData.powerStateFirst == 1 || t3SwitchBottomUiBean.panelModeData.powerStateSecond == 1 || t3SwitchBottomUiBean.panelModeData.powerStateThird == 1);
        // channel pairs a, b, c, d; disabled channels are sent as -1
        if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    channelB, (byte) 0,
                    channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    channelB, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    (byte) -1, (byte) 0,
                    channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    (byte) -1, (byte) 0,
                    (byte) channelB, (byte) 0,
                    channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    channelA, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && !t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    (byte) -1, (byte) 0,
                    (byte) channelB, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        } else if (!t3SwitchBottomUiBean.panelModeData.firstChannelEnabel && !t3SwitchBottomUiBean.panelModeData.secondChannelEnabel && t3SwitchBottomUiBean.panelModeData.thirdChannelEnabel) {
            wifiBytes = new byte[]{
                    (byte) -1, (byte) 0,
                    (byte) -1, (byte) 0,
                    (byte) channelC, (byte) 0,
                    (byte) -1, (byte) 0,
            };

        }


        int newSn = sn + 1;
        sn = newSn;//sn++

        // Holds a device hardware id for the device list and a group gid for the group list. Both
        // go to DataModel.sendData as the mesh target.
        int groupId = 0;
        if (currentListClick == 0) {
            groupId = deviceEntities.get(currentClickPosition).getHardwareId();
        } else {
            groupId = groupEntities.get(currentClickPosition).getGid();
        }

        //开关

        if (currentListClick == 0) {
            // In offline mode only the mesh packet is sent, whatever the cloud state.
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupId, bytes, false);
                devices.get(currentClickPosition).isSelected = isSelect;
                view.showDevice(devices);
            } else {
                // The node id is derived from the entity's did and used to look up the cloud
                // device. The lookup may give null, so devId is guarded.
                DeviceBean getDev = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String devId = null;
                if (getDev != null) {
                    devId = getDev.getDevId();
                }
                LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
                String dps107_data = BinaryUtils.bytesToHexString(wifiBytes);

                dps.put("107", dps107_data);
                dps.put("101", "acqhrjul");

                // The cloud DPS route is used only when the account is online and a gateway
                // exists. Otherwise it falls back to the same mesh packet as offline mode.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    // Same layout as bytes[2..6] without the two header bytes. Unlike the mesh
                    // packet, data[3] carries the open flag for every position.
                    byte[] data = new byte[5];
                    data[0] = (byte) postion;
                    data[1] = (byte) 1;
                    data[2] = (byte) 1;
                    data[3] = (byte) (open ? 1 : 0);
                    data[4] = (byte) 0;
                    String appCmd = BinaryUtils.bytesToHexString(data);
                    // The command goes under DPS "105", built with the device's own product id.
                    String msgByDPS = KxDevice.getCommandsByDps(getDev.productId, "105", appCmd);
                    // The callback is empty, so a failed publish leaves the list state updated
                    // below unchanged.
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(getDev.getDevId(), msgByDPS, new DeviceCallBack() {
                    });

                } else {
                    DataModel.sendData(groupId, bytes, false);
                }

                // The list is refreshed right after sending, without waiting for any confirmation
                // from the device.
                devices.get(currentClickPosition).isSelected = isSelect;
                view.showDevice(devices);
            }

        } else {

            // The group branch mirrors the device branch but targets the group gid and refreshes
            // the group list.
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupId, bytes, false);
                groups.get(currentClickPosition).isSelected = isSelect;
                view.showGroup(groups);
            } else {

                // The cloud group is matched by the local group's name, so two groups with the
                // same name resolve to whichever the manager returns.
                GroupBean getGroup = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String productKey = null;
                if (getGroup != null) {
                    productKey = getGroup.getCategory();
                }
                LinkedHashMap<String, Object> dps = new LinkedHashMap<>();
                String dps107_data = BinaryUtils.bytesToHexString(wifiBytes);
                dps.put("107", dps107_data);
                dps.put("101", "acqhrjul");


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    byte[] data = new byte[5];
                    data[0] = (byte) postion;
                    data[1] = (byte) 1;
                    data[2] = (byte) 1;
                    data[3] = (byte) (open ? 1 : 0);
                    data[4] = (byte) 0;
                    String appCmd = BinaryUtils.bytesToHexString(data);
                    // Group commands use a fixed product id string rather than the category read
                    // above.
                    String msgByDPS = KxDevice.getCommandsByDps("fybufemo", "105", appCmd);
                    NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDps(NortazoManager.sigMeshBean.getMeshId(),
                                    getGroup,
                                    msgByDPS,
                                    new IResultCallback() {
                                        @Override
                                        public void onError(String code, String error) {

                                        }

                                        @Override
                                        public void onSuccess() {

                                        }
                                    });
                } else {
                    DataModel.sendData(groupId, bytes, false);
                }

                groups.get(currentClickPosition).isSelected = isSelect;
                view.showGroup(groups);
            }


        }

    }


    @Override
    public void onSwitchBottomLeftListener() {

    }

    @Override
    public void observeFanControlDeviceUpdates(DeviceEntity fanControlDeviceEntity) {

    }

    @Override
    public void onTouchPanelCtrlDelete() {

    }

    @Override
    public void onTouchPanelCtrlLinkTo() {

    }

    @Override
    public void onTouchPanelStartSetting() {

    }

    @Override
    public void onTouchPanelAddTimerSave() {

    }

    @Override
    public void onTouchPanelAddTimerEnableClick(boolean b) {

    }

    @Override
    public void setTimerName(String s) {

    }

    @Override
    public void setPirPosition(int i) {

    }

    @Override
    public void setTimerEntity(TimerEntity timerEntity) {

    }

    @Override
    public void setTimerEditMode(boolean b) {

    }

    @Override
    public void setDataIds(ArrayList<Integer> arrayList) {

    }

    @Override
    public void setTimerUiBeans(ArrayList<TimerEditItemUiBean> arrayList) {

    }


    @Override
    public void onFindMe() {

    }

    @Override
    public void onUnBindClick() {

    }

    @Override
    public void onLeftListener() {

    }


    @Override
    public void onMultiViewClickOk() {

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onRgbcwLeftClick() {

    }


    @Override
    public void onT3CCTStartSetting() {

    }


    @Override
    public void onPowerPointBottomLeftListener() {

    }


    @Override
    public void onT3CCTTouchUp(int id) {

    }

    @Override
    public void onT3CCTTouchDown(int id) {

    }

    @Override
    public void onT3CCTClick(int position, int brightnessProgress) {

    }

    /**
     * Returns the first device whose group ids contain the group's gid. If there is no match, or
     * either list is null, it returns a new empty DeviceEntity, never null.
     */
    private DeviceEntity getDeviceEntityByGid(GroupEntity group) {

        DeviceEntity deviceEntity = new DeviceEntity();
        if (deviceEntities != null && groupEntities != null) {
            for (DeviceEntity device : deviceEntities) {
                // Devices with no group id list are skipped, not treated as a match.
                if(device.getGroupIds()!=null){
                    if (device.getGroupIds().contains(group.getGid())) {
                        deviceEntity = device;
                        break;
                    }
                }

            }
        }


        return deviceEntity;
    }

    @Override
    public void onT3CCTTemperature(int temperature) {

    }

    @Override
    public void onDimmerBottomLeft() {

    }

    @Override
    public void onT3CCTFlash() {

    }
}
