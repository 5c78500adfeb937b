/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TimerTaskStatus;

import java.util.ArrayList;

public interface IGetDeviceTimerStatusCallback {
    void onSuccess(ArrayList<TimerTaskStatus> timerTaskStatuses);

    void onError(String code, String error);
}
