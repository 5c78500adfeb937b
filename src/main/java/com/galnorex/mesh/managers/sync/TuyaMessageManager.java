/*
 * Fetches the Tuya message list and logs each message's content together with its home id, home
 * name and source id, or logs the error code and message on failure; nothing is stored or
 * returned.
 */
package com.galnorex.mesh.managers.sync;

import android.app.Activity;
import android.util.Log;

import com.galnorex.mesh.managers.manager.BaseManager;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.util.List;

public class TuyaMessageManager extends BaseManager {

  private final String TAG = getClass().getSimpleName();

  public TuyaMessageManager(Activity activity) {
    super(activity);
  }

  /**
   * Runs asynchronously; results reach only the log, so callers get no signal when it finishes.
   */
  public void processInvite() {
    TuyaHomeSdk.getMessageInstance().getMessageList(new ITuyaDataCallback<List<MessageBean>>() {
      @Override
      public void onSuccess(List<MessageBean> messageBeans) {
        Log.e(TAG, "请求成功了");
        for (MessageBean messageBean : messageBeans) {
          Log.e(TAG, messageBean.getMsgContent() + "homeId = " + messageBean.getHomeId());
          Log.e(TAG, messageBean.getMsgContent() + "homeName = " + messageBean.getHomeName());
          Log.e(TAG, messageBean.getMsgContent() + "srcId = " + messageBean.getMsgSrcId());

        }
      }

      @Override
      public void onError(String errorCode, String errorMessage) {
        Log.e(TAG, "请求失败了 code = " + errorCode + "msg = " + errorMessage  );
      }
    });
  }
}
