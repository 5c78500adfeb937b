/*
 * Wraps the Tuya Home SDK scene API behind one shared instance, covering listing scenes, building
 * device, group, scene and delay tasks, and creating, modifying, running, enabling, disabling and
 * deleting scenes. The task builders and getSceneTimerCondition return objects the caller collects
 * into the lists handed to createScene. createScene and the per-scene operations report their
 * results asynchronously through the supplied callback. Per-scene operations obtain an SDK scene
 * object from the bean's id on every call instead of holding one. The timer builders read the
 * shared NortazoManager.gatewayBean to choose a timezone.
 */
package au.com.nortazo.www.scene;

import au.com.nortazo.www.NortazoManager;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NortazoSceneManager {

    /**
     * Created eagerly at class load, so every caller of getInstance receives this same object,
     * which holds no state of its own.
     */
    public static final NortazoSceneManager mInstance = new NortazoSceneManager();

    public static NortazoSceneManager getInstance() {
        return mInstance;
    }

    /**
     * Scenes for the given home arrive later through the callback, not as a return value.
     */
    public void querySceneList(long homeId, ITuyaResultCallback<List<SceneBean>> callback) {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, callback);
    }

    /**
     * The actions map is forwarded as is to the SDK's data-point task builder, keyed to the device
     * id.
     */
    public SceneTask createDeviceTask(String id, HashMap<String, Object> actions) {
        return TuyaHomeSdk.getSceneManagerInstance().createDpTask(id, actions);
    }

    public SceneTask createGroupTask(long groupId, HashMap<String, Object> actions) {
        return TuyaHomeSdk.getSceneManagerInstance().createDpGroupTask(groupId, actions);
    }

    public SceneTask createSceneTask(SceneBean sceneBean) {
        return TuyaHomeSdk.getSceneManagerInstance().createSceneTask(sceneBean);
    }

    /**
     * The returned delay task can be added to the task list given to createScene like any other
     * task.
     */
    public SceneTask createDelayTask(int ruleId, int delay) {
        return TuyaHomeSdk.getSceneManagerInstance().createDelayTask(ruleId, delay);
    }

    /**
     * Arguments pass to the SDK in the same order. Conditions and tasks are usually built first
     * with this class's builder methods.
     */
    public void createScene(long homeId, String name, String background, List<SceneCondition> conditions, List<SceneTask> tasks, int matchType, ITuyaResultCallback<SceneBean> callback) {
        TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, name, background, conditions, tasks, matchType, callback);
    }

    public void modifyScene(SceneBean sceneBean, ITuyaResultCallback<SceneBean> callback) {
        // The SDK scene object is looked up by the bean's id, so the bean must be non-null and
        // carry the id of an existing scene.
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, callback);
    }

    public void executeScene(SceneBean sceneBean, IResultCallback callback) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).executeScene(callback);
    }

    /**
     * Used when only the id is known. The SceneBean overload below does the same thing using the
     * bean's id.
     */
    public void deleteScene(String sceneId, IResultCallback resultCallback) {
        TuyaHomeSdk.newSceneInstance(sceneId).deleteScene(resultCallback);
    }

    public void deleteScene(SceneBean sceneBean, IResultCallback resultCallback) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(resultCallback);
    }

    public void onDestroy(SceneBean sceneBean) {
        // Releases the SDK's shared scene manager as well as the object for this scene, so other
        // scene work through the manager happens after this call.
        TuyaHomeSdk.getSceneManagerInstance().onDestroy();
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).onDestroy();
    }

    public void onDisableScene(SceneBean sceneBean, IResultCallback callback) {
        // The bean's id is used twice: once to obtain the scene object and again as the argument
        // to disableScene.
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).disableScene(sceneBean.getId(), callback);
    }

    public void onEnableScene(SceneBean sceneBean, IResultCallback callback) {
        TuyaHomeSdk.newSceneInstance(sceneBean.getId()).enableScene(sceneBean.getId(), callback);
    }

    /**
     * Returns null unless all four keys name, loop, time and date are present and non-null. For
     * example, a map holding name, loop and time but no date yields null without touching the SDK.
     */
    public SceneCondition getSceneTimerCondition(Map<String, String> timer) {
        /*
          {
            "date": "2017-10-31",
            "loop": "1000000",
            "name": "excuse-name",
            "time": "04:15"
          }
       */
        if (timer != null && timer.get("name") != null && timer.get("loop") != null && timer.get("time") != null &&
                timer.get("date") != null) {
            String timezoneId;

            // Timezone order: the gateway's timezone id if one is set, then the device default,
            // then the fixed fallback below.
            if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getTimezoneId() != null) {
                timezoneId = NortazoManager.gatewayBean.getTimezoneId();
            } else {
                TimeZone timeZone = TimeZone.getDefault();
                if (timeZone == null || timeZone.getID() == null) {
                    // Should never happen, but in the event it does assume it's Adelaide :)
                    timezoneId = "Australia/Adelaide";
                } else {
                    timezoneId = timeZone.getID();
                }
            }
            TimerRule timerRule = TimerRule.newInstance(
                    timezoneId, timer.get("loop"),
                    timer.get("time"), timer.get("date"));
            // A null TimerRule from the SDK is passed on as a null condition rather than raising
            // an error.
            if (timerRule == null) return null;
            // The loop string is used both inside the rule and as the condition's first argument,
            // next to the name and the literal "timer".
            return SceneCondition.createTimerCondition(
                    timer.get("loop"),
                    timer.get("name"),
                    "timer",
                    timerRule);
        }
        return null;
    }

    /**
     * The homeBean is not used yet; the timezone comes from the gateway, falling back to the
     * device's default timezone.
     */
    public SceneCondition getSceneTimerConditionWithTimeZone(HomeBean homeBean, Map<String, String> timer) {
        /*
          {
            "date": "2017-10-31",
            "loop": "1000000",
            "name": "excuse-name",
            "time": "04:15"
          }
       */
        if (timer != null && timer.get("name") != null && timer.get("loop") != null && timer.get("time") != null &&
                timer.get("date") != null) {

            // For the same map, this gives the same result as getSceneTimerCondition: same key
            // checks, same timezone order, same null returns.
            String timezoneId;
            if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getTimezoneId() != null) {
                timezoneId = NortazoManager.gatewayBean.getTimezoneId();
            } else {
                TimeZone timeZone = TimeZone.getDefault();
                if (timeZone == null || timeZone.getID() == null) {
                    // Should never happen, but in the event it does assume it's Adelaide :)
                    timezoneId = "Australia/Adelaide";
                } else {
                    timezoneId = timeZone.getID();
                }
            }
            TimerRule timerRule = TimerRule.newInstance(
                    timezoneId, timer.get("loop"),
                    timer.get("time"), timer.get("date"));
            if (timerRule == null) return null;
            return SceneCondition.createTimerCondition(
                    timer.get("loop"),
                    timer.get("name"),
                    "timer",
                    timerRule);
        }
        return null;
    }
}
