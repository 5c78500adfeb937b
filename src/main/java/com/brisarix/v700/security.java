/*
 * Holds alarm state for 16 zones and turns messages from the talk channel into zone settings, the
 * armed mode and alarm triggers. init must run first: it allocates the zone and io arrays and
 * keeps the Context used for broadcasts and for starting the alarm screen. update applies settings
 * pushed from the other side, and setDefence applies a local mode change and sends it back with
 * sync. io checks reported inputs against the armed state and the time since the last mode change
 * before it opens SecurityAlarmActivity.
 */
package com.brisarix.v700;

import android.content.Context;
import android.content.Intent;

import com.ixdavo.v700.talk;
import com.brisarix.smarthome.security.SecurityAlarmActivity;
import com.brisarix.utils.AppHelper;

import java.util.logging.Logger;

public class security {

    private static Logger log = Logger.getLogger("security");

    public static final int         max_zone = 16;
    public static alarm_zone []     zone;
    public static int []            io_st;
    public static int               defence;
    /**
     * Seconds after a mode change during which type 0 zones raise no alarm; io multiplies it by
     * 1000 to compare it with milliseconds.
     */
    public static int               timeout = 100;

    private static Context mContext;
    /**
     * Time in milliseconds of the last mode change, which starts the timeout window.
     */
    public  static long             mTs;

    public static void init(Context context) {
        zone = new alarm_zone[max_zone];
        for(int i=0; i<max_zone; i++) {
            zone[i] = new alarm_zone();
        }
        io_st = new int[max_zone];

        mContext = context;
    }

    public static void sync() {

        dxml xml = new dxml();
        xml.setInt("/params/defence", defence);

        talk.request("/talk/slave/security", xml.toString());

        log.info("------> Security sync ...");
    }

    public static void update(String s) {
        if(s == null)
            return;

        dxml xml = new dxml();
        xml.parse(s);

        for(int i=0; i<max_zone; i++) {
            // A -1 read means the zone is absent from the message, so that zone keeps its previous
            // settings.
            if(xml.getInt("/params/zone" + i + "/defence", -1) != -1) {
                zone[i].defence = xml.getInt("/params/zone" + i + "/defence", 0);
                zone[i].type    = xml.getInt("/params/zone" + i + "/type",    0);
                zone[i].delay   = xml.getInt("/params/zone" + i + "/delay",   0);
                zone[i].sensor  = xml.getInt("/params/zone" + i + "/sensor",  0);
                for(int j = 0; j < 4; j++) {
                    zone[i].scene[j] = xml.getInt("/params/zone" + i + "/scene" + j, 0);
                }
            }
        }

        if(xml.getInt("/params/defence", -1) != -1) {
            int new_defence = xml.getInt("/params/defence", 0);
            // Mode 0 disarms every zone; mode k arms each zone as its scene k-1 says, so mode 2
            // copies scene[1], and only modes 1 to 4 fit the four scene slots.
            if(new_defence == 0) {
                for (int i = 0; i < max_zone; i++) {
                    zone[i].defence = 0;
                }
            } else {
                for (int i = 0; i < max_zone; i++) {
                    zone[i].defence = zone[i].scene[new_defence - 1];
                }
            }
            defence = new_defence;
            mTs = System.currentTimeMillis();

            // The window comes from delay when it is present, otherwise from timeout, otherwise it
            // is 100 seconds.
            int s_timeout = xml.getInt("/params/delay", -1);
            if(s_timeout <  0) {
                s_timeout = xml.getInt("/params/timeout", 100);
            }
            timeout = s_timeout;

            Intent intent = new Intent("com.brisarix.smarthome.UpdateSecurityState");
            mContext.sendBroadcast(intent);

            log.info("------> Security update，defence = " + defence);
        }
    }

    public static void setDefence(int mode) {
        if(mode == 0) {
            for (int i = 0; i < max_zone; i++) {
                zone[i].defence = 0;
            }
        } else {
            for (int i = 0; i < max_zone; i++) {
                zone[i].defence = zone[i].scene[mode - 1];
            }
        }
        defence = mode;
        mTs = System.currentTimeMillis();
        sync();
    }

    public static void io(String s) {
        if(s == null)
            return;

        dxml xml = new dxml();
        xml.parse(s);

        Boolean alarm = false;
        // With timeout 100 and the mode changed 30 seconds ago, 30000 is below 100000, so the
        // window has not expired.
        Boolean expired = Math.abs(System.currentTimeMillis() - mTs) >= timeout*1000 ? true : false;

        for(int i=0; i<max_zone; i++) {
            // A zone missing from the message reads as 0, which is not the 0x10 skip value, so it
            // is handled like a reported input.
            int sio = xml.getInt("/params/io" + i, 0);

            if(sio == 0x10)
                continue;

            // Type 2 zones alarm whatever the mode or timer; type 0 zones alarm only after the
            // window and only with both the system and the zone armed; other types never alarm.
            if(zone[i].type == 2) {
                io_st[i] = sio;
                alarm = true;
            }
            else if(zone[i].type == 0) {
                if(!expired)    continue;
                if(defence == 0)    continue;
                if(zone[i].defence == 0)    continue;

                io_st[i] = sio;
                alarm = true;
            }
        }

        if(alarm && !AppHelper.INSTANCE.isAlarming()) {
            Intent intent = new Intent(mContext, SecurityAlarmActivity.class);
            // NEW_TASK is needed because the stored Context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public static void clear() {

        for(int i=0; i<max_zone; i++)
            io_st[i] = 0;
    }
}
