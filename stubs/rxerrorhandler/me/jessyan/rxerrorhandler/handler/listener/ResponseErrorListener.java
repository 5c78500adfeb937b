// Stand-in for me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener (RxErrorHandler, not served).
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

/** Receives every error that reaches an ErrorHandleSubscriber built on the same RxErrorHandler. */
public interface ResponseErrorListener {

    void handleResponseError(Context context, Throwable t);

    /** Ignores errors. */
    ResponseErrorListener EMPTY = new ResponseErrorListener() {
        @Override
        public void handleResponseError(Context context, Throwable t) {
        }
    };
}
