/*
 * Replaces the cloud home for a mesh and gives it a new SIG mesh, as a chain of Tuya SDK
 * callbacks. Both entry points record a home name and a mesh password, then query the user's
 * homes. A home whose name after the first '+' equals the password is dismissed before a new home
 * is created under the recorded name. Creating the home stores it in NortazoManager, and creating
 * the SIG mesh stores that too and reports success; any SDK error ends the chain with onFail. The
 * removeHome methods dismiss a home separately and report directly to the given listener.
 */
package com.galnorex.mesh.managers.manager;

import android.app.Activity;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.utils.LUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 1.检查涂鸦是否有此房间
 * 2. 没有就创建房间，有就删了再重新创建
 * 3. 创建房间成功，创建SigMesh
 */
public class CreateCloudMeshManager extends BaseManager {

    /**
     * Hides the base TAG so that log lines get a ': ' separator after the class name.
     */
    private final String TAG = this.getClass().getSimpleName()+": ";
    /**
     * Kept across callbacks: delHome recreates the home under processHomeName, and the home search
     * compares names against processMeshPwd.
     */
    private String processHomeName = "";
    private String processMeshPwd = "";
    /**
     * Stays -1 until createHome succeeds; removeHome(listener) does nothing while it is -1.
     */
    private long currentHomeId = -1;

    public CreateCloudMeshManager(Activity activity) {
        super(activity);
    }


    /**
     * 开始创建云端Mesh
     *
     * @param meshName 涂鸦的Home名称
     * @param listener
     */
    public void startCreateMesh(String meshName, UploadListener listener) {
        this.listener = listener;
        processHomeName = meshName;
        // processMeshPwd is the text after the first "+". For example, "Home+abc" gives "abc".
        // Without a "+", it is "".
        if (meshName.indexOf("+") >= 0){
            processMeshPwd = meshName.substring(meshName.indexOf("+")+1,meshName.length());
        } else {
            processMeshPwd = "";
        }
        checkIsHaveHome(processHomeName,processMeshPwd);
    }


