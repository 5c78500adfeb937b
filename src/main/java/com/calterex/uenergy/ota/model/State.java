package com.calterex.uenergy.ota.model;

/**
 * States of an OTA update. OtaState is what OtaUpdateManager reports; ReadCsBlockState is the CS
 * block that the next OtaUpdateManager.readNextCsBlock reads (null once all have been read).
 */
public class State {

	public enum OtaState {
		STATE_OTA_IDLE,
		STATE_OTA_INIT_READ_BT_ADDRESS,
		STATE_OTA_INIT_READ_XTAL_TRIM,
		STATE_OTA_INIT_READ_IDENTITY_ROOT,
		STATE_OTA_INIT_READ_ENCRYPTION_ROOT,
		STATE_OTA_READ_CS_BLOCK,
		STATE_OTA_INIT_READ_CHALLENGE,
		STATE_OTA_WRITE_RESPONSE,
		STATE_OTA_SET_MODE,
		STATE_OTA_RECONNECT_GATT,
		STATE_OTA_SET_CURRENT_APP,
		STATE_OTA_SET_TRANSFER_CTRL,
		STATE_OTA_DATA_TRANSFER,
		STATE_OTA_PAUSE_DATA_TRANSFER,
		STATE_OTA_ABORT_DATA_TRANSFER,
		STATE_OTA_SET_TRANSFER_COMPLETE
	}

	/**
	 * The CS blocks read from an application, in reading order. valueOf() is the CS key id of
	 * the block (the id in the CS key database); the build id is no key and has 0.
	 */
	public enum ReadCsBlockState {
		READ_CS_BLOCK_BUILD_ID(0),
		READ_CS_BLOCK_BT_ADDRESS(1),
		READ_CS_BLOCK_XLST(2),
		READ_CS_BLOCK_IDENTITY_ROOT(17),
		READ_CS_BLOCK_ENCRYPTION_ROOT(18);

		private final int mKeyId;

		ReadCsBlockState(int keyId) {
			mKeyId = keyId;
		}

		public int valueOf() {
			return mKeyId;
		}

		/** The block read after this one, or null after the last. */
		ReadCsBlockState next() {
			int i = ordinal() + 1;
			return i < values().length ? values()[i] : null;
		}
	}

	private static volatile ReadCsBlockState sReadCsBlockState = ReadCsBlockState.READ_CS_BLOCK_BUILD_ID;

	public static ReadCsBlockState getReadCsBlockState() {
		return sReadCsBlockState;
	}

	static void setReadCsBlockState(ReadCsBlockState state) {
		sReadCsBlockState = state;
	}
}
