/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.android.network;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

/**
 * Base of the app's own API classes: sends ApiParams to the same in-memory cloud as
 * TuyaHomeSdk.getRequestInstance() and answers through a ResultListener. Answers that arrive
 * after onDestroy() are dropped.
 */
public class Business {

    private volatile boolean destroyed;

    public interface ResultListener<T> {
        void onFailure(BusinessResponse response, T result, String apiName);

        void onSuccess(BusinessResponse response, T result, String apiName);
    }

    public <T> void asyncRequest(ApiParams params, Class<T> cls, ResultListener<T> listener) {
        final String api = params.getApiName();
        TuyaHomeSdk.getRequestInstance().requestWithApiName(api, params.getApiVersion(), params.getPostData(), cls,
                new ITuyaDataCallback<T>() {
                    @Override
                    public void onSuccess(T result) {
                        if (!destroyed && listener != null) {
                            BusinessResponse response = new BusinessResponse();
                            response.setSuccess(true);
                            listener.onSuccess(response, result, api);
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        if (!destroyed && listener != null) {
                            BusinessResponse response = new BusinessResponse();
                            response.setErrorCode(code);
                            response.setErrorMsg(error);
                            listener.onFailure(response, null, api);
                        }
                    }
                });
    }

    public void onDestroy() {
        destroyed = true;
    }
}
