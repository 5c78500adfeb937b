/*
 * Drives a paged firmware transfer to one mesh device and passes its version replies on to a
 * listener. update() reads the file at downloadPath and has the presenter split it into a map of
 * pages. It then sends page 0 and arms a status poll. Device replies fed into onEvent decide
 * whether to resend parts of the current page, move to the next page, or send the stop packet and
 * report completion. The page map, the page index and the updating flag are shared by that reply
 * path and the handler's timed messages. setContext, setCurretDevice and setDownloadPath must be
 * called before update.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.mesh.hardware.DataCommands;
import com.galnorex.mesh.mvp.presenter.HardwareUpdatePresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.lordario.SLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the state of one transfer at a time. The updating flag refuses a second update() call
 * until the stop packet is sent or stopUpdate runs.
 */
public class EasyMcuUpdate {

    /**
     * Pages keyed by page index, each holding the presenter's sub-packets keyed by their own
     * index. The map is replaced on every update() and read by the resend and next-page logic.
     */
    private Map<Integer, Map<Integer, byte[]>> allMaps = new LinkedHashMap<>();
    /**
     * Checked by update(). It is cleared when a 0xEB 0x30 reply carries anything but 0x01. It is
     * set again by 0x01 there or by any 0xEB 0x34 reply. It starts true, so a first update can run
     * without that exchange.
     */
    private boolean isAllowUpdate = true;

    /**
     * Index of the page in flight. It is also the page number put into the status query and the
     * numerator of the progress percentage.
     */
    private int reparePageIndex = 0;
    /**
     * True from a started update until the stop packet is sent or stopUpdate runs.
     */
    private boolean updating = false;
    private DeviceEntity curretDevice;
    private String downloadPath;
    private Context context;
    /**
     * Posts messages 0, 1 and 2, which run on the looper thread this handler was bound to.
     */
    private MyHander mHandler;
    /**
     * Created in setContext, so it is null until that call; update() uses it without a check.
     */
    private HardwareUpdatePresenter hardWareUpdatepresenter;

    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public DeviceEntity getCurretDevice() {
        return curretDevice;
    }

