/*
 * Adds two cloud API requests on top of the SDK's Business base. One asks for a signed upload
 * target for a file. The other sets a device group's icon. Each builds ApiParams, adds POST fields
 * and calls asyncRequest, which parses the reply into the given class for the listener.
 */
package au.com.nortazo.www.tysdk;

import com.tuya.sdk.user.bean.StorageSign;
import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.Business;

public class UploadBusiness extends Business {

    private final static String API_STORAGE_UPLOAD_SIGN = "tuya.m.storage.upload.sign";

    public void getStorageUploadSign(String uploadFileName, String type, String method, String biz,
                                     ResultListener<StorageSign> resultListener) {
        // The API name is sent with version "3.0" and flagged to require a session.
        ApiParams apiParams = new ApiParams(API_STORAGE_UPLOAD_SIGN, "3.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("uploadFileName", uploadFileName);
        apiParams.putPostData("type", type);
        apiParams.putPostData("method", method);
        apiParams.putPostData("biz", biz);
        // The reply is parsed into a StorageSign, which UploadFileModel then uses for the actual
        // file PUT.
        asyncRequest(apiParams, StorageSign.class, resultListener);
    }

    public void uploadGroupImg(long groupId, String icon,
                                     ResultListener<String> resultListener) {
        // This request uses version "1.0", and its reply reaches the listener as a plain String.
        ApiParams apiParams = new ApiParams("tuya.m.device.group.icon.update", "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("groupId", groupId);
        apiParams.putPostData("icon", icon);
        asyncRequest(apiParams, String.class, resultListener);
    }
    
}
