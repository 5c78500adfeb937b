/*
 * Runs an over-the-air firmware update of a Bluetooth LE device through the OtaUpdateManager
 * singleton, with this activity as the listener for every report from the device. Picking a device
 * connects to it. An OTA version of 5 or more then starts a chain of CS block reads: the build id
 * loads a CS key list on the single worker thread, and each later block is stored for merging
 * before the next read starts. Start waits for onOtauEnabled, switches to the boot loader, and on
 * STATE_OTA_SET_TRANSFER_CTRL merges the image on the worker and starts sending it. The flags
 * mDownloadRequested, mDownloading and mTransferComplete are shared by the callbacks and decide
 * which of these steps run.
 */
package com.calterex.uenergy.ota.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.uenergy.ota.R;
import com.calterex.uenergy.ota.model.CsKeyXmlParser;
import com.calterex.uenergy.ota.model.CskeyItem;
import com.calterex.uenergy.ota.model.IOtaMessageListener;
import com.calterex.uenergy.ota.model.OtaUpdateManager;
import com.calterex.uenergy.ota.model.State;
import com.calterex.uenergy.ota.model.UserKeyConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The OTA update screen: pick the target device (DeviceScanActivity) and an image file
 * (ChooseImageFileDialog), then download the image to the device. Picking the device connects to
 * it and reads its versions and CS keys; the download then switches it to its boot loader, sends
 * the image with the device's keys merged in, and shows the progress. Everything the device
 * reports is written to the log at the bottom.
 */
public class OtaUpdateActivity extends Activity implements IOtaMessageListener {

	private static final String TAG = "OtaUpdateActivity";

	/**
	 * Request codes that let onActivityResult tell the device picker's result from the image
	 * picker's.
	 */
	private static final int REQUEST_DEVICE = 1;
	private static final int REQUEST_IMAGE = 2;
	private static final String IMAGE_FILE_SUFFIX = ".img";
	/**
	 * Reset value of mCSVersion, and also the build id used to parse the bundled key database.
	 */
	private static final int DEFAULT_CS_VERSION = 0;
	/**
	 * Exclusive upper bound on an accepted build id, so loadCskeyList accepts only 1 to 99.
	 */
	private static final int MAX_CS_KEY_NUMBER = 100;
	/** From this OTA protocol version on the CS blocks are read by this screen. */
	private static final int OTA_VERSION_WITH_CS_BLOCK = 5;

	private TextView mDeviceAddress;
	private TextView mConnectionState;
	private TextView mImageFileName;
	private TextView mBootloaderVersion;
	private TextView mCrystalTrimValue;
	private TextView mChallengeResponseValue;
	private TextView mAppVersion;
	private TextView mLog;
	private ScrollView mLogScroll;
	private ProgressBar mProgressBar;
	private TextView mProgressIndicator;
	private Button mStartButton;
	private Button mCancelButton;

	/**
	 * Key list parsing and image reading run here in submission order, away from the main thread;
	 * onDestroy shuts it down.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private UserKeyConfiguration mUserConfig;
	private BluetoothDevice mDevice;
	/**
	 * Kept so that a reconnect from startDownload uses the same mesh setting.
	 */
	private boolean mIsMeshDevice;
	private String mImagePath;
	private boolean mConnected;
	/** The device is ready to be switched to its boot loader (onOtauEnabled came). */
	private boolean mOtauEnabled;
	/**
	 * Set by Start and cleared by Cancel, failure or completion; onOtauEnabled, onOtauStarted and
	 * downloadFailed act only while it is set.
	 */
	private boolean mDownloadRequested;
	/**
	 * True from the start of the merge, so Cancel then calls cancelDownload and a disconnect
	 * counts as a failure.
	 */
	private boolean mDownloading;
	/**
	 * Set on STATE_OTA_SET_TRANSFER_COMPLETE, so the restart that follows ends the download as a
	 * success rather than a failure.
	 */
	private boolean mTransferComplete;

