/*
 * Runs a full-screen alarm: it wakes the device, plays a looping alarm.wav with an image
 * animation, and keeps the back key from closing it. onResume posts START_ANIM once. The close
 * button, the withdraw button, or a broadcast showing defence already withdrawn all end in
 * STOP_ANIM, which clears the shared alarming flag and security state, releases the player and
 * finishes. Meanwhile a one-second timer posts to updateAlarmHandler, and every view and player
 * call goes through handlers built on the main thread.
 */
package com.brisarix.smarthome.security;

import static com.brisarix.smarthome.util.Constant.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.brisarix.utils.AppHelper;
import com.brisarix.v700.alarm_zone;
import com.brisarix.v700.security;

import java.util.Timer;
import java.util.TimerTask;

public class SecurityAlarmActivity extends Activity {

	private Button alarmWithdraw = null;
	private Button alarmClose = null;
	private TextView zone_index = null;
	private ImageView iv = null;
	private BtnClickListener btnListener = null;
	private AnimationDrawable anim = null;
	private MediaPlayer alarmPlayer = null;
	private static final int START_ANIM = 0;
	private static final int STOP_ANIM = 1;
	private static final int WITHDRAW = 2;
	private Timer timer;
	/**
	 * Stops onResume from restarting sound and animation on every return to the foreground; only
	 * the close button resets it.
	 */
	private boolean isStarted = false;
	private MyBroadcastReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Lets the alarm appear over the lock screen, wake the display and keep it lit.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.security_alarm_layout);
		setTitle(R.string.alarm_activity_title);
		anim = new AnimationDrawable();
		alarmPlayer = new MediaPlayer();
		zone_index = (TextView) findViewById(R.id.zone_info);
		btnListener = new BtnClickListener();
		alarmWithdraw = (Button) findViewById(R.id.alarm_withdraw);
		alarmClose = (Button) findViewById(R.id.alarm_close);
		alarmWithdraw.setOnClickListener(btnListener);
		alarmClose.setOnClickListener(btnListener);
		iv = (ImageView) findViewById(R.id.alarm_animation);
		// Replaces the drawable built above; the layout image must be an AnimationDrawable or this
		// cast throws.
		anim = (AnimationDrawable) iv.getDrawable();
		timer = new java.util.Timer();
		// Fires at once and then every 1000 ms on the timer thread, so the task only posts a
		// message and the handler does the view work.
		timer.schedule(updateAlarmTask, 0, 1000);
		receiver = new MyBroadcastReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(updateSecurityStateAction);
		registerReceiver(receiver, localIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isStarted) {
			isStarted = true;
			animHandler.sendEmptyMessage(START_ANIM);
		}
	}

	private TimerTask updateAlarmTask = new TimerTask() {

		@Override
		public void run() {
			updateAlarmHandler.sendMessage(updateAlarmHandler.obtainMessage());
		}
	};

	private Handler updateAlarmHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Clears the zone text, then visits the first max_zone (16) slots of security.io_st
			// whose state is 1 or 2.
			zone_index.setText("");
			for (int i = 0; i < max_zone; i++) {
				if (security.io_st[i] == 1 || security.io_st[i] == 2) {
					alarm_zone zone_info = security.zone[i];
				}
			}
		}

	};

	Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_ANIM:
				AppHelper.INSTANCE.setAlarming(true);
				if (!anim.isRunning()) {
					anim.start();
				}
				try {
					if (alarmPlayer != null && !alarmPlayer.isPlaying()) {
						// Checking isPlaying first keeps a repeated START_ANIM from cutting off a
						// sound already ringing; reset returns the player to idle so a new data
						// source is accepted.
						alarmPlayer.reset();
						alarmPlayer.setLooping(true);
						AssetFileDescriptor descriptor = getAssets().openFd("alarm.wav");
						alarmPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
						descriptor.close();
						alarmPlayer.prepare();
						alarmPlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case STOP_ANIM:
				AppHelper.INSTANCE.setAlarming(false);
				security.clear();
				if (anim.isRunning()) {
					anim.stop();
					iv.clearAnimation();
					iv.destroyDrawingCache();
				}
				try {
					if (alarmPlayer != null) {
						if (alarmPlayer.isPlaying()) {
							alarmPlayer.stop();
						}
						alarmPlayer.release();
						// With the player null, onDestroy skips a second release and a later
						// START_ANIM does nothing with sound.
						alarmPlayer = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			case WITHDRAW:
				AppHelper.INSTANCE.setAlarming(false);
				// Ends through the close button's path, which clears isStarted and posts
				// STOP_ANIM.
				alarmClose.performClick();
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While alarming, the back key skips the default handling, and onBackPressed is empty, so
		// back does not end the alarm.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (AppHelper.INSTANCE.isAlarming())) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alarm_withdraw:
				security.setDefence(SECURITY_WITHDRAW);
				// The direct field write makes security.defence read SECURITY_WITHDRAW at once;
				// unlike close, isStarted stays true.
				security.defence = SECURITY_WITHDRAW;
				animHandler.sendEmptyMessage(STOP_ANIM);
				break;
			case R.id.alarm_close:
				isStarted = false;
				animHandler.sendEmptyMessage(STOP_ANIM);
				break;
			default:
				break;
			}
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(updateSecurityStateAction)) {
				if (security.defence == SECURITY_WITHDRAW) {
					animHandler.sendEmptyMessage(WITHDRAW);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released here only if STOP_ANIM has not already done it.
		timer.cancel();
		unregisterReceiver(receiver);
		if (alarmPlayer != null) {
			alarmPlayer.release();
			alarmPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {

	}
}
