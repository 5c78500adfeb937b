/*
 * Checks and requests Android runtime permissions through RxPermissions and folds the results of a
 * multi-permission request into one callback. The core requestPermission skips permissions already
 * granted and requests the rest. It reports success only when every one is granted; otherwise it
 * reports the first denied permission as either a plain denial or a never-ask-again denial. The
 * Activity-based overload wraps the caller's callback, so a denial first shows a dialog naming the
 * denied permission groups, and the caller's failure method runs after the user taps OK. Dialog
 * text comes from matching a permission's index in PERMISSIONS to the same index in a string-array
 * resource.
 */
package com.galnorex.mesh.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.lordario.SLog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 权限申请工具
 * <p>
 * 将多权限请求的结果合并为一次回调
 */

public class PermissionUtils {
    private static String TAG = PermissionUtils.class.getSimpleName();
    public static String[] PERMISSIONS = {
            //Calendar 日历
            android.Manifest.permission.WRITE_CALENDAR,
            android.Manifest.permission.READ_CALENDAR,
            //Camera 相机
            android.Manifest.permission.CAMERA,
            //Contacts 联系人
            android.Manifest.permission.GET_ACCOUNTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.READ_CONTACTS,
            //Location 位置
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            //Microphone 麦克风
            android.Manifest.permission.RECORD_AUDIO,
            //Phone 手机状态
            android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.WRITE_CALL_LOG,
            android.Manifest.permission.USE_SIP,
            android.Manifest.permission.PROCESS_OUTGOING_CALLS,
            android.Manifest.permission.ADD_VOICEMAIL,
            //Sensors 传感器
            android.Manifest.permission.BODY_SENSORS,
            //SMS 短信
            android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_WAP_PUSH,
            android.Manifest.permission.RECEIVE_MMS,
            android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.SEND_SMS,
            //Storage 存储
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * 权限名字
     */
    private static String[] PERMISSION_NAME = {
            //Calendar 日历
            "日程",
            "日程",
            //Camera 相机
            "相机",
            //Contacts 联系人
            "联系人",
            "联系人",
            "联系人",
            //Location 位置
            "位置",
            "位置",
            //Microphone 麦克风
            "麦克风",
            //Phone 手机状态
            "手机状态",
            "手机状态",
            "手机状态",
            "手机状态",
            "手机状态",
            "手机状态",
            "手机状态",
            //Sensors 传感器
            "传感器",
            //SMS 短信
            "短信",
            "短信",
            "短信",
            "短信",
            "短信",
            //Storage 存储
            "存储",
            "存储",
    };

    /**
     * Mirrors PERMISSIONS so getAlertText can find a permission's position with indexOf; the
     * static block below fills it once.
     */
    private static ArrayList<String> PERMISSION_LIST = new ArrayList<>();

    static {
        for (String permission : PERMISSIONS) {
            PERMISSION_LIST.add(permission);
        }
    }

    /**
     * Result contract for a request: success fires when every requested permission is held, and
     * each failure method receives a list holding the denied permission's name.
     */
    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithAskNeverAgain(List<String> permission);
    }

    /**
     * Leaves both failure methods as no-ops, so a caller only has to implement
     * onRequestPermissionSuccess.
     */
    public static abstract class PermissionCallback implements RequestPermission {
        @Override
        public void onRequestPermissionFailure(List<String> permissions) {
        }

