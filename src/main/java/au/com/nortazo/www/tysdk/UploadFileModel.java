/*
 * Uploads a file in two asynchronous steps, reporting each step both to the BaseModel handler
 * using the WHAT_ codes and to an optional listener. upload first requests a signed target with
 * method PUT. On success, fileUpload sends the file with OkHttp to the signed URL, using the
 * sign's headers. A successful PUT yields a FileUploadData built from the sign's endUri and cloud
 * key. Every failure path sends the listener onFailure with null data. uploadGroupImg forwards
 * directly to UploadBusiness without going through the handler.
 */
package au.com.nortazo.www.tysdk;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.sdk.user.bean.StorageSign;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileModel extends BaseModel {

    public static final int WHAT_UPLOAD_SIGN_ERROR = 1001;
    public static final int WHAT_UPLOAD_SIGN_SUCCESS = 1002;
    public static final int WHAT_UPLOAD_FILE_ERROR = 1003;
    public static final int WHAT_UPLOAD_FILE_SUCCESS = 1004;

    /**
     * Shared by every call on this model and released in onDestroy.
     */
    private UploadBusiness uploadBusiness = new UploadBusiness();

    public UploadFileModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    public UploadFileModel(Context context) {
        super(context);
    }

    public void upload(String uploadFileName, final File file, String type,
                       String biz, final Business.ResultListener<FileUploadData> callback) {

        uploadBusiness.getStorageUploadSign(uploadFileName, type, "PUT", biz, new Business.ResultListener<StorageSign>() {

            @Override
            public void onSuccess(BusinessResponse businessResponse, StorageSign sign, String s) {
                // The sign success is posted to the handler before the file upload starts, so a
                // handler sees 1002 before either 1003 or 1004.
                UploadFileModel.this.resultSuccess(WHAT_UPLOAD_SIGN_SUCCESS, "");
                fileUpload(sign, file, callback);
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, StorageSign sign, String s) {
                UploadFileModel.this.resultError(WHAT_UPLOAD_SIGN_ERROR, businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                if (callback != null) {
                    // The listener receives the SDK's error response but no data, since the upload
                    // never started.
                    callback.onFailure(businessResponse, null, "");
                }
            }
        });
    }

    public void uploadGroupImg(long groupId, String icon,
                               final Business.ResultListener<String> callback) {
        uploadBusiness.uploadGroupImg(groupId, icon, callback);

    }

    private void fileUpload(final StorageSign storageSign, File file, final Business.ResultListener<FileUploadData> callback) {
        // Without a URL there is nowhere to PUT the file, so this fails with empty error strings
        // and a blank BusinessResponse.
        if (storageSign == null || TextUtils.isEmpty(storageSign.getUrl())) {
            resultError(WHAT_UPLOAD_FILE_ERROR, "", "");
            if (callback != null) {
                callback.onFailure(new BusinessResponse(), null, "");
            }
            return;
        }

        // The Content-Type header sets the body's media type. If that header is missing,
        // String.valueOf gives "null", which MediaType.parse cannot parse, so the body is sent
        // with no media type.
        MediaType mediaType = MediaType.parse(String.valueOf(storageSign.getHeaders().get("Content-Type")));

        Request.Builder requestBuilder = new Request.Builder()
                .url(storageSign.getUrl())
                .put(RequestBody.create(mediaType, file));

        // Every header from the sign is copied onto the request, including Content-Type again, so
        // the upload matches what was signed.
        for (Map.Entry<String, String> entry : storageSign.getHeaders().entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        Request request = requestBuilder.build();

        TuyaSmartNetWork.getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // For a network-level failure, the exception message fills both the error code and
                // the error message slots.
                UploadFileModel.this.resultError(WHAT_UPLOAD_FILE_ERROR, e.getMessage(), e.getMessage());
                if (callback != null) {
                    callback.onFailure(new BusinessResponse(), null, "");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean stored = response.isSuccessful();
                // The body is closed before branching so that both the error path and the success
                // path release the response.
                response.body().close();
                if (!stored) {
                    // An HTTP failure, such as a 403 status, reports the status code as the error
                    // code and the status message as the text.
                    UploadFileModel.this.resultError(WHAT_UPLOAD_FILE_ERROR, String.valueOf(response.code()), response.message());
                    if (callback != null) {
                        callback.onFailure(new BusinessResponse(), null, "");
                    }
                    return;
                }
                // Separate FileUploadData objects with the same values go to the handler and to
                // the listener.
                UploadFileModel.this.resultSuccess(WHAT_UPLOAD_FILE_SUCCESS, new FileUploadData(storageSign.getEndUri(), storageSign.getCloudkey()));
                if (callback != null) {
                    callback.onSuccess(new BusinessResponse(), new FileUploadData(storageSign.getEndUri(), storageSign.getCloudkey()), "");
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Only the business object is released. A file PUT already queued keeps running and may
        // still call back.
        uploadBusiness.onDestroy();
    }


    // 上传之后，返回的数据
    public static class FileUploadData {
        /**
         * Both fields are copied from the StorageSign, as endUri and cloudkey, once the PUT
         * returns a successful status.
         */
        public String endUri;
        public String cloudKey;

        public FileUploadData(String endUri, String cloudKey) {
            this.endUri = endUri;
            this.cloudKey = cloudKey;
        }
    }

}
