/*
 * Serves as one facade over the user, home, device, group, floor, scene and timer managers. Most
 * methods forward their arguments unchanged to that manager's getInstance() and let its callback
 * or return value carry the result. App-wide state lives in public static fields: the current
 * home, the home list, the gateway and mesh objects, and insertion-ordered maps indexing devices,
 * groups and scenes. Callers can fill and read these fields directly, and resetAllData clears
 * them. A few lookup helpers read that state: the MAC, DID and group-name lookups scan homeBean's
 * lists, while the local-id and scene-name lookups read the maps.
 */
package au.com.nortazo.www;

import android.content.Context;
import android.util.Log;

import au.com.nortazo.www.base.NortazoUserInfo;
import au.com.nortazo.www.device.NortazoDeviceManager;
import au.com.nortazo.www.device.usercallback.DeviceCallBack;
import au.com.nortazo.www.floor.NortazoFloorManager;
import au.com.nortazo.www.group.NortazoGroupManager;
import au.com.nortazo.www.home.NortazoHomeManager;
import au.com.nortazo.www.scene.NortazoSceneManager;
import au.com.nortazo.www.timer.NortazoTimerManager;
import au.com.nortazo.www.user.NortazoUserManager;
import au.com.nortazo.www.user.usercallback.UserCallBack;

