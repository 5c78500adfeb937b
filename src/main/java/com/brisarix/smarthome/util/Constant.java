/*
 * Holds shared constants for the app: preference keys, broadcast action names, slash-separated
 * response paths, numeric state and mode codes and mic volume levels. It also has intToIp, which
 * formats a packed IPv4 int as dotted text. Classes import it statically; for example, the
 * security screens use updateSecurityStateAction, max_zone and the SECURITY_* codes.
 */
package com.brisarix.smarthome.util;

public final class Constant {
	public static final String KEY_ZONE_INDEX = "zone.index";
	public static final String KEY_ZONE_SENSOR = "zone.sensor";
	public static final String KEY_ZONE_MSG = "zone.msg";
	public static final String KEY_ZONE_TYPE = "zone.type";
	public static final String KEY_ZONE_DELAY = "zone.delay";
	public static final String KEY_ZONE_SCENES = "zone.scenes";
	public static final String KEY_ZONE_DEFENCE = "zone.defence";

	/**
	 * Small code sets whose values repeat across sets (0x00 is DEVICE_OFF, USER_REG_STATUS_NON and
	 * STATE_CALL_IN), so a value only has meaning together with the field that holds it.
	 */
	public static final int DEVICE_OFF = 0x00;
	public static final int DEVICE_ON = 0x01;
	public static final int USER_REG_STATUS_NON = 0x00;
	public static final int USER_REG_STATUS_FALIL = 0x01;
	public static final int USER_REG_STATUS_REGISTERING = 0x02;
	public static final int USER_REG_STATUS_SUCCESS = 0x03;
	public static final int USER_GET_ACCOUNT = 0x04;
	public static final int STATE_CALL_IN = 0x00;
	public static final int STATE_CALL_OUT = 0x01;
	public static final int STATE_MONITOR = 0x02;
	/**
	 * Broadcast action strings; the two android.* ones are platform actions, and the rest are
	 * app-defined and must match between sender and receiver, e.g. updateSecurityStateAction is
	 * registered by both security activities.
	 */
	public static final String WIFIACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String bootCompleted = "android.intent.action.BOOT_COMPLETED";
	public static final String updateSecurityStateAction = "com.brisarix.smarthome.UpdateSecurityState";
	public static final String updateDevicesStateAction = "com.brisarix.smarthome.UpdateDevicesState";
	public static final String callStateAction = "com.brisarix.smarthome.CallStateAction";
	public static final String sipQueryTimeoutAction = "com.brisarix.smarthome.SipQueryTimeoutAction";
	public static final String ETHACTION = "android.intent.action.ETH_STATE";
	/**
	 * Number of zone slots SecurityAlarmActivity scans in security.io_st, so that array needs at
	 * least 16 entries.
	 */
	public static final int max_zone = 16;
	public static final int CENTER_UPDATE = 5;
	public static final int MONITOR_UPDATE = 6;
	public static final int CURTAIN_PAUSE = 2;
	public static final int QUERY_TIME = 15 * 1000;
	public static final String AIR_ROOM_ID = "air";
	public static final String LIGHT_ROOM_ID = "light";
	public static final String CURTAIN_ROOM_ID = "curtain";
	/**
	 * Eight delay choices as strings, indexed 0 to 7; index 6 gives "40".
	 */
	public static final String[] delayString = { "0", "5", "10", "15", "20", "25", "40", "60" };
	public static final int[] airMode = { 0, 1, 2, 3, 4 };
	// Application
	public static final String KEY_TALK_BUILDING = "talk.building";
	/**
	 * Together with KEY_TALK_BUILDING above, these keys are written by AutoStartReceiver from the
	 * setup broadcast, e.g. the talk_build extra is stored under "talk.building".
	 */
	public static final String KEY_TALK_UNIT = "talk.unit";
	public static final String KEY_TALK_FLOOR = "talk.floor";
	public static final String KEY_TALK_FAMILY = "talk.family";
	public static final String KEY_TALK_DCODE = "talk.dcode";
	public static final String KEY_TALK_SYNC = "talk.sync";
	public static final String KEY_TALK_USER = "talk.user";
	public static final String KEY_TALK_PASSWORD = "talk.password";
	/**
	 * Paths into a response document, grouped by section: app, concierge_1, sip, rtp and video.
	 */
	public static final String PARM_APP_BUILDING = "/response/app/building";
	public static final String PARM_APP_UNIT = "/response/app/unit";
	public static final String PARM_APP_FLOOR = "/response/app/floor";
	public static final String PARM_APP_FAMILY = "/response/app/family";
	public static final String PARM_APP_NODE = "/response/app/node";
	public static final String PARM_APP_USER = "/response/app/user";
	public static final String PARM_APP_REALM = "/response/app/realm";
	public static final String PARM_APP_PASSWD = "/response/app/passwd";
	public static final String PARM_CONCIERGE_1_USER = "/response/concierge_1/user";
	public static final String PARM_APP_SENDREGISTER = "/response/app/sendregister";
	public static final String PARM_SIP_PORT_OVERRIDE = "/response/app/sip_port_override";
	// SIP
	public static final String KEY_SIP_SWITCH = "sip.switch";
	/**
	 * KEY_SIP_PROXY_IP, KEY_SIP_USER and KEY_SIP_PASSWORD receive the sip_proxy, sip_user and
	 * sip_passwd extras in AutoStartReceiver.
	 */
	public static final String KEY_SIP_PROXY_IP = "sip.proxy.ip";
	public static final String KEY_SIP_USER = "sip.user";
	public static final String KEY_SIP_PASSWORD = "sip.password";
	public static final String KEY_SIP_Pincode = "sip.pincode";
	public static final String KEY_SIP_PROXY_REALM = "sip.proxy.realm";
	/**
	 * Scheme prefix of a SIP URI.
	 */
	public static final String SIP_PREFIX = "sip:";
	public static final String PARM_SERVER_PORT = "/response/sip/server_port";
	public static final String PARM_USE_IPV4_ONLY = "/response/sip/use_ipv4_only";
	public static final String PARM_USE_IPV6_ONLY = "/response/sip/use_ipv6_only";
	public static final String PARM_DTMF_METHOD = "/response/sip/dtmf_method";
	public static final String PARM_MEDIA_ENCRYPT = "/response/sip/media_encrypt";
	public static final String PARM_CPE_PORT_RANDOM = "/response/sip/cpe_port_random";
	public static final String PARM_REGISTER_ONLINE = "/response/sip/register_online";
	public static final String PARM_PING_OPTIONS = "/response/sip/ping_options";
	// RTP
	public static final String PARM_RTP_RTP_PORT = "/response/rtp/rtp_port";
	public static final String PARM_RTP_JITT_COMP = "/response/rtp/jitt_comp";
	public static final String PARM_RTP_TIMEOUT = "/response/rtp/timeout";
	// VIDEO
	public static final String PARM_VIDEO_RTP_PORT = "/response/video/rtp_port";
	public static final String PARM_VIDEO_JITT_COMP = "/response/video/jitt_comp";
	public static final String PARM_VIDEO_SIZE = "/response/video/size";
	// OTHER
	public static final String KEY_OTHER_MANAGE_SERVER_IP = "manage.server.ip";
	/**
	 * Stored from the talk_bitrate extra by AutoStartReceiver, as a string.
	 */
	public static final String KEY_OTHER_VIDEO_BITRATE = "video_bitrate";
	public static final String PARM_PINCODE = "pincode";
	public static final String PARM_MIC_VALUE = "mic_value";
	/**
	 * Gain values for mic levels 0 to 7, rising from 0.0 to 1.00; each MIC_VOLUME_LEVELn below is
	 * the matching index, e.g. level 3 pairs with 0.15f.
	 */
	public static final float MIC_VOLUME_LEVEL0_VALUE = 0.0f;
	public static final float MIC_VOLUME_LEVEL1_VALUE = 0.08f;
	public static final float MIC_VOLUME_LEVEL2_VALUE = 0.10f;
	public static final float MIC_VOLUME_LEVEL3_VALUE = 0.15f;
	public static final float MIC_VOLUME_LEVEL4_VALUE = 0.20f;
	public static final float MIC_VOLUME_LEVEL5_VALUE = 0.30f;
	public static final float MIC_VOLUME_LEVEL6_VALUE = 0.50f;
	public static final float MIC_VOLUME_LEVEL7_VALUE =  1.00f;
	public static final int MIC_VOLUME_LEVEL0 =  0;
	public static final int MIC_VOLUME_LEVEL1 =  1;
	public static final int MIC_VOLUME_LEVEL2 =  2;
	public static final int MIC_VOLUME_LEVEL3 =  3;
	public static final int MIC_VOLUME_LEVEL4 =  4;
	public static final int MIC_VOLUME_LEVEL5 =  5;
	public static final int MIC_VOLUME_LEVEL6 =  6;
	/**
	 * Highest level index, paired with MIC_VOLUME_LEVEL7_VALUE.
	 */
	public static final int MIC_VOLUME_LEVEL_MAX = 7;
	
