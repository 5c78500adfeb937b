package com.brisarix.utils

import android.content.Context
import android.graphics.Bitmap
import android.preference.PreferenceManager

import com.calterex.csrmeshdemo2.App
import com.ixdavo.v700.talk
import com.brisarix.activity.AlarmLogoActivity
import com.brisarix.bean.MsgBean
import com.brisarix.v700.dxml

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Glue between the intercom's native events and the app: the alarm store, the caller title, the
 * snapshot and the foreground notifications. context is the Application context, set once at
 * start-up (App.onCreate) before any event arrives.
 */
object Helper {

    lateinit var context: Context

    /**
     * An "sos" or "alarm" message of /ui/center/text. Its fields sit under params/data (type,
     * subtype, zone, way, sensor, build, unit, floor, family); params/from is the SIP address it
     * came from, which releaseSos answers. The record is stored unread with the time it came in,
     * then the open alarm list is told to reload and the alarm screen is shown (or held back
     * while a call is on, see AppHelper.showAlarmRecords). Room does not run on the main thread,
     * so the store and what follows it run on the IO dispatcher.
     */
    fun parseAlarm(xml: String) {
        val doc = dxml()
        if (!doc.parse(xml)) {
            LogUtils.e("Helper", "alarm not parsed: $xml")
            return
        }
        val msg = MsgBean(
            id = UUID.randomUUID().toString(),
            from = doc.getText("/params/from", ""),
            to = doc.getText("/params/to", ""),
            type = doc.getText("/params/data/type", ""),
            subtype = doc.getInt("/params/data/subtype", 0),
            zone = doc.getInt("/params/data/zone", 0),
            way = doc.getInt("/params/data/way", 0),
            sensor = doc.getInt("/params/data/sensor", 0),
            build = doc.getInt("/params/data/build", 0),
            unit = doc.getInt("/params/data/unit", 0),
            floor = doc.getInt("/params/data/floor", 0),
            family = doc.getInt("/params/data/family", 0),
            date = System.currentTimeMillis(),
            isRead = false
        )
        GlobalScope.launch(Dispatchers.IO) {
            App.get().msgDao.insertMsgBean(msg)
            AlarmLogoActivity.isNeedUpdate = true
            AppHelper.showAlarm()
        }
    }

    /**
     * /ui/talk/host2id names the calling station: its id (params/id), else its host
     * (params/host). TalkActivity shows it as the call's title until the call stops.
     */
    fun parseHost2id(xml: String) {
        val doc = dxml()
        if (!doc.parse(xml)) {
            return
        }
        talk.talkTitle = doc.getText("/params/id") ?: doc.getText("/params/host", "")
    }

    /**
     * Saves the current video frame to the gallery (Pictures/icom/).
     */
    fun capture(bitmap: Bitmap, context: Context) {
        val path = saveBitmapByMediaStore(bitmap, context)
        LogUtils.i("Helper", "capture: $path")
    }

    /**
     * Ends the incoming-call foreground notification (TalkService, id 212) once the talk screen is
     * up.
     */
    fun stopTalkNotification() {
        AppHelper.stopTalk()
        AppHelper.talkIntent = null
    }

    /**
     * Ends the alarm foreground notification (AlarmService, id 213) once the alarm list is up.
     */
    fun stopAlarmNotification() {
        AppHelper.stopAlarm()
        AppHelper.alarmIntent = null
    }

    fun stopNotification() {
        stopTalkNotification()
        stopAlarmNotification()
    }

    /**
     * Tells the station that raised an SOS that it has been seen here: a text message of type
     * "release" to msg.from, in the form TalkHelper.sendDeviceInfo uses (params/data/params with
     * event_url /msg/push/text), carrying this user and the alarm's address and zone. A record
     * without a sender has no one to answer.
     */
    fun releaseSos(msg: MsgBean) {
        if (msg.from.isEmpty()) {
            return
        }
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val xml = dxml()
        xml.setText("/params/to", msg.from)
        xml.setText("/params/data/params/event_url", "/msg/push/text")
        xml.setText("/params/data/params/data/type", "release")
        xml.setText("/params/data/params/data/user", sp.getString("sip.user", ""))
        xml.setInt("/params/data/params/data/build", msg.build)
        xml.setInt("/params/data/params/data/unit", msg.unit)
        xml.setInt("/params/data/params/data/floor", msg.floor)
        xml.setInt("/params/data/params/data/family", msg.family)
        xml.setInt("/params/data/params/data/zone", msg.zone)
        talk.request("/talk/sip/sendto", xml.toString())
    }
}
