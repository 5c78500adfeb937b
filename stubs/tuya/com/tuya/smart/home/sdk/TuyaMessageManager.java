/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's messages (home invitations). */
public final class TuyaMessageManager {

    private final CloudStore store = CloudStore.INSTANCE;

    TuyaMessageManager() {
    }

    public void getMessageList(ITuyaDataCallback<List<MessageBean>> callback) {
        CloudStore.call(callback, () -> {
            List<MessageBean> inbox = store.messages.get(store.requireSession().getUid());
            return inbox == null ? new ArrayList<MessageBean>() : new ArrayList<>(inbox);
        }, r -> callback.onSuccess(r), (c, m) -> callback.onError(c, m));
    }
}
