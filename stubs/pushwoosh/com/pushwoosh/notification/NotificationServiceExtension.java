// Stand-in for com.pushwoosh.notification.NotificationServiceExtension (Pushwoosh 5+, not served;
// the served 4.x lacks it). The receiver that gets a push hands it to handleMessage.
package com.pushwoosh.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/** Lets the app see each push first and decide how an opened push starts the app. */
public abstract class NotificationServiceExtension {
    private Context applicationContext;

    /**
     * Delivers one push: onMessageReceived decides; when it returns false (not handled), the app is
     * started for the message.
     */
    public final void handleMessage(Context context, Bundle pushBundle) {
        applicationContext = context.getApplicationContext();
        PushMessage message = new PushMessage(pushBundle);
        if (!onMessageReceived(message)) {
            startActivityForPushMessage(message);
        }
    }

    protected Context getApplicationContext() {
        return applicationContext;
    }

    /** Returns true when the app handled the push itself. */
    protected boolean onMessageReceived(PushMessage message) {
        return false;
    }

    /** Starts the app's launcher activity with the push payload as extras. */
    protected void startActivityForPushMessage(PushMessage message) {
        Context context = getApplicationContext();
        if (context == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launch.putExtra("pushwoosh_payload", message.toJson().toString());
        context.startActivity(launch);
    }

    /** Called when a group of grouped notifications is opened. */
    protected void onMessagesGroupOpened(List<PushMessage> messages) {
    }
}
