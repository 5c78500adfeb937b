/*
 * Shows one of two curtains in the selected room and sends open, close and pause commands for it
 * through smart. Two values steer everything: currentRoomIndex, set by the room spinner, and
 * index, the curtain chosen with the curtain0 and curtain1 buttons. refreshCurtainState reads that
 * curtain's on/off value from smart.data and swaps the logo image. It runs when a room is
 * selected, when the curtain is switched, and on each UpdateDevicesState broadcast delivered to
 * the receiver registered in onCreate.
 */
package com.brisarix.smarthome.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.galnorex.ble.R;
import com.brisarix.smarthome.util.Constant;
import com.brisarix.v700.smart;
import com.brisarix.v700.smart_conf;

public class ControlCurtainActivity extends Activity{
	private int roomNum;
	private int currentRoomIndex = 0;
	private MyBroadcastReceiver receiver = null;
	private ImageView curtainLogoImg = null;
	private int currentOperateState = 0;//窗帘当前状态 ：open & close
	private int index = 0;//窗帘编号
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_curtain_layout);
		
		curtainLogoImg = (ImageView) findViewById(R.id.curtain_logo_img);
		
		initRooms();
		receiver = new MyBroadcastReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.brisarix.smarthome.UpdateDevicesState");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(receiver, mIntentFilter);
	}
	
	private void initRooms()
	{
		Spinner lampSpinner = (Spinner) findViewById(R.id.lamp_spinner);
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.control_rooms_title);
		if (smart.conf.index == 0)
		{//没有添加过房间，提示他
			Toast.makeText(this, getString(R.string.room_alert_info), Toast.LENGTH_SHORT).show();
		}
		else
		{//添加过房间的
			for (int i=0; i<smart.conf.index; i++)
			{
				roomNum = i + 1;
				adapter.add(smart_conf.zoneName[smart.conf.zone[i].type] + roomNum);
			}
		}
		lampSpinner.setAdapter(adapter);
		lampSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				currentRoomIndex = (int) arg3;
				smart.refreshDeviceState(currentRoomIndex);
				// Redraws from whatever smart.data holds right now; later UpdateDevicesState
				// broadcasts redraw it again.
				refreshCurtainState();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}		
		});
		
	}
	
	private void refreshCurtainState() {
		// A value of 1 shows an open image and 0 a closed one; any other value leaves the image as
		// it was. Curtain 0 uses the plain drawables and curtain 1 the ones ending in 2.
		currentOperateState=smart.data.zone[currentRoomIndex].curtain.onoff[index];
		if(currentOperateState==1)//open
			if(index==0){
				curtainLogoImg.setImageResource(R.drawable.curtain_logo_open);
			}else{
				curtainLogoImg.setImageResource(R.drawable.curtain_logo_open2);
			}			
		else if(currentOperateState==0)//close
			if(index==0){
				curtainLogoImg.setImageResource(R.drawable.curtain_logo_close);
			}else{
				curtainLogoImg.setImageResource(R.drawable.curtain_logo_close2);
			}			
	}

	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		case R.id.curtain_open:
			// Every command targets the curtain last chosen with curtain0 or curtain1, which
			// defaults to 0, in the current room.
			smart.curtainControl(currentRoomIndex, index, 1);//1 open   
			break;
		case R.id.curtain_close:
			smart.curtainControl(currentRoomIndex, index, 0);//0 close	
			break;
		case R.id.curtain0:
			// Switching curtains sends no command; it sets index and redraws the logo for the
			// chosen curtain.
			index=0;
			refreshCurtainState();
			break;
		case R.id.curtain1:
			index=1;
			refreshCurtainState();
			break;
		// Sends pause (2) alone, so the curtain stops where it is.
		case R.id.curtain_pause:
			smart.curtainControl(currentRoomIndex, index, Constant.CURTAIN_PAUSE);//2 pause
			break;
		default: break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.brisarix.smarthome.UpdateDevicesState")){
				refreshCurtainState();
			}
		}		
	}
}
