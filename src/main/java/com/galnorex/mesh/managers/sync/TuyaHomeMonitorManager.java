/*
 * Handles pending home invitations from the Tuya home SDK and reacts to home-change events. Each
 * public entry (checkInvite, acceptInvite, rejectInvite) stores its listener and sets actionStep,
 * then starts one shared home-list query whose result is routed by that step. A check reports
 * whether any status-1 home shares a name with a status-2 home. Accepting processes every status-1
 * invitation, then dismisses the same-named status-2 homes and clears their local records.
 * Rejecting declines every status-1 invitation. Queues are drained one SDK callback at a time, and
 * once registered, a removal event for the current home marks the user as kicked and notifies the
 * added watchers.
 */
package com.galnorex.mesh.managers.sync;

import android.content.Context;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OnKickedListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.view.ConfirmDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TuyaHomeMonitorManager extends RxBusBaseManager implements ITuyaHomeChangeListener {
  private final String TAG = getClass().getSimpleName();
  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static TuyaHomeMonitorManager instance = null;
  private CheckInviteListener checkInviteListener;
  OperationListener operationListener;
  /**
   * Chooses which handler receives the next home-list result and which listener gets failures;
   * each public entry sets it before querying.
   */
  private ActionHomeList actionStep = ActionHomeList.ActionIdle;
  private boolean isRegister = false;
  /**
   * Status-1 home ids for the accept chain, consumed from the front by processAllAccept.
   */
  private List<Long> needAccepts = new ArrayList<>();
  /**
   * Status-2 home ids whose name matches an accepted invitation; dismissed only after needAccepts
   * is empty.
   */
  private List<Long> needDeletes = new ArrayList<>();
  /**
   * Maps each id in needDeletes to its home name, from which processDeleteLocal derives the mesh
   * name to clear locally.
   */
  private HashMap<Long, String> needDeleteMap = new HashMap<>();
  private List<Long> needRejects = new ArrayList<>();
  /**
   * Result of the last processCheckInvite, read by showInviteDialog to pick its title, so the
   * check must run before the dialog is shown.
   */
  boolean isNeedOverWrite = false;
  /**
   * Collects home ids reported by onHomeInvite events.
   */
  Set<Long> newInviteHomeIdSet = new HashSet<>();

  public static TuyaHomeMonitorManager getInstance() {
    if (instance == null) {
      instance = new TuyaHomeMonitorManager();

    }
    return instance;

  }


  private TuyaHomeMonitorManager() {

  }

  public void registerGlobalListener() {
  }

  /**
   * Stores the listener, then queries the home list; the result is handled by processCheckInvite.
   */
  public void checkInvite(CheckInviteListener checkInviteListener) {
    this.checkInviteListener = checkInviteListener;
    actionStep = ActionHomeList.ActionCheckInvite;
    requestGetHomeBeanList();
  }


  /**
   * The branch is chosen by actionStep when the callback fires, not when the query starts, so an
   * entry called in between redirects the result; in the idle step a successful result is ignored.
   */
  private void requestGetHomeBeanList()  {

    TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
      @Override
      public void onSuccess(List<HomeBean> homeBeans) {
        if (actionStep == ActionHomeList.ActionCheckInvite) {
          processCheckInvite(homeBeans);
        } else if (actionStep == ActionHomeList.ActionReject) {
          processReject(homeBeans);
        } else if (actionStep == ActionHomeList.ActionAccept) {
          processAccept(homeBeans);
        }
      }

      @Override
      public void onError(String errorCode, String error) {
        System.out.println(TAG + "请求HomeList失败 = "  +error);
        onLocalFail(errorCode, error);
      }
    });

  }

  /**
   * Rebuilds the queues from scratch. For example, a status-1 home "A+m1" and a status-2 home
   * "A+m1" with id 7 give needAccepts=[the invited id], needDeletes=[7] and a map entry 7 to
   * "A+m1".
   */
  private void processAccept(List<HomeBean> homeBeans) {
    needAccepts.clear();
    needDeletes.clear();
    needDeleteMap.clear();


    HashSet<String> needDeleteNames = new HashSet<>();

    for (HomeBean homeBean : homeBeans) {
      if (homeBean.getHomeStatus() == 1) {
        needAccepts.add(homeBean.getHomeId());
        needDeleteNames.add(homeBean.getName());

      }
    }

    for (String needDeleteName : needDeleteNames) {
      for (HomeBean homeBean : homeBeans) {
        if (needDeleteName.equals(homeBean.getName()) && homeBean.getHomeStatus() == 2) {
          needDeletes.add(homeBean.getHomeId());
          needDeleteMap.put(homeBean.getHomeId(), homeBean.getName());
        }

      }
    }

    processAllAccept();

  }

  /**
   * Drives the accept chain: every success callback re-enters here, so all accepts run before any
   * delete, and onSuccess fires only once both queues are empty; an error never re-enters, so the
   * chain stops at the first failure.
   */
  private void processAllAccept() {
    if (needAccepts.size() > 0) {
      processAccept(needAccepts.remove(0));
    } else if (needDeletes.size() > 0) {
      Long delHomeId = needDeletes.remove(0);
      processDelete(delHomeId);
    } else {
      if (operationListener != null && actionStep == ActionHomeList.ActionAccept) {
        operationListener.onSuccess();
      }
    }
  }

  /**
   * Dismisses the home through the SDK; on success, local cleanup continues the chain, and on
   * error the chain ends with onLocalFail.
   */
  private void processDelete(long homeId) {
    TuyaHomeSdk.newHomeInstance(homeId).dismissHome(new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        Log.e(TAG, "删除原本存在的home失败 onError: " + error);
        onLocalFail(code, error);
      }

      @Override
      public void onSuccess() {
        Log.e(TAG, "删除原本存在的home成功 homeId = " + homeId);
        //更新本地数据库
        processDeleteLocal(homeId);
      }
    });

  }

  /**
   * Ids without a mapped name skip local cleanup and go straight to the next chain step.
   */
  private void processDeleteLocal(long homeId) {
    if (needDeleteMap.get(homeId) != null) {
      String name = needDeleteMap.get(homeId);
      // Takes the text after the first "+", so "home+Mesh1" gives "Mesh1"; a name without "+" has
      // indexOf -1 and is used whole.
      String meshName = name.substring(name.indexOf("+") + 1);
      Log.e(TAG, "分享覆盖原有的 删除的MESH = " + meshName);
      //删除本地的数据
      addDispose(PlaceRepository.getInstance().getByUidMesh(App.get().getCurrentUser().getUid(), meshName).subscribeOn(Schedulers.io()).subscribe(places -> {
        // With no places the chain continues here, and the loop below runs zero times, so it
        // cannot call processAllAccept a second time.
        if (places.isEmpty()) {
          processAllAccept();
        }
        // Counts places whose delete chain has not finished; only the last one to finish resumes
        // the accept chain. With two places the count goes 2, 1, 0, and the second finisher calls
        // processAllAccept.
        AtomicInteger remaining = new AtomicInteger(places.size());
        for (PlaceEntity place : places) {
          //这里是该place下的所有情况
          addDispose(PlaceRepository.getInstance().deleteByPlace(place).subscribeOn(Schedulers.io()).subscribe(placeDeleted -> {
            addDispose(DeviceRepository.getInstance().deleteByPlace(place).subscribeOn(Schedulers.io()).subscribe(devicesDeleted -> {
              addDispose( GroupRepository.getInstance().deleteByPlace(place).subscribeOn(Schedulers.io()).subscribe( groupsDeleted -> {
                addDispose(RoomRepository.getInstance().deleteByPlace(place).subscribeOn(Schedulers.io()).subscribe( roomsDeleted -> {
                  addDispose( SceneRepository.getInstance().deleteByPlace(place).subscribeOn(Schedulers.io()).subscribe(scenesDeleted -> {
                    addDispose(ScheduleRepository.getInstance().deleteByPlace(place).subscribeOn(Schedulers.io()).subscribe( schedulesDeleted -> {
                      addDispose(TimerRepository.getInstance().deleteByPlace(place).subscribeOn(Schedulers.io()).subscribe(timersDeleted -> {
                        if (remaining.decrementAndGet() == 0) {
                          processAllAccept();
                        }
                      }));
                    }));
                  }));
                }));
              }));

            }));
          }));
        }
      }));

    } else {
      processAllAccept();
    }


  }


  /**
   * Accepts one invitation; success continues the chain, and an error reports to the listener and
   * stops it.
   */
  private void processAccept(long homeId) {
    TuyaHomeSdk.getMemberInstance().processInvitation(homeId, true, new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        onLocalFail(code, error);
        Log.e(TAG, "接受失败 " + homeId + " error = " + error);
      }

      @Override
      public void onSuccess() {
        processAllAccept();
        Log.e(TAG, "接受成功 homeId = " + homeId);
      }
    });

  }

  /**
   * Queues every status-1 home id for rejection, replacing any earlier queue.
   */
  private void processReject(List<HomeBean> homeBeans) {
    needRejects.clear();

    for (HomeBean homeBean : homeBeans) {
      if (homeBean.getHomeStatus() == 1) {
        needRejects.add(homeBean.getHomeId());
      }
    }
    processAllReject();

  }

  /**
   * Declines queued homes one at a time, each success re-entering here; onSuccess fires only when
   * the queue is empty and the step is still reject.
   */
  private void processAllReject() {
    if (needRejects.size() > 0) {
      processReject(needRejects.remove(0));
    } else {
      if (operationListener != null && actionStep == ActionHomeList.ActionReject) {
        operationListener.onSuccess();
      }
    }
  }

  private void processReject(long homeId) {
    TuyaHomeSdk.getMemberInstance().processInvitation(homeId, false, new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        onLocalFail(code, error);
        Log.e(TAG, "拒绝失败 " + homeId + " error = " + error);
      }

      @Override
      public void onSuccess() {
        processAllReject();
        Log.e(TAG, "拒绝成功 homeId = " + homeId);
      }
    });
  }

  /**
   * Only the check, accept and reject steps forward failures; in any other step the error is only
   * logged by the caller.
   */
  private void onLocalFail(String errorCode, String error) {
    if (actionStep == ActionHomeList.ActionCheckInvite) {
      if (checkInviteListener != null) {
        checkInviteListener.onFail(errorCode, error);
      }
    } else if (actionStep == ActionHomeList.ActionReject || actionStep == ActionHomeList.ActionAccept) {
      if (operationListener != null) {
        operationListener.onFail(errorCode, error);
      }
    }
  }

  /**
   * Sorts names by status, then flags an overwrite if any status-1 name equals a status-2 name.
   * For example, invites ["X"] and current ["X","Y"] give true, so onNeedUpdate(true) is called;
   * with no status-1 homes, onNone is called instead.
   */
  private void processCheckInvite(List<HomeBean> homeBeans) {


    isNeedOverWrite = false;
    List<String> currentNames = new ArrayList<>();
    List<String> needAcceptNames = new ArrayList<>();
    for (HomeBean homeBean : homeBeans) {
      if (homeBean.getHomeStatus() == 1) {
        needAcceptNames.add(homeBean.getName());
      } else if (homeBean.getHomeStatus() == 2) {
        currentNames.add(homeBean.getName());
      }
    }

    if (needAcceptNames.size() > 0) {
      for (String inviteName : needAcceptNames) {
        for (String currentName : currentNames) {
          if (inviteName.equals(currentName)) {
            isNeedOverWrite = true;
            // Leaves only the inner loop; once set, the flag stays true for the rest of the scan.
            break;
          }
        }
      }

      if (checkInviteListener != null) {
        checkInviteListener.onNeedUpdate(isNeedOverWrite);
      }

    } else {
      if (checkInviteListener != null) {
        checkInviteListener.onNone();
      }
    }


  }

  /**
   * The dialog is shown before its title and buttons are set, and both button callbacks are
   * forwarded with a null callback tolerated.
   */
  public void showInviteDialog(Context context, ConfirmDialog.OnDialogItemClickListener confirmDialogeClickCallback) {
    ConfirmDialog confirmDialog = new ConfirmDialog(context);
    confirmDialog.show();
    if (isNeedOverWrite) {
      confirmDialog.setConfirmTitle(R.string.dialog_title_accept_and_overwirte);
    } else {
      confirmDialog.setConfirmTitle(R.string.dialog_title_accept);
    }
    confirmDialog.setOk(R.string.yes);
    confirmDialog.setCancel(R.string.no);
    confirmDialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
      @Override
      public void onOk() {
        if (confirmDialogeClickCallback != null) {
          confirmDialogeClickCallback.onOk();
        }
      }

      @Override
      public void onCancel() {
        if (confirmDialogeClickCallback != null) {
          confirmDialogeClickCallback.onCancel();
        }
      }
    });
  }

  public void rejectInvite(OperationListener operationListener) {
    this.operationListener = operationListener;
    actionStep = ActionHomeList.ActionReject;
    requestGetHomeBeanList();

  }

  public void acceptInvite(OperationListener operationListener) {
    this.operationListener = operationListener;
    actionStep = ActionHomeList.ActionAccept;
    requestGetHomeBeanList();

  }

  /**
   * The isRegister flag keeps this listener from being registered with the SDK twice; unregister
   * clears it.
   */
  public void register() {
    if (!isRegister) {
      Log.e(TAG, "注册了");
      TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(TuyaHomeMonitorManager.this);
      isRegister = true;
    }
  }

  /**
   * Listeners told when the current home is removed from this account.
   */
  private List<OnKickedListener> watchers = new ArrayList<>();

  /**
   * Duplicates, as judged by contains, are ignored.
   */
  public void addListener(OnKickedListener watcher) {
    synchronized(watchers) {
      if (watchers == null)
        return;
      if (!watchers.contains(watcher)) {
        watchers.add(watcher);
      }
    }
  }

  public void cleanListener() {
    synchronized(watchers) {
      if(watchers.size()>0)
        watchers.clear();
    }
  }

  /**
   * Calls onKicked on each non-null watcher in the order they were added.
   */
  private void notifyListener(long homeId) {
    Iterator<OnKickedListener> iter = watchers.iterator();
    while (iter.hasNext()) {
      OnKickedListener mDevCallBack = iter.next();
      if (mDevCallBack != null) {
        mDevCallBack.onKicked(homeId);
      }
    }
  }


  public void unregister() {
    if (isRegister) {
      Log.e(TAG, "取消注册了");
      TuyaHomeSdk.getHomeManagerInstance().unRegisterTuyaHomeChangeListener(TuyaHomeMonitorManager.this);
      isRegister = false;

    }
  }

  @Override
  public void onHomeAdded(long homeId) {
    Log.e(TAG, "onHomeAdded, homeID = " + homeId);
  }

  @Override
  public void onHomeInvite(long homeId, String homeName) {
    Log.e(TAG, "onHomeInvite, homeID = " + homeId + " / homeName = " + homeName);
    newInviteHomeIdSet.add(homeId);
  }

  @Override
  public void onHomeRemoved(long homeId) {
    Log.e(TAG, "onHomeRemoved, homeID = " + homeId);

    // Acts only for the current NortazoManager home, and only when its bean is loaded, the
    // removeMeshSelf flag is clear and offline mode is off.
    if (homeId == NortazoManager.homeID  && NortazoManager.homeBean != null  && !GlobalBean.getInstance().isRemoveMeshSelf() && !GlobalBean.offLineMode) {
      GlobalBean.getInstance().setRemoveMeshSelf(false);
      GlobalBean.getInstance().setKicked(true);
      notifyListener(homeId);
    }
  }

  @Override
  public void onHomeInfoChanged(long homeId) {
    Log.e(TAG, "onHomeInfoChanged, homeID = " + homeId);
  }

  @Override
  public void onSharedDeviceList(List<DeviceBean> list) {
    Log.e(TAG, "onSharedDeviceList");
  }

  @Override
  public void onSharedGroupList(List<GroupBean> list) {
    Log.e(TAG, "onSharedGroupList");
  }

  @Override
  public void onServerConnectSuccess() {
    Log.e(TAG, "onServerConnectSuccess");
  }

  /**
   * onNeedUpdate fires when at least one status-1 home exists, with true if any shares a name with
   * a status-2 home; onNone fires when none exists; onFail fires on a query error.
   */
  public interface CheckInviteListener {

    void onNeedUpdate(boolean isOverWrite);
    void onNone();
    void onFail(String errorCode, String error);
  }

  enum ActionHomeList {
    ActionIdle,ActionCheckInvite,ActionAccept, ActionReject
  }


}
