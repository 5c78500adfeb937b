/*
 * Handles three broadcast actions. On boot it reads the auto_start preference and only logs. On
 * the setup action it copies intercom and SIP settings from string extras into the default shared
 * preferences and then calls talk.setConfig. On the stop-music action it stops Sound playback.
 */
package com.brisarix.smarthome.util;

import static com.brisarix.smarthome.util.Constant.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixdavo.v700.talk;
import com.brisarix.v700.Sound;

import java.util.logging.Logger;

public class AutoStartReceiver extends BroadcastReceiver {
	private static Logger log = Logger.getLogger("AutoStartReceiver");

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(bootCompleted)) {
			// An unset auto_start counts as true; either way this branch only logs.
			Boolean isAutoStart = Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_start", true));
			if (isAutoStart) {
				log.info("------> AutoStartReceiver complete...");
			}
		} else if (intent.getAction().equals("com.brisarix.iHome.setup")) {
			// Only extras that are present get written, so a missing extra leaves the stored value
			// unchanged; extra names differ from the stored keys, for example talk_room goes to
			// KEY_TALK_FAMILY and talk_server to KEY_OTHER_MANAGE_SERVER_IP.
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
			if (intent.getStringExtra("sip_proxy") != null) {
				edit.putString(KEY_SIP_PROXY_IP, intent.getStringExtra("sip_proxy"));
			}
			if (intent.getStringExtra("sip_user") != null) {
				edit.putString(KEY_SIP_USER, intent.getStringExtra("sip_user"));
			}
			if (intent.getStringExtra("sip_passwd") != null) {
				edit.putString(KEY_SIP_PASSWORD, intent.getStringExtra("sip_passwd"));
			}
			if (intent.getStringExtra("talk_build") != null) {
				edit.putString(KEY_TALK_BUILDING, intent.getStringExtra("talk_build"));
			}
			if (intent.getStringExtra("talk_unit") != null) {
				edit.putString(KEY_TALK_UNIT, intent.getStringExtra("talk_unit"));
			}
			if (intent.getStringExtra("talk_floor") != null) {
				edit.putString(KEY_TALK_FLOOR, intent.getStringExtra("talk_floor"));
			}
			if (intent.getStringExtra("talk_room") != null) {
				edit.putString(KEY_TALK_FAMILY, intent.getStringExtra("talk_room"));
			}
			if (intent.getStringExtra("talk_dcode") != null) {
				edit.putString(KEY_TALK_DCODE, intent.getStringExtra("talk_dcode"));
			}
			if (intent.getStringExtra("talk_sync") != null) {
				edit.putString(KEY_TALK_SYNC, intent.getStringExtra("talk_sync"));
			}
			if (intent.getStringExtra("talk_server") != null) {
				edit.putString(KEY_OTHER_MANAGE_SERVER_IP, intent.getStringExtra("talk_server"));
			}
			if (intent.getStringExtra("talk_user") != null) {
				edit.putString(KEY_TALK_USER, intent.getStringExtra("talk_user"));
			}
			if (intent.getStringExtra("talk_passwd") != null) {
				edit.putString(KEY_TALK_PASSWORD, intent.getStringExtra("talk_passwd"));
			}
			if (intent.getStringExtra("talk_bitrate") != null) {
				edit.putString(KEY_OTHER_VIDEO_BITRATE, intent.getStringExtra("talk_bitrate"));
			}
			// commit writes synchronously, so the new values are in preferences before
			// talk.setConfig is called.
			edit.commit();
			talk.setConfig(context);
		} else if (intent.getAction().equals("com.brisarix.stopMusic")) {
			Sound.INSTANCE.stopMusic();
		}
	}
}
