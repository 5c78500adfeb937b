/*
 * Returns a Bluetooth device chosen in the scan list as this activity's result and then finishes.
 * The device goes under EXTRA_DEVICE, and the mesh flag goes under MESH_DEVICE when one is
 * supplied.
 */
package com.calterex.uenergy.ota.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

public class DeviceScanActivity extends ScanResultsActivity {

	public static final String MESH_DEVICE = "MESH_DEVICE"; //set to true if device is a mesh device
	
	@Override
	protected void connectBluetooth(BluetoothDevice device) {
		
		Intent returnIntent = new Intent(DeviceScanActivity.this,OtaUpdateActivity.class);
		
		returnIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		
		setResult(RESULT_OK, returnIntent);
		finish();

	}

	/**
	 * Same as the one-argument version, plus a boolean extra telling the receiver whether the
	 * device is a mesh device.
	 */
	@Override
	protected void connectBluetooth(BluetoothDevice device, boolean isMeshDevice) {

		Intent returnIntent = new Intent(DeviceScanActivity.this,OtaUpdateActivity.class);
		
		returnIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		returnIntent.putExtra(MESH_DEVICE, isMeshDevice);
		
		setResult(RESULT_OK, returnIntent);
		finish();

		
	}

}
