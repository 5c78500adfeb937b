/*
 * Hosts the configuration screens, with four fragments created along with the activity and swapped
 * into the rightView container by onClick according to the view id clicked. onCreate performs a
 * click on the config_family button and wires the config_QR view to launch SysQR2DReader.
 */
package com.brisarix.smarthome.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galnorex.ble.R;

public class SystemConfigActivity extends FragmentActivity{

	Intent QRIntent;
	View QR_Code;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	/**
	 * Each fragment instance is created once and reused, so returning to a tab shows the same
	 * fragment object with its fields intact.
	 */
	Fragment familycfgFragment = new FamilyConfigFragment();
	Fragment sipcfgFragment = new SipConfigFragment();
	Fragment othercfgFragment = new OtherConfigFragment();
	Fragment StateQueryFragment = new StateQueryFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.system_config_activity_layout);
		RadioButton familyCfg = (RadioButton) findViewById(R.id.config_family);
		// performClick runs the button's click handling as if the user had tapped it.
		familyCfg.performClick();

		QRIntent=new Intent(SystemConfigActivity.this, SysQR2DReader.class);
		QR_Code=findViewById(R.id.config_QR);
		QR_Code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(QRIntent);
			}
		});
		getActionBar().setTitle(getResources().getString(R.string.systemconfigactivity_title));
	}

	public void onClick(View v) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Any id other than the four leaves the transaction empty, and committing an empty
		// transaction changes nothing.
		switch (v.getId()) {
		case R.id.config_family:
			transaction.replace(R.id.rightView, familycfgFragment);
			break;
		case R.id.config_sip:
			transaction.replace(R.id.rightView, sipcfgFragment);
			break;
		case R.id.config_other:
			transaction.replace(R.id.rightView, othercfgFragment);
			break;
		case R.id.config_state:
			transaction.replace(R.id.rightView, StateQueryFragment);
			break;
		default:
			break;
		}
		transaction.commit();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home/up item closes this activity.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
