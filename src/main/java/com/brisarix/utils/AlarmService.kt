/*
 * Foreground service that raises a high-priority alarm notification whose full-screen intent opens
 * AlarmLogoActivity. On creation it runs showAlarm on the main thread. showAlarm makes sure the
 * notification channel exists on Android O and later, builds the notification and promotes the
 * service to the foreground. AppHelper.showAlarmRecords starts it with startForegroundService and
 * AppHelper.stopAlarm stops it; it offers no binding.
 */
package com.brisarix.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.galnorex.ble.R
import com.brisarix.activity.AlarmLogoActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AlarmService : Service() {
    override fun onBind(p0: Intent?): IBinder? {
        return null;
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        return super.onStartCommand(intent, flags, startId)

    }

    override fun onCreate() {
        super.onCreate()
        // The inner launch on Dispatchers.Main makes showAlarm build and post the notification on
        // the main thread.
        GlobalScope.launch {

            GlobalScope.launch(Dispatchers.Main) {

                showAlarm()

            }

        }
    }

    fun showAlarm() {
        val activity= this
        val intent = Intent(activity,AlarmLogoActivity::class.java)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val channelName = "forwardme"
            // The channel is created only the first time; later starts find it and keep its
            // existing settings.
            val ch = manager.getNotificationChannel("com.urmet.forwardm")
            if (ch == null) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel("com.urmet.forwardm", channelName,importance)

                manager.createNotificationChannel(channel)
            }
        }

        val fullScreenPendingIntent = PendingIntent.getActivity(
            activity, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT)

        // setChannelId below replaces the channel id passed to the builder, so the notification
        // goes to the channel created above.
        var builder= NotificationCompat.Builder(activity,"forwardme")
            .setSmallIcon(R.mipmap.galnorex_launcher)
            .setContentTitle("Alarm From ForwardMe")

            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setChannelId("com.urmet.forwardm")
            .setFullScreenIntent(fullScreenPendingIntent,true)

        var notification=builder.build()
        // Promotes the service to the foreground with notification id 213.
        startForeground(213,notification)

    }
}
