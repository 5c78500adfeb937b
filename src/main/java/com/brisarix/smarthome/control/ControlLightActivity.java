/*
 * Controls eight lights per room: a tap toggles a light on or off, a seek-bar drag sets its
 * brightness, and a long press renames it. A light's number is taken from the last character of
 * its view's resource entry name (light3 gives 3), so the three id arrays must stay in step and
 * each name must end in its digit 0–7. State comes from
 * smart.data.zone[currentRoomIndex].light.onoff, where 0 is off, 1 is fully on and other values
 * are a level. freshLightState redraws from this state on room selection and on each
 * UpdateDevicesState broadcast. Custom names are kept in the "string" preferences under keys such
 * as light3_room2.
 */
package com.brisarix.smarthome.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.ble.R;
import com.brisarix.smarthome.util.EditItemNameDialog;
import com.brisarix.smarthome.util.EditNameCallbackInterface;
import com.brisarix.v700.smart;
import com.brisarix.v700.smart_conf;

/**
 * 灯光控制界面
 * */
public class ControlLightActivity extends Activity {
	/**
	 * Parallel arrays indexed by light number 0–7; initLights fills each from lightIds, skIds and
	 * tIds at the same position.
	 */
	private ImageView[] lights = new ImageView[8];
	private TextView[] lights_text = new TextView[8];
	private SeekBar[] lights_sk = new SeekBar[8];
	private int roomNum;
	private View mCurrBtn = null;
	private View mCurrTxtView = null;
	private int currentRoomIndex = 0;//当前房间序号
	private SharedPreferences.Editor editor;
	private MyBroadcastReceiver receiver = null;
	private SharedPreferences sp;
	
