/*
 * Thin wrappers over the Tuya home SDK for listing, reading, creating, updating and dismissing
 * homes, creating a SIG mesh inside a home, and fetching an activator token. Each call is
 * forwarded straight away, and its result comes back through the caller's callback.
 */
package au.com.nortazo.www.home;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;

public class NortazoHomeManager {

    public static final NortazoHomeManager mInstance = new NortazoHomeManager();

    public static NortazoHomeManager getInstance() {
        return mInstance;
    }

    public void queryHomeList(ITuyaGetHomeListCallback tuyaGetHomeListCallback) {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(tuyaGetHomeListCallback);
    }

    public void queryHomeListByHomeID(long homeId, ITuyaHomeResultCallback tuyaHomeResultCallback) {
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(tuyaHomeResultCallback);
    }

    public void delHome(long homeId, IResultCallback callback) {
        TuyaHomeSdk.newHomeInstance(homeId).dismissHome(callback);
    }

    /**
     * Only the name comes from the caller; both numeric arguments are zero, the string argument is
     * empty and the room list is empty.
     */
    public void createNewHome(String name, ITuyaHomeResultCallback tuyaHomeResultCallback) {
        ArrayList<String> rooms = new ArrayList<>();
        TuyaHomeSdk.getHomeManagerInstance().createHome(name, 0, 0, "", rooms, tuyaHomeResultCallback);
    }

    /**
     * The stored home name joins both inputs with a plus sign, so "Home" and "Mesh1" become
     * "Home+Mesh1".
     */
    public void updateMesh(long homeId, String name, String newName, IResultCallback callback) {
        String value = name + "+" + newName;
        TuyaHomeSdk.newHomeInstance(homeId).updateHome(value, 0, 0, "", callback);
    }

    public void createNewMesh(long homeId, ITuyaResultCallback<SigMeshBean> callback) {
        TuyaHomeSdk.newHomeInstance(homeId).createSigMesh(callback);
    }

    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, callback);
    }

}
