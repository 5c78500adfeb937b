/*
 * Edits the management server IP, the video bitrate, the talk user name and password, and an
 * auto-start flag, all kept in the default SharedPreferences. The fields are filled once in
 * onCreateView. The OK button validates and commits the text fields and then calls talk.setConfig.
 * The check box writes its flag at once on each change. The text values are committed together or
 * not at all, so an invalid IP or bitrate also drops the user name and password typed with them.
 */
package com.brisarix.smarthome.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdavo.v700.talk;
import com.galnorex.ble.R;
import com.brisarix.smarthome.util.Utility;

public class OtherConfigFragment extends Fragment {
	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	private Context mContext = null;
	private View layoutView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = pref.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		layoutView = inflater.inflate(R.layout.system_config_other_layout, container, false);
		layoutView.findViewById(R.id.system_config_addressno_setting_okBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveOtherCfg(layoutView);
				// Runs after every save attempt, including one that failed validation and
				// committed nothing.
				talk.setConfig(mContext);
			}
		});
		CheckBox autoStartCb = (CheckBox) layoutView.findViewById(R.id.auto_start);
		autoStartCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Goes through the fragment-wide editor, so the flag is stored at once, apart from
				// the OK button.
				editor.putBoolean("auto_start", isChecked).commit();
				editor.commit();
			}
		});
		// The check-box listener is already attached, so setting the stored value here fires it
		// whenever that value differs from the layout's initial state, and the same value is
		// written again.
		restoreOtherCfg(layoutView);
		return layoutView;
	}

	/**
	 * Missing keys fall back to their string resource defaults, and auto_start defaults to true.
	 */
	private void restoreOtherCfg(View currCfgView){
		((EditText) currCfgView.findViewById(R.id.system_config_other_manage_server_ip)).setText(pref.getString("manage.server.ip",getString(R.string.default_manage_server_ip)));
		((EditText) currCfgView.findViewById(R.id.system_config_other_video_bitrate)).setText(pref.getString("video_bitrate",getString(R.string.default_video_bitrate)));
		((EditText) currCfgView.findViewById(R.id.system_config_talk_user)).setText(pref.getString("talk.user",getString(R.string.default_talk_user)));
		((EditText) currCfgView.findViewById(R.id.system_config_talk_passwd)).setText(pref.getString("talk.password",getString(R.string.default_talk_password)));
		((CheckBox)currCfgView.findViewById(R.id.auto_start)).setChecked(pref.getBoolean("auto_start", true));
	}
	private void saveOtherCfg(View currCfgView) {
		int err = 0;
		// A fresh local editor hides the field of the same name, so a save that fails validation
		// is simply dropped rather than left staged for a later commit.
		SharedPreferences.Editor editor = pref.edit();
		String ip = ((EditText) currCfgView.findViewById(R.id.system_config_other_manage_server_ip)).getText().toString().trim();
		String vb = ((EditText) currCfgView.findViewById(R.id.system_config_other_video_bitrate)).getText().toString().trim();
		editor.putString("talk.user",((EditText) currCfgView.findViewById(R.id.system_config_talk_user)).getText().toString().trim());
		editor.putString("talk.password",((EditText)currCfgView.findViewById(R.id.system_config_talk_passwd)).getText().toString().trim());
		// An IP that Utility.checkIp rejects marks the save as failed, and the old stored IP is
		// kept.
		if(!Utility.checkIp(ip)) {
			Toast.makeText(mContext, getString(R.string.other_manager_server_error), Toast.LENGTH_SHORT).show();
			err = 1;
		}
		else editor.putString("manage.server.ip",ip);
		if(vb.length()>0) {
			Integer ivb;
			try {
				ivb = Integer.parseInt(vb);
			} catch (NumberFormatException e) {
				ivb = 0;
			}
			// The accepted range is 128000 to 512000 inclusive: "256000" is stored, while "64000",
			// or "abc" parsed as 0, shows bitrate_range_error. The stored text is rebuilt from the
			// parsed integer, so "0256000" is saved as "256000".
			if ((ivb >= 128000) && (ivb <= 512000)) {
				editor.putString("video_bitrate","" + ivb);
			} else {
				Toast.makeText(mContext, getString(R.string.bitrate_range_error), Toast.LENGTH_SHORT).show();
				err = 1;
			}
		}else
		{
			Toast.makeText(mContext,getString(R.string.bitrate_error),Toast.LENGTH_SHORT).show();
			err =1;
		}
		// The commit happens only if no check set err; when both the IP and the bitrate fail, both
		// error toasts are queued.
		if(err==0){
			Toast.makeText(mContext, getString(R.string.settingsuccess), Toast.LENGTH_SHORT).show();
			editor.commit();
		}

	}
}