	//8盏灯image的id
	private int[] lightIds = {R.id.light0, R.id.light1, R.id.light2, R.id.light3, R.id.light4, 
		R.id.light5, R.id.light6, R.id.light7};
	//可调节亮度灯的seekBar的id
	private int[] skIds = {R.id.light_sk0, R.id.light_sk1, R.id.light_sk2, R.id.light_sk3, R.id.light_sk4, 
		R.id.light_sk5, R.id.light_sk6, R.id.light_sk7}; 
	//8个灯名字textView的id
	private int[] tIds = {R.id.light_t0, R.id.light_t1, R.id.light_t2, R.id.light_t3, 
			R.id.light_t4, R.id.light_t5, R.id.light_t6, R.id.light_t7};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_light_layout);
		
		// The preferences file holds the custom light names; editor is reused by the rename
		// callback.
		sp = getSharedPreferences("string", MODE_PRIVATE);
		editor = sp.edit();

		// initLights runs first so the view arrays are filled before any spinner callback can
		// redraw them.
		initLights();
		initRooms();
		receiver = new MyBroadcastReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.brisarix.smarthome.UpdateDevicesState");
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
				freshLightState();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}		
		});
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	// 为所有灯光设置监听器
	private void initLights()
	{
		int id = 0;
		for (int i=0; i<lights.length; i++)
		{
			id = lightIds[i];
			lights[i] = (ImageView) findViewById(id);
			lights[i].setOnClickListener(lightClickListener);
			lights[i].setOnLongClickListener(lightLongClickListener);
			
			lights_sk[i]= (SeekBar) findViewById(skIds[i]);
			// Progress runs 0–100, the same scale freshLightState writes back.
			lights_sk[i].setMax(100);
			lights_sk[i].setOnSeekBarChangeListener(SeekBarListener);
			lights_text[i] = (TextView) findViewById(tIds[i]);
			// getResourceName returns "package:id/light0"; the split keeps "light0", so the key
			// becomes light0_room0. Because currentRoomIndex is still 0 here, room 0 names show
			// until a room is selected.
			String imgV = getResources().getResourceName(lights[i].getId());
			String[] rIds = imgV.split("/");
			lights_text[i].setText(sp.getString(rIds[1] + "_room" + currentRoomIndex, getString(R.string.light)+(i+1)));
		}
	}
	
	// 长按改变文字
	private View.OnLongClickListener lightLongClickListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v) {
			mCurrBtn = v;
			String imgV = getResources().getResourceName(v.getId());
			// Takes the digit at the end of the entry name, e.g. light5 gives 5, and uses it to
			// pick the matching label.
			int ID = Integer.parseInt(imgV.substring(imgV.length()-1));// get light ID
			mCurrTxtView = lights_text[ID];// set current label
			// mCurrBtn and mCurrTxtView hold the target for the dialog callback, which reads
			// mCurrTxtView when editing ends.
			com.brisarix.smarthome.util.EditNameCallbackInterface callback = new EditLightNameCallbackImpl();
			String itemName = ((TextView)mCurrTxtView).getText().toString();
			new EditItemNameDialog(callback, ControlLightActivity.this, itemName)
                    .showEditDialog();
			return true;
		}
	};
	// 滑动条改变亮度
	private SeekBar.OnSeekBarChangeListener SeekBarListener = new SeekBar.OnSeekBarChangeListener(){
		// Records whether the last progress change came from the user, so setProgress calls made
		// by freshLightState do not send commands on their own.
		private boolean mFromUser = false;
		
		@Override
		public void onProgressChanged(SeekBar seekbar, int status, boolean fromUser) {
			mFromUser = fromUser;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			if(mFromUser)//相当于：!(程序中的， 非用户点击操作)
			{
				// Dragging to 0 sends nothing, so a light is turned off by tapping it; positive
				// values are sent as the level.
				if(seekbar.getProgress()>0){
					String imgV = getResources().getResourceName(seekbar.getId());
					int ID = Integer.parseInt(imgV.substring(imgV.length()-1));// get light ID
					smart.lightControl(currentRoomIndex, ID, seekbar.getProgress());
				}
				// Reset so that the next stop-tracking event sends a command only after a new user
				// change.
				mFromUser = false;
			}
		}
	};
	// 点击灯光，开关
	private View.OnClickListener lightClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			String imgV = getResources().getResourceName(view.getId());
			int ID = Integer.parseInt(imgV.substring(imgV.length()-1));// get light ID
			
			// The toggle is decided from cached state: 0 sends 1, and any other value, including a
			// dimmed level, sends 0. The icon changes only when freshLightState next runs.
			if(smart.data.zone[currentRoomIndex].light.onoff[ID]==0){
				smart.lightControl(currentRoomIndex, ID, 1);//0为关闭，1为打开，0-100为灯内部调光
			}else{
				smart.lightControl(currentRoomIndex, ID, 0);//0为关闭，1为打开，0-100为灯内部调光
			}
			
		}
	};
	
	// 更新8盏灯UI
	private void freshLightState() {
		String lightDevice = null;
		for(int i=0;i<8;i++){//i表示每个灯的名字的index，从0~7，共8盏灯
			lightDevice = getResources().getResourceName(lights[i].getId());// get light resource name
			String[] rIds = lightDevice.split("/");
			
			if(smart.data.zone[currentRoomIndex].light.onoff[i]==0){
				lights[i].setImageDrawable(getResources().getDrawable(R.drawable.light_off));
				lights_sk[i].setProgress(0);
			}else{
				lights[i].setImageDrawable(getResources().getDrawable(R.drawable.light_on));
				// A stored 1 (plain on) shows a full bar of 100; other nonzero values show as the
				// level itself, e.g. 40 gives 40.
				lights_sk[i].setProgress(smart.data.zone[currentRoomIndex].light.onoff[i]==1?100:smart.data.zone[currentRoomIndex].light.onoff[i]);
			}
			// Labels reload with the room index, so each room keeps its own names.
			lights_text[i].setText(sp.getString(rIds[1] + "_room" + currentRoomIndex, getString(R.string.light)+(i+1)));
		}
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.brisarix.smarthome.UpdateDevicesState")){
				freshLightState();
			}
		}		
	}

	private class EditLightNameCallbackImpl implements
            EditNameCallbackInterface {

        @Override
        public void onEditFinished(String text) {
    		((TextView) mCurrTxtView).setText(text);
    		String imgV = getResources().getResourceName(mCurrTxtView.getId());// get textview resource name
    		int ID = Integer.parseInt(imgV.substring(imgV.length()-1));// get light ID
    		// The text view name light_t3 yields 3; the decrement and the +1 cancel out, giving
    		// light3 and the key light3_room plus the room. initLights and freshLightState read
    		// that same key.
    		--ID;
    		String light = "light"+(ID+1);
    		editor.putString(light+"_room"+currentRoomIndex , (text));// store by light ID
    		// commit writes synchronously, so the name is stored before this callback returns.
    		editor.commit();
        }

    }

}
