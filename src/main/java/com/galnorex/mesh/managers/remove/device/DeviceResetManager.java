/*
 * Deletes one mesh device by sending it reset commands and waiting for the device to show up in a
 * discovery scan. startReset sets the timer period, registers on the event bus, sends a first
 * reset and starts the scan and a timer. The shared currentDeleteStep field then decides what each
 * timer tick, timer expiry and bus event does. The order is low UUID query, then high UUID query,
 * then repeated resets. The run succeeds when a scanned UUID, MAC or hash matches the stored
 * entity, and fails when the reset step's timer expires.
 */
package com.galnorex.mesh.managers.remove.device;

import android.os.ParcelUuid;
import android.util.Log;

import com.calterex.ixteno.DeviceInfo;
import com.calterex.ixteno.MeshService;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.ConfigModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class DeviceResetManager extends RxBusBaseManager {
  /**
   * Stages move only forward, and the expiry of STEP_KEEP_DELETE is the one that reports a
   * timeout.
   */
  enum DeleteDeviceStep {
    STEP_IDLE,
    STEP_GET_INFO_L,
    STEP_GET_INFO_H,
    STEP_KEEP_DELETE
  }

  private DeviceEntity mDeviceEntity;

  private DeleteDeviceStep currentDeleteStep = DeleteDeviceStep.STEP_IDLE;

  /**
   * Stops discovery from being started twice. stopScanDevice does not clear it.
   */
  private boolean isStartScan = false;

  /**
   * The listener is stored so that the base class's onSuccess and onFail can report the result.
   */
  public void startReset(DeviceEntity deviceEntity, OperationListener listener) {
    this.listener = listener;
    mDeviceEntity = deviceEntity;
    // A hardware name that maps to ProductType.FAN gets a longer timer period (2500 instead of
    // 2000).
    if (ProductType.FAN == ProductType.getByName(mDeviceEntity.getHardwareName())) {
      setTimerPeriod(2500);
    } else {
      setTimerPeriod(2000);
    }
    // Registering before any command is sent lets replies to the first reset or query reach
    // onEvent.
    registerBus();
    if (initHandler()) {
      configLocal();
    } else {
      onFail("","");
    }
  }

  private void configLocal() {
    // One reset goes out before the UUID queries, so a device that obeys at once can be caught by
    // the scan started next.
    resetDeviceInitEntry();
    startScanDevice();

    currentDeleteStep = DeleteDeviceStep.STEP_GET_INFO_L;
    startTimer(10);
  }

  /**
   * Each tick resends the request for the current step, so a lost request is retried until a reply
   * or expiry moves the step on.
   */
  @Override
  protected void onTimerRun(int type, long count) {
    Log.e(TAG, "onTimerRun: 运行中 isResetMode =  currentDeleteStep = " + currentDeleteStep);
    if (currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_L) {
      sendConfigInfo(false);
    } else if (currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_H) {
      sendConfigInfo(true);
    } else if (currentDeleteStep == DeleteDeviceStep.STEP_KEEP_DELETE) {
      resetDevice();
    }
  }

  @Override
  protected void onTimeUp(int type) {
    Log.e(TAG, "onTimeUp: 到点了 type = " + type);
    // With no reply, each info step falls through to the next: low moves to the high query, and
    // high moves to resets with the count set to 15. Only an expired reset step fails.
    if (currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_L) {
      startTimer(10);
      sendConfigInfo(true);
    } else if (currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_H) {
      startTimer(10);
      setTimerCount(15);
      resetDevice();
    } else if (currentDeleteStep == DeleteDeviceStep.STEP_KEEP_DELETE) {
      stopScanDevice();

      super.onFail("", App.get().getString(R.string.time_out));
    }
  }

  /**
   * 重置或者删除设备
   */
  private void resetDeviceInitEntry() {
    Log.e(TAG, "resetDevice: 开始删除设备");
    // A missing or malformed UUID string falls back to Association.resetDevice, which needs no
    // UUID hash.
    UUID uuid = parseUuid(mDeviceEntity.getUuidMsg());

    if (uuid != null) {
      Log.e(TAG, "resetDevice: uuid不为空");
      ConfigModel.resetDevice(mDeviceEntity.getHardwareId(),
          MeshService.getDeviceHash64FromUuid(uuid), mDeviceEntity.getDmKey());
    } else {
      Log.e(TAG, "resetDevice: uuid为空");
      Association.resetDevice(mDeviceEntity.getHardwareId(), mDeviceEntity.getDmKey());
    }
  }

  /**
   * Returns null for null text or text that UUID.fromString rejects, so callers pick the reset
   * path by a null check.
   */
  private static UUID parseUuid(String text) {
    if (text == null) {
      return null;
    }
    try {
      return UUID.fromString(text);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  private void resetDevice() {
    Log.e(TAG, "resetDevice: 开始删除设备");
    UUID uuid = parseUuid(mDeviceEntity.getUuidMsg());
    // Setting the step here makes every later tick resend the reset.
    currentDeleteStep = DeleteDeviceStep.STEP_KEEP_DELETE;
    if (uuid != null) {
      Log.e(TAG, "resetDevice: uuid不为空");
      ConfigModel.resetDevice(mDeviceEntity.getHardwareId(),
          MeshService.getDeviceHash64FromUuid(uuid), mDeviceEntity.getDmKey());
    } else {
      Log.e(TAG, "resetDevice: uuid为空");
      Association.resetDevice(mDeviceEntity.getHardwareId(), mDeviceEntity.getDmKey());
    }
  }

  /**
   * 读取APP当前设备的UUID
   *
   * @param isHigh true 就是要读取高位UUID，false 就是读取低位UUID
   */
  private void sendConfigInfo(boolean isHigh) {
    Log.e(TAG, "sendConfigInfo: 获取configInfo, isHigh" + isHigh);
    // The step is set before the query is sent, so onDeviceInfo checks a reply against the request
    // just made.
    if (isHigh) {
      currentDeleteStep = DeleteDeviceStep.STEP_GET_INFO_H;
      ConfigModel.getInfo(mDeviceEntity.getHardwareId(), DeviceInfo.UUID_HIGH);
    } else {
      currentDeleteStep = DeleteDeviceStep.STEP_GET_INFO_L;
      ConfigModel.getInfo(mDeviceEntity.getHardwareId(), DeviceInfo.UUID_LOW);
    }
  }

  private void startScanDevice() {
    Log.e(TAG, "startScanDevice: 开始扫描");
    if (!isStartScan) {
      isStartScan = true;
      Association.discoverDevices(true);
    }
  }

  private void stopScanDevice() {
    Log.e(TAG, "stopScanDevice: 停止扫描");
    Association.discoverDevices(false);
  }

  /**
   * TIMEOUT events matter only during the info steps. There they skip the remaining queries and go
   * straight to resets.
   */
  @Subscribe
  public void onEvent(MeshResponseEvent event) {
    if (event.what == MeshResponseEvent.ResponseEvent.CONFIG_INFO) {
      onDeviceInfo(event);
    } else if (event.what == MeshResponseEvent.ResponseEvent.DEVICE_UUID) {
      onDeviceUUID(event);
    } else if (event.what == MeshResponseEvent.ResponseEvent.DEVICE_APPEARANCE) {
      onAppearanceDo(event);
    } else if (event.what
        == MeshResponseEvent.ResponseEvent.TIMEOUT) {
      if (currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_L
          || currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_H) {
        cancelTimerInterval();
        currentDeleteStep = DeleteDeviceStep.STEP_KEEP_DELETE;
        startTimer(10);
      }
    }
  }

  private void onAppearanceDo(MeshResponseEvent event) {
    // Success needs the scanned UUIDHASH31 value to equal the entity's stored hash.
    if (event.data.getInt("UUIDHASH31") == mDeviceEntity.getUuidHash()) {
      Log.e(TAG, "onEvent: shortName = onAppearanceDo");

      cancelTimerInterval();
      stopScanDevice();
      super.onSuccess();
    }
  }

  private void onDeviceUUID(MeshResponseEvent event) {
    int uuidHash = event.data.getInt("UUIDHASH31");
    // Both MAC strings are uppercased, so the match ignores case. A match on either the MAC or the
    // hash counts.
    if (LUtils.getMacByUuid(((ParcelUuid) event.data.getParcelable("UUID")).toString()).toUpperCase()
        .equals(mDeviceEntity.getMac().toUpperCase())
        || uuidHash == mDeviceEntity.getUuidHash()) {
      Log.e(TAG, "onEvent: shortName = onDeviceUUID");

      cancelTimerInterval();
      stopScanDevice();
      super.onSuccess();
    }
  }

  private void onDeviceInfo(MeshResponseEvent event) {
    int deviceId = event.data.getInt("DeviceIdSrc");
    int infoIndex = event.data.getInt("Info");
    // The Info integer is used as an ordinal into DeviceInfo, so a value outside its range throws.
    DeviceInfo info = DeviceInfo.values()[infoIndex];
    // Replies from other devices, or of a type the current step does not expect, are ignored. For
    // example, a late low reply cannot pull the high step back.
    if (deviceId == mDeviceEntity.getHardwareId()) {
      if (info == DeviceInfo.UUID_LOW
          && currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_L) {
        cancelTimerInterval();
        startTimer(10);
        sendConfigInfo(true);
      } else if (info == DeviceInfo.UUID_HIGH
          && (currentDeleteStep == DeleteDeviceStep.STEP_GET_INFO_H)) {
        cancelTimerInterval();
        startTimer(10);
        setTimerCount(15);
        resetDevice();
      }
    }
  }
}
