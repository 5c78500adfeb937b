package com.calterex.uenergy.ota.model;

/**
 * Callbacks of OtaUpdateManager. They are called on the main thread.
 */
public interface IOtaMessageListener {

	/** The device's Bluetooth address read from its CS keys, "AA:BB:CC:DD:EE:FF". */
	void onBtAddressUpdate(String btAddress);

	/** The crystal trim read from the device's CS keys. */
	void onCrystalTrimUpdate(int crystalTrim);

	/** The identity root read from the device's CS keys, lower-case hex. */
	void onIdentityRootUpdate(String identityRoot);

	/** The encryption root read from the device's CS keys, lower-case hex. */
	void onEncryptionRootUpdate(String encryptionRoot);

	void onBootloaderVersionUpdate(String bootloaderVersion);

	/** The OTA update protocol version of the application, in decimal. */
	void onCsrOtaVersionUpdate(String csrOtaVersion);

	void onSoftwareVersionUpdate(String softwareVersion);

	void onApplicationVersionUpdate(String applicationVersion);

	/** One of the OtaUpdateManager.ERROR_MESSAGE_ID_* codes. */
	void onOtaMessageUpdate(int messageId);

	/**
	 * OtaUpdateManager.CONNECTION_STATE_CONNECTED (2), CONNECTION_STATE_DISCONNECTED (3) or
	 * CONNECTION_STATE_UNKNOWN (-1, the device offers no OTA update service).
	 */
	void onConnectionStateUpdate(int state);

	/** OtaUpdateManager.BOND_STATE_BONDING (16), BOND_STATE_BONDED (17) or BOND_STATE_NONE. */
	void onBondStateUpdate(int state);

	/** progress in percent, total bytes of the image, bytes sent so far. */
	void onOtaProgressUpdate(int progress, int total, int sent);

	void onOtaStateUpdate(State.OtaState state);

	/** A value of the boot loader's transfer control characteristic (OtaUpdateManager.TRANSFER_CONTROL_*). */
	void onOtaTransferControlStatus(short status);

	/** The bytes of the CS block asked for by the last readNextCsBlock (see State.getReadCsBlockState). */
	void onCsBlockData(byte[] data);

	/** The device is ready to be switched to its boot loader with enableOTAMode. */
	void onOtauEnabled(boolean enabled);

	/** The boot loader is ready to receive an image (setApplicationOnChip, setTransferControlInProgress). */
	void onOtauStarted();
}