    public void setCurretDevice(DeviceEntity curretDevice) {
        this.curretDevice = curretDevice;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this object must be built
     * on a thread that has one, such as the main thread.
     */
    public EasyMcuUpdate() {
        mHandler = new MyHander(this);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each call builds a new presenter around the given context.
     */
    public void setContext(Context context) {
        hardWareUpdatepresenter = new HardwareUpdatePresenter(context);
        this.context = context;
    }

    /**
     * 查询MCU版本
     */
    public void checkMcuVersion(int hardwareId) {
        byte[] checkSupportUpdate = new byte[]{};
        DataModel.sendData(hardwareId, checkSupportUpdate, false);
    }

    public void checkSupportUpdate(int hardwareId) {
        //发送是否升级指令
        byte[] checkSupportUpdate = new byte[]{};
        DataModel.sendData(hardwareId, checkSupportUpdate, false);
    }

    /**
     * 开始升级
     */
    public void update(ProgressTipDialog progressTip) {
        // Refuses to start without a device, while a run is active, or after the device answered
        // with anything but 0x01; all three cases show the same toast.
        if (!isAllowUpdate || null == curretDevice || updating) {
            ToastUtils.showToast("isAllowUpdate is false");
            return;
        }
        // Set before the file is read, so overlapping calls are refused from this point on.
        updating = true;
        // Restarts at page 0, which is the first key read below.
        reparePageIndex = 0;
        //1本地文件
        SLog.d("path:" + downloadPath);
        File file = new File(downloadPath);
        if (file.exists()) {
            //2切分加密
            byte[] dataResult = hardWareUpdatepresenter.getByteByFile(file);
            if (dataResult != null) {
                // The presenter splits the bytes into pages, with 128 as its size argument; the
                // result replaces any earlier run's pages.
                allMaps = hardWareUpdatepresenter.allHardWareUpdateMaps(dataResult, 128);
            } else {
                updating = false;
                return;
            }
            //3发送子包数据
            if (allMaps != null) {
                if (allMaps.size() > 0) {
                    Map<Integer, byte[]> map = allMaps.get(reparePageIndex);
                    if (map != null) {
                        //发送文件数据

                        hardWareUpdatepresenter.sendPageDataToHardWare(map, curretDevice);
                        // Message 1 fires after 5.2 s and starts the status poll. The device's
                        // 0xEB 0x33 reply cancels the poll and moves the transfer on.
                        mHandler.sendEmptyMessageDelayed(1, 5200);
                    }
                }
            }
        } else {
            updating = false;
            ToastUtils.showToast("file not exists");
        }
    }

    /**
     * The owner must forward mesh events here; only DATA_RECEIVE_BLOCK is handled. The first group
     * of checks needs at least three bytes because it reads data[2], and it acts only on frames
     * from the current device.
     */
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                int senderId = event.data.getInt("DeviceIdSrc");
                byte[] data = event.data.getByteArray("DatagramOctets");
                if (null != curretDevice) {
                    if (data != null && data.length >= 3
                            && senderId == curretDevice.getHardwareId()) {
                        if (data[0] == (byte) 0xEB && data[1] == (byte) 0x30) {//是否更新到下一步
                            byte updateNext = data[2];
                            if (updateNext == 0x01) {
                                isAllowUpdate = true;
                                ToastUtils.showToast("");
                            } else {
                                isAllowUpdate = false;
                                ToastUtils.showToast("");
                            }
                        } else if (data[0] == (byte) 0xEB && data[1] == (byte) 0x32) {//是擦除启动代码
                            byte updateNext = data[2];
                            if (updateNext == 0x01) {
                                ToastUtils.showToast("");
                            } else {
                                ToastUtils.showToast("");
                            }
                        } else if (data[0] == (byte) 0xEB && data[1] == (byte) 0x33) {//通知子包是否重发
                            // The page-status reply leads to a resend, the next page, or the end
                            // of the run.
                            isRepareSendPageData(data);
                        } else if (data[0] == (byte) 0xEB && data[1] == (byte) 0x34) {//是否加密擦除数据flash分区
                            isAllowUpdate = true;
                        } else if (data[0] == (byte) 0xEB && data[1] == (byte) 0x35) {
                            //mcu版本，由mcuVersionMsg处理
                        } else if (data[0] == (byte) 0xA8 && data[1] == (byte) 0x08) {
                            // After this block both version helpers run for every data event, each
                            // with its own sender and two-byte header checks. So an 0xA8 0x08
                            // frame is logged here and also passed to onBleVersion.
                            String top = BinaryUtils.bytesToHexString(data);
                            SLog.d("version:" + top);
                        }
                    }
                }
                //ble版本
                bleVersionMsg(event);
                //mcu版本
                mcuVersionMsg(event);
                break;
        }
    }


    /**
     * 重发次数
     */
    private int repeatCount = 0;

