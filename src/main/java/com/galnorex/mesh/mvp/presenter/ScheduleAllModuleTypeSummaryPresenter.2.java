package com.galnorex.mesh.mvp.presenter;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.ixteno.PowerState;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.calterex.csrmeshdemo2.api.PowerModel;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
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
 * Presenter for choosing what a schedule controls. Changes go into scheduleTotalBean.taskMap as
 * data-point entries, and RGB/CW choices go into per-entity ScheduleItemState records.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    private AllModuleTypeSummaryContract.View view;
    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    public ScheduleTotalBean scheduleTotalBean;


    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    private ArrayList<SceneEntity> sceneEntities = new ArrayList<>();

    private DimmerBottomUiBean dimmerBottomUiBean;

    private RgbcwBottomUiBean rgbcwBottomUiBean;

    /**
     * Index into the list chosen by currentListClick.
     */
    private int currentClickPosition = 0;
    private int currentListClick = 0;

    @Override
    public void onDimmerLightSb(int progress) {
        dimmerBottomUiBean.Level = progress;
        // The bean keeps the raw slider value, including 0, but every command and stored entry
        // below gets at least 1, so a slider at 0 sends the lowest level rather than an off
        // command.
        if (progress == 0) progress=1;
        // Moving the slider always marks the dimmer as on, even at 0.
        dimmerBottomUiBean.isOn = true;

        // currentListClick selects the list: 0 for devices, anything else for groups here;
        // onRgbcwStartSetting also uses 1 for groups and any other value for scenes.
        if (currentListClick == 0) {
            // In offline mode only the mesh command is sent; nothing is recorded in the schedule's
            // taskMap.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), progress, true);
            } else {
                if (scheduleTotalBean != null) {

                    // If no device matches this node id, nothing is sent or stored.
                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    if (deviceBean != null) {
                        HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(deviceBean.getDevId());
                        if (dps == null)
                            dps = new LinkedHashMap<>();
                        // Brightness goes out as upper-case hex, two digits minimum: 5 gives "05",
                        // 100 gives "64", 255 gives "FF", and 300 would give three digits, "12C".
                        String bri = String.format("%02x", progress).toUpperCase();
                        if (progress > 0) {
                            // Storing a level drops any stored power entry "1", so the task
                            // carries brightness alone.
                            dps.put("104", bri);
                            if (dps.get("1") != null)
                                dps.remove("1");
                        } else {
                            dps.put("1", false);
                        }

                        // Devices store their parent id under "101", unlike groups, which store a
                        // product id.
                        dps.put("101", deviceBean.getParentId());

                        // With a gateway online the command goes through NortazoManager; otherwise
                        // it goes straight over the mesh, and the task is recorded either way.
                        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                            String commond = KxDevice.getCommandsByDps(deviceBean.productId, "104", bri);
                            NortazoManager.getInstance(App.get().getApplicationContext())
                                    .publishDpsByDevice(deviceBean.getDevId(), commond, new DeviceCallBack() {
                                    });
                        } else {
                            LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), progress, true);
                        }

                        // The map is written back even when it already existed, because a newly
                        // created map is not in taskMap until this put. It is stored whether or
                        // not the publish succeeds.
                        scheduleTotalBean.taskMap.put(deviceBean.getDevId(), dps);

                    }
                }
            }

        } else {

            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), progress, true);
            } else {
                // The group is looked up by its entity name; if no group matches, nothing is sent
                // or stored.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null && scheduleTotalBean != null) {

                    // Group tasks are keyed by the group's category, device tasks by the device
                    // id.
                    HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                    if (dps == null)
                        dps = new LinkedHashMap<>();
                    String bri = String.format("%02x", progress).toUpperCase();
                    if (progress > 0) {
                        dps.put("104", bri);
                        if (dps.get("1") != null)
                            dps.remove("1");
                    } else {
                        dps.put("1", false);
                    }

                    // Groups store the first member's product id under "101", so the group must
                    // hold at least one device bean or get(0) throws.
                    dps.put("101", groupBean.getDeviceBeans().get(0).productId);

                    // With a gateway online the command is published for the whole group;
                    // otherwise the level goes straight over the mesh. The publish result is not
                    // acted on.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commond = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", bri);
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commond, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                    } else {
                        LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), progress, true);
                    }

                    scheduleTotalBean.taskMap.put(groupBean.getCategory(), dps);

                }
            }
        }
    }

    @Override
    public void onDimmerPower(boolean isChecked) {
        // The incoming flag is inverted first; the view, the bean, the mesh command and the stored
        // "1" entry all use the inverted value.
        isChecked = !isChecked;
        view.dialogPower(isChecked);
        dimmerBottomUiBean.isOn = isChecked;

        if (currentListClick == 0) {
            PowerState powerState = (isChecked ? PowerState.ON : PowerState.OFF);
            if (GlobalBean.offLineMode) {
                PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(),
                        powerState,
                        false);
            } else {
                if (scheduleTotalBean != null) {

                    DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                    if (deviceBean != null) {
                        HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(deviceBean.getDevId());
                        if (dps == null)
                            dps = new LinkedHashMap<>();

                        dps.put("1", isChecked);


                        dps.put("101", deviceBean.getParentId());

                        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                            String commond = KxDevice.getCommandsByDps(deviceBean.productId, "1", isChecked);
                            NortazoManager.getInstance(App.get().getApplicationContext())
                                    .publishDpsByDevice(deviceBean.getDevId(), commond, new DeviceCallBack() {
                                    });
                        } else {
                            PowerModel.setState(deviceEntities.get(currentClickPosition).getHardwareId(),
                                    powerState,
                                    false);
                        }

                        scheduleTotalBean.taskMap.put(deviceBean.getDevId(), dps);

                    }
                }
            }

        } else {

            if (GlobalBean.offLineMode) {
                PowerModel.setState(groupEntities.get(currentClickPosition).getGid(),
                        (isChecked ? PowerState.ON : PowerState.OFF),
                        false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                if (groupBean != null && scheduleTotalBean != null) {

                    HashMap<String, Object> dps = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                    if (dps == null)
                        dps = new LinkedHashMap<>();

                    dps.put("1", isChecked);


                    dps.put("101", groupBean.getDeviceBeans().get(0).productId);

                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        String commond = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "1", isChecked);
                        NortazoManager.getInstance(App.get().getApplicationContext())
                                .publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, commond, new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                    } else {
                        PowerModel.setState(groupEntities.get(currentClickPosition).getGid(),
                                (isChecked ? PowerState.ON : PowerState.OFF),
                                false);
                    }

                    scheduleTotalBean.taskMap.put(groupBean.getCategory(), dps);
                }
            }
        }
    }


    @Override
    public void onRgbcwStartSetting() {

        if (currentListClick == 0) {
            // devices and deviceEntities are indexed by the same position, so both lists must stay
            // in the same order.
            devices.get(currentClickPosition).isSelected = true;
            view.showDevice(devices);


            DeviceEntity deviceEntity = deviceEntities.get(currentClickPosition);
            // The schedule id is added once per entity, so repeated edits do not duplicate it.
            // scheduleTotalBean must be set before this method runs, or this line throws.
            if (!deviceEntity.getScheduleId().contains(scheduleTotalBean.scheduleId))
                deviceEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            List<ScheduleItemState> scheduleItemStates = deviceEntity.getScheduleItems();

            // Reuse this schedule's existing item, or create a new one
            ScheduleItemState item = null;
            // The loop does not stop at the first match, so if several items share this schedule
            // id the last one is edited.
            for (ScheduleItemState itemState : scheduleItemStates) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    item = itemState;
                }
            }

            boolean isFirst = false;

            // A new item is appended only after it is filled in; an existing item is changed in
            // place and needs no add.
            if (item == null) {
                item = new ScheduleItemState();
                item.sid = scheduleTotalBean.scheduleId;
                isFirst = true;
            }

            // A negative speed means no speed effect; any speed of 0 or more takes the type 28
            // branch and ignores colour and power settings.
            if (rgbcwBottomUiBean.speedSb < 0) {
                if (rgbcwBottomUiBean.Supports == 1) {
                    if (rgbcwBottomUiBean.isOn) {
                        item.eveType = 25;
                        item.power = 1;
                    } else {
                        item.eveType = 27;
                        item.power = 0;
                    }
                    // The cast keeps only the low 8 bits, so 255 is stored as the signed byte -1
                    // and 256 as 0.
                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    // Colour temperature is split across two byte fields by
                    // BinaryUtils.takeIntByte with indexes 0 and 1.
                    item.eveD1 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 0);
                    item.eveD2 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 1);
                    item.eveD3 = (byte) 0;
                } else {
                    if (rgbcwBottomUiBean.isOn) {
                        // Only all-zero colour with zero level gives type 16; otherwise a non-zero
                        // level gives 20 and a zero level gives 19.
                        if (rgbcwBottomUiBean.Red == 0 && rgbcwBottomUiBean.Green == 0 && rgbcwBottomUiBean.Blue == 0 && rgbcwBottomUiBean.Level == 0) {
                            item.eveType = 16;
                        } else {
                            if (rgbcwBottomUiBean.Level != 0) {
                                item.eveType = 20;
                            } else {
                                item.eveType = 19;
                            }
                        }
                        item.power = 1;
                    } else {
                        item.eveType = 23;
                        item.power = 0;
                    }

                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) rgbcwBottomUiBean.Red;
                    item.eveD2 = (byte) rgbcwBottomUiBean.Green;
                    item.eveD3 = (byte) rgbcwBottomUiBean.Blue;
                }
            } else {
                // This branch leaves eveD1 untouched, so a reused item keeps its earlier value
                // there.
                item.eveType = 28;
                item.eveD0 = (byte) rgbcwBottomUiBean.speedSb;
                item.eveD2 = 0;
                item.eveD3 = 0;
                item.power = 1;
            }

            if (isFirst)
                scheduleItemStates.add(item);

        } else if (currentListClick == 1) {
            groups.get(currentClickPosition).isSelected = true;
            view.showGroup(groups);

            GroupEntity groupEntity = groupEntities.get(currentClickPosition);
            if (!groupEntity.getScheduleId().contains(scheduleTotalBean.scheduleId))
                groupEntity.getScheduleId().add(scheduleTotalBean.scheduleId);
            List<ScheduleItemState> scheduleItemStates = groupEntity.getScheduleItems();
            ScheduleItemState item = null;
            for (ScheduleItemState itemState : scheduleItemStates) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    item = itemState;
                }
            }

            boolean isFirst = false;

            if (item == null) {
                item = new ScheduleItemState();
                item.sid = scheduleTotalBean.scheduleId;
                isFirst = true;
            }

            if (rgbcwBottomUiBean.speedSb < 0) {
                if (rgbcwBottomUiBean.Supports == 1) {
                    if (rgbcwBottomUiBean.isOn) {
                        item.eveType = 25;
                        item.power = 1;
                    } else {
                        item.eveType = 27;
                        item.power = 0;
                    }
                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 0);
                    item.eveD2 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 1);
                    item.eveD3 = (byte) 0;
                } else {
                    if (rgbcwBottomUiBean.isOn) {
                        // Unlike the device and scene branches, a group with Red at 255 and green,
                        // blue and level at 0 also gets type 16.
                        if ((rgbcwBottomUiBean.Red == 0 || rgbcwBottomUiBean.Red == 255) && (rgbcwBottomUiBean.Green == 0 && rgbcwBottomUiBean.Blue == 0 && rgbcwBottomUiBean.Level == 0)) {
                            item.eveType = 16;
                        } else {
                            if (rgbcwBottomUiBean.Level != 0) {
                                item.eveType = 20;
                            } else {
                                item.eveType = 19;
                            }
                        }
                        item.power = 1;
                    } else {
                        item.eveType = 23;
                        item.power = 0;

                    }

                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) rgbcwBottomUiBean.Red;
                    item.eveD2 = (byte) rgbcwBottomUiBean.Green;
                    item.eveD3 = (byte) rgbcwBottomUiBean.Blue;
                }
            } else {
                item.eveType = 28;
                item.eveD0 = (byte) rgbcwBottomUiBean.speedSb;
                item.eveD2 = 0;
                item.eveD3 = 0;
                item.power = 1;
            }

            if (isFirst)
                scheduleItemStates.add(item);

        } else {


            // Scenes only get a schedule item; no schedule id is recorded on the entity and the
            // view is not refreshed.
            SceneEntity sceneEntity = sceneEntities.get(currentClickPosition);
            List<ScheduleItemState> scheduleItemStates = sceneEntity.getScheduleItems();
            ScheduleItemState item = null;
            for (ScheduleItemState itemState : scheduleItemStates) {
                if (itemState.sid == scheduleTotalBean.scheduleId) {
                    item = itemState;
                }
            }

            boolean isFirst = false;

            if (item == null) {
                item = new ScheduleItemState();
                item.sid = scheduleTotalBean.scheduleId;
                isFirst = true;
            }

            if (rgbcwBottomUiBean.speedSb < 0) {
                if (rgbcwBottomUiBean.Supports == 1) {
                    if (rgbcwBottomUiBean.isOn) {
                        item.eveType = 25;
                        item.power = 1;
                    } else {
                        item.eveType = 27;
                        item.power = 0;
                    }
                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 0);
                    item.eveD2 = (byte) BinaryUtils.takeIntByte(rgbcwBottomUiBean.ColorTemperature, 1);
                    item.eveD3 = (byte) 0;
                } else {
                    if (rgbcwBottomUiBean.isOn) {
                        // Scenes ignore Level when choosing the type and never produce type 19;
                        // any non-black colour gives type 20.
                        if (rgbcwBottomUiBean.Red == 0 && rgbcwBottomUiBean.Green == 0 && rgbcwBottomUiBean.Blue == 0) {
                            item.eveType = 16;
                        } else {
                            item.eveType = 20;
                        }
                        item.power = 1;
                    } else {
                        item.eveType = 23;
                        item.power = 0;
                    }

                    item.eveD0 = (byte) rgbcwBottomUiBean.Level;
                    item.eveD1 = (byte) rgbcwBottomUiBean.Red;
                    item.eveD2 = (byte) rgbcwBottomUiBean.Green;
                    item.eveD3 = (byte) rgbcwBottomUiBean.Blue;
                }
            } else {
                item.eveType = 28;
                item.eveD0 = (byte) rgbcwBottomUiBean.speedSb;
                item.eveD2 = 0;
                item.eveD3 = 0;
                item.power = 1;
            }

            if (isFirst)
                scheduleItemStates.add(item);
        }
    }
}
