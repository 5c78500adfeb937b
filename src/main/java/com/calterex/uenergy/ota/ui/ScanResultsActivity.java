/*
 * Base activity that runs a time-limited BLE scan and shows its results as a list with one row per
 * device. onResume checks three things in order: it asks once for scan permissions, then asks once
 * to turn Bluetooth on, and only when both are in place does it call startScan; onPause stops the
 * scan. Scanner callbacks are reposted through mHandler onto the main looper, so addScanResult,
 * stopScan and the list adapter all read and change mScanResults and mScanning on one thread.
 * mStopScanTask ends each scan after SCAN_PERIOD_MS, and a tap on a row stops the scan before the
 * device goes to a subclass's connectBluetooth.
 */
package com.calterex.uenergy.ota.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.uenergy.ota.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Bluetooth LE devices for ten seconds at a time and lists them with name, address and
 * signal strength, strongest first. Picking one stops the scan and hands the device to
 * connectBluetooth: with isMeshDevice true when its advertisement carries the mesh service,
 * otherwise through the one-argument form.
 */
public abstract class ScanResultsActivity extends Activity {

	/** 16-bit service UUID that mesh devices advertise. */
	static final ParcelUuid MESH_SERVICE_UUID = ParcelUuid.fromString("0000fef1-0000-1000-8000-00805f9b34fb");

	/**
	 * The delay, ten seconds, that startScan posts before mStopScanTask ends the scan.
	 */
	private static final long SCAN_PERIOD_MS = 10000L;
	/**
	 * Request codes that let onActivityResult and onRequestPermissionsResult tell their own
	 * results apart.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_PERMISSIONS = 2;

	/**
	 * Main-looper handler that carries the stop timer and the reposted scan callbacks.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter mBluetoothAdapter;
	private Button mScanButton;
	private final ArrayList<ScanItem> mScanResults = new ArrayList<ScanItem>();
	private ScanResultsAdapter mAdapter;
	private boolean mScanning;
	/**
	 * onResume runs again after each system dialog closes, so these flags limit each prompt to
	 * once per activity instance; without them a refusal would bring the same dialog back at once.
	 */
	private boolean mPermissionsRequested;
	private boolean mEnableBtRequested;

	/** Connects to (or hands back) the chosen device. */
	protected abstract void connectBluetooth(BluetoothDevice device);

