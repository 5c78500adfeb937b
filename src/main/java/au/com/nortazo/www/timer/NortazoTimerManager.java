/*
 * Forwards device and group timer operations to the Tuya SDK's timer manager through one shared
 * instance. The operations add, remove and update timers, turn timers or whole categories on and
 * off, and query them. Each method passes its arguments through and returns nothing. Outcomes
 * arrive asynchronously through the callback the caller provides.
 */
package au.com.nortazo.www.timer;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IGetDeviceTimerStatusCallback;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;

import java.util.Map;

public class NortazoTimerManager {

    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    public static final NortazoTimerManager mInstance = new NortazoTimerManager();

    public static NortazoTimerManager getInstance() {
        return mInstance;
    }

    /**
     * Add a countdown, timed task, group timed task
     *
     * @param deviceId Device id or group id
     */
    public void addTimerWithTask(String deviceId, String category, String loops,
                                 Map<String, Object> actions, String desc, IResultStatusCallback callback) {
        // The wrapper takes category before loops, but the SDK call receives loops first, then
        // category. The trailing false and empty string are fixed, so callers cannot set them.
        TuyaHomeSdk.getTimerManagerInstance().addTimerWithTask(deviceId, loops, category, actions, desc, false, "", callback);
    }

    public void removeTimerWithTask(String deviceId, String tipId, String category, IResultStatusCallback callback) {
        // The tipId and category identify which timer to remove on the given device or group.
        TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask(deviceId, tipId, category, callback);
    }

    public void updateTimerWithTask(String deviceId, String tipId, String loops, String desc, String category, IResultStatusCallback callback) {
        TuyaHomeSdk.getTimerManagerInstance().updateTimerWithTask(deviceId, tipId, loops, desc, category, callback);
    }

    public void getTimerTaskStatusWithDeviceId(String deviceId, IGetDeviceTimerStatusCallback callback) {
        TuyaHomeSdk.getTimerManagerInstance().getTimerTaskStatusWithDeviceId(deviceId, callback);
    }

    public void updateTimerTaskStatusWithTask(String deviceId, String category, int status, IResultStatusCallback callback) {
        // Applies one status value to the whole category of timers on the device, unlike
        // updateTimerStatusWithTask, which targets a single timer id.
        TuyaHomeSdk.getTimerManagerInstance().updateTimerTaskStatusWithTask(deviceId, category, status, callback);
    }

    public void updateTimerStatusWithTask(String deviceId, String timerId, String loops, boolean isOpen, IResultStatusCallback callback) {
        TuyaHomeSdk.getTimerManagerInstance().updateTimerStatusWithTask(deviceId, timerId, loops, isOpen, callback);
    }

    public void getTimerWithTask(String deviceId, String category, IGetTimerWithTaskCallback callback) {
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask(deviceId, category, callback);
    }

    public void getAllTimerWithDeviceId(String devId, IGetAllTimerWithDevIdCallback callback) {
        // Fetches every timer for the device regardless of category.
        TuyaHomeSdk.getTimerManagerInstance().getAllTimerWithDeviceId(devId, callback);
    }


}