    /**
     * 检查是否有该房间
     * @param homeName 涂鸦房间名称
     */
    private void checkIsHaveHome(String homeName) {
        System.out.println(TAG+"检查是否有房间 = " +homeName);
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                //查看有没有同样名字的房间，有的话，就删除它并重新创建
                long tempId= -100;
                // Compares the part of each home name after the first '+' with homeName itself.
                // Names without '+' never match, and only the first match is used.
                Iterator<HomeBean> iterator = homeBeans.iterator();
                while (iterator.hasNext()){
                    HomeBean homeBean = iterator.next();
                    String checkName = homeBean.getName();
                    if (checkName.indexOf("+") >= 0){
                        String pureName = checkName.substring(checkName.indexOf("+")+1);
                        if (pureName.equals(homeName)){
                            tempId = homeBean.getHomeId();
                            break;
                        }
                    }
                }
                System.out.println(TAG+"检查的Homeid = " +tempId);
                if (tempId != -100){
                    //有这个名称的房间
                    delHome(tempId);
                }else {
                    //没有这个名字的房间,可以创建
                    createHome(homeName);
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                onFail(errorCode, error);
            }
        });
    }


    /**
     * 使用当前本地的Mesh去创建云端Mesh
     * @param listener
     */
    public void startCreateCurrentLocalMesh(UploadListener listener){
        this.listener = listener;
        // Uses the values built from the current place. A local name Office+abc gives password
        // abc, so a cloud home named Office+abc is found and replaced.
        processHomeName = localMeshName;
        processMeshPwd = localMeshPwd;
        checkIsHaveHome(processHomeName,processMeshPwd);
    }

    /**
     * 检查是否有该房间
     * @param homeName 涂鸦房间名称
     */
    private void checkIsHaveHome(String homeName,String meshPwd) {
        System.out.println(TAG+"检查是否有房间 = " +homeName);
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                //查看有没有同样名字的房间，有的话，就删除它并重新创建
                long tempId= -100;
                Iterator<HomeBean> iterator = homeBeans.iterator();
                while (iterator.hasNext()){
                    HomeBean homeBean = iterator.next();
                    String checkName = homeBean.getName();
                    if (checkName.indexOf("+") >= 0){
                        String pureName = checkName.substring(checkName.indexOf("+")+1, checkName.length());
                        // Compares with the processMeshPwd field rather than the meshPwd argument;
                        // both callers pass that field, so the values are the same. For example, a
                        // home named Office+abc matches when the password is abc.
                        if (pureName.equals(processMeshPwd)){
                            tempId = homeBean.getHomeId();
                            break;
                        }
                    }
                }
                System.out.println(TAG+"检查的Homeid = " +tempId);
                // -100 marks that no home matched. A matched home is dismissed first and delHome
                // then creates the new one; otherwise the home is created directly. Both paths end
                // in createHome with the recorded name.
                if (tempId != -100){
                    //有这个名称的房间
                    delHome(tempId);
                }else {
                    //没有这个名字的房间,可以创建
                    createHome(homeName);
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                onFail(errorCode, error);
            }
        });
    }


    /**
     * 创建一个新的房间
     */
    private void createHome(String homeName) {
        System.out.println(TAG+"开始创建房间");
        // The name goes through LUtils.getTuyaHomeLimitName before creation; 0, 0, an empty string
        // and an empty list fill the location and room arguments.
        TuyaHomeSdk.getHomeManagerInstance().createHome(LUtils.getTuyaHomeLimitName(homeName), 0, 0, "", new ArrayList<>(), new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                //创建房间成功，创建SigMesh
                currentHomeId = bean.getHomeId();
                NortazoManager.homeBean = bean;
                NortazoManager.homeID = bean.getHomeId();
                createSigMesh(bean.getHomeId());
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                onFail(errorCode, errorMsg);
                System.out.println(TAG+"创建房间失败 error = " +errorMsg);
            }
        });
    }

    /**
     * 创建一个新的SigMesh
     */
    private void createSigMesh(long homeId) {
        System.out.println(TAG+"创建一个新的SignMesh");
        TuyaHomeSdk.newHomeInstance(homeId).createSigMesh(new ITuyaResultCallback<SigMeshBean>() {
            @Override
            public void onSuccess(SigMeshBean result) {
                NortazoManager.sigMeshBean = result;
                // Inside this callback a plain onSuccess() would call the callback's own method.
                // BaseManager's onSuccess is named explicitly so that the listener is notified and
                // the loading dialog is closed.
                CreateCloudMeshManager.super.onSuccess();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println(TAG+"创建失败 error = " +errorMessage);
                onFail(errorCode,errorMessage);
            }
        });
    }

    /**
     * 删除已有房间后重新创建
     */
    private void delHome(long tempId){
        System.out.println(TAG+"删除房间 tempId = " + tempId);
        TuyaHomeSdk.newHomeInstance(tempId).dismissHome(new IResultCallback() {
            @Override
            public void onError(String errorCode, String error) {
                System.out.println(TAG+"删除房间失败 error = " + error);
                onFail(errorCode, error);
            }

            @Override
            public void onSuccess() {
                //重新创建
                createHome(processHomeName);
            }
        });
    }



    /**
     * 移除对应Home
     * @param tempId
     * @param listener
     */
    public void removeHome(long tempId,UploadListener listener) {
        System.out.println(TAG+"删除房间 tempId = " + tempId);
        // Success and failure go to the given listener, when it is non-null.
        TuyaHomeSdk.newHomeInstance(tempId).dismissHome(new IResultCallback() {
            @Override
            public void onError(String errorCode, String error) {
                System.out.println(TAG+"删除房间失败 error = " + error);
                if (listener != null) {
                    listener.onFail(errorCode, error);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * 移除创建的房间
     * @param listener
     */
    public void removeHome(UploadListener listener){
        System.out.println(TAG+"删除房间 tempId = " + currentHomeId);
        // When this manager has created no home, nothing is sent and the listener is never called.
        if (currentHomeId != -1)
            TuyaHomeSdk.newHomeInstance(currentHomeId).dismissHome(new IResultCallback() {
                @Override
                public void onError(String errorCode, String error) {
                    System.out.println(TAG+"删除房间失败 error = " + error);
                    if (listener != null) {
                        listener.onFail(errorCode,error);
                    }
                }

                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
    }
}