	/** As connectBluetooth(device), telling whether the device is a mesh device. */
	protected abstract void connectBluetooth(BluetoothDevice device, boolean isMeshDevice);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_results);

		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing manager is treated like a missing adapter, so the activity finishes either
		// way.
		mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mScanButton = (Button) findViewById(R.id.buttonScan);
		mScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScanning) {
					stopScan();
				} else {
					startScan();
				}
			}
		});

		ListView listView = (ListView) findViewById(R.id.scanListView);
		mAdapter = new ScanResultsAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map straight onto mScanResults by position, and the list is re-sorted on
				// every result, so the item is read at tap time.
				ScanItem item = mScanResults.get(position);
				// Stopping first cancels the timer and clears mScanning, so addScanResult drops
				// any results that arrive late and the list stays as shown.
				stopScan();
				if (item.isMeshDevice) {
					connectBluetooth(item.device, true);
				} else {
					connectBluetooth(item.device);
				}
			}
		});
		updateScanButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothAdapter == null) {
			return;
		}
		// Permissions are checked before the adapter state, and a scan starts only when both
		// checks pass.
		if (!hasScanPermissions()) {
			// asked once; after a refusal the list stays empty
			if (!mPermissionsRequested) {
				mPermissionsRequested = true;
				requestPermissions(scanPermissions(), REQUEST_PERMISSIONS);
			}
		} else if (!mBluetoothAdapter.isEnabled()) {
			// asked once; after a refusal the list stays empty
			if (!mEnableBtRequested) {
				mEnableBtRequested = true;
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
			}
		} else {
			startScan();
		}
	}

	@Override
	protected void onPause() {
		stopScan();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a refusal shows a message; on RESULT_OK the following onResume finds the adapter on
		// and starts the scan.
		if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
			Toast.makeText(this, R.string.ble_request_enable_bt, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// onResume follows the permission dialog and starts the scan once all are granted
		if (requestCode == REQUEST_PERMISSIONS && !hasScanPermissions()) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
		}
	}

	private String[] scanPermissions() {
		// From Android 12 BLE scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier
		// versions need fine location instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
		}
		return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
	}

	private boolean hasScanPermissions() {
		for (String permission : scanPermissions()) {
			// A single denied permission is enough to report false, so every listed permission
			// must be granted.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("MissingPermission")
	private void startScan() {
		// These guards make a repeat call while scanning, or a call with Bluetooth off, do
		// nothing.
		if (mScanning || !mBluetoothAdapter.isEnabled() || !hasScanPermissions()) {
			return;
		}
		BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
		if (scanner == null) {
			return;
		}
		// Each scan starts from an empty list, so only devices seen during the current scan are
		// listed.
		mScanResults.clear();
		mAdapter.notifyDataSetChanged();
		scanner.startScan(mScanCallback);
		mScanning = true;
		// The timer is posted only after the scan has started, and it is paired with the
		// removeCallbacks in stopScan.
		mHandler.postDelayed(mStopScanTask, SCAN_PERIOD_MS);
		updateScanButton();
	}

	@SuppressLint("MissingPermission")
	private void stopScan() {
		// The timer is removed before the mScanning check, so a pending stop is cancelled even
		// when no scan is running.
		mHandler.removeCallbacks(mStopScanTask);
		if (!mScanning) {
			return;
		}
		mScanning = false;
		BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
		// The scanner is only told to stop while the adapter is still on; mScanning is cleared
		// either way.
		if (scanner != null && mBluetoothAdapter.isEnabled()) {
			scanner.stopScan(mScanCallback);
		}
		updateScanButton();
	}

	private final Runnable mStopScanTask = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	private void updateScanButton() {
		if (mScanButton != null) {
			mScanButton.setText(mScanning ? R.string.menu_stop : R.string.menu_scan);
		}
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					addScanResult(result);
				}
			});
		}

		@Override
		public void onBatchScanResults(final List<ScanResult> results) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (ScanResult result : results) {
						addScanResult(result);
					}
				}
			});
		}

		@Override
		public void onScanFailed(int errorCode) {
			// A failure goes through the same stopScan on the main thread, which resets mScanning
			// and the button text.
			mHandler.post(mStopScanTask);
		}
	};

	/** Adds the device, or updates its entry; the list stays sorted by signal strength. */
	@SuppressLint("MissingPermission")
	private void addScanResult(ScanResult result) {
		// Results posted just before a stop can still run afterwards; the mScanning check discards
		// them.
		if (!mScanning || result.getDevice() == null) {
			return;
		}
		ScanRecord record = result.getScanRecord();
		boolean isMesh = false;
		String name = null;
		if (record != null) {
			List<ParcelUuid> uuids = record.getServiceUuids();
			// A device counts as mesh when the service UUID list in its advertisement contains
			// MESH_SERVICE_UUID.
			isMesh = uuids != null && uuids.contains(MESH_SERVICE_UUID);
			name = record.getDeviceName();
		}
		// When the advertisement carries no name, the name cached on the device is used instead.
		if (name == null) {
			name = result.getDevice().getName();
		}
		ScanItem item = null;
		// Devices are matched by address with a linear search, so repeat advertisements update a
		// row instead of adding a new one.
		for (ScanItem existing : mScanResults) {
			if (existing.device.getAddress().equals(result.getDevice().getAddress())) {
				item = existing;
				break;
			}
		}
		if (item == null) {
			item = new ScanItem(result.getDevice());
			mScanResults.add(item);
		}
		item.rssi = result.getRssi();
		// The mesh flag only ever turns on: once one advertisement shows the mesh UUID, later ones
		// without it do not clear the flag.
		item.isMeshDevice = item.isMeshDevice || isMesh;
		// A result without a name keeps the name found earlier.
		if (name != null) {
			item.name = name;
		}
		java.util.Collections.sort(mScanResults, new java.util.Comparator<ScanItem>() {
			@Override
			public int compare(ScanItem a, ScanItem b) {
				// Sorts by descending RSSI; for example, with a at -40 and b at -70 this returns
				// -30, so a comes first.
				return b.rssi - a.rssi;
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	private static class ScanItem {
		final BluetoothDevice device;
		String name;
		int rssi;
		boolean isMeshDevice;

		ScanItem(BluetoothDevice device) {
			this.device = device;
		}
	}

	private class ScanResultsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mScanResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mScanResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, and positions change whenever the list is re-sorted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ScanResultsActivity.this).inflate(R.layout.list_row, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.rssi = (TextView) convertView.findViewById(R.id.rssi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ScanItem item = mScanResults.get(position);
			// A null or empty name shows the unknown_device string instead.
			if (item.name != null && item.name.length() > 0) {
				holder.name.setText(item.name);
			} else {
				holder.name.setText(R.string.unknown_device);
			}
			holder.address.setText(item.device.getAddress());
			holder.rssi.setText(item.rssi + " dBm");
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView address;
		TextView rssi;
	}
}
