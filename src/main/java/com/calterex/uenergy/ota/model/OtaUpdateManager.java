package com.calterex.uenergy.ota.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Over-the-air update of a uEnergy device over GATT, one device at a time.
 * <p>
 * The run: {@link #connect} (bonding first unless the device is a mesh device) discovers the
 * application's OTA update service and reads its protocol version (onCsrOtaVersionUpdate). From
 * version 5 the caller reads the CS blocks (readNextCsBlock / setNextReadCsBlockState, answered
 * by onCsBlockData); older applications have their CS keys read here (onBtAddressUpdate ...).
 * Once the keys are read the device is challenged if host validation is on, then onOtauEnabled
 * asks the caller to {@link #enableOTAMode}: the device restarts in its boot loader and is
 * reconnected (STATE_OTA_RECONNECT_GATT). In the boot loader its version is read; a boot loader
 * that reports its transfer control state (getBootloaderSoftwareVersionSupported) has it passed to
 * onOtaTransferControlStatus, otherwise onOtauStarted follows at once. The caller then picks the
 * application slot, sets the transfer control to "in progress" (STATE_OTA_SET_TRANSFER_CTRL),
 * hands over the image with the device's CS keys merged in ({@link #setImageData}) and sends the
 * first chunk; the rest follow on their own with onOtaProgressUpdate, then the transfer control is
 * set to "complete" (STATE_OTA_SET_TRANSFER_COMPLETE), the device restarts on the new image and
 * is reconnected once more (STATE_OTA_RECONNECT_GATT).
 * <p>
 * Characteristics are those of the uEnergy OTA update services listed below. A CS block read is a
 * write of offset and length (two little-endian 16-bit values) to the CS block characteristic and
 * a read of it. The CS block holds the 2-byte build id at offset 0 and the CS keys from offset 2
 * on, at the offsets of the CS key database; an image starts with a CS block of the same layout,
 * which is where setImageData merges the device's keys. Callbacks come on the main thread; GATT
 * operations run one at a time in the order asked.
 */
public class OtaUpdateManager {

	private static final String TAG = "OtaUpdateManager";

	/** A user key configuration on storage; when present it is used instead of the bundled one. */
	public static final String USER_KEYS_CONFIGURATION = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/otau/userkey.xml";

	// ---- services and characteristics ----
	static final UUID SERVICE_APPLICATION_OTAU = UUID.fromString("00001016-d102-11e1-9b23-00025b00a5a5");
	static final UUID SERVICE_BOOTLOADER_OTAU = UUID.fromString("00001010-d102-11e1-9b23-00025b00a5a5");
	static final UUID CHARACTERISTIC_VERSION = UUID.fromString("00001011-d102-11e1-9b23-00025b00a5a5");
	static final UUID CHARACTERISTIC_CHALLENGE = UUID.fromString("00001012-d102-11e1-9b23-00025b00a5a5");
	static final UUID CHARACTERISTIC_CURRENT_APP = UUID.fromString("00001013-d102-11e1-9b23-00025b00a5a5");
	static final UUID CHARACTERISTIC_DATA_TRANSFER = UUID.fromString("00001014-d102-11e1-9b23-00025b00a5a5");
	static final UUID CHARACTERISTIC_TRANSFER_CONTROL = UUID.fromString("00001015-d102-11e1-9b23-00025b00a5a5");
	static final UUID CHARACTERISTIC_GET_KEYS = UUID.fromString("00001017-d102-11e1-9b23-00025b00a5a5");
	static final UUID CHARACTERISTIC_CS_BLOCK = UUID.fromString("00001018-d102-11e1-9b23-00025b00a5a5");
	static final UUID SERVICE_DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	static final UUID CHARACTERISTIC_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	static final UUID CHARACTERISTIC_SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
	static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// ---- values passed to IOtaMessageListener ----
	public static final int CONNECTION_STATE_UNKNOWN = -1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;

	public static final int BOND_STATE_NONE = 15;
	public static final int BOND_STATE_BONDING = 16;
	public static final int BOND_STATE_BONDED = 17;

	public static final int ERROR_MESSAGE_ID_READCSKEY_BTADDRESS = 1;
	public static final int ERROR_MESSAGE_ID_READCSKEY_XLST = 2;
	public static final int ERROR_MESSAGE_ID_READCSKEY_IDROOT = 3;
	public static final int ERROR_MESSAGE_ID_READCSKEY_ENCROOT = 4;
	public static final int ERROR_MESSAGE_ID_CHALLENGE_RESPONSE = 5;
	public static final int ERROR_MESSAGE_ID_ENABLE_OTA = 6;
	public static final int ERROR_MESSAGE_ID_WRITE_TO_TARGET = 7;
	public static final int ERROR_MESSAGE_ID_BL_TRANSFERCONTROL_NOTIFICATION = 8;
	public static final int ERROR_MESSAGE_ID_NULL_CHARACTERISTIC = 9;
	public static final int ERROR_MESSAGE_ID_NULL_SERVICE = 10;
	public static final int ERROR_MESSAGE_ID_SET_APPLICATION_ID = 12;

	/** Values of the boot loader's transfer control characteristic (16-bit little-endian). */
	public static final int TRANSFER_CONTROL_READY = 1;
	public static final int TRANSFER_CONTROL_IN_PROGRESS = 2;
	public static final int TRANSFER_CONTROL_PAUSED = 3;
	public static final int TRANSFER_CONTROL_COMPLETED = 4;
	public static final int TRANSFER_CONTROL_FAILED = 5;
	public static final int TRANSFER_CONTROL_ABORTED = 6;

	/** CS key ids of the keys merged into every image. */
	static final int CSKEY_ID_BT_ADDRESS = 1;
	static final int CSKEY_ID_XTAL_TRIM = 2;
	static final int CSKEY_ID_IDENTITY_ROOT = 17;
	static final int CSKEY_ID_ENCRYPTION_ROOT = 18;

	/** The CS keys start after the 2-byte build id, in the device's CS block and in an image. */
	static final int CS_KEY_AREA_OFFSET = 2;
	static final int BUILD_ID_LENGTH = 2;
	/** The OTA protocol version from which the caller reads the CS blocks itself. */
	static final int OTA_VERSION_WITH_CS_BLOCK = 5;
	/** The boot loader version from which the transfer control state can be read and notified. */
	static final int BOOTLOADER_VERSION_WITH_TRANSFER_CONTROL = 6;
	/** The application slot of the boot loader itself. */
	static final int APPLICATION_ID_BOOTLOADER = 0;
	/** Data bytes per chunk: what one write without a larger MTU carries. */
	static final int IMAGE_CHUNK_SIZE = 20;
	static final int RECONNECT_DELAY_MS = 1000;

	private static OtaUpdateManager sInstance;

	private Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IOtaMessageListener mListener;
	private BluetoothDevice mDevice;
	private BluetoothGatt mGatt;
	private boolean mReceiverRegistered;

	private boolean mIsMeshDevice;
	private boolean mHostValidation;

	/** True while connected to the boot loader, false while connected to the application. */
	private boolean mInBootloader;
	/** The device was told to restart (into its boot loader or on the new image). */
	private boolean mExpectRestart;
	private boolean mWaitingForBond;
	private int mOtaVersion;
	private int mBootloaderVersion;

	private ArrayList<CskeyItem> mCskeyList;
	private final ArrayList<CskeyItem> mMergedCskeyList = new ArrayList<CskeyItem>();
	/** Key ids asked with readCSKeysFromBootloaderService, answered by the next data transfer reads. */
	private final Queue<Integer> mPendingBootloaderKeys = new ArrayDeque<Integer>();

	private byte[] mImage;
	private int mImageSent;
	private boolean mTransferring;
	private boolean mTransferComplete;

	private final Queue<GattOperation> mOperations = new ArrayDeque<GattOperation>();
	private GattOperation mCurrentOperation;

	private OtaUpdateManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized void initialize(Context context) {
		if (sInstance == null) {
			sInstance = new OtaUpdateManager(context);
		} else {
			sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/** The manager made by initialize, or null before it. */
	public static synchronized OtaUpdateManager getInstance() {
		return sInstance;
	}

	// ------------------------------------------------------------------ connection

	/**
	 * Connects to the device and starts the run; a connection held before is closed. The CS key
	 * list and the keys read stay while the device is the same one.
	 */
	@SuppressLint("MissingPermission")
	public void connect(BluetoothDevice device, IOtaMessageListener listener) {
		if (device == null) {
			return;
		}
		mListener = listener;
		if (mDevice == null || !mDevice.getAddress().equals(device.getAddress())) {
			synchronized (this) {
				mMergedCskeyList.clear();
				mCskeyList = null;
			}
		}
		mDevice = device;
		closeGatt();
		mInBootloader = false;
		mExpectRestart = false;
		mWaitingForBond = false;
		mTransferring = false;
		mTransferComplete = false;
		mPendingBootloaderKeys.clear();
		State.setReadCsBlockState(State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID);
		registerBondReceiver();
		openGatt(false);
	}

	@SuppressLint("MissingPermission")
	private void openGatt(boolean autoConnect) {
		if (mDevice == null) {
			return;
		}
		mGatt = mDevice.connectGatt(mContext, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		if (mGatt == null) {
			notifyConnectionState(CONNECTION_STATE_DISCONNECTED);
		}
	}

	@SuppressLint("MissingPermission")
	private void closeGatt() {
		mHandler.removeCallbacksAndMessages(null);
		mOperations.clear();
		mCurrentOperation = null;
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
	}

	/** Ends the run: closes the connection and forgets the listener, the image and the keys. */
	public void destroy(Context context) {
		closeGatt();
		if (mReceiverRegistered) {
			try {
				mContext.unregisterReceiver(mBondReceiver);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "bond receiver was not registered");
			}
			mReceiverRegistered = false;
		}
		mListener = null;
		mDevice = null;
		mInBootloader = false;
		mExpectRestart = false;
		mTransferring = false;
		mPendingBootloaderKeys.clear();
		synchronized (this) {
			mImage = null;
			mImageSent = 0;
			mMergedCskeyList.clear();
			mCskeyList = null;
		}
		State.setReadCsBlockState(State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID);
	}

	/** Mesh devices do not bond; others are bonded before the update. */
	public void setIsMeshDevice(boolean isMeshDevice) {
		mIsMeshDevice = isMeshDevice;
	}

	/** With host validation the device's challenge is answered before OTA mode is enabled. */
	public void setHostValidation(boolean hostValidation) {
		mHostValidation = hostValidation;
	}

	private void registerBondReceiver() {
		if (!mReceiverRegistered) {
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// a system broadcast: it reaches a receiver that is not exported
				mContext.registerReceiver(mBondReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mBondReceiver, filter);
			}
			mReceiverRegistered = true;
		}
	}

	private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null || mDevice == null || !device.getAddress().equals(mDevice.getAddress())) {
				return;
			}
			int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
			notifyBondState(bondState);
			if (mWaitingForBond && bondState != BluetoothDevice.BOND_BONDING) {
				// bonded, or bonding failed: go on either way, the link may still carry the update
				mWaitingForBond = false;
				discoverServices();
			}
		}
	};

	private void notifyBondState(int bondState) {
		if (mListener == null) {
			return;
		}
		if (bondState == BluetoothDevice.BOND_BONDED) {
			mListener.onBondStateUpdate(BOND_STATE_BONDED);
		} else if (bondState == BluetoothDevice.BOND_BONDING) {
			mListener.onBondStateUpdate(BOND_STATE_BONDING);
		} else {
			mListener.onBondStateUpdate(BOND_STATE_NONE);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onGattConnectionStateChange(gatt, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onGattServicesDiscovered(gatt, status);
				}
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				byte[] value, int status) {
			completeOperation(gatt, status, value);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			completeOperation(gatt, status, characteristic.getValue());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			completeOperation(gatt, status, null);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			completeOperation(gatt, status, null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				byte[] value) {
			onNotification(gatt, characteristic.getUuid(), value);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onNotification(gatt, characteristic.getUuid(), characteristic.getValue());
		}
	};

	private void onNotification(final BluetoothGatt gatt, UUID uuid, byte[] value) {
		if (!CHARACTERISTIC_TRANSFER_CONTROL.equals(uuid) || value == null || value.length == 0) {
			return;
		}
		final short status = (short) readUint16(value, 0);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (gatt == mGatt && mListener != null) {
					mListener.onOtaTransferControlStatus(status);
				}
			}
		});
	}

	@SuppressLint("MissingPermission")
	private void onGattConnectionStateChange(BluetoothGatt gatt, int newState) {
		if (gatt != mGatt) {
			return;
		}
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			notifyConnectionState(CONNECTION_STATE_CONNECTED);
			if (!mIsMeshDevice && mDevice.getBondState() == BluetoothDevice.BOND_NONE && !mInBootloader
					&& !mExpectRestart) {
				mWaitingForBond = mDevice.createBond();
				if (mWaitingForBond) {
					notifyBondStateCode(BOND_STATE_BONDING);
					return;
				}
				notifyBondStateCode(BOND_STATE_NONE);
			}
			discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			mOperations.clear();
			mCurrentOperation = null;
			mPendingBootloaderKeys.clear();
			boolean restarting = mExpectRestart;
			mTransferring = false;
			gatt.close();
			mGatt = null;
			if (restarting) {
				// the device restarts (in its boot loader, or on the new image): wait for it
				notifyState(State.OtaState.STATE_OTA_RECONNECT_GATT);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openGatt(true);
					}
				}, RECONNECT_DELAY_MS);
			} else {
				notifyConnectionState(CONNECTION_STATE_DISCONNECTED);
			}
		}
	}

	private void notifyBondStateCode(int state) {
		if (mListener != null) {
			mListener.onBondStateUpdate(state);
		}
	}

	@SuppressLint("MissingPermission")
	private void discoverServices() {
		if (mGatt != null && !mGatt.discoverServices()) {
			notifyMessage(ERROR_MESSAGE_ID_NULL_SERVICE);
		}
	}

	private void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
		if (gatt != mGatt) {
			return;
		}
		BluetoothGattService bootloader = status == BluetoothGatt.GATT_SUCCESS
				? gatt.getService(SERVICE_BOOTLOADER_OTAU) : null;
		BluetoothGattService application = status == BluetoothGatt.GATT_SUCCESS
				? gatt.getService(SERVICE_APPLICATION_OTAU) : null;
		boolean wasRestarting = mExpectRestart;
		mExpectRestart = false;
		if (bootloader != null) {
			mInBootloader = true;
			startInBootloader();
		} else if (application != null) {
			mInBootloader = false;
			if (wasRestarting && mTransferComplete) {
				// back on the new image: report its version, the run is over
				mTransferComplete = false;
				readApplicationVersion();
			} else {
				startInApplication();
			}
		} else {
			mInBootloader = false;
			notifyConnectionState(CONNECTION_STATE_UNKNOWN);
			notifyMessage(ERROR_MESSAGE_ID_NULL_SERVICE);
		}
	}

	// ------------------------------------------------------------------ application side

	private void startInApplication() {
		enqueue(new ReadOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_VERSION, ERROR_MESSAGE_ID_NULL_CHARACTERISTIC) {
			@Override
			void onRead(byte[] value) {
				mOtaVersion = value.length > 0 ? value[0] & 0xFF : 0;
				if (mListener != null) {
					mListener.onCsrOtaVersionUpdate(String.valueOf(mOtaVersion));
				}
				if (mOtaVersion < OTA_VERSION_WITH_CS_BLOCK) {
					readKeysFromApplication();
				}
			}
		});
		readApplicationVersion();
	}

	private void readApplicationVersion() {
		if (mGatt == null || mGatt.getService(SERVICE_DEVICE_INFORMATION) == null) {
			return;
		}
		enqueue(new ReadOperation(SERVICE_DEVICE_INFORMATION, CHARACTERISTIC_FIRMWARE_REVISION, 0) {
			@Override
			void onRead(byte[] value) {
				if (mListener != null) {
					mListener.onApplicationVersionUpdate(new String(value, StandardCharsets.UTF_8).trim());
				}
			}
		});
	}

	/** Applications before OTA version 5 give their keys through the get-keys characteristic. */
	private void readKeysFromApplication() {
		readKeyFromApplication(CSKEY_ID_BT_ADDRESS, State.OtaState.STATE_OTA_INIT_READ_BT_ADDRESS);
		readKeyFromApplication(CSKEY_ID_XTAL_TRIM, State.OtaState.STATE_OTA_INIT_READ_XTAL_TRIM);
		readKeyFromApplication(CSKEY_ID_IDENTITY_ROOT, State.OtaState.STATE_OTA_INIT_READ_IDENTITY_ROOT);
		readKeyFromApplication(CSKEY_ID_ENCRYPTION_ROOT, State.OtaState.STATE_OTA_INIT_READ_ENCRYPTION_ROOT);
		enqueue(new GattOperation() {
			@Override
			boolean start(BluetoothGatt gatt) {
				afterKeysRead();
				return false;
			}
		});
	}

	private void readKeyFromApplication(final int keyId, final State.OtaState state) {
		final int message = readKeyMessage(keyId);
		enqueue(new WriteOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_GET_KEYS, new byte[]{(byte) keyId}, message) {
			@Override
			boolean start(BluetoothGatt gatt) {
				notifyState(state);
				return super.start(gatt);
			}

			@Override
			void onWritten() {
				enqueueFirst(new ReadOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_GET_KEYS, message) {
					@Override
					void onRead(byte[] value) {
						onKeyValue(keyId, value);
					}
				});
			}
		});
	}

	/**
	 * Reads the CS block of State.getReadCsBlockState and passes it to onCsBlockData; once all
	 * blocks have been read (state null) the run goes on to OTA mode. A key the CS key list does not
	 * place is reported (onOtaMessageUpdate) and skipped.
	 */
	public void readNextCsBlock() {
		State.ReadCsBlockState state = State.getReadCsBlockState();
		if (state == null) {
			afterKeysRead();
			return;
		}
		int offset;
		int length;
		if (state == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
			offset = 0;
			length = BUILD_ID_LENGTH;
		} else {
			CskeyItem item = findKey(getCskeyList(), state.valueOf());
			if (item == null) {
				notifyMessage(readKeyMessage(state.valueOf()));
				setNextReadCsBlockState();
				readNextCsBlock();
				return;
			}
			offset = CS_KEY_AREA_OFFSET + item.offset;
			length = item.length;
		}
		final int message = state == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID
				? ERROR_MESSAGE_ID_NULL_CHARACTERISTIC : readKeyMessage(state.valueOf());
		byte[] request = new byte[]{(byte) offset, (byte) (offset >> 8), (byte) length, (byte) (length >> 8)};
		notifyState(State.OtaState.STATE_OTA_READ_CS_BLOCK);
		enqueue(new WriteOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_CS_BLOCK, request, message) {
			@Override
			void onWritten() {
				enqueueFirst(new ReadOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_CS_BLOCK, message) {
					@Override
					void onRead(byte[] value) {
						if (mListener != null) {
							mListener.onCsBlockData(value);
						}
					}
				});
			}
		});
	}

	/** Moves State.getReadCsBlockState to the next CS block (null after the last). */
	public void setNextReadCsBlockState() {
		State.ReadCsBlockState state = State.getReadCsBlockState();
		if (state != null) {
			State.setReadCsBlockState(state.next());
		}
	}

	private void afterKeysRead() {
		if (mHostValidation) {
			answerChallenge();
		} else if (mListener != null) {
			mListener.onOtauEnabled(true);
		}
	}

	/**
	 * Host validation: the device's 16-byte challenge is encrypted (AES-128) with the device's
	 * encryption root and written back.
	 */
	private void answerChallenge() {
		notifyState(State.OtaState.STATE_OTA_INIT_READ_CHALLENGE);
		enqueue(new ReadOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_CHALLENGE, ERROR_MESSAGE_ID_CHALLENGE_RESPONSE) {
			@Override
			void onRead(byte[] challenge) {
				CskeyItem root = findKey(mergedKeys(), CSKEY_ID_ENCRYPTION_ROOT);
				byte[] response = null;
				if (root != null && root.value.length >= 16 && challenge.length == 16) {
					try {
						Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
						cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(root.value, 16), "AES"));
						response = cipher.doFinal(challenge);
					} catch (GeneralSecurityException e) {
						Log.w(TAG, "challenge response", e);
					}
				}
				if (response == null) {
					notifyMessage(ERROR_MESSAGE_ID_CHALLENGE_RESPONSE);
					return;
				}
				notifyState(State.OtaState.STATE_OTA_WRITE_RESPONSE);
				enqueueFirst(new WriteOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_CHALLENGE, response,
						ERROR_MESSAGE_ID_CHALLENGE_RESPONSE) {
					@Override
					void onWritten() {
						if (mListener != null) {
							mListener.onOtauEnabled(true);
						}
					}
				});
			}
		});
	}

	/** Restarts the application in its boot loader; the device is then reconnected. */
	public void enableOTAMode() {
		if (mInBootloader) {
			return;
		}
		notifyState(State.OtaState.STATE_OTA_SET_MODE);
		enqueue(new WriteOperation(SERVICE_APPLICATION_OTAU, CHARACTERISTIC_CURRENT_APP,
				new byte[]{(byte) APPLICATION_ID_BOOTLOADER}, ERROR_MESSAGE_ID_ENABLE_OTA) {
			@Override
			boolean start(BluetoothGatt gatt) {
				// set before the write: the device may drop the link before it is acknowledged
				mExpectRestart = true;
				boolean started = super.start(gatt);
				if (!started) {
					mExpectRestart = false;
				}
				return started;
			}

			@Override
			void onFailed() {
				mExpectRestart = false;
				super.onFailed();
			}
		});
	}

	// ------------------------------------------------------------------ boot loader side

	private void startInBootloader() {
		enqueue(new ReadOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_VERSION, ERROR_MESSAGE_ID_NULL_CHARACTERISTIC) {
			@Override
			void onRead(byte[] value) {
				mBootloaderVersion = value.length > 0 ? value[0] & 0xFF : 0;
				if (mListener != null) {
					mListener.onBootloaderVersionUpdate(String.valueOf(mBootloaderVersion));
				}
				if (getBootloaderSoftwareVersionSupported()) {
					enqueueFirst(new ReadOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_TRANSFER_CONTROL,
							ERROR_MESSAGE_ID_NULL_CHARACTERISTIC) {
						@Override
						void onRead(byte[] status) {
							if (mListener != null && status.length > 0) {
								mListener.onOtaTransferControlStatus((short) readUint16(status, 0));
							}
						}
					});
				} else if (mListener != null) {
					mListener.onOtauStarted();
				}
			}
		});
	}

	/** True when the boot loader reports its transfer control state and its software version. */
	public boolean getBootloaderSoftwareVersionSupported() {
		return mInBootloader && mBootloaderVersion >= BOOTLOADER_VERSION_WITH_TRANSFER_CONTROL;
	}

	/** True when the device's CS keys have to be read from the boot loader (none read before). */
	public boolean getReadCskeyFromBootloader() {
		return getBootloaderSoftwareVersionSupported() && mGatt != null
				&& findCharacteristic(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_GET_KEYS) != null
				&& findKey(mergedKeys(), CSKEY_ID_BT_ADDRESS) == null;
	}

	public void readBootloadVersion() {
		enqueue(new ReadOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_VERSION, ERROR_MESSAGE_ID_NULL_CHARACTERISTIC) {
			@Override
			void onRead(byte[] value) {
				mBootloaderVersion = value.length > 0 ? value[0] & 0xFF : 0;
				if (mListener != null) {
					mListener.onBootloaderVersionUpdate(String.valueOf(mBootloaderVersion));
				}
			}
		});
	}

	public void readBootloaderSoftwareVersion() {
		enqueue(new ReadOperation(SERVICE_DEVICE_INFORMATION, CHARACTERISTIC_SOFTWARE_REVISION, 0) {
			@Override
			void onRead(byte[] value) {
				if (mListener != null) {
					mListener.onSoftwareVersionUpdate(new String(value, StandardCharsets.UTF_8).trim());
				}
			}
		});
	}

	/** Asks the boot loader for CS key keyId; the next readDataTransferCharacteristic gets its value. */
	public void readCSKeysFromBootloaderService(int command, final int keyId) {
		enqueue(new WriteOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_GET_KEYS,
				new byte[]{(byte) command, (byte) keyId}, readKeyMessage(keyId)) {
			@Override
			void onWritten() {
				mPendingBootloaderKeys.add(keyId);
			}
		});
	}

	/**
	 * Reads the boot loader's data transfer characteristic: the value of the CS key asked last with
	 * readCSKeysFromBootloaderService (reported as onBtAddressUpdate ... and kept for the merge).
	 */
	public void readDataTransferCharacteristic() {
		enqueue(new ReadOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_DATA_TRANSFER, ERROR_MESSAGE_ID_NULL_CHARACTERISTIC) {
			@Override
			void onRead(byte[] value) {
				Integer keyId = mPendingBootloaderKeys.poll();
				if (keyId != null) {
					onKeyValue(keyId, value);
				}
			}
		});
	}

	/** Transfer control state changes are then notified (onOtaTransferControlStatus). */
	@SuppressLint("MissingPermission")
	public void registerBootloaderTransferControlNotifiocation() {
		enqueue(new GattOperation() {
			@Override
			@SuppressWarnings("deprecation")
			boolean start(BluetoothGatt gatt) {
				BluetoothGattCharacteristic c = findCharacteristic(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_TRANSFER_CONTROL);
				BluetoothGattDescriptor config = c != null ? c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) : null;
				if (c == null || config == null || !gatt.setCharacteristicNotification(c, true)) {
					onFailed();
					return false;
				}
				config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				if (!gatt.writeDescriptor(config)) {
					onFailed();
					return false;
				}
				return true;
			}

			@Override
			void onFailed() {
				notifyMessage(ERROR_MESSAGE_ID_BL_TRANSFERCONTROL_NOTIFICATION);
			}
		});
	}

	/** Picks the on-chip application slot the image is written to. */
	public void setApplicationOnChip(int applicationId) {
		enqueue(new WriteOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_CURRENT_APP,
				new byte[]{(byte) applicationId}, ERROR_MESSAGE_ID_SET_APPLICATION_ID) {
			@Override
			boolean start(BluetoothGatt gatt) {
				notifyState(State.OtaState.STATE_OTA_SET_CURRENT_APP);
				return super.start(gatt);
			}
		});
	}

	/** Sets the transfer control to "in progress"; STATE_OTA_SET_TRANSFER_CTRL follows. */
	public void setTransferControlInProgress() {
		writeTransferControl(TRANSFER_CONTROL_IN_PROGRESS, State.OtaState.STATE_OTA_SET_TRANSFER_CTRL);
	}

	private void writeTransferControl(int value, final State.OtaState doneState) {
		enqueue(new WriteOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_TRANSFER_CONTROL,
				new byte[]{(byte) value, (byte) (value >> 8)}, ERROR_MESSAGE_ID_WRITE_TO_TARGET) {
			@Override
			void onWritten() {
				notifyState(doneState);
			}
		});
	}

	// ------------------------------------------------------------------ image

	/**
	 * Keeps the image to send with the device's CS keys merged in: the Bluetooth address
	 * ("AA:BB:CC:DD:EE:FF"), crystal trim (-1: none), identity and encryption roots (hex, null:
	 * none) given here, and for keys not given the values read from the device
	 * (addMergedCskeyItem), each at its place in the image's CS block as the CS key list has it.
	 * With no CS key list the image is kept as it is. False when there is no image, a value is not
	 * readable or a key does not fit in the image.
	 */
	public synchronized boolean setImageData(byte[] image, String address, int crystalTrim, String identityRoot,
			String encryptionRoot) {
		if (image == null || image.length == 0) {
			return false;
		}
		byte[] merged = image.clone();
		if (mCskeyList != null) {
			for (CskeyItem key : mCskeyList) {
				byte[] value = null;
				try {
					if (key.id == CSKEY_ID_BT_ADDRESS && address != null) {
						value = addressToBytes(address);
					} else if (key.id == CSKEY_ID_XTAL_TRIM && crystalTrim != -1) {
						value = new byte[]{(byte) crystalTrim, (byte) (crystalTrim >> 8)};
					} else if (key.id == CSKEY_ID_IDENTITY_ROOT && identityRoot != null) {
						value = hexToBytes(identityRoot);
					} else if (key.id == CSKEY_ID_ENCRYPTION_ROOT && encryptionRoot != null) {
						value = hexToBytes(encryptionRoot);
					}
				} catch (IllegalArgumentException e) {
					Log.w(TAG, "cs key " + key.name + ": " + e.getMessage());
					return false;
				}
				if (value == null) {
					CskeyItem read = findKey(mMergedCskeyList, key.id);
					if (read == null) {
						continue;
					}
					value = read.value;
				}
				int at = CS_KEY_AREA_OFFSET + key.offset;
				if (value.length > key.length || at + key.length > merged.length) {
					Log.w(TAG, "cs key " + key.name + " does not fit in the image");
					return false;
				}
				Arrays.fill(merged, at, at + key.length, (byte) 0);
				System.arraycopy(value, 0, merged, at, value.length);
			}
		}
		mImage = merged;
		mImageSent = 0;
		return true;
	}

	/**
	 * Sends the next chunk of the image; each written chunk is reported (onOtaProgressUpdate) and
	 * followed by the next, and after the last the transfer control is set to "complete".
	 */
	public void sendNextImageChunk() {
		final byte[] image;
		final int sent;
		synchronized (this) {
			image = mImage;
			sent = mImageSent;
		}
		if (image == null || mGatt == null) {
			return;
		}
		if (!mTransferring) {
			mTransferring = true;
			notifyState(State.OtaState.STATE_OTA_DATA_TRANSFER);
		}
		final int size = Math.min(IMAGE_CHUNK_SIZE, image.length - sent);
		byte[] chunk = Arrays.copyOfRange(image, sent, sent + size);
		enqueue(new WriteOperation(SERVICE_BOOTLOADER_OTAU, CHARACTERISTIC_DATA_TRANSFER, chunk, ERROR_MESSAGE_ID_WRITE_TO_TARGET) {
			@Override
			void onWritten() {
				if (!mTransferring) {
					return; // cancelled
				}
				int total = image.length;
				int now;
				synchronized (OtaUpdateManager.this) {
					if (mImage != image) {
						return; // another image was set meanwhile
					}
					mImageSent = sent + size;
					now = mImageSent;
				}
				if (mListener != null) {
					mListener.onOtaProgressUpdate((int) (now * 100L / total), total, now);
				}
				if (now < total) {
					sendNextImageChunk();
				} else {
					mTransferring = false;
					mTransferComplete = true;
					mExpectRestart = true;
					writeTransferControl(TRANSFER_CONTROL_COMPLETED, State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE);
				}
			}

			@Override
			void onFailed() {
				mTransferring = false;
				super.onFailed();
			}
		});
	}

	/** Stops sending the image and tells the boot loader the transfer is aborted. */
	public void cancelDownload() {
		if (!mInBootloader || mGatt == null) {
			return;
		}
		mTransferring = false;
		synchronized (this) {
			mImageSent = 0;
		}
		mOperations.clear();
		writeTransferControl(TRANSFER_CONTROL_ABORTED, State.OtaState.STATE_OTA_ABORT_DATA_TRANSFER);
	}

	// ------------------------------------------------------------------ CS keys

	public synchronized ArrayList<CskeyItem> getCskeyList() {
		return mCskeyList;
	}

	public synchronized void setCskeyList(ArrayList<CskeyItem> cskeyList) {
		mCskeyList = cskeyList;
	}

	/** Keeps a key value read from the device for the merge; it replaces one of the same id. */
	public synchronized void addMergedCskeyItem(CskeyItem item) {
		if (item == null) {
			return;
		}
		CskeyItem old = findKey(mMergedCskeyList, item.id);
		if (old != null) {
			mMergedCskeyList.remove(old);
		}
		mMergedCskeyList.add(item);
	}

	private synchronized ArrayList<CskeyItem> mergedKeys() {
		return new ArrayList<CskeyItem>(mMergedCskeyList);
	}

	/** A key value read here (application get-keys or boot loader): reported and kept for the merge. */
	private void onKeyValue(int keyId, byte[] value) {
		if (value == null || value.length == 0) {
			notifyMessage(readKeyMessage(keyId));
			return;
		}
		CskeyItem place = findKey(getCskeyList(), keyId);
		CskeyItem item = place != null
				? new CskeyItem(place.name, place.id, place.offset, Math.max(place.length, value.length))
				: new CskeyItem("cskey_" + keyId, keyId, 0, value.length);
		System.arraycopy(value, 0, item.value, 0, value.length);
		addMergedCskeyItem(item);
		if (mListener == null) {
			return;
		}
		switch (keyId) {
			case CSKEY_ID_BT_ADDRESS:
				StringBuilder address = new StringBuilder();
				for (int i = Math.min(6, value.length) - 1; i >= 0; i--) {
					address.append(String.format("%02X", value[i]));
					if (i > 0) {
						address.append(':');
					}
				}
				mListener.onBtAddressUpdate(address.toString());
				break;
			case CSKEY_ID_XTAL_TRIM:
				mListener.onCrystalTrimUpdate(readUint16(value, 0));
				break;
			case CSKEY_ID_IDENTITY_ROOT:
				mListener.onIdentityRootUpdate(toHex(value));
				break;
			case CSKEY_ID_ENCRYPTION_ROOT:
				mListener.onEncryptionRootUpdate(toHex(value));
				break;
			default:
				break;
		}
	}

	private static CskeyItem findKey(ArrayList<CskeyItem> list, int id) {
		if (list == null) {
			return null;
		}
		for (CskeyItem item : list) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	private static int readKeyMessage(int keyId) {
		switch (keyId) {
			case CSKEY_ID_BT_ADDRESS:
				return ERROR_MESSAGE_ID_READCSKEY_BTADDRESS;
			case CSKEY_ID_XTAL_TRIM:
				return ERROR_MESSAGE_ID_READCSKEY_XLST;
			case CSKEY_ID_IDENTITY_ROOT:
				return ERROR_MESSAGE_ID_READCSKEY_IDROOT;
			case CSKEY_ID_ENCRYPTION_ROOT:
				return ERROR_MESSAGE_ID_READCSKEY_ENCROOT;
			default:
				return ERROR_MESSAGE_ID_NULL_CHARACTERISTIC;
		}
	}

	/**
	 * "AA:BB:CC:DD:EE:FF" to its bytes as the device keeps them, least significant first; a longer
	 * form (the whole CS key as OtauUpdate reads it, e.g. 8 bytes) keeps all its bytes.
	 */
	static byte[] addressToBytes(String address) {
		String[] parts = address.trim().split(":");
		if (parts.length < 6) {
			throw new IllegalArgumentException("bad Bluetooth address " + address);
		}
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			bytes[parts.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return bytes;
	}

	static byte[] hexToBytes(String hex) {
		String h = hex.trim();
		if (h.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] bytes = new byte[h.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String toHex(byte[] value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static int readUint16(byte[] value, int offset) {
		int low = value[offset] & 0xFF;
		int high = value.length > offset + 1 ? value[offset + 1] & 0xFF : 0;
		return low | (high << 8);
	}

	// ------------------------------------------------------------------ notifications

	private void notifyState(State.OtaState state) {
		if (mListener != null) {
			mListener.onOtaStateUpdate(state);
		}
	}

	private void notifyMessage(int messageId) {
		if (mListener != null && messageId != 0) {
			mListener.onOtaMessageUpdate(messageId);
		}
	}

	private void notifyConnectionState(int state) {
		if (mListener != null) {
			mListener.onConnectionStateUpdate(state);
		}
	}

	// ------------------------------------------------------------------ GATT operation queue

	private BluetoothGattCharacteristic findCharacteristic(UUID service, UUID characteristic) {
		BluetoothGatt gatt = mGatt;
		BluetoothGattService s = gatt != null ? gatt.getService(service) : null;
		return s != null ? s.getCharacteristic(characteristic) : null;
	}

	private void enqueue(GattOperation operation) {
		mOperations.add(operation);
		if (mCurrentOperation == null) {
			runNextOperation();
		}
	}

	/** Runs the operation right after the current one, before those already waiting. */
	private void enqueueFirst(GattOperation operation) {
		ArrayDeque<GattOperation> rest = new ArrayDeque<GattOperation>(mOperations);
		mOperations.clear();
		mOperations.add(operation);
		mOperations.addAll(rest);
		if (mCurrentOperation == null) {
			runNextOperation();
		}
	}

	private void runNextOperation() {
		while (mCurrentOperation == null && !mOperations.isEmpty()) {
			GattOperation next = mOperations.poll();
			if (mGatt == null) {
				mOperations.clear();
				return;
			}
			mCurrentOperation = next;
			if (!next.start(mGatt)) {
				mCurrentOperation = null;
			}
		}
	}

	private void completeOperation(final BluetoothGatt gatt, final int status, final byte[] value) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (gatt != mGatt) {
					return;
				}
				GattOperation operation = mCurrentOperation;
				mCurrentOperation = null;
				if (operation != null) {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						operation.onDone(value);
					} else {
						operation.onFailed();
					}
				}
				runNextOperation();
			}
		});
	}

	/** One GATT request; start returns false when nothing was sent (no callback will come). */
	private abstract class GattOperation {
		abstract boolean start(BluetoothGatt gatt);

		void onDone(byte[] value) {
		}

		void onFailed() {
		}
	}

	private abstract class ReadOperation extends GattOperation {
		private final UUID mService;
		private final UUID mCharacteristic;
		private final int mFailMessage;

		ReadOperation(UUID service, UUID characteristic, int failMessage) {
			mService = service;
			mCharacteristic = characteristic;
			mFailMessage = failMessage;
		}

		@Override
		@SuppressLint("MissingPermission")
		boolean start(BluetoothGatt gatt) {
			BluetoothGattCharacteristic c = findCharacteristic(mService, mCharacteristic);
			if (c == null || !gatt.readCharacteristic(c)) {
				onFailed();
				return false;
			}
			return true;
		}

		@Override
		void onDone(byte[] value) {
			onRead(value != null ? value : new byte[0]);
		}

		@Override
		void onFailed() {
			notifyMessage(mFailMessage);
		}

		abstract void onRead(byte[] value);
	}

	private class WriteOperation extends GattOperation {
		private final UUID mService;
		private final UUID mCharacteristic;
		private final byte[] mValue;
		private final int mFailMessage;

		WriteOperation(UUID service, UUID characteristic, byte[] value, int failMessage) {
			mService = service;
			mCharacteristic = characteristic;
			mValue = value;
			mFailMessage = failMessage;
		}

		@Override
		@SuppressLint("MissingPermission")
		@SuppressWarnings("deprecation")
		boolean start(BluetoothGatt gatt) {
			BluetoothGattCharacteristic c = findCharacteristic(mService, mCharacteristic);
			if (c == null) {
				onFailed();
				return false;
			}
			c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			c.setValue(mValue);
			if (!gatt.writeCharacteristic(c)) {
				onFailed();
				return false;
			}
			return true;
		}

		@Override
		void onDone(byte[] value) {
			onWritten();
		}

		@Override
		void onFailed() {
			notifyMessage(mFailMessage);
		}

		void onWritten() {
		}
	}
}
