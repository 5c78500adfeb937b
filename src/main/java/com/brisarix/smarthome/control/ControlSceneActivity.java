/*
 * Shows five scene buttons, highlights the one matching smart.data.scene, and sends
 * smart.sceneControl for the scene the user taps. The highlight is redrawn in onResume after
 * smart.refreshDeviceState(0), on each UpdateDevicesState broadcast, and on each tap. The tapped
 * scene's number comes from the last character of the button's view tag.
 */
package com.brisarix.smarthome.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.brisarix.v700.smart;

/**
 * 情景模式控制界面
 * */
public class ControlSceneActivity extends Activity {
	private View[] scenesBtn = new View[5];
	private TextView[] scenesText = new TextView[5];
	private MyBroadcastReceiver receiver = null;
	/**
	 * Must not exceed 5, the length of both arrays, because setSceneState indexes them up to this
	 * value.
	 */
	private int nMaxScene = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_scene_layout);
		
		initScencesBtn();
		receiver = new MyBroadcastReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.brisarix.smarthome.UpdateDevicesState");
		registerReceiver(receiver, mIntentFilter);
		
		getActionBar().setTitle(getResources().getString(R.string.scene_t));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Requests state for room 0; the scene is then read from smart.data.scene, which is not
		// per zone.
		smart.refreshDeviceState(0);
		// A negative scene skips the redraw and leaves the current backgrounds in place.
		if (smart.data.scene >= 0)
		{
			setSceneState();
		}
	}
	
	// 初始化scenes
	private void initScencesBtn() {
		scenesBtn[0] = findViewById(R.id.scene0);
		scenesBtn[1] = findViewById(R.id.scene1);
		scenesBtn[2] = findViewById(R.id.scene2);
		scenesBtn[3] = findViewById(R.id.scene3);
		scenesBtn[4] = findViewById(R.id.scene4);
		
		scenesText[0] = (TextView) findViewById(R.id.scene_t0);
		scenesText[1] = (TextView) findViewById(R.id.scene_t1);
		scenesText[2] = (TextView) findViewById(R.id.scene_t2);
		scenesText[3] = (TextView) findViewById(R.id.scene_t3);
		scenesText[4] = (TextView) findViewById(R.id.scene_t4);
		
		for(int i=0; i<5; i++)
			scenesBtn[i].setOnClickListener(btnClickListener);
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) {
			// A tag ending in 3 selects scene 3; a null tag or a tag whose last character is not a
			// digit throws.
			String res = (String)view.getTag();
			int index = Integer.parseInt(res.substring(res.length()-1));
			// Redraws from smart.data.scene as it stands before the command is sent; a later
			// UpdateDevicesState broadcast redraws it again.
			setSceneState();
			smart.sceneControl(index);
		}
	};
	
	private void setSceneState()
	{
		for (int i=0; i<nMaxScene; i++)
		{
			// When scene is 0–4 exactly one button is highlighted; any other value leaves all five
			// in the plain style.
			if (smart.data.scene == i)
			{
				scenesBtn[i].setBackgroundResource(R.drawable.scene_bg_check);
				scenesText[i].setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				scenesBtn[i].setBackgroundResource(R.drawable.scene_bg);
				scenesText[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//   back
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.brisarix.smarthome.UpdateDevicesState")){
				setSceneState();
			}
		}		
	}
}