	public static final int FEED_FISH = 0x01;
	public static final int WATER_FLOWER = 0x00;
	public static final int SWEEP_FLOOR = 0x02;
	/**
	 * Defence modes 0 to 3; SecurityArrangeActivity uses them as indexes into its button, icon and
	 * text lists, and SecurityAlarmActivity writes SECURITY_WITHDRAW.
	 */
	public static final int SECURITY_WITHDRAW = 0x00;
	public static final int SECURITY_OUTHOME = 0x01;
	public static final int SECURITY_INHOME = 0x02;
	public static final int SECURITY_SLEEP = 0x03;
	/**
	 * A separate code set reusing 0 to 2, distinct from the defence modes above despite the shared
	 * prefix.
	 */
	public static final int SECURITY_ENERGY = 0x01;
	public static final int SECURITY_DELAY = 0x00;
	public static final int SECURITY_24H = 0x02;
	public static final int UNIT_MAX_COUNT = 10;
	public static final int SMART_KITCHEN_DEVICES_COUNT = 9;
	public static final int ASSIST_ONOFF = 1;
	public static final int SIP_SHOW_REG_STATUS = 1;
	public static final int REQUEST_SUCCESS = 2;
	public static final int REQUEST_FAIL = 3;

	public static String intToIp(int ipAddress) {
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
	}

}
