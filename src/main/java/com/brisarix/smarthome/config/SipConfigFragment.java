/*
 * Edits the SIP user, password and proxy address, plus an on/off switch stored under sip.switch as
 * the text "1" or "0", all in the default SharedPreferences. The switch commits at once through
 * the fragment-wide editor each time it changes. The OK button commits the three text fields with
 * no validation and then calls talk.setConfig. Each save also sets talk.isRegister to false before
 * writing.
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

public class SipConfigFragment extends Fragment {

	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	private Context mContext = null;
	private View layoutView=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A single editor is shared by the switch listener and saveSipCfg, and each of them
		// commits what it puts.
		editor = pref.edit();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		layoutView = inflater.inflate(R.layout.system_config_sip_layout, container, false);
		layoutView.findViewById(R.id.system_config_addressno_setting_okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSipCfg(layoutView);
				talk.setConfig(mContext);
			}
		});
		CheckBox sipSwitchcb = (CheckBox) layoutView.findViewById(R.id.sip_switch_cb);
		// The listener is attached before restoreSipCfg runs, so restoring a stored state that
		// differs from the layout default fires it, and the same value is written again.
		sipSwitchcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editor.putString("sip.switch", "1");
					editor.commit();
				} else {
					editor.putString("sip.switch", "0");
					editor.commit();
				}
			}
		});
		restoreSipCfg(layoutView);
		return layoutView;
	}
	private void restoreSipCfg(View currCfgView){
		((EditText)currCfgView.findViewById(R.id.system_config_sip_user)).setText(pref.getString("sip.user",getString(R.string.default_sip_user)));
		((EditText)currCfgView.findViewById(R.id.system_config_sip_passwd)).setText(pref.getString("sip.password",getString(R.string.default_sip_password)));
		((EditText)currCfgView.findViewById(R.id.system_config_sip_proxy_ip)).setText(pref.getString("sip.proxy.ip",getString(R.string.default_sip_proxy)));
		// sip.switch is parsed as an integer, so both the stored value and default_sip_switch must
		// be numeric text; only 1 checks the box, and "0" or "2" leave it unchecked.
		if(Integer.parseInt(pref.getString("sip.switch",getString(R.string.default_sip_switch)))==1)
			((CheckBox) currCfgView.findViewById(R.id.sip_switch_cb)).setChecked(true);
		else
			((CheckBox) currCfgView.findViewById(R.id.sip_switch_cb)).setChecked(false);
	}
	private void saveSipCfg(View currCfgView) {
		talk.isRegister=false;
		editor.putString("sip.user",((EditText) currCfgView.findViewById(R.id.system_config_sip_user)).getText().toString().trim());
		editor.putString("sip.password",((EditText) currCfgView.findViewById(R.id.system_config_sip_passwd)).getText().toString().trim());
		// The proxy text is lower-cased before it is stored, so "Sip:Host" becomes "sip:host".
		String proxyip=((EditText) currCfgView.findViewById(R.id.system_config_sip_proxy_ip)).getText().toString().trim().toLowerCase();
		editor.putString("sip.proxy.ip",proxyip);
		// The success toast always appears, because this save has no failure path.
		Toast.makeText(mContext, getString(R.string.settingsuccess), Toast.LENGTH_SHORT).show();
		editor.commit();
	}
	private boolean checkSip(String str)
	{
		// The text must contain at least one colon for array[1] to exist; "sip:" followed by an IP
		// and ":5060" splits into three parts, and only the middle one is checked, so a trailing
		// port is ignored.
		String[]array=str.split(":");
		//判断是否为SIP服务器IP，
		String s=array[0]+":";
		String ip=array[1];
		if(s.equals("sip:") && Utility.checkIp(ip))
			return true;
		else
		return false;
	}
}