        @Override
        public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
        }
    }

    /**
     * Wraps the callback. Success is forwarded directly, while either kind of denial first goes
     * through showAlert, with type 1 for a plain denial and 0 for a never-ask-again denial. The
     * caller's matching failure method therefore runs only after the dialog is acknowledged. The
     * RxPermissions instance and the dialog's Activity both come from the same Permission object.
     */
    public static void requestPermission(PermissionCallback callback, Permission permission, RxErrorHandler errorHandler, String... permissions) {
        System.out.println("PermissionUtils.requestPermission");
        requestPermission(new PermissionCallback() {
            @Override
            public void onRequestPermissionSuccess() {
                Log.e("请求权限", "成功");
                callback.onRequestPermissionSuccess();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                Log.e("请求权限", "失败");
                showAlert(permission.getActivity(), permissions, callback, 1);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                Log.e("请求权限", "被禁止");
                showAlert(permission.getActivity(), permissions, callback, 0);
            }
        }, permission.getPermissions(), errorHandler, permissions);
    }

    /**
     * Pairs an RxPermissions instance with the Activity it was created for, so the request and its
     * alert dialog use the same screen.
     */
    public static class Permission {
        private RxPermissions permissions;
        private Activity mActivity;

        public Permission(Activity activity) {
            this.permissions = new RxPermissions(activity);
            mActivity = activity;
        }

        public RxPermissions getPermissions() {
            return permissions;
        }

        public Activity getActivity() {
            return mActivity;
        }
    }

    /**
     * 弹窗提示
     *
     * @param activity       上下文
     * @param permissionList 被用户禁止的权限列表
     * @param callback       回调接口
     * @param type           被禁止/失败
     */
    private static void showAlert(Activity activity, final List<String> permissionList, final PermissionCallback callback, final int type) {
        //没有权限可提示时直接回调，否则弹窗提示
        if (permissionList == null || permissionList.size() == 0) {
            // With nothing to name in a dialog, the callback runs at once; type 1 selects the
            // plain-denial method and any other value selects the never-ask-again method.
            if (type == 1) {
                callback.onRequestPermissionFailure(permissionList);
            } else {
                callback.onRequestPermissionFailureWithAskNeverAgain(permissionList);
            }
        } else {
            // The callback is forwarded only from the OK button's click listener, so the caller
            // hears of the denial after the user taps OK.
            new AlertDialog.Builder(activity)
                    .setMessage(getAlertText(permissionList))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (type == 1) {
                                callback.onRequestPermissionFailure(permissionList);
                            } else {
                                callback.onRequestPermissionFailureWithAskNeverAgain(permissionList);
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Builds the dialog message. A denied permission's index in PERMISSION_LIST picks the display
     * name at the same index of the dangerous_permission_list string array, so that array must
     * list names in the same order as PERMISSIONS and be at least as long. Names go into a
     * HashSet, so permissions that share a group, such as READ_SMS and SEND_SMS, yield one name,
     * and the order of names is not fixed. Permissions absent from the list are only logged.
     */
    private static String getAlertText(List<String> permissionList) {
        HashSet<String> permissions = new HashSet<>();
        String[] dangerousPermissionList = App.get().getResources().getStringArray(R.array.dangerous_permission_list);
        for (String requestPermissionStr : permissionList) {
            int position = PERMISSION_LIST.indexOf(requestPermissionStr);
            if (-1 != position) {
                permissions.add(dangerousPermissionList[position]);
            } else {
                SLog.d("该权限不存在于权限列表：" + requestPermissionStr);
            }
        }
        StringBuilder logStr = new StringBuilder();
        for (String permission : permissions) {
            logStr.append(permission + "、");
        }

        // Drops the separator appended after the last name; an empty set gives an empty string
        // before the fixed ending is added.
        String text = logStr.length() == 0 ? "" : logStr.toString().substring(0, logStr.toString().length() - 1);
        // 去掉最后一个分隔符
        if (text.contains("、")) {
            text = text.substring(0, text.lastIndexOf('、')) + text.substring(text.lastIndexOf('、') + 1, text.length());
        }
        text = text + App.get().getString(R.string.dangrous_permision_tip_end);
        return text;
    }

    /**
     * Core request. A null or empty permission list returns without any callback. Permissions
     * already granted are skipped, and if all are granted, success is reported at once without any
     * system prompt.
     */
    public static void requestPermission(final RequestPermission requestPermission, RxPermissions permissions, RxErrorHandler errorHandler, String... permissionList) {
        if (permissionList != null && permissionList.length != 0) {

            // 1、如果已经全部授权，则直接回调授权成功接口完成业务逻辑
            // 2、如果部分未授权，则进行权限请求
            List<String> requestPermissionList = new ArrayList<>();
            boolean isGranted;
            for (String permission : permissionList) {
                isGranted = permissions.isGranted(permission);
                if (!isGranted) {
                    requestPermissionList.add(permission);
                }
            }

            if (requestPermissionList.isEmpty()) {
                requestPermission.onRequestPermissionSuccess();
            } else {
                // requestEach emits one result per requested permission, and buffer collects them
                // into a list so onNext can judge them together; errors go to errorHandler through
                // ErrorHandleSubscriber.
                permissions
                        .requestEach(requestPermissionList.toArray(new String[requestPermissionList.size()]))
                        .buffer(permissionList.length) //将所有请求的权限放入缓冲区，然后统一处理
                        .subscribe(new ErrorHandleSubscriber<List<com.tbruyelle.rxpermissions2.Permission>>(errorHandler) {
                            @Override
                            public void onNext(List<com.tbruyelle.rxpermissions2.Permission> requestedPermissions) {
                                // The first denied permission ends the check: only its name is
                                // reported and later results are ignored. If the system would
                                // still show a rationale, the code treats it as a plain denial; if
                                // not, it treats it as never-ask-again.
                                for (com.tbruyelle.rxpermissions2.Permission permission : requestedPermissions) {
                                    if (!permission.granted) {
                                        if (permission.shouldShowRequestPermissionRationale) {//拒绝权限
                                            requestPermission.onRequestPermissionFailure(Arrays.asList(permission.name));
                                        } else {//被禁止
                                            requestPermission.onRequestPermissionFailureWithAskNeverAgain(Arrays.asList(permission.name));
                                        }
                                        return;
                                    }
                                }
                                // Reached only when every result in the buffered list is granted.
                                requestPermission.onRequestPermissionSuccess();
                            }
                        });
            }

        }
    }

    /**
     * 照相
     *
     * @param requestPermission 回调接口
     * @param permissions       Rx权限申请
     * @param errorHandler      错误处理
     */
    public static void launchCamera(RequestPermission requestPermission, RxPermissions permissions, RxErrorHandler errorHandler) {
        // Both storage write and camera must be granted before success fires; a denial of either
        // reports that one name.
        requestPermission(requestPermission, permissions, errorHandler,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
    }

    /**
     * 存储权限
     *
     * @param requestPermission 回调接口
     * @param permissions       Rx权限申请
     * @param errorHandler      错误处理
     */
    public static void externalStorage(RequestPermission requestPermission, RxPermissions permissions, RxErrorHandler errorHandler) {
        requestPermission(requestPermission, permissions, errorHandler, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 发送信息
     *
     * @param requestPermission 回调接口
     * @param permissions       Rx权限申请
     * @param errorHandler      错误处理
     */
    public static void sendSms(RequestPermission requestPermission, RxPermissions permissions, RxErrorHandler errorHandler) {
        requestPermission(requestPermission, permissions, errorHandler, android.Manifest.permission.SEND_SMS);
    }

    /**
     * 拨打电话
     *
     * @param requestPermission 回调接口
     * @param permissions       Rx权限申请
     * @param errorHandler      错误处理
     */
    public static void callPhone(RequestPermission requestPermission, RxPermissions permissions, RxErrorHandler errorHandler) {
        requestPermission(requestPermission, permissions, errorHandler, android.Manifest.permission.CALL_PHONE);
    }

    /**
     * 读取手机状态
     *
     * @param requestPermission 回调接口
     * @param permissions       Rx权限申请
     * @param errorHandler      错误处理
     */
    public static void readPhonestate(RequestPermission requestPermission, RxPermissions permissions, RxErrorHandler errorHandler) {
        requestPermission(requestPermission, permissions, errorHandler, android.Manifest.permission.READ_PHONE_STATE);
    }


}
