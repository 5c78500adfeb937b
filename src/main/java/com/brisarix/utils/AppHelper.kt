/*
 * Decides how an incoming call or alarm is shown. If the device is unlocked and the app is in the
 * foreground, it opens an activity directly; otherwise it starts a foreground service, TalkService
 * or AlarmService. It keeps the intents of the services it starts, so stopTalk and stopAlarm can
 * stop the same services later. The no-argument entry points use Helper.context and catch any
 * exception. An alarm that arrives while talk.mStatus is non-zero is not shown. It also supplies a
 * default TLS socket factory.
 */
package com.brisarix.utils

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.util.Log

import com.ixdavo.v700.talk
import com.brisarix.activity.AlarmLogoActivity
import com.brisarix.activity.TalkActivity
import com.brisarix.smarthome.util.Constant

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

object AppHelper {

    /**
     * Set by showAlarmRecords only when it starts AlarmService; while it is still null, stopAlarm
     * does nothing.
     */
    var alarmIntent: Intent?=null

    var isVideoCalling=false
    /**
     * Same pattern for TalkService: set only on the service path of showTalk.
     */
    var talkIntent: Intent?=null
    var isAlarming = false

    var isConnectedIndoor=false
    var isConnectedSip=false

    fun showTalk(){
       try {
           LogUtils.d("AppHelper","context:${Helper.context}")
           showTalk(Helper.context)
       }catch (e:Exception){
           LogUtils.e("AppHelper",e.message ?: e.toString())
       }
    }

    fun showAlarm(){
        try {
            showAlarmRecords(Helper.context)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    fun stopTalk(){
        if (talkIntent!=null){
            Helper.context.stopService(talkIntent)
        }
    }

    fun stopAlarm(){
        if (alarmIntent!=null){
            Helper.context.stopService(alarmIntent)
        }
    }

    /**
     * init(null, null, null) gives a TLS context with the default key managers, trust managers and
     * random source; returns null if the context cannot be created.
     */
    fun getSSLSocketFactory(): SSLSocketFactory? {
        val instance=try {
            SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory
        } catch (e: Exception) {
            null
        }
        return instance
    }


    fun showTalk(activity: Context){
        Log.i("ForwardMe","showTalk")
        // Call-in mode sets ringing; call-out and any other mode set ringback.
        if (talk.talk_mode==Constant.STATE_CALL_IN){
            talk.mStatus = talk.sRinging
        }else if (talk.talk_mode==Constant.STATE_CALL_OUT){
            talk.mStatus = talk.sRingback
        }else{
            talk.mStatus = talk.sRingback
        }

        // Below Android O the activity is always launched directly, whatever the lock or
        // foreground state.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val flag=keyguardManager.isKeyguardLocked
            val isBack=isBackground(activity)
            val pm =activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Screen state is only logged; it does not affect the choice.
            val ifOpen=pm.isScreenOn
            LogUtils.d("AppHelper","flag:${flag} ifOpen:${ifOpen} isBack:${isBack}")

            // Example: unlocked and in the foreground opens TalkActivity; locked, or unlocked but
            // in the background, starts TalkService instead.
            if (!flag && !isBack) {
                LogUtils.d("AppHelper", "TalkActivity start")
                val intent = Intent(activity, TalkActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            } else {

                talkIntent = Intent(activity, TalkService::class.java)
                activity.startForegroundService(talkIntent)
            }
        }else{
            LogUtils.d("AppHelper", "TalkActivity start")
            val intent = Intent(activity, TalkActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }


    }

    /**
     * Returns true only when this app's process is listed and its importance is not
     * IMPORTANCE_FOREGROUND; if no process has the package name, it returns false.
     */
    fun isBackground(context: Context): Boolean {
        val am =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var isInBackground = false
        val runningProcesses =
            am.runningAppProcesses
        for (processInfo in runningProcesses) {
            if (processInfo.processName==context.packageName){

                Log.i(context.packageName,"appimportace =" + processInfo.importance
                        + ",context.getClass().getName()=" + context.javaClass.name)
                if (processInfo.importance
                    != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ) {
                    // 后台运行
                    Log.i(context.packageName, "background" + processInfo.processName)
                    isInBackground = true
                } else {
                    Log.i(context.packageName, "foreground" + processInfo.processName)
                    isInBackground = false
                }
                // Stops at the first process named after the package.
                break
            }
        }
        return isInBackground
    }

    fun showAlarmRecords(context:Context) {

        // Any non-zero talk.mStatus suppresses the alarm; the method sets pauseAlarm and returns
        // without showing anything.
        if (talk.mStatus!=0){
            talk.pauseAlarm=true
            return
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val flag = keyguardManager.isKeyguardLocked
            val isBack=isBackground(context)

            // This reverses showTalk's test: locked or in the background goes through
            // AlarmService, otherwise AlarmLogoActivity opens directly.
            if (flag||isBack){

                alarmIntent = Intent(context, AlarmService::class.java)
                context.startForegroundService(alarmIntent)

            }else{
                val intent = Intent(context, AlarmLogoActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }else{
            val intent = Intent(context, AlarmLogoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }


    }
}