	private int mCSVersion = DEFAULT_CS_VERSION;
	private String mBtAddress;
	/**
	 * -1 means the crystal trim is not read yet, and mergeAndSendImage will not send while it is
	 * -1.
	 */
	private int mCrystalTrim = -1;
	private String mIdentityRoot;
	private String mEncryptionRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ota_update_activity);
		// Runs before loadUserKeyConfiguration below, which uses getInstance().
		OtaUpdateManager.initialize(this);

		mDeviceAddress = (TextView) findViewById(R.id.device_address);
		mConnectionState = (TextView) findViewById(R.id.connection_state);
		mImageFileName = (TextView) findViewById(R.id.img_file_name);
		mBootloaderVersion = (TextView) findViewById(R.id.bootload_version);
		mCrystalTrimValue = (TextView) findViewById(R.id.xlst_value);
		mChallengeResponseValue = (TextView) findViewById(R.id.challenge_response_value);
		mAppVersion = (TextView) findViewById(R.id.app_version);
		mLog = (TextView) findViewById(R.id.data_value);
		mLogScroll = (ScrollView) findViewById(R.id.textview_scrollview);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		mProgressIndicator = (TextView) findViewById(R.id.progress_indicator);
		mStartButton = (Button) findViewById(R.id.start_download);
		mCancelButton = (Button) findViewById(R.id.cancel_download);
		Button setTarget = (Button) findViewById(R.id.set_target);
		Button chooseFile = (Button) findViewById(R.id.choose_file);

		setTarget.setText(R.string.set_target);
		chooseFile.setText(R.string.select_image_button);
		mStartButton.setText(R.string.download_btn);
		mCancelButton.setText(R.string.cancel_btn);
		// onOtaProgressUpdate reports a percentage, so the bar runs from 0 to 100.
		mProgressBar.setMax(100);

		setTarget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(OtaUpdateActivity.this, DeviceScanActivity.class), REQUEST_DEVICE);
			}
		});
		chooseFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtaUpdateActivity.this, ChooseImageFileDialog.class);
				intent.putExtra(ChooseImageFileDialog.CURRENT_PATH,
						Environment.getExternalStorageDirectory().getAbsolutePath());
				intent.putExtra(ChooseImageFileDialog.FILTER, IMAGE_FILE_SUFFIX);
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a transfer in progress is cancelled in the manager; before that, clearing
				// mDownloadRequested is enough because later callbacks check it.
				if (mDownloading) {
					OtaUpdateManager.getInstance().cancelDownload();
				}
				mDownloadRequested = false;
				mDownloading = false;
				updateButtons();
			}
		});

		// Runs before any connection, so the host validation setting is in place for the first
		// device.
		loadUserKeyConfiguration();
		showConnectionState();
		updateButtons();
	}

	@Override
	protected void onDestroy() {
		OtaUpdateManager.getInstance().destroy(this);
		// shutdownNow interrupts pending work; the UI runnables that work posts return early once
		// isFinishing() is true.
		mExecutor.shutdownNow();
		super.onDestroy();
	}

	/** A user key file on storage is used before the bundled one. */
	private void loadUserKeyConfiguration() {
		mUserConfig = new UserKeyConfiguration();
		// A key file on storage takes precedence over the bundled raw resource.
		if (new File(OtaUpdateManager.USER_KEYS_CONFIGURATION).exists()) {
			mUserConfig.load(OtaUpdateManager.USER_KEYS_CONFIGURATION);
		} else {
			InputStream in = getResources().openRawResource(R.raw.userkey);
			try {
				mUserConfig.load(in);
			} finally {
				// The stream is closed in finally even if load throws; a failed close is only
				// logged.
				try {
					in.close();
				} catch (IOException e) {
					Log.w(TAG, "userkey", e);
				}
			}
		}
		int confirmation = mUserConfig.getConfirmationMethod();
		// Confirmation methods 2 and 4 turn on host validation (challenge-response); every other
		// method turns it off.
		boolean hostValidation = confirmation == UserKeyConfiguration.ConfirmationMethod2
				|| confirmation == UserKeyConfiguration.ConfirmationMethod4;
		OtaUpdateManager.getInstance().setHostValidation(hostValidation);
		mChallengeResponseValue.setText(hostValidation ? R.string.challenge_response_enabled
				: R.string.challenge_response_disabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing result leaves the current selection unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_DEVICE) {
			BluetoothDevice device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null) {
				// The mesh flag defaults to false when the picker did not set it.
				boolean isMeshDevice = data.getBooleanExtra(DeviceScanActivity.MESH_DEVICE, false);
				connectTo(device, isMeshDevice);
			}
		} else if (requestCode == REQUEST_IMAGE) {
			String path = data.getStringExtra(ChooseImageFileDialog.RETURN_PATH_RESULT);
			if (path != null) {
				mImagePath = path;
				// Only the name is shown, while the full path is kept for reading.
				mImageFileName.setText(new File(path).getName());
				updateButtons();
			}
		}
	}

	private void connectTo(BluetoothDevice device, boolean isMeshDevice) {
		mDevice = device;
		mIsMeshDevice = isMeshDevice;
		// Clears every value read from the previous device so none of it can be merged into the
		// image. mDownloadRequested is kept, so a Start that caused this reconnect resumes at
		// onOtauEnabled.
		mConnected = false;
		mOtauEnabled = false;
		mDownloading = false;
		mTransferComplete = false;
		mBtAddress = null;
		mCrystalTrim = -1;
		mIdentityRoot = null;
		mEncryptionRoot = null;
		mCSVersion = DEFAULT_CS_VERSION;
		mDeviceAddress.setText(device.getAddress());
		mCrystalTrimValue.setText(R.string.null_value);
		mBootloaderVersion.setText(R.string.null_value);
		mAppVersion.setText(R.string.null_value);
		OtaUpdateManager manager = OtaUpdateManager.getInstance();
		manager.setIsMeshDevice(isMeshDevice);
		manager.connect(device, this);
		showConnectionState();
		updateButtons();
	}

	private void startDownload() {
		if (mDevice == null || mImagePath == null) {
			Toast.makeText(this, R.string.choose_image_or_target_prompt, Toast.LENGTH_SHORT).show();
			return;
		}
		File image = new File(mImagePath);
		// isFile() rejects missing paths and directories, and an empty image is refused.
		if (!image.isFile() || image.length() == 0) {
			Toast.makeText(this, R.string.image_file_not_found_error, Toast.LENGTH_SHORT).show();
			return;
		}
		mDownloadRequested = true;
		mProgressBar.setProgress(0);
		mProgressIndicator.setText("0%");
		// When disconnected, reconnect and continue at onOtauEnabled(true). When connected and
		// enabled, switch to the boot loader now. When connected but not yet enabled,
		// onOtauEnabled does the switch.
		if (!mConnected) {
			connectTo(mDevice, mIsMeshDevice);
		} else if (mOtauEnabled) {
			OtaUpdateManager.getInstance().enableOTAMode();
		}
		updateButtons();
	}

	private void updateButtons() {
		// Start is enabled only with a device and an image chosen and no download pending; Cancel
		// is enabled exactly while one is pending.
		mStartButton.setEnabled(mDevice != null && mImagePath != null && !mDownloadRequested);
		mCancelButton.setEnabled(mDownloadRequested);
	}

	private void showConnectionState() {
		mConnectionState.setText(mConnected ? R.string.connected : R.string.disconnected);
	}

	private void log(String line) {
		Log.d(TAG, line);
		mLog.append(line + "\n");
		// Posted so that the scroll runs after the appended text has been laid out.
		mLogScroll.post(new Runnable() {
			@Override
			public void run() {
				mLogScroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private void log(int resId) {
		log(getString(resId));
	}

	// ------------------------------------------------------------------ IOtaMessageListener

	@Override
	public void onBtAddressUpdate(String btAddress) {
		// Not shown on screen; it is only kept for the image merge.
		mBtAddress = btAddress;
		log(getString(R.string.ble_read_btaddress) + getString(R.string.ble_ota_success));
	}

	@Override
	public void onCrystalTrimUpdate(int crystalTrim) {
		mCrystalTrim = crystalTrim;
		mCrystalTrimValue.setText(String.valueOf(crystalTrim));
		log(getString(R.string.ble_read_xlst) + getString(R.string.ble_ota_success));
	}

	@Override
	public void onIdentityRootUpdate(String identityRoot) {
		mIdentityRoot = identityRoot;
		log(getString(R.string.ble_identity_root_value) + identityRoot);
	}

	@Override
	public void onEncryptionRootUpdate(String encryptionRoot) {
		mEncryptionRoot = encryptionRoot;
		log(getString(R.string.ble_encryption_root_value) + encryptionRoot);
	}

	@Override
	public void onBootloaderVersionUpdate(String bootloaderVersion) {
		mBootloaderVersion.setText(bootloaderVersion);
		log(getString(R.string.btloader_version) + bootloaderVersion);
	}

	@Override
	public void onCsrOtaVersionUpdate(String csrOtaVersion) {
		log(getString(R.string.ble_csr_ota_version_desc) + csrOtaVersion);
		try {
			// Parsed as a decimal number: "5" or higher starts the CS block reads, "4" reads none
			// here, and non-numeric text logs an error.
			if (Integer.parseInt(csrOtaVersion) >= OTA_VERSION_WITH_CS_BLOCK) {
				OtaUpdateManager.getInstance().readNextCsBlock();
			}
		} catch (NumberFormatException e) {
			log(R.string.error);
		}
	}

	@Override
	public void onSoftwareVersionUpdate(String softwareVersion) {
		log(getString(R.string.btloader_software_version) + softwareVersion);
	}

	@Override
	public void onApplicationVersionUpdate(String applicationVersion) {
		mAppVersion.setText(applicationVersion);
		log(getString(R.string.app_version) + applicationVersion);
	}

	@Override
	public void onOtaMessageUpdate(int messageId) {
		// Only the challenge-response, enable-OTA, write-to-target and null-service errors end the
		// download; the other ids are only logged.
		switch (messageId) {
			case OtaUpdateManager.ERROR_MESSAGE_ID_READCSKEY_BTADDRESS:
				log(R.string.error_message_id_readcskey_btaddress);
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_READCSKEY_XLST:
				log(R.string.error_message_id_readcskey_xlst);
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_READCSKEY_IDROOT:
				log(R.string.error_message_id_readcskey_idroot);
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_READCSKEY_ENCROOT:
				log(R.string.error_message_id_readcskey_encroot);
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_CHALLENGE_RESPONSE:
				log(R.string.error_message_id_challenge_response);
				downloadFailed();
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_ENABLE_OTA:
				log(R.string.error_message_id_enable_ota);
				downloadFailed();
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_WRITE_TO_TARGET:
				log(R.string.error_message_id_write_to_target);
				downloadFailed();
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_BL_TRANSFERCONTROL_NOTIFICATION:
				log(R.string.error_message_id_bl_transfercontrol_notification);
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_NULL_CHARACTERISTIC:
				log(R.string.unknown_characteristic);
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_NULL_SERVICE:
				log(R.string.error_message_id_null_service);
				downloadFailed();
				break;
			case OtaUpdateManager.ERROR_MESSAGE_ID_SET_APPLICATION_ID:
				log(R.string.error_message_id_set_application_id);
				break;
			default:
				break;
		}
	}

	@Override
	public void onConnectionStateUpdate(int state) {
		if (state == OtaUpdateManager.CONNECTION_STATE_CONNECTED) {
			mConnected = true;
			// The CS version is reset on every connect and disconnect, so it is only ever taken
			// from the current link's build id block.
			mCSVersion = DEFAULT_CS_VERSION;
			log(R.string.gatt_connected_desc);
		} else if (state == OtaUpdateManager.CONNECTION_STATE_DISCONNECTED) {
			mConnected = false;
			// Clearing mOtauEnabled makes a later Start wait for a fresh onOtauEnabled.
			mOtauEnabled = false;
			mCSVersion = DEFAULT_CS_VERSION;
			log(R.string.disconnected);
			// A disconnect after the transfer completed is expected and is not a failure.
			if (mDownloading && !mTransferComplete) {
				downloadFailed();
			}
		} else if (state == OtaUpdateManager.CONNECTION_STATE_UNKNOWN) {
			// Only logged: the flags and the connection state stay as they were.
			log(R.string.ble_not_support_ota_feature);
		}
		showConnectionState();
	}

	@Override
	public void onBondStateUpdate(int state) {
		if (state == OtaUpdateManager.BOND_STATE_BONDED) {
			log(R.string.ble_bonded_state_desc);
		} else if (state == OtaUpdateManager.BOND_STATE_BONDING) {
			log(R.string.ble_bonding_desc);
		} else {
			log(R.string.ble_nobond_desc);
		}
	}

	@Override
	public void onOtaProgressUpdate(int progress, int total, int sent) {
		// Only the percentage is shown; total and sent are unused.
		mProgressBar.setProgress(progress);
		mProgressIndicator.setText(progress + "%");
	}

	@Override
	public void onOtaStateUpdate(State.OtaState state) {
		switch (state) {
			case STATE_OTA_SET_MODE:
				log(R.string.ble_boot_loader_mode);
				break;
			case STATE_OTA_RECONNECT_GATT:
				log(R.string.reconnect_gatt);
				// A reconnect after the transfer completed means the download finished, so both
				// flags are cleared and success is reported.
				if (mTransferComplete) {
					// the device restarts on the new image
					mDownloadRequested = false;
					mDownloading = false;
					Toast.makeText(this, R.string.ble_download_complete_desc, Toast.LENGTH_SHORT).show();
					updateButtons();
				}
				break;
			case STATE_OTA_SET_CURRENT_APP:
				log(R.string.ble_set_onchip_application_desc);
				break;
			case STATE_OTA_SET_TRANSFER_CTRL:
				log(R.string.ble_downloading_desc);
				// Transfer control is set, so the image can now be merged and sent.
				mergeAndSendImage();
				break;
			case STATE_OTA_SET_TRANSFER_COMPLETE:
				mTransferComplete = true;
				mProgressBar.setProgress(100);
				mProgressIndicator.setText("100%");
				log(R.string.ble_download_complete_desc);
				break;
			case STATE_OTA_ABORT_DATA_TRANSFER:
				log(R.string.ble_download_cancelled_desc);
				break;
			case STATE_OTA_PAUSE_DATA_TRANSFER:
				log(R.string.ble_download_paused_desc);
				break;
			case STATE_OTA_INIT_READ_CHALLENGE:
				log(R.string.ble_read_challenge_key);
				break;
			case STATE_OTA_WRITE_RESPONSE:
				log(R.string.ble_respond_challenge_key);
				break;
			case STATE_OTA_READ_CS_BLOCK:
				log(R.string.ble_read_cs_block);
				break;
			case STATE_OTA_INIT_READ_BT_ADDRESS:
				log(R.string.ble_read_btaddress);
				break;
			case STATE_OTA_INIT_READ_XTAL_TRIM:
				log(R.string.ble_read_xlst);
				break;
			case STATE_OTA_INIT_READ_IDENTITY_ROOT:
				log(R.string.ble_read_identity_root);
				break;
			case STATE_OTA_INIT_READ_ENCRYPTION_ROOT:
				log(R.string.ble_read_encryption_root);
				break;
			default:
				break;
		}
	}

	@Override
	public void onOtaTransferControlStatus(short status) {
		OtaUpdateManager manager = OtaUpdateManager.getInstance();
		switch (status) {
			// The default case logs any status value not handled here as unknown.
			case OtaUpdateManager.TRANSFER_CONTROL_READY:
				log(R.string.bl_contransfer_control_ready);
				// When supported, this registers for transfer control notifications and reads the
				// boot loader version. It may then read four keys from the boot loader, each
				// followed by a read of the data transfer characteristic; the second arguments 1,
				// 2, 0x11 and 0x12 equal the key ids of the BT address, XLST, identity root and
				// encryption root blocks.
				if (manager.getBootloaderSoftwareVersionSupported()) {
					manager.registerBootloaderTransferControlNotifiocation();
					manager.readBootloaderSoftwareVersion();
					if (manager.getReadCskeyFromBootloader()) {
						manager.readCSKeysFromBootloaderService(0x15, 1);
						manager.readDataTransferCharacteristic();
						manager.readCSKeysFromBootloaderService(0x16, 2);
						manager.readDataTransferCharacteristic();
						manager.readCSKeysFromBootloaderService(0x17, 0x11);
						manager.readDataTransferCharacteristic();
						manager.readCSKeysFromBootloaderService(0x18, 0x12);
						manager.readDataTransferCharacteristic();
					}
				}
				// Runs for every READY status, whether or not the boot loader branch ran.
				onOtauStarted();
				break;
			case OtaUpdateManager.TRANSFER_CONTROL_IN_PROGRESS:
				log(R.string.bl_contransfer_control_inprogress);
				break;
			case OtaUpdateManager.TRANSFER_CONTROL_PAUSED:
				log(R.string.bl_contransfer_control_paused);
				break;
			case OtaUpdateManager.TRANSFER_CONTROL_COMPLETED:
				log(R.string.bl_contransfer_control_completed);
				break;
			case OtaUpdateManager.TRANSFER_CONTROL_FAILED:
				log(R.string.bl_contransfer_control_failed);
				downloadFailed();
				break;
			case OtaUpdateManager.TRANSFER_CONTROL_ABORTED:
				log(R.string.bl_contransfer_control_aborted);
				break;
			default:
				log(R.string.bl_contransfer_control_unknown);
				break;
		}
	}

	@Override
	public void onCsBlockData(byte[] data) {
		State.ReadCsBlockState state = State.getReadCsBlockState();
		// Data shorter than two bytes is ignored, and so is any data after the last block (state
		// null).
		if (data == null || data.length < 2 || state == null) {
			return;
		}
		switch (state) {
			case READ_CS_BLOCK_BUILD_ID:
				// Little-endian 16-bit value: bytes 0x03 0x00 give 3. The next read starts only
				// after the key list loads, so this returns without keeping a value.
				mCSVersion = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
				loadCskeyList(mCSVersion);
				return;
			case READ_CS_BLOCK_BT_ADDRESS: {
				StringBuilder address = new StringBuilder();
				// The first six bytes are printed in reverse order: 11 22 33 44 55 66 gives
				// "66:55:44:33:22:11".
				for (int i = Math.min(6, data.length) - 1; i >= 0; i--) {
					address.append(String.format("%02X", data[i]));
					if (i > 0) {
						address.append(':');
					}
				}
				onBtAddressUpdate(address.toString());
				break;
			}
			case READ_CS_BLOCK_XLST:
				// Little-endian again: 0x20 0x01 gives 288.
				onCrystalTrimUpdate((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
				break;
			case READ_CS_BLOCK_IDENTITY_ROOT:
				onIdentityRootUpdate(toHex(data));
				break;
			case READ_CS_BLOCK_ENCRYPTION_ROOT:
				onEncryptionRootUpdate(toHex(data));
				break;
			default:
				log(R.string.invalid_csblock_id);
				break;
		}
		// Stores the value under the block's key id. The manager then moves the shared
		// ReadCsBlockState on and reads again, so each block's callback starts the next read.
		keepReadValue(state.valueOf(), data);
		OtaUpdateManager manager = OtaUpdateManager.getInstance();
		manager.setNextReadCsBlockState();
		manager.readNextCsBlock();
	}

	@Override
	public void onOtauEnabled(boolean enabled) {
		mOtauEnabled = enabled;
		log(R.string.ble_ready_download_desc);
		// When a download is already pending, the device is switched to its boot loader at once.
		if (enabled && mDownloadRequested) {
			OtaUpdateManager.getInstance().enableOTAMode();
		}
	}

	@Override
	public void onOtauStarted() {
		log(R.string.ota_started);
		// This can also run from a READY status with no download pending, in which case it only
		// logs.
		if (!mDownloadRequested) {
			return;
		}
		OtaUpdateManager manager = OtaUpdateManager.getInstance();
		int behaviour = mUserConfig.getUpgradeBehaviour();
		// Upgrade methods 1 and 4 set on-chip application 1 before the transfer is marked in
		// progress.
		if (behaviour == UserKeyConfiguration.UpgradeMethod1 || behaviour == UserKeyConfiguration.UpgradeMethod4) {
			manager.setApplicationOnChip(1);
		}
		manager.setTransferControlInProgress();
	}

	// ------------------------------------------------------------------ work off the main thread

	/** Loads the CS key list of the build (storage file first, else the bundled one), then reads on. */
	private void loadCskeyList(final int buildId) {
		// An out-of-range id stops the read chain, because readNextCsBlock is not called.
		if (buildId <= 0 || buildId >= MAX_CS_KEY_NUMBER) {
			log(R.string.cskey_db_xml_parsed_error);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(CsKeyXmlParser.CSKEY_XML_FILE);
				ArrayList<CskeyItem> list = null;
				InputStream in = null;
				String source;
				try {
					// The storage file is parsed for the device's build id; the bundled database
					// is parsed with id 0.
					if (file.exists()) {
						in = new FileInputStream(file);
						list = (ArrayList<CskeyItem>) new CsKeyXmlParser().parse(in, buildId);
						source = file.getPath();
					} else {
						in = getResources().openRawResource(R.raw.cskey_db);
						list = (ArrayList<CskeyItem>) new CsKeyXmlParser().parse(in, DEFAULT_CS_VERSION);
						source = getString(R.string.default_cskey_db_xml);
					}
				} catch (Exception e) {
					Log.w(TAG, "cskey db", e);
					source = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Log.w(TAG, "cskey db", e);
						}
					}
				}
				final ArrayList<CskeyItem> result = list;
				final String from = source;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity may have finished while the worker was running.
						if (isFinishing()) {
							return;
						}
						if (result == null || result.isEmpty()) {
							log(R.string.cskey_db_xml_io_error);
							return;
						}
						log(getString(R.string.loading_cskey_db_xml) + ":" + from);
						OtaUpdateManager manager = OtaUpdateManager.getInstance();
						// The list is set before the next block is read, so keepReadValue can find
						// entries for the later blocks.
						manager.setCskeyList(result);
						manager.setNextReadCsBlockState();
						manager.readNextCsBlock();
					}
				});
			}
		});
	}

	/** Keeps a CS block value read from the device for the merge into the image. */
	private void keepReadValue(int keyId, byte[] data) {
		ArrayList<CskeyItem> keys = OtaUpdateManager.getInstance().getCskeyList();
		// With no list (for example, a rejected build id), nothing is kept.
		if (keys == null) {
			return;
		}
		for (CskeyItem key : keys) {
			// Only the first entry with the key id is used. Its metadata is copied into a new
			// item, and as many data bytes as both arrays hold are copied in.
			if (key.id == keyId) {
				CskeyItem item = new CskeyItem(key.name, key.id, key.offset, key.length);
				System.arraycopy(data, 0, item.value, 0, Math.min(data.length, item.value.length));
				OtaUpdateManager.getInstance().addMergedCskeyItem(item);
				return;
			}
		}
	}

	private void mergeAndSendImage() {
		// Both the address and the crystal trim are required before the merge.
		if (mBtAddress == null || mCrystalTrim == -1) {
			log(R.string.null_btaddress_xlst);
			downloadFailed();
			return;
		}
		// A snapshot is taken on the UI thread, so the worker does not read fields that callbacks
		// may change.
		final String path = mImagePath;
		final String address = mBtAddress;
		final int crystalTrim = mCrystalTrim;
		final String identityRoot = mIdentityRoot;
		final String encryptionRoot = mEncryptionRoot;
		// Set before the worker starts, so a disconnect or Cancel during the merge is handled as
		// part of the download.
		mDownloading = true;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean merged = false;
				try {
					byte[] image = readFile(new File(path));
					// setImageData reports whether the merge succeeded; an IOException leaves
					// merged false.
					merged = OtaUpdateManager.getInstance().setImageData(image, address, crystalTrim,
							identityRoot, encryptionRoot);
				} catch (IOException e) {
					Log.w(TAG, "image", e);
				}
				final boolean ok = merged;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						if (ok) {
							OtaUpdateManager.getInstance().sendNextImageChunk();
						} else {
							log(R.string.merging_image_cs_key_exception);
							downloadFailed();
						}
					}
				});
			}
		});
	}

	private void downloadFailed() {
		// Guards against repeated error reports, so the failure toast shows once per requested
		// download.
		if (!mDownloadRequested) {
			return;
		}
		mDownloadRequested = false;
		mDownloading = false;
		Toast.makeText(this, R.string.ble_download_failed_desc, Toast.LENGTH_SHORT).show();
		updateButtons();
	}

	private static byte[] readFile(File file) throws IOException {
		// The buffer is sized from the file length read at call time.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				// read may return fewer bytes than asked, so it loops; -1 before the buffer is
				// full means the file ended early.
				if (n < 0) {
					throw new IOException("Unexpected end of " + file);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return bytes;
	}

	private static String toHex(byte[] value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value) {
			// Two lower-case hex digits per byte: {0x0A, (byte) 0xFF} gives "0aff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