    /**
     * 处理子包发送结果：有需要重发的包则重发，否则发送下一包，全部发完后发送结束包
     */
    private void isRepareSendPageData(byte[] data) {
        //移除发送一步
        mHandler.removeMessages(0);
        //移除发送查询包
        mHandler.removeMessages(1);
        Log.e("", BinaryUtils.bytesToHexString(data));
        // The presenter parses the reply into a list; a null or empty list sends control to the
        // next-page branch below.
        List<Integer> results = hardWareUpdatepresenter.receiveResultData(data);

        if (results != null && results.size() > 0) {

            // The presenter picks out the sub-packets of the current page that the list names. If
            // it yields none, the page counts as done and the index moves on.
            Map<Integer, byte[]> repareData =
                    hardWareUpdatepresenter.repeatSendDatas(results, allMaps, reparePageIndex);
            if (repareData != null && repareData.size() > 0) {
                // Counts resends over the whole run; nothing shown resets it, and it feeds only
                // the log line.
                repeatCount++;
                Log.e("", "" + repeatCount + "   " + MeshLibraryManager.getInstance().mConnectedAddress);
                //更新进度
                mHandler.sendEmptyMessage(2);
                hardWareUpdatepresenter.sendPageDataToHardWare(repareData, curretDevice);
                // Re-arms the poll after a resend so that the same page is queried again.
                mHandler.sendEmptyMessageDelayed(1, 5200);
            } else {
                //当没有需要重发的包的时候，就发送下一包更新数据
                reparePageIndex++;

                if (allMaps != null && allMaps.size() > 0) {
                    if (reparePageIndex <= allMaps.size()) {

                        // With pages keyed 0 to n-1, index n finds no entry and the null branch
                        // ends the run. For example, with 4 pages, finishing page 3 moves the
                        // index to 4, and the stop packet goes out.
                        Map<Integer, byte[]> nextpage = allMaps.get(reparePageIndex);
                        if (nextpage != null) {
                            //更新进度
                            mHandler.sendEmptyMessage(2);
                            hardWareUpdatepresenter.sendPageDataToHardWare(nextpage, curretDevice);
                            mHandler.sendEmptyMessageDelayed(1, 5200);
                        } else {
                            //发送结束包
                            Log.e("", "");
                            // Sends the stop packet, clears updating so that a new update can
                            // start, then reports completion.
                            byte[] stopDatas = DataCommands.stopHardWireUpdate();
                            DataModel.sendData(
                                    curretDevice.getHardwareId(), stopDatas, true);
                            updating = false;
                            if (listener != null) {
                                listener.onUpdateComplete();
                            }
                        }
                    }
                }
            }
        } else {
            //当没有需要重发的包的时候，就发送下一包更新数据
            reparePageIndex++;

            if (allMaps != null && allMaps.size() > 0) {
                if (reparePageIndex <= allMaps.size()) {
                    Map<Integer, byte[]> nextpage = allMaps.get(reparePageIndex);
                    if (nextpage != null) {
                        //更新进度
                        mHandler.sendEmptyMessage(2);
                        hardWareUpdatepresenter.sendPageDataToHardWare(nextpage, curretDevice);
                        mHandler.sendEmptyMessageDelayed(1, 5200);
                    } else {
                        //发送结束包
                        Log.e("", "");
                        byte[] stopDatas = DataCommands.stopHardWireUpdate();
                        DataModel.sendData(
                                curretDevice.getHardwareId(), stopDatas, true);
                        updating = false;
                        if (listener != null) {
                            listener.onUpdateComplete();
                        }
                    }
                } else {
                    Log.e("", "");
                    // The index has passed the page count, so the run is treated as finished.
                    byte[] stopDatas = DataCommands.stopHardWireUpdate();
                    DataModel.sendData(
                            curretDevice.getHardwareId(), stopDatas, true);
                    updating = false;
                    if (listener != null) {
                        listener.onUpdateComplete();
                    }
                }
            } else {
                Log.e("", "");
                // No pages are loaded, so the run finishes at once.
                byte[] stopDatas = DataCommands.stopHardWireUpdate();
                DataModel.sendData(
                        curretDevice.getHardwareId(), stopDatas, true);
                updating = false;
                if (listener != null) {
                    listener.onUpdateComplete();
                }
            }
        }
    }

    /**
     * 停止升级
     */
    public void stopUpdate() {
        // Without a device there is no hardware id to send the stop packet to.
        if (null == curretDevice) {
            ToastUtils.showToast("device is null");
            return;
        }
        byte[] stopDatas = DataCommands.stopHardWireUpdate();
        DataModel.sendData(
                curretDevice.getHardwareId(), stopDatas, true);
        // Cancels the pending status poll so that no further page queries are sent.
        mHandler.removeMessages(1);
        updating = false;

        ToastUtils.showToast("");
    }

