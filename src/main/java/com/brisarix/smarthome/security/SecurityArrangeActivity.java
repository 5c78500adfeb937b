/*
 * Shows the four defence modes as buttons, highlights the current one with its label, and asks
 * security to switch mode when one is clicked. The click handler never changes the highlight
 * itself. It changes only when the updateSecurityStateAction broadcast arrives or in onResume,
 * both through freshDefenceState reading security.defence. The lists are rebuilt on every onResume
 * before that refresh, and the receiver is registered in onCreate and removed in onDestroy.
 */
package com.brisarix.smarthome.security;

import static com.brisarix.smarthome.util.Constant.updateSecurityStateAction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.brisarix.v700.security;

import java.util.ArrayList;

public class SecurityArrangeActivity extends Activity {
	private Button mWithdraw = null;
	private Button mAtHome = null;
	private Button mOutHome = null;
	private Button mSleep = null;
	private TextView security_t = null;
	/**
	 * Index of the button currently highlighted, kept so the next change can set it back to its
	 * off icon.
	 */
	private int mLastOpr = 0;
	private BtnClickListener listener = null;
	private MyBroadcastReceiver receiver = null;
	private int nMaxDefence = 4;
	private ArrayList<Button> securitys = null;
	private ArrayList<Integer> iconOnIds = null;
	private ArrayList<Integer> iconOffIds = null;
	private String[] security_texts = new String[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_arrange_layout);
		getActionBar().setTitle(getResources().getString(R.string.security_t));
		receiver = new MyBroadcastReceiver();
		IntentFilter recFilter = new IntentFilter();
		recFilter.addAction(updateSecurityStateAction);
		registerReceiver(receiver, recFilter);
	}

	private void initBtn() {
		mWithdraw = (Button) findViewById(R.id.security_withdraw);
		mAtHome = (Button) findViewById(R.id.security_at_home);
		mOutHome = (Button) findViewById(R.id.security_out);
		mSleep = (Button) findViewById(R.id.security_sleep);
		security_t = (TextView) findViewById(R.id.security_t);
		listener = new BtnClickListener();
		mWithdraw.setOnClickListener(listener);
		mAtHome.setOnClickListener(listener);
		mOutHome.setOnClickListener(listener);
		mSleep.setOnClickListener(listener);
		// List position is the defence code: 0 withdraw, 1 out, 2 at home, 3 sleep, matching
		// SECURITY_WITHDRAW to SECURITY_SLEEP; iconOnIds, iconOffIds and security_texts follow the
		// same order.
		securitys = new ArrayList<Button>(nMaxDefence);
		securitys.add(mWithdraw);
		securitys.add(mOutHome);
		securitys.add(mAtHome);
		securitys.add(mSleep);
	}

	private void initIconIds() {
		iconOnIds = new ArrayList<Integer>(nMaxDefence);
		iconOffIds = new ArrayList<Integer>(nMaxDefence);
		iconOnIds.add(R.drawable.security_withdraw_focus);
		iconOnIds.add(R.drawable.security_out_focus);
		iconOnIds.add(R.drawable.security_at_home_focus);
		iconOnIds.add(R.drawable.security_sleep_focus);
		iconOffIds.add(R.drawable.bg_security_withdraw_indicator);
		iconOffIds.add(R.drawable.bg_security_out_indicator);
		iconOffIds.add(R.drawable.bg_security_at_home_indicator);
		iconOffIds.add(R.drawable.bg_security_sleep_indicator);
		security_texts[0] = (String) getText(R.string.security_withdraw);
		security_texts[1] = (String) getText(R.string.security_out);
		security_texts[2] = (String) getText(R.string.security_at_home);
		security_texts[3] = (String) getText(R.string.security_sleep);
	}

	private void freshDefenceState() {
		// security.defence must be 0 to 3, or the list lookups in changeDefenceState throw
		// IndexOutOfBoundsException.
		changeDefenceState(security.defence);
		// Saved after the change so the next refresh turns this button back to its off icon.
		mLastOpr = security.defence;
	}

	private void changeDefenceState(int defenceIndex) {
		// Example: with mLastOpr 0 and defenceIndex 2, withdraw gets
		// bg_security_withdraw_indicator, at-home gets security_at_home_focus and the label shows
		// the at-home text.
		securitys.get(mLastOpr).setBackgroundResource(iconOffIds.get(mLastOpr));
		securitys.get(defenceIndex).setBackgroundResource(iconOnIds.get(defenceIndex));
		security_t.setText(security_texts[defenceIndex]);
	}

	private class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button's tag must be a String holding the defence code; a non-numeric tag makes
			// parseInt throw NumberFormatException.
			security.setDefence(Integer.parseInt((String) v.getTag()));
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(updateSecurityStateAction)) {
				freshDefenceState();
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(menuItem);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Views and lists must exist before freshDefenceState indexes them, so these two run
		// first, and they are rebuilt on every resume.
		initBtn();
		initIconIds();
		freshDefenceState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