import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaGetRoomListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaRoomResultCallback;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IGetDeviceTimerStatusCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NortazoManager {

    /**
     * Created lazily by getInstance. The class has no instance fields, so all data sits in the
     * static fields below and is shared however the object is obtained.
     */
    public static NortazoManager mInstance = null;
    //懒加载
    public static NortazoManager getInstance(Context context){
        // The stored Context is overwritten on every call, even when the instance already exists,
        // so the most recent caller's context is the one kept.
        mContext = context;
        if (mInstance == null){
            mInstance = new NortazoManager();
        }
        return mInstance;
    }
    private static Context mContext;
    /**
     * 是否在线
     */
    public  static boolean isOnline = true;
    /**
     * 是否存在网关
     */
    public static boolean isHaveGateway = false;
    /**
     * 是否有Pangu设备
     */
    public static boolean isHavePangu = false;

    /**
     * 当前使用的Home
     */
    public static  HomeBean homeBean ;
    /**
     * resetAllData empties this list in place rather than replacing it, so any reference to it
     * held elsewhere sees the cleared list.
     */
    public static List<HomeBean> homeBeans = new ArrayList<>();
    /**
     * Starts at -1, and resetAllData does not change it.
     */
    public static long homeID = -1;
    /**
     * Sig Blue Mesh 相关
     */
    public  static SigMeshBean sigMeshBean = new SigMeshBean();
    /**
     * resetAllData sets this to null, but it leaves sigMeshBean and mTuyaSigMeshDevice holding
     * their values.
     */
    public static DeviceBean gatewayBean = null;
    public static ITuyaBlueMeshDevice mTuyaSigMeshDevice;
    /**
     * Every map here is a LinkedHashMap, so iteration follows insertion order. Within this class
     * only allDevice and allScenesByName are read; the others are only cleared by resetAllData.
     */
    public static Map<String, DeviceBean> allDevice = new LinkedHashMap<>();
    public static Map<String, DeviceBean> allDeviceByID = new LinkedHashMap<>();
    public static Map<String, DeviceBean> allDeviceByNodeID = new LinkedHashMap<>();
    public static Map<String, GroupBean> allGroupByName = new LinkedHashMap<>();
    public static Map<String, GroupBean> allGroups = new LinkedHashMap<>();
    public static Map<Long,GroupBean> allGroupById = new LinkedHashMap<>();

    public static Map<String, SceneBean> allScenes = new LinkedHashMap<>();
    public static Map<String, SceneBean> allScenesByName = new LinkedHashMap<>();
    /**
     * 回收资源数据
     */
    public void resetAllData() {
        isHaveGateway = false;
        allDevice.clear();
        allDeviceByID.clear();
        allDeviceByNodeID.clear();
        allGroupByName.clear();
        allGroups.clear();
        allGroupById.clear();
        allScenes.clear();
        allScenesByName.clear();
        gatewayBean = null;
        homeBean = null;
        homeBeans.clear();
    }

    /**
     * * NortazoUserManager
     */

    //get the validate code
    public void getValidateCode(String countryCode, String account, UserCallBack userCallBack) {
        // Each user method returns nothing; the outcome comes back only through userCallBack from
        // the user manager singleton.
        NortazoUserManager.getInstance().getValidateCode(countryCode, account, userCallBack);
    }

    //get the validate code on email
    public void getValidateCodeOnEmail(String countryCode, String account, UserCallBack userCallBack) {
        NortazoUserManager.getInstance().getValidateCodeOnEmail(countryCode, account, userCallBack);
    }

    //login
    public void userLogin(String countryCode, String account, String password, UserCallBack userCallBack) {
        NortazoUserManager.getInstance().userLogin(countryCode, account, password, userCallBack);
    }

    //register
    public void userRegister(String countryCode, String account, String password, String code, UserCallBack userCallBack) {
        NortazoUserManager.getInstance().userRegister(countryCode, account, password, code, userCallBack);
    }

    public void changeUserInfo(NortazoUserInfo user, UserCallBack userCallBack) {

    }

    public void changeUserPassword(String password, UserCallBack userCallBack) {

    }

    public void getUserInfo(UserCallBack userCallBack) {

    }
    /**
     * * NortazoUserManager End
     */

    /**
     * * NortazoHomeManager
     */
    //query home list
    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        // Home operations forward their arguments unchanged to the home manager singleton. The one
        // exception is createNewHome, which shortens the name first.
        NortazoHomeManager.getInstance().queryHomeList(callback);
    }

    //query home bean
    public void queryHomeListByHomeID(long targetId, ITuyaHomeResultCallback callBack) {
        NortazoHomeManager.getInstance().queryHomeListByHomeID(targetId, callBack);
    }

    //del home bean
    public void delHome(long homeId, IResultCallback resultCallback) {
        NortazoHomeManager.getInstance().delHome(homeId, resultCallback);
    }

    //create new home bean
    public void createNewHome(String name, ITuyaHomeResultCallback callback) {
        // The name passes through getTuyaHomeLimitName before it reaches the home manager, so a
        // long name containing '+' is cut to 25 characters.
        NortazoHomeManager.getInstance().createNewHome(getTuyaHomeLimitName(name), callback);
    }

    /**
     * Returns null, and any name of 25 characters or fewer, unchanged. A longer name is cut only
     * if it contains '+': the part before the first '+' is shortened so that it, the '+', and the
     * whole part after it total 25 characters. For example, a 25-letter prefix plus "+home" (30
     * characters) keeps 20 letters of the prefix, giving 25 characters. A long name without '+'
     * comes back as is.
     */
    public static String getTuyaHomeLimitName(String name){
        if(name != null && name.length() <= 25)
            return name;
        if(name != null && name.length() > 25){
            try{
                // indexOf finds the first '+', so any later '+' stays inside the kept suffix.
                if(name.indexOf("+") >= 0){
                    String geek = name.substring(0, name.indexOf("+"));
                    String nortazo = name.substring(name.indexOf("+") +1, name.length());
                    // The end index is 25 minus the suffix length minus one for the '+'. A
                    // 24-character suffix gives index zero and drops the prefix entirely. With a
                    // suffix of 25 or more characters the index goes negative and substring
                    // throws. The catch then skips this assignment, so the long original is
                    // returned.
                    name = geek.substring(0, 25 - (nortazo.length() + 1)) + "+" + nortazo;

                }
            }catch (Exception e){

            }
        }

        return name;
    }
    //upDate mesh
    public void updateMesh(long meshId,String name ,String password , IResultCallback callback){
        NortazoHomeManager.getInstance().updateMesh(meshId, name, password,callback);
    }

    //get the Activator Token
    public void getActivatorToken(long homeId, ITuyaActivatorGetToken activatorTokenCallback) {
        NortazoHomeManager.getInstance().getActivatorToken(homeId, activatorTokenCallback);
    }
    //create new sigMesh bean
    public void createNewMesh(long homeId, ITuyaResultCallback<SigMeshBean> callback){
        // The mesh result arrives as a SigMeshBean through the callback. This method does not
        // store it in the static sigMeshBean field.
        NortazoHomeManager.getInstance().createNewMesh(homeId, callback);
    }

    /**
     * * NortazoHomeManager End
     */

    /**
     * * NortazoDeviceManager
     */

    //get deviceBean by MAC
    public DeviceBean getDeviceBeanByMac(String mac) {
        // Returns null without scanning when there is no current home, its device list is null or
        // empty, or mac is null.
        if (null == NortazoManager.homeBean || null == NortazoManager.homeBean.getDeviceList() || NortazoManager.homeBean.getDeviceList().size() <= 0 || null == mac) {
            return null;
        }

        // Scans homeBean's device list, not the allDevice maps, and returns the first bean whose
        // MAC matches. A null bean or null MAC is compared as an empty string.
        for (DeviceBean bean : NortazoManager.homeBean.getDeviceList()) {
            String macNoC = "";
            if (null != bean && null != bean.getMac()) {
                macNoC = bean.getMac().replace(":","").toUpperCase().trim();
            }
            // Both sides drop colons, upper-case and trim, so "aa:bb:cc:dd:ee:ff" and
            // "AABBCCDDEEFF" match.
            if (macNoC.equals(mac.replace(":","").toUpperCase().trim())) {
                return bean;
            }
        }
        return null;
    }

    //get groupBean by GroupName
    public GroupBean getGroupBeanByName(String name) {
        // Uses the same guards as the MAC lookup. Matching is exact and case-sensitive, unlike
        // getGroupBeanByGroupName, which matches substrings.
        if (null == NortazoManager.homeBean || null == NortazoManager.homeBean.getGroupList() || NortazoManager.homeBean.getGroupList().size() <= 0 || null == name) {
            return null;
        }

        for (GroupBean bean : NortazoManager.homeBean.getGroupList()) {
            if (bean.getName().equals(name)) {
                return bean;
            }
        }
        return null;
    }

    public void deviceReName(String devId, String name, DeviceCallBack deviceCallBack) {
        // Device operations forward to the device manager singleton, and their result comes back
        // through deviceCallBack.
        NortazoDeviceManager.getInstance().deviceReName(devId, name, deviceCallBack);
    }

    /**
     * 启动EZ配网
     * @param context 上下文
     * @param ssid 当前配网wifi
     * @param passWord 当前配网wifi密码
     * @param token 配网token
     * @param tuyaSmartActivatorListener 配网回调
     * */
    public void configEZGateway(Context context, String ssid, String passWord, String token, ITuyaSmartActivatorListener tuyaSmartActivatorListener){
        // Passes mode 2 to startConfigWifi for EZ pairing. stopConfigEZGateway passes the same 2,
        // so a session must be stopped with the method matching the one that started it.
        NortazoDeviceManager.getInstance().startConfigWifi(2,context,ssid,passWord,token,tuyaSmartActivatorListener);
    }
    /**
     * 启动AP配网
     * @param context 上下文
     * @param ssid 当前配网wifi
     * @param passWord 当前配网wifi密码
     * @param token 配网token
     * @param tuyaSmartActivatorListener 配网回调
     * */
    public void configAPGateway(Context context, String ssid, String passWord, String token, ITuyaSmartActivatorListener tuyaSmartActivatorListener){
        // Passes mode 1 for AP pairing, which stopConfigAPGateway below matches.
        NortazoDeviceManager.getInstance().startConfigWifi(1,context,ssid,passWord,token,tuyaSmartActivatorListener);
    }

    public void stopConfigEZGateway(){
        NortazoDeviceManager.getInstance().stopConfigWifi(2);
    }

    public void stopConfigAPGateway(){
        NortazoDeviceManager.getInstance().stopConfigWifi(1);
    }

    public void bindDeviceToHome(Map<String,Object> map,DeviceCallBack callBack){
        // Map-based operations pass the caller's map straight through. The keys each one needs are
        // read by NortazoDeviceManager and are not checked here.
        NortazoDeviceManager.getInstance().bindDeviceToHome(map,callBack);
    }

    public void unBindGatewayFromMesh(Map<String,Object> map,DeviceCallBack callBack){
        NortazoDeviceManager.getInstance().unBindGatewayFromMesh(map,callBack);
    }

    public void unBindGatewayFromTUYA(DeviceBean bean,DeviceCallBack callBack){
        // Calls the same removeDeviceFromTuya that removeDeviceFromTuya below uses, so the two
        // public methods behave identically.
        NortazoDeviceManager.getInstance().removeDeviceFromTuya(bean,callBack);
    }

    public void subordinationOfDevice(Map<String,Object> map,DeviceCallBack callBack){
        NortazoDeviceManager.getInstance().subordinationOfDevice(map,callBack);
    }

    public void saveProperty(Map<String,Object> map,DeviceCallBack callBack){
        NortazoDeviceManager.getInstance().saveProperty(map,callBack);
    }

    public void getProperty(Map<String,Object> map,DeviceCallBack callBack){
        NortazoDeviceManager.getInstance().getProperty(map,callBack);
    }

    public void unbindDeviceFromGateway(Map<String,Object> map,DeviceCallBack callBack){
        NortazoDeviceManager.getInstance().unbindDeviceFromGateway(map,callBack);
    }

    public void leaveDeviceFromMesh(Map<String,Object> map,DeviceCallBack callBack){
        NortazoDeviceManager.getInstance().leaveDeviceFromMesh(map,callBack);
    }

    public void removeDeviceFromTuya(DeviceBean bean,DeviceCallBack callBack){
        NortazoDeviceManager.getInstance().removeDeviceFromTuya(bean,callBack);
    }
    /**
     * Three overloads pick the target: by string id, by an ITuyaDevice handle, or by a blue-mesh
     * device together with its DeviceBean. Each forwards value unchanged to the matching
     * publishDps.
     */
    public void publishDpsByDevice(String id,String value,DeviceCallBack deviceCallBack){
        NortazoDeviceManager.getInstance().publishDps(id,value,deviceCallBack);
    }

    public void publishDpsByDevice(ITuyaDevice device,String value,DeviceCallBack deviceCallBack){
        NortazoDeviceManager.getInstance().publishDps(device,value,deviceCallBack);
    }

    public void publishDpsByDevice(ITuyaBlueMeshDevice tuyaBlueMeshDevice, DeviceBean deviceBean, String value, DeviceCallBack deviceCallBack){
        NortazoDeviceManager.getInstance().publishDps(tuyaBlueMeshDevice, deviceBean, value, deviceCallBack);
    }
    public void observeDeviceUpdates(ITuyaGetHomeListCallback ITuyaGetHomeListCallback){
        // Forwards to the device manager's getAllHomeList, so results arrive as a home list
        // through the given callback.
        NortazoDeviceManager.getInstance().getAllHomeList(ITuyaGetHomeListCallback);
    }
    /**
     * * NortazoDeviceManager End
     */

    /**
     * * NortazoGroupManager
     */

    public void addGroup(String groupName, String pid, String meshId, String devId, IAddGroupCallback callback){
        // Group creation takes meshId and devId as strings. Later group calls identify the group
        // by a long groupId.
        NortazoGroupManager.getInstance().addGroup(groupName, pid, meshId, devId, callback);
    }
    public void addDeviceToGroup(long groupId, String devId,IResultCallback callback){
        // There are three add paths: one device through addDeviceToGroup, one device through
        // addDeviceToTYGroup, and a list of device ids in a single call.
        NortazoGroupManager.getInstance().addDeviceToGroup(groupId, devId, callback);
    }
    public void addDeviceToTYGroup(long groupId, String devId,IResultCallback callback){
        NortazoGroupManager.getInstance().addDeviceToTYGroup(groupId, devId, callback);
    }
    public void addDeviceToGroup(long groupId, List<String> deviceIds, IResultCallback callback){
        NortazoGroupManager.getInstance().addDeviceToGroup(groupId, deviceIds, callback);
    }
    public void removeDeviceFromGroup(long groupId, String devId,IResultCallback callback){
        // Logs at error level before delegating, so each removal appears in logcat with its device
        // and group IDs.
        Log.e("removeDeviceFromGroup","设备从group移除，DeviceID："+devId + " ，GroupID "+ groupId);
        NortazoGroupManager.getInstance().removeDeviceFromGroup(groupId, devId, callback);
    }
    public void renameGroup(long groupId, String name,IResultCallback callback){
        NortazoGroupManager.getInstance().renameGroup(groupId, name, callback);
    }
    public void delGroup(long groupId,IResultCallback callback){
        NortazoGroupManager.getInstance().delGroup(groupId, callback);
    }

    public void publishDps(String iotID,GroupBean bean,String dps,IResultCallback resultCallback){
        // iotID and the dps string go to the group manager unchanged, together with the GroupBean.
        NortazoGroupManager.getInstance().publishDps(iotID, bean, dps, resultCallback);
    }

    /**
     * * NortazoGroupManager End
     */

    /**
     * * NortazoFloorManager
     */

    public void queryFloorList(long id, ITuyaGetRoomListCallback callback){
        // Floor calls use the SDK's room callback types and forward unchanged to the floor
        // manager.
        NortazoFloorManager.getInstance().queryFloorList(id, callback);

    }
    public void addFloor(long homeId, String name, ITuyaRoomResultCallback callback){
        NortazoFloorManager.getInstance().addFloor(homeId, name, callback);

    }
    public void removeFloor(long homeId, Long floorId,IResultCallback callback){

        // floorId is a boxed Long here, unlike the primitive long in updateFloor, so null can be
        // passed through to the floor manager.
        NortazoFloorManager.getInstance().removeFloor(homeId, floorId, callback);
    }
    public void updateFloor(long floorId,String name,IResultCallback callback){

        NortazoFloorManager.getInstance().updateFloor(floorId, name, callback);
    }
    public void addGroupToFloor(long floorId,long groupId,IResultCallback callback){

        NortazoFloorManager.getInstance().addGroupToFloor(floorId, groupId, callback);
    }
    public void removeGroupFromFloor(long floorId,long groupId,IResultCallback callback){

        NortazoFloorManager.getInstance().removeGroupFromFloor(floorId, groupId, callback);
    }
    /**
     * * NortazoFloorManager End
     */

    /**
     * * NortazoSceneManager
     */
    public void querySceneList(long homeId,ITuyaResultCallback<List<SceneBean>> resultCallback){
        NortazoSceneManager.getInstance().querySceneList(homeId, resultCallback);
    }

    /**
     * The task and condition builders return SDK objects directly instead of using a callback.
     * These objects are the kinds createScene takes in its taskList and conditionList.
     */
    public SceneTask createDeviceTask(String meshId , HashMap<String,Object> nodeOrGroupTask){
        return NortazoSceneManager.getInstance().createDeviceTask(meshId, nodeOrGroupTask);
    }

    public SceneTask createGroupTask(long groupId, HashMap<String,Object> nodeOrGroupTask){
        return NortazoSceneManager.getInstance().createGroupTask(groupId, nodeOrGroupTask);
    }

    public SceneTask createSceneTask(SceneBean sceneBean){
        return NortazoSceneManager.getInstance().createSceneTask(sceneBean);
    }
    /**
     * hours and miniter are forwarded as given; any range check is up to the scene manager.
     */
    public SceneTask createDelayTask(int hours,int miniter){
        return NortazoSceneManager.getInstance().createDelayTask(hours, miniter);
    }

    public SceneCondition getSceneTimerCondition(Map<String, String> stringMap){
        return NortazoSceneManager.getInstance().getSceneTimerCondition(stringMap);
    }
    public void createScene(long homeId,
                            String name,
                            String background,
                            List<SceneCondition> conditionList,
                            List<SceneTask> taskList,
                            int matchType,
                            ITuyaResultCallback<SceneBean> resultCallback){
        // All seven arguments, including matchType, are forwarded unchanged. The scene created by
        // the SDK is delivered through resultCallback.
        NortazoSceneManager.getInstance().createScene(
                homeId,
                name,
                background,
                conditionList,
                taskList,
                matchType,
                resultCallback);
    }
    public  void modifyScene(SceneBean scene,ITuyaResultCallback<SceneBean> resultCallback){
        NortazoSceneManager.getInstance().modifyScene(scene, resultCallback);
    }
    public void deleteScene(SceneBean scene,IResultCallback resultCallback){
        NortazoSceneManager.getInstance().deleteScene(scene, resultCallback);
    }
    /**
     * This overload takes only the scene id, for callers that do not hold a SceneBean.
     */
    public void deleteScene(String sceneId,IResultCallback resultCallback){
        NortazoSceneManager.getInstance().deleteScene(sceneId, resultCallback);
    }
    public void executeScene(SceneBean scene,IResultCallback resultCallback){
        NortazoSceneManager.getInstance().executeScene(scene, resultCallback);
    }
    public void disableScene(SceneBean scene, IResultCallback resultCallback){
        // disableScene and enableScene call the manager's onDisableScene and onEnableScene
        // methods.
        NortazoSceneManager.getInstance().onDisableScene(scene, resultCallback);
    }
    public void enableScene(SceneBean scene,IResultCallback resultCallback){
        NortazoSceneManager.getInstance().onEnableScene(scene, resultCallback);
    }
    /**
     * * NortazoSceneManager End
     */

    /**
     * * NortazoTimerManager
     */
    public void addTimerWithTask(String taskName,
                                 String dec,
                                 String loops,
                                 Map<String,Object> dps,
                                 String devId,
                                 IResultStatusCallback resultStatusCallback){
        // The add call takes dps as a Map, while updateTimerWithTask below takes it as a String,
        // so callers must supply each form separately.
        NortazoTimerManager.getInstance().addTimerWithTask(taskName, dec, loops, dps, devId, resultStatusCallback);
    }

    public void updateTimerWithTask(String taskName,
                                    String timerId,
                                    String loops,
                                    String dps,
                                    String devId,
                                    IResultStatusCallback resultStatusCallback){
        NortazoTimerManager.getInstance().updateTimerWithTask(taskName, timerId, loops, dps, devId, resultStatusCallback);
    }

    public void removeTimerWithTask(String taskName,
                                    String timerId,
                                    String devId,
                                    IResultStatusCallback resultStatusCallback){
        NortazoTimerManager.getInstance().removeTimerWithTask(taskName, timerId, devId, resultStatusCallback);
    }

    public void getTimerTaskStatusWithDeviceId(String devID, IGetDeviceTimerStatusCallback getDeviceTimerStatusCallback){
        NortazoTimerManager.getInstance().getTimerTaskStatusWithDeviceId(devID, getDeviceTimerStatusCallback);
    }

    public void updateTimerTaskStatusWithTask(String name,
                                              String timerId,
                                              int status,
                                              IResultStatusCallback resultStatusCallback){
        // The int status is passed to the timer manager unchanged.
        NortazoTimerManager.getInstance().updateTimerTaskStatusWithTask(name, timerId, status, resultStatusCallback);
    }

    public void getAllTimerWithDeviceId(String devId, IGetAllTimerWithDevIdCallback getAllTimerWithDevIdCallback){
        NortazoTimerManager.getInstance().getAllTimerWithDeviceId(devId, getAllTimerWithDevIdCallback);
    }

    /**
     * * NortazoTimerManager End
     */
    @Deprecated
    //get deviceBean by DID
    public DeviceBean getDeviceBeanByDid(String did) {
        // Runs the same scan as getDeviceBeanByMac: did is compared against each device's MAC, not
        // a device id, after the same colon, case and whitespace normalization.
        if (null == NortazoManager.homeBean || null == NortazoManager.homeBean.getDeviceList() || NortazoManager.homeBean.getDeviceList().size() <= 0 || null == did) {
            return null;
        }

        for (DeviceBean bean : NortazoManager.homeBean.getDeviceList()) {
            String macNoC = "";
            if (null != bean && null != bean.getMac()) {
                macNoC = bean.getMac().toUpperCase().replace(":","").toUpperCase().trim();
            }
            if (macNoC.equals(did.replace(":","").toUpperCase().trim())) {
                return bean;
            }
        }
        return null;
    }

    //get deviceBean by LocalID
    public DeviceBean getDeviceBeanByLocalId(String localId) {
        if (null != allDevice) {
            // The key is upper-cased before lookup, so it matches only entries stored under
            // upper-case keys. localId must not be null, because toUpperCase is called on it.
            return allDevice.get(localId.toUpperCase());
        }
        return null;
    }

    //get group by name
    public GroupBean getGroupBeanByGroupName(String groupName){
        if(null != homeBean && null != homeBean.getGroupList()) {
            for (GroupBean groupToFind : homeBean.getGroupList()){
                // Returns the first group whose name contains groupName, so "Kitchen" matches
                // "Kitchen Lights" and whichever such group comes first in the list wins.
                if(groupToFind.getName().contains(groupName)){
                    return  groupToFind;
                }
            }
        }

        return null;
    }

    public SceneBean getSceneBeanByName(String sceneName){
        if(null != allScenesByName) {
            // Exact-key lookup in allScenesByName. Returns null when no scene was stored under
            // that name.
            return allScenesByName.get(sceneName);

        }
        return null;
    }

    /**
     * The upload result is reported only through callback; this method returns nothing.
     */
    public void uploadUserAvatar(File file, IBooleanCallback callback) {
        // Goes straight to the SDK user instance rather than through NortazoUserManager.
        TuyaHomeSdk.getUserInstance().uploadUserAvatar(file, callback);
    }
}