    /**
     * Passes any 0xA8 0x08 frame from the current device to the listener as the hex string of the
     * whole frame.
     */
    private void bleVersionMsg(MeshResponseEvent event) {
        int senderId = event.data.getInt("DeviceIdSrc");
        byte[] data = event.data.getByteArray("DatagramOctets");
        if (null != curretDevice) {
            if (senderId == curretDevice.getHardwareId()) {
                if (data != null && data.length >= 2) {
                    if (data[0] == (byte) 0xA8 && data[1] == (byte) 0x08) {
                        String top = BinaryUtils.bytesToHexString(data);
                        if (listener != null) {
                            listener.onBleVersion(top);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same sender and header checks to 0xEB 0x35 frames and hands them to
     * onMcuVersion; onEvent leaves these frames to this method.
     */
    private void mcuVersionMsg(MeshResponseEvent event) {
        int senderId = event.data.getInt("DeviceIdSrc");
        byte[] data = event.data.getByteArray("DatagramOctets");
        if (null != curretDevice) {
            if (senderId == curretDevice.getHardwareId()) {
                if (data != null && data.length >= 2) {
                    if (data[0] == (byte) 0xEB && data[1] == (byte) 0x35) {
                        String top = BinaryUtils.bytesToHexString(data);
                        if (listener != null) {
                            listener.onMcuVersion(top);
                        }
                    }
                }
            }
        }
    }


    public static final int MCU_SEND_INTERVAL = 100;

    /**
     * Reads and writes the outer object's fields directly, so its messages share the transfer
     * state with the event path.
     */
    private class MyHander extends Handler {
        WeakReference<EasyMcuUpdate> outClass;

        public MyHander(EasyMcuUpdate outClass) {
            this.outClass = new WeakReference<>(outClass);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Moves to the next page without waiting for a device reply. It reports progress
                // first, then sends that page or ends the run the same way the reply path does.
                case 0:
                    reparePageIndex++;
                    if (allMaps != null && allMaps.size() > 0) {
                        if (reparePageIndex <= allMaps.size()) {
                            Map<Integer, byte[]> nextpage = allMaps.get(reparePageIndex);
                            if (nextpage != null) {
                                // Percentage of pages done: with 10 pages and index 3, this gives
                                // 3 * 100 / 10 = 30.
                                int process = (reparePageIndex) * 100 / allMaps.size();
                                if (process >= 0 && process <= 100) {
                                    if (listener != null) {
                                        listener.onProcess(process);
                                    }
                                }
                                hardWareUpdatepresenter.sendPageDataToHardWare(nextpage, curretDevice);
                                mHandler.sendEmptyMessageDelayed(1, 5200);
                            } else {
                                //发送结束包
                                Log.e("", "");
                                byte[] stopDatas = DataCommands.stopHardWireUpdate();
                                DataModel.sendData(
                                        curretDevice.getHardwareId(), stopDatas, true);
                                updating = false;
                                if (listener != null) {
                                    listener.onUpdateComplete();
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    // Asks the device for the status of the page in flight, then re-posts itself
                    // every 2.5 s until a status reply or stopUpdate removes message 1.
                    byte[] values = DataCommands.checkUpdateStateByPage(reparePageIndex);
                    Log.e("send", "values:" + BinaryUtils.bytesToHexString(values));
                    DataModel.sendData(
                            curretDevice.getHardwareId(), values, true);
                    mHandler.sendEmptyMessageDelayed(1, 2500);
                    break;
                case 2:
                    // Same percentage as message 0, posted before each resend or next page.
                    // allMaps.size() is the divisor, so this message needs loaded, non-empty
                    // pages.
                    int process = (reparePageIndex) * 100 / allMaps.size();
                    if (process >= 0 && process <= 100) {
                        if (listener != null) {
                            listener.onProcess(process);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Progress comes from handler messages. Completion comes from the reply path or from message
     * 0. Each version callback carries the whole frame as a hex string.
     */
    public interface Listener {
        void onUpdateComplete();

        void onProcess(int process);

        void onMcuVersion(String version);

        void onBleVersion(String version);
    }
}
