/*
 * Builds one text block from the live SIP and indoor-unit flags of AppHelper.INSTANCE and from
 * saved settings, each setting with a string resource as its fallback, and shows it in a padded
 * TextView. onCreate fetches the preferences before the view exists, and onResume rebuilds the
 * text each time the tab is shown again.
 */
package com.brisarix.smarthome.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galnorex.ble.R;
import com.brisarix.utils.AppHelper;

/**
 * The "state" tab of the system configuration: whether the SIP account is registered and the
 * indoor unit linked, and the address and SIP account the other tabs configured. Read again each
 * time the tab is shown.
 */
public class StateQueryFragment extends Fragment {

	private SharedPreferences pref = null;
	private TextView stateView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		stateView = new TextView(inflater.getContext());
		// 16 dp in pixels, cast down; at density 2.75 that is 44.
		int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
		stateView.setPadding(pad, pad, pad, pad);
		return stateView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so settings saved in other tabs appear when the user comes back.
		showState();
	}

	private void showState() {
		// A key not yet saved shows its resource default.
		String text = "SIP: " + (AppHelper.INSTANCE.isConnectedSip() ? "registered" : "not registered")
				+ "\nIndoor unit: " + (AppHelper.INSTANCE.isConnectedIndoor() ? "connected" : "not connected")
				+ "\nSIP user: " + pref.getString("sip.user", getString(R.string.default_sip_user))
				+ "\nSIP proxy: " + pref.getString("sip.proxy.ip", getString(R.string.default_sip_proxy))
				+ "\n" + getString(R.string.build) + ": " + pref.getString("talk.building", getString(R.string.default_loudonghao))
				+ "\n" + getString(R.string.unit) + ": " + pref.getString("talk.unit", getString(R.string.default_danyuanhao))
				+ "\nFloor: " + pref.getString("talk.floor", getString(R.string.default_louchenghao))
				+ "\n" + getString(R.string.flat) + ": " + pref.getString("talk.family", getString(R.string.default_fangjianhao));
		stateView.setText(text);
	}
}
