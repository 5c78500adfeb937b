/*
 * Drives an over-the-air firmware update of a mesh Bluetooth device through the OtaUpdateManager
 * singleton and turns its callbacks into state and progress reports for an OnOtauUpdateListener.
 * startOta checks the image file, connects, and arms a chain of delayed reconnect messages on the
 * handler. The manager's callbacks then record the device address, crystal trim and root keys, and
 * read CS blocks one after another. When STATE_OTA_SET_TRANSFER_CTRL arrives, the reconnect chain
 * is dropped and a background task merges those values into the image before the first chunk is
 * sent. Each progress callback starts a repeating timer that reconnects when the percentage
 * stalls, and success is reported once, when the GATT reconnect state follows a progress of 100.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.calterex.uenergy.ota.model.CsKeyXmlParser;
import com.calterex.uenergy.ota.model.CskeyItem;
import com.calterex.uenergy.ota.model.IOtaMessageListener;
import com.calterex.uenergy.ota.model.OtaUpdateManager;
import com.calterex.uenergy.ota.model.State;
import com.calterex.uenergy.ota.model.UserKeyConfiguration;
import com.galnorex.ble.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class OtauUpdate implements IOtaMessageListener {

    /**
     * Build id meaning no CS build id has been read yet; onCsBlockData treats it as unset, and
     * connection states 2, 3 and -1 reset mCSVersion to it.
     */
    private final static int DEFAULT_CS_VERSION = 0;
    /**
     * Set by onBtAddressUpdate or by a READ_CS_BLOCK_BT_ADDRESS block; startDownloading refuses to
     * merge while it is still null.
     */
    private String mBtAddress;
    /**
     * -1 marks the trim as not yet read, and startDownloading stops while it stays -1.
     */
    private int mCrystalTrim = -1;
    private String mIdentityRoot;
    private String mEncryptionRoot;
    /**
     * Build id from the last accepted READ_CS_BLOCK_BUILD_ID block, passed to
     * LoadCskeysFromXmlFileTask to pick key definitions.
     */
    private int mCSVersion = DEFAULT_CS_VERSION;
    /**
     * Rebuilt on each onResume; setApplicaitonId and loadUserKeyConfiguration read it, so they
     * need onResume to have run first.
     */
    private UserKeyConfiguration mUserConfig;
    private BluetoothDevice mBleDevice;

    private Context context;

    private final static int MESSAGE_UNKNOWN = -1;
    private final static int MAX_CS_KEY_NUMBER = 100;
    /**
     * Lets onSuccess fire at most once per startOta run; startOta sets it back to true.
     */
    private boolean flagNotUpgradeDone = true;
    /**
     * Saved by startOta and read later by startDownloading once transfer control is reached.
     */
    private String mFilePath = null;
    private OnOtauUpdateListener listener;

    /**
     * Repeat period of the stall check timer, 30 seconds, after a first delay of 60 seconds.
     */
    private final static int NOT_SEND_TIME_OUT = 30*1000;

    private Timer timer;
    private CheckProgressPauseTimerTask timerTask;

    /**
     * Gap between reconnect attempts while waiting for transfer control, 50 seconds.
     */
    private final static int RECONNECT_TIME_OUT = 50*1000;

    /**
     * Reconnect attempts left in the current run; startOta resets it to 3.
     */
    int reconnectCount = 3;

    private final static int HANDLER_OTAU_RECONNECT = 10;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates this object; runOnUiThread and the reconnect chain both run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            switch (msg.what){
                case HANDLER_OTAU_RECONNECT:

                    if (mBleDevice != null){
                        // The mesh flag is set again before each connect, the same way startOta
                        // does it.
                        OtaUpdateManager.getInstance().setIsMeshDevice(true);
                        OtaUpdateManager.getInstance()
                                .connect(mBleDevice, OtauUpdate.this);
                    }


                    if (listener != null)
                        listener.onStateUpdate(OnOtauUpdateListener.STATE.STATE_STATE_RECONNECTING);

                    // With a start of 3 the message fires at 50 s, 100 s and 150 s after startOta,
                    // each time reconnecting. After the third reconnect the count reaches 0 and
                    // ERROR_CONNECT_TIME_OUT is reported. The chain stops early when
                    // STATE_OTA_SET_TRANSFER_CTRL, cancelOta or onDestroy removes the message.
                    reconnectCount = reconnectCount - 1;
                    if (reconnectCount > 0)
                        handler.sendEmptyMessageDelayed(HANDLER_OTAU_RECONNECT,RECONNECT_TIME_OUT);
                    else {
                        if (listener != null)
                            listener.onStateUpdate(OnOtauUpdateListener.STATE.ERROR_CONNECT_TIME_OUT);
                    }
                    break;
            }


        }
    };

    public OtauUpdate(Context context){
        this.context = context;
    }

    public void onCreate(){
        // Initializes the manager singleton with the context; every other call reaches it through
        // getInstance.
        OtaUpdateManager.initialize(context);
    }

    public void onResume() {

        mUserConfig = new UserKeyConfiguration();
        // A key configuration file on storage takes precedence over the bundled raw userkey
        // resource.
        boolean isUserKeysXmlExist = new File(OtaUpdateManager.USER_KEYS_CONFIGURATION).exists();
        if (isUserKeysXmlExist){
            mUserConfig.load(OtaUpdateManager.USER_KEYS_CONFIGURATION);
        }else{
            mUserConfig.load(context.getResources().openRawResource(R.raw.userkey));
        }

        // Runs after the load because it reads the confirmation method from the freshly built
        // mUserConfig.
        loadUserKeyConfiguration();

    }

    public void onDestroy(){
        // Stops the reconnect chain, releases the manager and stops the stall timer, so no
        // callback keeps reconnecting after teardown.
        handler.removeMessages(HANDLER_OTAU_RECONNECT);
        OtaUpdateManager.getInstance().destroy(context);
        cancelTimer();
    }

    /**
     * Last percentage passed to the listener; -1 before any callback, so the first real value
     * always passes the duplicate check in onOtaProgressUpdate.
     */
    int progress = -1;

    public void startOta(String filePath, BluetoothDevice bleDevice, final OnOtauUpdateListener onOtauUpdateListener){

        // Per-run state is reset first so a repeated call starts with three reconnects, no
        // progress and a fresh success guard.
        reconnectCount = 3;
        progress = -1;
        flagNotUpgradeDone = true;
        listener = onOtauUpdateListener;
        mBleDevice = bleDevice;
        mFilePath = filePath;

        if (listener != null)
            listener.onStateUpdate(OnOtauUpdateListener.STATE.STATE_START_UPDATE);

        File file = new File(filePath);
        // A missing or zero-length image ends the run as FAIL_IMG_FILE_IS_NULL before any
        // connection is tried, after STATE_START_UPDATE was already sent.
        if (!file.exists() || file.length() <= 0){
            if (listener != null)
                listener.onStateUpdate(OnOtauUpdateListener.STATE.FAIL_IMG_FILE_IS_NULL);
            ToastUtils.showToast(context.getString(R.string.otau_upgrade_error_file_null));
            return;
        }


        // A null device only shows a toast; the listener receives no failure state here.
        if (mBleDevice == null){

            ToastUtils.showToast(context.getResources().getString(R.string.update_device_entity_null));
            return;
        }

        System.out.println("更新的目标地址 == " + mBleDevice.getAddress());

        if (mBleDevice != null){
            OtaUpdateManager.getInstance().setIsMeshDevice(true);
            OtaUpdateManager.getInstance()
                    .connect(mBleDevice, this);
        }
        // Arms the first reconnect 50 seconds out; the chain continues until transfer control,
        // cancelOta or onDestroy removes it, or the count runs out.
        handler.sendEmptyMessageDelayed(HANDLER_OTAU_RECONNECT,RECONNECT_TIME_OUT);
    }

    public void cancelOta(){
        // The reconnect chain and the stall timer are stopped before the download is cancelled, so
        // neither reconnects after the cancel.
        handler.removeMessages(HANDLER_OTAU_RECONNECT);
        cancelTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the handler, so the cancel runs on the handler's thread rather than
                // the caller's.
                OtaUpdateManager.getInstance().cancelDownload();
            }
        });
    }

    private void setApplicaitonId() {
        // Behaviours 1 and 4 both select application 1 on the chip; any other value leaves the
        // manager's current choice untouched.
        int upgradeBehaviour = mUserConfig.getUpgradeBehaviour();
        if (upgradeBehaviour == 1) {
            OtaUpdateManager.getInstance().setApplicationOnChip(1);
        } else if (upgradeBehaviour == 4) {
            OtaUpdateManager.getInstance().setApplicationOnChip(1);
        }
    }

    /**
     * Called only from STATE_OTA_SET_TRANSFER_CTRL. It needs the image path, and both the address
     * and the trim read from the device; if either is missing it only logs and nothing is sent.
     */
    private void startDownloading() {
        if (mFilePath == null)
            return;

        if (mBtAddress == null || mCrystalTrim == -1){
            showMessageLog(context.getResources().getString(R.string.null_btaddress_xlst));
            return ;
        }

        // The file read and merge run on an AsyncTask so they stay off the handler's thread.
        new MergeCsKeysToImage().execute(mFilePath);
    }

    private void runOnUiThread(Runnable action){
        // Actions are queued to the thread the handler is bound to, not run in place on the
        // caller's thread.
        handler.post(action);
    }

    @Override
    public void onBtAddressUpdate(String addres) {
        mBtAddress = addres;
        showMessageLog(context.getResources().getString(R.string.ble_read_btaddress)
                + context.getResources().getString(R.string.ble_ota_success));
    }

    @Override
    public void onCrystalTrimUpdate(final int value) {
        mCrystalTrim = value;

        showMessageLog(context.getResources().getString(R.string.ble_read_xlst) +
                context.getResources().getString(R.string.ble_ota_success));
    }

    private void loadUserKeyConfiguration() {
        // Confirmation methods 2 and 4 turn host validation on; every other value turns it off.
        if (mUserConfig.getConfirmationMethod() == 2
                || mUserConfig.getConfirmationMethod() == 4) {
            OtaUpdateManager.getInstance().setHostValidation(true);
        } else {
            OtaUpdateManager.getInstance().setHostValidation(false);
        }
    }

    @Override
    public void onIdentityRootUpdate(String value) {
        mIdentityRoot = value;

        showMessageLog(context.getResources().getString(R.string.ble_identity_root_value) + value);
    }

    @Override
    public void onEncryptionRootUpdate(String value) {
        mEncryptionRoot = value;
        showMessageLog(context.getResources().getString(R.string.ble_encryption_root_value) + value);
    }

    @Override
    public void onCsrOtaVersionUpdate(String version) {
        showMessageLog(context.getResources().getString(R.string.ble_csr_ota_version_desc)
                + context.getResources().getString(R.string.ble_ota_success));
        try {
            // The version text is parsed as decimal; text that is not a number is caught below,
            // and no CS block read is started.
            int otauVersion = Integer.parseInt(version);

            // Only versions above 4 start the CS block reads, e.g. "5" gives 5 and triggers
            // readNextCsBlock, while "4" does nothing.
            if (otauVersion > 0x04){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OtaUpdateManager.getInstance().readNextCsBlock();
                    }
                });
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBootloaderVersionUpdate(final String version) {
    }

    @Override
    public void onSoftwareVersionUpdate(String version) {
        showMessageLog(context.getResources().getString(R.string.btloader_software_version)
                + version);
    }

    @Override
    public void onApplicationVersionUpdate(String version) {
        showMessageLog(context.getResources().getString(R.string.ble_csr_ota_version_desc)
                + context.getResources().getString(R.string.ble_ota_success));
    }

    @Override
    public void onOtaMessageUpdate(int errorMessageId) {
        String desc = null;
        // Maps manager error ids to log text. Only id 10 reaches the listener, as
        // STATE_BEFORE_ACCESS_GATT_SERVICE_ERROR; the other listed ids are only logged, and
        // unknown ids log nothing.
        switch (errorMessageId) {
            case 10:
                desc = context.getString(R.string.error_message_id_null_service);

                if (listener != null)
                    listener.onStateUpdate(OnOtauUpdateListener.STATE.STATE_BEFORE_ACCESS_GATT_SERVICE_ERROR);


                break;

            case 1:
                desc = context.getString(R.string.error_message_id_readcskey_btaddress);
                break;
            case 2:
                desc = context.getString(R.string.error_message_id_readcskey_xlst);
                break;
            case 3:
                desc = context.getString(R.string.error_message_id_readcskey_idroot);
                break;
            case 4:
                desc = context.getString(R.string.error_message_id_readcskey_encroot);
                break;
            case 5:
                desc = context.getString(R.string.error_message_id_challenge_response);
                break;
            case 6:
                desc = context.getString(R.string.error_message_id_enable_ota);
                break;
            case 8:
                desc = context
                        .getString(R.string.error_message_id_bl_transfercontrol_notification);
                break;
            case 7:
                desc = context.getString(R.string.error_message_id_write_to_target);
                break;
            case 12:
                desc = context.getString(R.string.error_message_id_set_application_id);
                break;
            default:
                break;
        }
        if (desc != null) {
            showMessageLog(desc);
        }
    }

    @Override
    public void onConnectionStateUpdate(final int state) {
        // States 2, 3 and -1 each clear mCSVersion, so the next build id block is accepted as if
        // none had been read; other states are ignored.
        if (state == 2) {
            showMessageLog(context.getResources().getString(R.string.gatt_connected_desc));
            mCSVersion = DEFAULT_CS_VERSION;
        } else if (state == 3) {
            showMessageLog(context.getResources().getString(R.string.menu_disconnect));
            mCSVersion = DEFAULT_CS_VERSION;
        } else if (state == -1) {
            showMessageLog(context.getResources().getString(R.string.ble_not_support_ota_feature));
            mCSVersion = DEFAULT_CS_VERSION;
        }
    }

    @Override
    public void onOtaStateUpdate(final State.OtaState state) {
        switch (state) {
            case STATE_OTA_INIT_READ_BT_ADDRESS:
                showMessageLog(context.getResources().getString(R.string.ble_read_btaddress));
                break;
            case STATE_OTA_INIT_READ_XTAL_TRIM:
                showMessageLog(context.getResources().getString(R.string.ble_read_xlst));
                break;
            case STATE_OTA_INIT_READ_ENCRYPTION_ROOT:

                showMessageLog(context.getResources().getString(R.string.ble_read_encryption_root));
                showMessageLog(context.getResources().getString(R.string.ota_started));
                break;
            case STATE_OTA_INIT_READ_IDENTITY_ROOT:
                showMessageLog(context.getResources().getString(R.string.ble_read_identity_root));
                break;
            case STATE_OTA_SET_CURRENT_APP:
                showMessageLog(context.getResources().getString(R.string.ble_set_onchip_application_desc));
                break;
            case STATE_OTA_SET_MODE:
                showMessageLog(context.getResources().getString(R.string.ble_boot_loader_mode));
                break;
            case STATE_OTA_SET_TRANSFER_CTRL:
                showMessageLog(context.getResources().getString(R.string.ble_downloading_desc));
                // Transfer control is the point where downloading starts, so the pending reconnect
                // is removed before the merge begins.
                if (listener != null)
                    listener.onStateUpdate(OnOtauUpdateListener.STATE.STATE_START_DOWNLOADING);

                handler.removeMessages(HANDLER_OTAU_RECONNECT);
                startDownloading();
                break;
            case STATE_OTA_SET_TRANSFER_COMPLETE:
                showMessageLog(context.getResources().getString(R.string.ble_download_complete_desc));
                break;
            case STATE_OTA_PAUSE_DATA_TRANSFER:
                showMessageLog(context.getResources().getString(R.string.ble_download_paused_desc));
                break;
            case STATE_OTA_ABORT_DATA_TRANSFER:
                showMessageLog(context.getResources().getString(R.string.ble_download_cancelled_desc));
                break;
            case STATE_OTA_INIT_READ_CHALLENGE:
                showMessageLog(context.getResources().getString(R.string.ble_read_challenge_key));
                break;
            case STATE_OTA_WRITE_RESPONSE:
                showMessageLog(context.getResources().getString(R.string.ble_respond_challenge_key));
                break;

            case STATE_OTA_READ_CS_BLOCK:
                showMessageLog(context.getResources().getString(R.string.ble_read_cs_block));
                break;
            case STATE_OTA_RECONNECT_GATT:
                showMessageLog(context.getResources().getString(R.string.reconnect_gatt));

                if (listener != null){
                    // Success needs the reconnect state to follow a progress of exactly 100; the
                    // flag stops a second onSuccess if this state comes again in the same run.
                    if (progress == 100 && flagNotUpgradeDone) {
                        listener.onSuccess();

                        flagNotUpgradeDone = false;
                    }
                }

                break;

            default:
                break;
        }
    }


    @Override
    public void onOtaProgressUpdate(final int progress, final int total, final int sentNumber) {

        // Runs before the duplicate check, so every callback tries to start the stall timer; the
        // running flag makes all calls after the first do nothing until cancelTimer.
        startTimerTask();

        // Repeated percentages skip the listener and the log, e.g. two callbacks both reporting 42
        // call onProgress(42) only once.
        if (this.progress == progress) {
            return;
        }

        if (listener != null)
            listener.onProgress(progress);


        showMessageLog(String.format("%d", progress) + "%," +
                String.format("total=%d,sent=%d bytes", total, sentNumber));

        this.progress = progress;
    }

    @Override
    public void onBondStateUpdate(final int state) {
        // 17 logs the bonded text and 16 the bonding text; any other value logs the not-bonded
        // text.
        if (state == 17) {
            showMessageLog(context.getResources().getString(R.string.ble_bonded_state_desc));
        } else if (state == 16) {
            showMessageLog(context.getResources().getString(R.string.ble_bonding_desc));
        } else {
            showMessageLog(context.getResources().getString(R.string.ble_nobond_desc));
        }
    }

    @Override
    public void onOtaTransferControlStatus(final short value) {
        // Value 1 starts the bootloader sequence, value 0 only reads the data transfer
        // characteristic, and the other listed values are logged. Both 1 and 0 act only when the
        // bootloader reports software version support.
        switch (value) {
            case 1: {
                OtaUpdateManager otaUpdateService = OtaUpdateManager.getInstance();
                if (otaUpdateService.getBootloaderSoftwareVersionSupported()) {
                    // register notification if this bootloader supports
                    otaUpdateService.registerBootloaderTransferControlNotifiocation();
                    // read bootloader software version
                    otaUpdateService.readBootloadVersion();
                    otaUpdateService.readBootloaderSoftwareVersion();
                    // read cskey from bootloader
                    if (otaUpdateService.getReadCskeyFromBootloader()) {
                        // Each CS key request is followed by a data transfer read; the four pairs
                        // use ids 21 to 24 with 1, 2, 17 and 18 as the second argument.
                        otaUpdateService.readCSKeysFromBootloaderService(21, 1);
                        otaUpdateService.readDataTransferCharacteristic();

                        otaUpdateService.readCSKeysFromBootloaderService(22, 2);
                        otaUpdateService.readDataTransferCharacteristic();

                        otaUpdateService.readCSKeysFromBootloaderService(23, 17);
                        otaUpdateService.readDataTransferCharacteristic();

                        otaUpdateService.readCSKeysFromBootloaderService(24, 18);
                        otaUpdateService.readDataTransferCharacteristic();
                    }
                    // Reached only inside the supported-bootloader branch, so with an unsupported
                    // bootloader this path neither sets the application id nor starts the
                    // transfer.
                    onOtauStarted();
                }
                break;
            }
            case 15:
                showMessageLog(context.getResources()
                        .getString(R.string.bl_contransfer_control_inprogress));
                break;
            case 3:
                showMessageLog(context.getResources().getString(R.string.bl_contransfer_control_paused));
                break;
            case 4:
                showMessageLog(context.getResources().getString(R.string.bl_contransfer_control_completed));
                break;
            case 5:
                showMessageLog(context.getResources().getString(R.string.bl_contransfer_control_failed));
                break;
            case 6:
                showMessageLog(context.getResources().getString(R.string.bl_contransfer_control_aborted));
                break;
            case 0: {
                OtaUpdateManager otaUpdateService = OtaUpdateManager.getInstance();
                if (otaUpdateService.getBootloaderSoftwareVersionSupported()) {
                    otaUpdateService.readDataTransferCharacteristic();
                }
                break;
            }
            default:
                showMessageLog(context.getResources()
                        .getString(R.string.bl_contransfer_control_unknown));
                break;

        }
    }

    @Override
    public void onCsBlockData(byte[] value) {

        // Blocks shorter than two bytes are dropped without asking for the next block, since the
        // build id and trim decoding below read value[1].
        if (value == null || value.length == 0 || value.length == 1) {
            return;
        }

        State.ReadCsBlockState csBlockState = State.getReadCsBlockState();

        if (csBlockState == null){
            return;
        }

        // Worked case: with mCSVersion 40, a block decoding to 45 returns here and no further
        // block is requested, while a block decoding to 30 is stored. When mCSVersion is still the
        // default, any id is accepted.
        if (csBlockState == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
            // Little-endian decode, e.g. bytes {0x2A, 0x01} give 0x012A, which is 298.
            int build_id = ((value[1] << 8) | (value[0] & 0xFF));

            // a build id was already read and the new one is higher: ignore it
            if (mCSVersion < build_id && mCSVersion != DEFAULT_CS_VERSION) {
                return;
            }
        }

        switch (csBlockState) {
            case READ_CS_BLOCK_BUILD_ID:

                // Returns instead of reaching the shared advance at the end, because
                // LoadCskeysFromXmlFileTask requests the next block itself once the key list is
                // loaded.
                mCSVersion = ((value[0] & 0xFF) | ((value[1]) << 8));

                new LoadCskeysFromXmlFileTask().execute(mCSVersion);

                return;
            case READ_CS_BLOCK_BT_ADDRESS:

                String strBtAddressValue = "";
                // Bytes are joined from last to first as upper-case hex, each followed by a colon,
                // e.g. {0x01, 0x02, 0x03} gives "03:02:01:", and the trailing colon is cut next.
                for (int i = value.length - 1; i >= 0; i--) {
                    strBtAddressValue += String.format("%02X:", value[i]);
                }

                strBtAddressValue = strBtAddressValue.substring(0,
                        strBtAddressValue.length() - 1);

                mBtAddress = strBtAddressValue;

                // The raw bytes, not the text, go into the merged key list for the image.
                setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS.valueOf(),
                        value);
                break;
            case READ_CS_BLOCK_XLST:
                // Decoded the same little-endian way as the build id.
                mCrystalTrim = ((value[0] & 0xFF) | ((value[1]) << 8));

                setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_XLST.valueOf(),
                        value);
                break;
            case READ_CS_BLOCK_IDENTITY_ROOT:

                String strIdentityValue = "";
                // Roots are kept as lower-case hex in byte order, e.g. {0xAB, 0x01} gives "ab01".
                for (byte b : value) {
                    strIdentityValue += String.format("%02x", b);
                }

                mIdentityRoot = strIdentityValue;

                setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf(),
                        value);
                break;
            case READ_CS_BLOCK_ENCRYPTION_ROOT:

                String strEncryValue = "";
                for (byte b : value) {
                    strEncryValue += String.format("%02x", b);
                }
                mEncryptionRoot = strEncryValue;

                setMergedCskeyValue(
                        State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT.valueOf(), value);
                break;
            default:
                // An unexpected block state is only logged, and the code still falls through to
                // request the next block.
                showMessageLog(context.getResources().getString(R.string.invalid_csblock_id));
                break;
        }

        // Every case except the build id, including the default, advances the block state and asks
        // for the next block on the handler's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OtaUpdateManager.getInstance().setNextReadCsBlockState();
                OtaUpdateManager.getInstance().readNextCsBlock();
            }
        });
    }

    @Override
    public void onOtauEnabled(boolean isEnabled) {
        OtaUpdateManager otaUpdateService = OtaUpdateManager.getInstance();
        // isEnabled is not consulted; OTA mode is enabled on every call.
        otaUpdateService.enableOTAMode();
        showMessageLog(context.getResources().getString(R.string.ota_started));
    }

    @Override
    public void onOtauStarted() {

        // The application id is set before transfer control is marked in progress, both on the
        // handler's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setApplicaitonId();
                OtaUpdateManager otaUpdateService = OtaUpdateManager.getInstance();
                otaUpdateService.setTransferControlInProgress();
            }
        });
    }

    /**
     * Finds the first key definition whose id matches, copies the raw bytes into a new item with
     * the same name, offset and length, and adds it to the manager's merged list. If no list is
     * loaded or no id matches, nothing is added.
     */
    private void setMergedCskeyValue(int csKeyId, byte[] value) {
        ArrayList<CskeyItem> csKeys = OtaUpdateManager.getInstance().getCskeyList();
        if (csKeys == null) {
            return;
        }

        try {
            for (CskeyItem item : csKeys) {
                if (item.id == csKeyId) {
                    CskeyItem writeBackItem = new CskeyItem(item.name, item.id, item.offset,
                            item.length);
                    System.arraycopy(value, 0, writeBackItem.value, 0, value.length);
                    OtaUpdateManager.getInstance().addMergedCskeyItem(writeBackItem);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, for example bytes that do not fit the new item's value array, is
            // logged, and that key is left out of the merged list.
            Log.w("OtaUpdateActivity", "Reading CS Block throw exception!");
        }

    }

    private void showMessageLog(String log) {

        // Messages go only to standard output; nothing here reaches the listener or the screen.
        System.out.println("value == " + log);
    }

    private boolean flagTimerTaskRunning = false;

    /**
     * The first check runs 60 seconds after the first progress callback, then every 30 seconds. An
     * existing timer and task are reused; after cancelTimer, new ones are built.
     */
    private void startTimerTask(){

        if (flagTimerTaskRunning)
            return;

        if (timer == null)
            timer = new Timer();

        if (timerTask == null)
            timerTask = new CheckProgressPauseTimerTask();

        timer.schedule(timerTask,60*1000,NOT_SEND_TIME_OUT);

        flagTimerTaskRunning = true;
    }

    /**
     * Both are nulled, so startTimerTask would build new ones. The running flag is cleared too.
     */
    private void cancelTimer(){
        if (timer != null && timerTask != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
        flagTimerTaskRunning = false;
    }

    /**
     * Loads CS key definitions for a build id on a background thread, then continues the CS block
     * reads from onPostExecute on the main thread.
     */
    private class LoadCskeysFromXmlFileTask extends AsyncTask<Integer, Integer, Boolean> {

        private String mXmlFilepath = null;

        @Override
        protected Boolean doInBackground(Integer... buildId) {
            Boolean ret = false;

            Log.w("OTAUpdateActivity", "Cskey build id is:" + buildId[0]);
            // Only ids 1 to 99 are accepted, e.g. 0 and 100 return false and the reads stop, while
            // 99 goes on.
            if (buildId[0] <= 0 || buildId[0] >= OtauUpdate.MAX_CS_KEY_NUMBER) {
                Log.e("OTAUpdateActivity", "Cskey build id is not right," + buildId[0]);
                return false;
            }

            ArrayList<CskeyItem> list = null;
            File csfile = new File(CsKeyXmlParser.CSKEY_XML_FILE);
            InputStream in = null;
            try {
                mXmlFilepath = context.getResources().getString(R.string.default_cskey_db_xml);

                if (csfile.exists()) {
                    in = new FileInputStream(csfile);
                } else {
                    in = context.getResources().openRawResource(R.raw.cskey_db);
                }
                CsKeyXmlParser parser = new CsKeyXmlParser();
                // The bundled raw resource is parsed with 0, and only a file on storage is parsed
                // with the actual build id.
                if (csfile.exists() == false)
                    list = (ArrayList<CskeyItem>) parser.parse(in, 0);
                else {
                    list = (ArrayList<CskeyItem>) parser.parse(in, buildId[0]);
                    mXmlFilepath = csfile.getPath();
                }

                in.close();
                if (list != null) {
                    // Success needs a non-empty list; an empty or null result leaves the manager's
                    // key list as it was and returns false.
                    if (list.size() > 0) {
                        OtaUpdateManager.getInstance().setCskeyList(list);

                        ret = true;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure only a warning is logged and no next block is requested, so the CS block
            // reading stops there.
            if (result) {
                showMessageLog(context.getResources().getString(R.string.loading_cskey_db_xml) + ":" + mXmlFilepath);

                OtaUpdateManager otaUpdateService = OtaUpdateManager.getInstance();
                otaUpdateService.setNextReadCsBlockState();
                otaUpdateService.readNextCsBlock();
            } else {
                Log.w("OtaUpdateActivity",
                        context.getResources().getString(R.string.cskey_db_xml_io_error));
            }
        }
    }

    /**
     * Reads the whole image into an array sized to the file length and passes it to setImageData
     * with the address, trim and root keys read from the device. On success onPostExecute sends
     * the first chunk; on failure it only logs.
     */
    private class MergeCsKeysToImage extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... filepath) {
            Boolean ret = false;

            File file = new File(filepath[0]);
            int size = (int) file.length();
            byte[] image = new byte[size];
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                bis.read(image, 0, size);
                ret = OtaUpdateManager.getInstance()
                        .setImageData(image, mBtAddress, mCrystalTrim, mIdentityRoot,
                                mEncryptionRoot);
                bis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                OtaUpdateManager.getInstance().sendNextImageChunk();
            } else {
                showMessageLog(context.getResources().getString(R
                        .string.merging_image_cs_key_exception));
            }
        }

    }

    /**
     * Runs on the Timer's own thread and compares the shared progress with the value seen on its
     * previous run. If progress is unchanged, it reconnects; e.g. 35 at 60 seconds and still 35 at
     * 90 seconds triggers a connect.
     */
    private class CheckProgressPauseTimerTask extends TimerTask{

        /**
         * Starts at 0, so if no percentage above 0 has been reported by the first run, that run
         * reconnects.
         */
        int tempProgress = 0;
        @Override
        public void run() {
            if (progress == 100){
                // At 100 the timer cancels itself, so no stall check runs after the transfer
                // finishes.
                cancelTimer();
                return;
            }

            if (progress == tempProgress){

                if (mBleDevice != null){
                    System.out.println("定时任务运行中--》 " + progress);
                    OtaUpdateManager.getInstance().setIsMeshDevice(true);
                    OtaUpdateManager.getInstance()
                            .connect(mBleDevice, OtauUpdate.this);
                }
            }

            tempProgress = progress;
        }
    }

}
