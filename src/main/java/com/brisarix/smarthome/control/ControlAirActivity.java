/*
 * Lets the user pick a room from a spinner and send air-conditioner commands for two units in that
 * room through the shared smart controller. The spinner listener stores the chosen room index, and
 * every button command uses it, so a command sent before any selection goes to room 0.
 */
package com.brisarix.smarthome.control;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.galnorex.ble.R;
import com.brisarix.v700.smart;
import com.brisarix.v700.smart_conf;

public class ControlAirActivity extends Activity{
	private int roomNum;
	/**
	 * Index into smart.conf.zone; it stays 0 until the spinner reports a selection.
	 */
	private int currentRoomIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_air_layout);
		
		initRooms();
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.brisarix.smarthome.UpdateDevicesState");
	}
	
	private void initRooms()
	{
		Spinner lampSpinner = (Spinner) findViewById(R.id.room_spinner);
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.control_rooms_title);
		// conf.index counts the added rooms; at zero the spinner gets an empty adapter and a toast
		// is shown instead.
		if (smart.conf.index == 0)
		{//没有添加过房间，提示他
			Toast.makeText(this, getString(R.string.room_alert_info), Toast.LENGTH_SHORT).show();
		}
		else
		{//添加过房间的
			for (int i=0; i<smart.conf.index; i++)
			{
				roomNum = i + 1;
				// The label is the zone type's name plus a 1-based number, e.g. i = 1 gives that
				// name followed by 2.
				adapter.add(smart_conf.zoneName[smart.conf.zone[i].type] + roomNum);
			}
		}
		lampSpinner.setAdapter(adapter);
		lampSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// For an ArrayAdapter the item id equals the position, so this matches the loop
				// index i used to build the labels.
				currentRoomIndex = (int) arg3;
				smart.refreshDeviceState(currentRoomIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}		
		});
		
	}
	
	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		// The second argument is the mode (3 power, 0 cool, 1 dry, 2 wind) and the third is the
		// unit: 0 for the dev0 buttons, 1 for dev1.
		case R.id.air_dev0_power:
			smart.airControl(currentRoomIndex, 3, 0);
			break;
		case R.id.air_dev0_cool:
			smart.airControl(currentRoomIndex, 0, 0);
			break;
		case R.id.air_dev0_dry:
			smart.airControl(currentRoomIndex, 1, 0);
			break;
		case R.id.air_dev0_wind:
			smart.airControl(currentRoomIndex, 2, 0);
			break;
		case R.id.air_dev1_power:
			smart.airControl(currentRoomIndex, 3, 1);
			break;
		case R.id.air_dev1_cool:
			smart.airControl(currentRoomIndex, 0, 1);
			break;
		case R.id.air_dev1_dry:
			smart.airControl(currentRoomIndex, 1, 1);
			break;
		case R.id.air_dev1_wind:
			smart.airControl(currentRoomIndex, 2, 1);
			break;
		default: break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
