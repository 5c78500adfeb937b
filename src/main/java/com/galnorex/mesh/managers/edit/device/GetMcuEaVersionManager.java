/*
 * Queries one device's MCU version over the mesh and reports it, with icon and font versions as
 * well for the multi-screen display type. startFind picks the reply layout from the hardware name,
 * registers for bus events and starts the polling timer. onEvent accepts the first 0xEB 0x35 reply
 * from that device, stops the timer and reports once. For normal devices only byte 4 is used, and
 * icon and font are reported as 0; for the multi-screen type, bytes 4, 6 and 5 give mcu, icon and
 * font.
 */
package com.galnorex.mesh.managers.edit.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationGetMcuVersionListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

/**
 * 此类处理 EA有限监听的 查找版本信息的 获取 mcu版本
 */
public class GetMcuEaVersionManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;
    private OperationGetMcuVersionListener listener;
    /**
     * False only for the MULTIVIEW product type, which selects the longer reply layout in onEvent.
     */
    private boolean isNormal = true;


    public void startFind(DeviceEntity deviceEntity, OperationGetMcuVersionListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        if (ProductType.MULTIVIEW == ProductType.getByName(mDeviceEntity.getHardwareName())) {
            //多屏显示器需要单独处理
            isNormal = false;
        }
        registerBus();
        configLocal();
    }


    private void onLocalFail(String code, String msg) {
        if (this.listener != null) {
            this.listener.onFail(code, msg);
        }
        super.onFail(code, msg);
    }

    private void onLocalSuccess(int mcu, int icon, int font) {
        if (this.listener != null) {
            this.listener.onSuccess(mcu, icon, font);
        }
        super.onSuccess();
    }


    private void configLocal() {
        setTimerCount(5);
        startTimer(5);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中  count = " + count);
        byte[] tempData = {};
        // Each tick resends the query to the entity's did until a reply cancels the timer or time
        // runs out.
        DataModel.sendData(mDeviceEntity.getDid(), tempData, false);
    }


    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);

        onLocalFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        int deviceId = meshResponseEvent.data.getInt("DeviceIdSrc");
        byte[] opcodes = meshResponseEvent.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);
        if (isNormal) {
            // At least 5 bytes are needed to read byte 4; reqMap stops a repeated reply from
            // reporting twice.
            if (opcodes != null && (deviceId == mDeviceEntity.getDid()) &&
                    opcodes.length >= 5 && ((opcodes[0] & 0xFF) == 0xEB) &&
                    (opcodes[1] & 0xFF) == 0x35 && !reqMap.contains(deviceId)) {
                reqMap.add(deviceId);
                cancelTimerInterval();
                onLocalSuccess(LUtils.getIntByByte(opcodes[4], (byte) 0), 0, 0);
            }
        } else {
            // This layout requires at least 8 bytes before bytes 4 to 6 are read.
            if (opcodes != null && (deviceId == mDeviceEntity.getDid()) &&
                    opcodes.length > 7 && ((opcodes[0] & 0xFF) == 0xEB) &&
                    (opcodes[1] & 0xFF) == 0x35 && !reqMap.contains(deviceId)) {
                reqMap.add(deviceId);
                cancelTimerInterval();
                //获取版本信息 还需要数据转换
                //字节4: mcu，字节6: icon，字节5: font
                try {
                    // Icon and font bytes are read as hex digits and then parsed as decimal: byte
                    // 0x12 gives "12" and then 12. A byte such as 0x1A gives "1a", which does not
                    // parse, so the catch reports the raw byte values instead.
                    String iconHexStr = Integer.toHexString((opcodes[6] & 0xFF));
                    Log.e(TAG, "onEvent: 处理的版本字符型= " + iconHexStr);
                    String fontHexStr = Integer.toHexString((opcodes[5] & 0xFF));
                    Log.e(TAG, "onEvent: 处理的版本字符型= " + fontHexStr);
                    // The mcu value here is the raw signed byte, so byte 0x80 is reported as -128,
                    // unlike the normal path, which goes through LUtils.
                    onLocalSuccess((opcodes[4]), Integer.parseInt(iconHexStr), Integer.parseInt(fontHexStr));
                } catch (Exception e) {
                    Log.e(TAG, "onEvent: 处理版本出错了，e = " + e.getMessage());
                    onLocalSuccess((opcodes[4]), opcodes[6], opcodes[5]);
                }
            }
        }
    }


}
