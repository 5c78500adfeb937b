/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.android.mvp.model;

import android.content.Context;
import android.os.Message;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.network.http.BusinessResponse;

/** Base of a model: reports results to its handler as messages (what = the result code). */
public abstract class BaseModel {

    protected final Context mContext;
    protected final SafeHandler mHandler;

    public BaseModel(Context context, SafeHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    public BaseModel(Context context) {
        this(context, null);
    }

    /** Sends obj to the handler with what as the message code. */
    protected void resultSuccess(int what, Object obj) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, what, obj));
        }
    }

    /** Sends a BusinessResponse with the error code and message to the handler. */
    protected void resultError(int what, String errorCode, String errorMsg) {
        if (mHandler != null) {
            BusinessResponse response = new BusinessResponse();
            response.setErrorCode(errorCode);
            response.setErrorMsg(errorMsg);
            mHandler.sendMessage(Message.obtain(mHandler, what, response));
        }
    }

    public abstract void onDestroy();
}
