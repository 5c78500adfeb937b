/*
 * Push message hooks for the Pushwoosh library. Each received message configures talk with the
 * application context and logs its title, and opening a notification runs the default start path
 * before handlePush.
 */
package com.brisarix.utils

import com.ixdavo.v700.talk
import com.pushwoosh.notification.NotificationServiceExtension
import com.pushwoosh.notification.PushMessage

class NotificationServiceSample : NotificationServiceExtension() {
    /**
     * Returns true even when configuration or reading the title throws; the exception is only
     * logged.
     */
    override fun onMessageReceived(message: PushMessage): Boolean {
        try {
            talk.setConfig(this.applicationContext)
            val body = message.toJson()
            val title = body["title"].toString()
            LogUtils.i(msg = "fcm:${title}")
        } catch (e: Exception) {
            LogUtils.e(msg = "onMessageReceived:${e.message}")
        }

        return true
    }

    override fun startActivityForPushMessage(pushMessage: PushMessage) {
        super.startActivityForPushMessage(pushMessage)
        handlePush(pushMessage)
    }

    override fun onMessagesGroupOpened(pushMessagesList: MutableList<PushMessage>) {
    }

    private fun handlePush(message: PushMessage?) {
    }
}
