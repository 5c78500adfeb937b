package com.galnorex.mesh.mvp.presenter;

import android.graphics.Color;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.model.KxDevice;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.LightModel;
import com.galnorex.mesh.bean.AllModuleTypeUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Presenter for the schedule screen that applies RGBCW light changes to the selected device or
 * group. Unless offline mode is on, it also records each change in scheduleTotalBean.taskMap.
 */
public class ScheduleAllModuleTypeSummaryPresenter implements AllModuleTypeSummaryContract.Presenter {

    private ArrayList<AllModuleTypeUiBean> devices = new ArrayList<>();
    private ArrayList<DeviceEntity> deviceEntities = new ArrayList<>();
    private ArrayList<AllModuleTypeUiBean> groups = new ArrayList<>();
    private ArrayList<GroupEntity> groupEntities = new ArrayList<>();
    /**
     * Index into deviceEntities and devices, or into groupEntities and groups, depending on
     * currentListClick. Each entity list must stay aligned with its UI list, because the same
     * index is used for both.
     */
    private int currentClickPosition = 0;
    /**
     * 0 selects the device list; any other value selects the group list.
     */
    private int currentListClick = 0;
    private RgbcwBottomUiBean rgbcwBottomUiBean;
    /**
     * This class never assigns rgbcwBottomUiBean or scheduleTotalBean, so both must be set before
     * any handler runs.
     */
    public ScheduleTotalBean scheduleTotalBean;

