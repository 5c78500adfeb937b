/*
 * Foreground service that announces an incoming call. When created, it ensures a high-importance
 * notification channel exists and posts a call-category notification whose full-screen intent
 * opens TalkActivity. It then enters the foreground with that notification and starts Sound
 * playback. It offers no binding and adds nothing to the default start handling, so the
 * notification is shown once per service instance, not once per start request.
 */
package com.brisarix.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.galnorex.ble.R
import com.brisarix.activity.TalkActivity
import com.brisarix.v700.Sound

class TalkService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.i(msg = "startService Talk")
        showTalk()
    }

    fun showTalk() {
        val intent = Intent(this, TalkActivity::class.java)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            LogUtils.i(msg = "notificationChannel: ${manager.getNotificationChannel("com.urmet.forwardm")}")
            // The channel is created only when missing; an existing channel keeps its stored
            // importance, which can't be changed after creation.
            if (manager!!.getNotificationChannel("com.urmet.forwardm") == null) {
                manager!!.createNotificationChannel(
                    NotificationChannel(
                        "com.urmet.forwardm",
                        "forwardme",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
            }
        }
        val pi: PendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notification: Notification =
            NotificationCompat.Builder(this, "forwardme")
                .setSmallIcon(R.mipmap.galnorex_launcher)
                .setContentTitle(getString(R.string.Intercom))
                .setContentText(getString(R.string.talk_incoming_call))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setChannelId("com.urmet.forwardm")
                .setFullScreenIntent(pi, true)
                .build()
        LogUtils.i(msg = "startForeground")
        startForeground(212, notification)
        Sound.playMusic(this, true)

    }
}
