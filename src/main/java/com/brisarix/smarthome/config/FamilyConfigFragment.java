/*
 * Edits the intercom address kept in the default SharedPreferences under the keys talk.building,
 * talk.unit, talk.floor, talk.family, talk.dcode and talk.sync, filling six text fields from them
 * and writing them back from the OK button. onCreate must run first, since it sets the context,
 * preferences and editor that both the restore and the save use. The click handler saves only when
 * the first four fields are non-empty, and it then calls talk.setConfig, even when saveTalkCfg
 * rejects the device number.
 */
package com.brisarix.smarthome.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdavo.v700.talk;
import com.galnorex.ble.R;

public class FamilyConfigFragment extends Fragment {
	private EditText loudonghao;
	private EditText danyuanhao;
	private EditText louchenghao;
	private EditText fangjianhao;
	private EditText deviceno;
	private EditText synchronizeno;
	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;
	private View layoutView = null;
	private Context mContext = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept so that the toasts and talk.setConfig do not hold the
		// activity; getActivity() is non-null here because a fragment is attached before onCreate.
		mContext = getActivity().getApplicationContext();
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A single editor serves the whole fragment, and its puts stay pending until a commit, so
		// values staged by a rejected save are still held and get written by the next successful
		// commit.
		editor = pref.edit();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.system_config_family_layout, container, false);
		loudonghao = layoutView.findViewById(R.id.system_config_talk_loudonghao);
		danyuanhao = layoutView.findViewById(R.id.system_config_talk_danyuanhao);
		louchenghao = layoutView.findViewById(R.id.system_config_talk_louchenghao);
		fangjianhao = layoutView.findViewById(R.id.system_config_talk_fangjianhao);
		deviceno = layoutView.findViewById(R.id.system_config_talk_deviceno);
		synchronizeno = layoutView.findViewById(R.id.system_config_talk_synchronizeno);
		layoutView.findViewById(R.id.system_config_addressno_setting_okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String b = loudonghao.getText().toString().trim();
				String u = danyuanhao.getText().toString().trim();
				String f = louchenghao.getText().toString().trim();
				String r = fangjianhao.getText().toString().trim();

				// Every one of the four address parts must be non-empty after trimming; a blank
				// floor field, for example, shows talk_config_null_error, and nothing is staged or
				// passed to talk.
				if(b.length()>0 && u.length()>0 && f.length()>0 && r.length()>0)
				{
					saveTalkCfg(layoutView);
					talk.setConfig(mContext);
				}else Toast.makeText(mContext,R.string.talk_config_null_error,Toast.LENGTH_SHORT).show();

			}
		});
		restoreTalkCfg(layoutView);
		return layoutView;
	}

	@Override
	public void onResume() {
		// Reloads the fields on every resume, so keys written elsewhere, such as by the QR reader,
		// show up on return, and unsaved edits are lost; layoutView is already set because
		// onCreateView runs before onResume.
		restoreTalkCfg(layoutView);
		super.onResume();
	}

	// 从SharedPreferences恢复界面配置选项的值
	private void restoreTalkCfg(View currCfgView) {
		// A key that has never been written falls back to its string resource default.
		loudonghao.setText(pref.getString("talk.building",getString(R.string.default_loudonghao)));
		danyuanhao.setText(pref.getString("talk.unit",getString(R.string.default_danyuanhao)));
		louchenghao.setText(pref.getString("talk.floor",getString(R.string.default_louchenghao)));
		fangjianhao.setText(pref.getString("talk.family",getString(R.string.default_fangjianhao)));
		deviceno.setText(pref.getString("talk.dcode",getString(R.string.default_deviceno)));
		synchronizeno.setText(pref.getString("talk.sync",getString(R.string.default_synchronizeno)));
	}
	/*
	 * 获取界面配置的选项，保存到SharedPreferences中。
	 */
	private void saveTalkCfg(View currCfgView) {
		// The four address strings are staged before the device number is checked, so they stay in
		// the editor even when that check fails.
		editor.putString("talk.building",loudonghao.getText().toString().trim());
		editor.putString("talk.unit",danyuanhao.getText().toString().trim());
		editor.putString("talk.floor",louchenghao.getText().toString().trim());
		editor.putString("talk.family",fangjianhao.getText().toString().trim());
		String d = deviceno.getText().toString().trim();
		int dv = 0;
		try {
			// Text that is not an integer, including empty text, becomes 0, which the check below
			// rejects.
			dv = Integer.parseInt(d);
		} catch (NumberFormatException e) {
			dv = 0;
		}
		// Only a positive integer device number commits: "12" passes, while "0", "-3" or "abc"
		// show talk_config_dcode_error; the trimmed text itself is stored, so "007" is kept as
		// "007" rather than "7".
		if (d.length() > 0 && dv > 0) {
			editor.putString("talk.dcode",d);
			// The sync number has no check and may be stored empty.
			editor.putString("talk.sync",synchronizeno.getText().toString().trim());
			editor.commit();
			Toast.makeText(mContext, getString(R.string.settingsuccess), Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(mContext, getString(R.string.talk_config_dcode_error), Toast.LENGTH_SHORT).show();
	}

}