    //rgbcw彩灯滑动条处理
    @Override
    public void onRgbcwLightSb(int number) {
        // The UI bean keeps the raw slider value, including 0, because it is stored before the
        // clamp below.
        rgbcwBottomUiBean.Level = number;
        rgbcwBottomUiBean.isOn = true;

        // The value sent is never 0 for a non-negative slider, so level 0 is sent as 1 instead.
        // Because of this clamp, a non-negative slider value always leads to the branch that
        // stores key "104".
        if (number == 0) {
            number = 1;//当为0是处理为1
        }
        if (currentListClick == 0) {// 代表设备列表
            // Offline mode only drives the mesh directly and leaves the schedule task map
            // untouched.
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), number, true);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                // Each entry is reused and edited in place. The put at the end of the branch is
                // only needed when a fresh map was created here.
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    // New entries are LinkedHashMaps, so keys keep the order in which they are
                    // first written.
                    hashMap = new LinkedHashMap<>();
                }
                // Two upper-case hex digits, for example 5 gives "05" and 200 gives "C8". Values
                // of 256 or more produce three digits.
                String hexString = String.format("%02x", number).toUpperCase();
                if (number > 0) {
                    hashMap.put("104", hexString);
                    // Key "1" is only ever written as false, to mark "off", so any positive value
                    // removes it.
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", deviceBean.getParentId());
                // A gateway publish is used only when the app is online and has a gateway.
                // Otherwise the same change goes out locally over the mesh.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "104", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    LightModel.setLevel(deviceEntities.get(currentClickPosition).getHardwareId(), number, true);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), number, true);
            } else {
                // Groups are looked up by name, and their task entry is keyed by category rather
                // than by id. Two groups with the same category therefore share one task map.
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%02x", number).toUpperCase();
                if (number > 0) {
                    hashMap.put("104", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                // Takes the product id from the group's first device, so the group must contain at
                // least one device.
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "104", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setLevel(groupEntities.get(currentClickPosition).getGid(), number, true);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }

    /**
     * Speed slider. The same 3-byte payload is used both for the local mesh send and for every
     * offline path.
     */
    @Override
    public void onRgbcwSpeedSb(int progress) {
        rgbcwBottomUiBean.speedSb = progress;
        rgbcwBottomUiBean.isOn = true;

        byte[] speed = new byte[3];
        speed[0] = (byte) 0x92;
        speed[1] = (byte) 0x01;
        // Only the low 8 bits are kept, for example 300 becomes 44.
        speed[2] = (byte) progress;
        if (currentListClick == 0) {// 代表设备列表
            if (GlobalBean.offLineMode) {
                DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), speed, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                // Unlike the byte payload, the hex string keeps the full value, so 300 gives
                // "12C".
                String hexString = String.format("%02x", progress).toUpperCase();
                if (progress > 0) {
                    hashMap.put("107", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", deviceBean.getParentId());
                // Here the entry is stored before publishing rather than after. Both orders give
                // the same result, because the map object is the same.
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "107", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    DataModel.sendData(deviceEntities.get(currentClickPosition).getHardwareId(), speed, false);
                }
            }

        } else {
            if (GlobalBean.offLineMode) {
                DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), speed, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%02x", progress).toUpperCase();
                if (progress > 0) {
                    hashMap.put("107", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "107", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    DataModel.sendData(groupEntities.get(currentClickPosition).getGid(), speed, false);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }

    /**
     * White colour temperature picker. It also clears the speed value in the UI bean to -1.
     */
    @Override
    public void onRgbcwWhitePick(int colorTemperature) {
        rgbcwBottomUiBean.ColorTemperature = colorTemperature;
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;

        if (currentListClick == 0) {// 代表设备列表
            if (GlobalBean.offLineMode) {
                LightModel.setColorTemperature(deviceEntities.get(currentClickPosition).getHardwareId(), colorTemperature, 0);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                // Four upper-case hex digits, for example 4000 gives "0FA0".
                String hexString = String.format("%04x", colorTemperature).toUpperCase();
                if (colorTemperature > 0) {
                    hashMap.put("105", hexString);
                    if (hashMap.get("1") != null) {
                        hashMap.remove("1");
                    }
                    // Picking a white on a device drops any stored speed key "107", so the task
                    // keeps only the new white value.
                    if (hashMap.get("107") != null) {
                        hashMap.remove("107");
                    }
                    devices.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    devices.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    LightModel.setColorTemperature(deviceEntities.get(currentClickPosition).getHardwareId(), colorTemperature, 0);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                LightModel.setColorTemperature(groupEntities.get(currentClickPosition).getGid(), colorTemperature, 0);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());
                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%04x", colorTemperature).toUpperCase();
                // The group branch writes "1" as true and keeps "107", whereas the device branch
                // removes both keys.
                if (colorTemperature > 0) {
                    hashMap.put("105", hexString);
                    hashMap.put("1", true);
                    groups.get(currentClickPosition).isOn = true;
                } else {
                    hashMap.put("1", false);
                    groups.get(currentClickPosition).isOn = false;
                }
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setColorTemperature(groupEntities.get(currentClickPosition).getGid(), colorTemperature, 0);
                }
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }

    /**
     * Colour picker. It always turns the target on, because there is no zero or off case, and it
     * resets the UI speed to -1.
     */
    @Override
    public void onRgbcwColorPick(int colorPix) {
        // Color.red, green and blue take bits 16-23, 8-15 and 0-7, so alpha is ignored.
        rgbcwBottomUiBean.Red = Color.red(colorPix);
        rgbcwBottomUiBean.Green = Color.green(colorPix);
        rgbcwBottomUiBean.Blue = Color.blue(colorPix);
        rgbcwBottomUiBean.speedSb = -1;
        rgbcwBottomUiBean.isOn = true;

        if (currentListClick == 0) {// 代表设备列表
            if (GlobalBean.offLineMode) {
                LightModel.setRgb(deviceEntities.get(currentClickPosition).getHardwareId(), colorPix, 1, false);
            } else {
                DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntities.get(currentClickPosition).getDid()));
                String deviceId = "";
                if (deviceBean != null) {
                    deviceId = deviceBean.getDevId();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                // Six hex digits in RRGGBB order, for example 0xFF3366CC gives "3366CC". The
                // string is stored under the same key "105" that the white picker uses, so the
                // last pick wins.
                String hexString = String.format("%02x", Color.red(colorPix)).toUpperCase() + String.format("%02x", Color.green(colorPix)).toUpperCase() + String.format("%02x", Color.blue(colorPix)).toUpperCase();
                hashMap.put("105", hexString);
                if (hashMap.get("1") != null) {
                    hashMap.remove("1");
                }
                if (hashMap.get("107") != null) {
                    hashMap.remove("107");
                }
                hashMap.put("101", deviceBean.getParentId());
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(deviceBean.productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDpsByDevice(deviceBean.getDevId(), command, new DeviceCallBack() {
                    });
                } else {
                    LightModel.setRgb(deviceEntities.get(currentClickPosition).getHardwareId(), colorPix, 1, false);
                }
                // The device is marked on only after the command is sent, not before.
                devices.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        } else {
            if (GlobalBean.offLineMode) {
                LightModel.setRgb(groupEntities.get(currentClickPosition).getGid(), colorPix, 1, false);
            } else {
                GroupBean groupBean = NortazoManager.getInstance(App.get().getApplicationContext()).getGroupBeanBeanByName(groupEntities.get(currentClickPosition).getName());

                String deviceId = "";
                if (groupBean != null) {
                    deviceId = groupBean.getCategory();
                }
                HashMap<String, Object> hashMap = scheduleTotalBean.taskMap.get(deviceId);
                if (hashMap == null) {
                    hashMap = new LinkedHashMap<>();
                }
                String hexString = String.format("%02x", Color.red(colorPix)).toUpperCase() + String.format("%02x", Color.green(colorPix)).toUpperCase() + String.format("%02x", Color.blue(colorPix)).toUpperCase();
                hashMap.put("105", hexString);
                if (hashMap.get("1") != null) {
                    hashMap.remove("1");
                }
                if (hashMap.get("107") != null) {
                    hashMap.remove("107");
                }
                hashMap.put("101", groupBean.getDeviceBeans().get(0).productId);

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    String command = KxDevice.getCommandsByDps(groupBean.getDeviceBeans().get(0).productId, "105", hexString);
                    NortazoManager.getInstance(App.get().getApplicationContext()).publishDps(NortazoManager.sigMeshBean.getMeshId(), groupBean, command, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                } else {
                    LightModel.setRgb(groupEntities.get(currentClickPosition).getGid(), colorPix, 1, false);
                }
                groups.get(currentClickPosition).isOn = true;
                scheduleTotalBean.taskMap.put(deviceId, hashMap);
            }
        }
    }
}
