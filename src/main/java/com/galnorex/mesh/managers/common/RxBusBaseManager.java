/*
 * Base class for managers that run mesh operations. It keeps every RxJava subscription added
 * through addDispose in one CompositeDisposable. It runs a counted interval timer whose ticks and
 * completion reach overridable hooks on the main thread. It registers with the application bus
 * only between registerBus and the end of an operation, which subclasses signal through onSuccess
 * or onFail: both dispose pending work, unregister and then notify the listener. The other helpers
 * compare device lists by did, detect whether a device's or group's action under one schedule id
 * changed, and strip a schedule id from the entities a schedule used to target, saving each on the
 * io scheduler.
 */
package com.galnorex.mesh.managers.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RxBusBaseManager {

    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName() + " 日志";

    /**
     * Created lazily by addDispose and set back to null by unDispose, so it can be null between
     * operations; add subscriptions through addDispose rather than using this field directly.
     */
    protected CompositeDisposable compositeDisposable;

    protected OperationListener listener;

    protected boolean isProcessResponse = true;

    /**
     * 是否已注册eventbus
     */
    private boolean isRegister = false;
    protected HashSet<Integer> reqMap = new HashSet<>();
    /**
     * Starts at 3, the same value resetCount restores; nothing in this class decrements it.
     */
    protected int retryCount = 3;


    /**
     * Holds only the subscription from the most recent startTimer call, so cancelTimerInterval can
     * stop only that one; cancel before starting another timer.
     */
    private Disposable timerDisposable;
    /**
     * Set by initHandler on the calling thread's looper; this class never posts to it.
     */
    protected Handler handler;
    /**
     * With these defaults the timer waits 100 ms, then ticks every 1000 ms for 10 ticks, so ticks
     * arrive at 100, 1100, … 9100 ms and onTimeUp follows the tenth.
     */
    private int timerDelay = 100;
    private int timerPeriod = 1000;
    private int timerCount = 10;

    /**
     * The lazy creation lets this work after unDispose has nulled the container, so each new
     * operation starts with a fresh composite.
     */
    protected void addDispose(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * clear disposes every subscription added so far, including repository saves that may not have
     * run yet; nulling the field makes addDispose build a new container next time.
     */
    protected void unDispose() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    /**
     * Returns true when a handler already exists or was just created. new Handler() needs a looper
     * on the current thread, so one is prepared first on a thread that has none. Any failure is
     * logged and returns false with handler still null.
     */
    protected boolean initHandler() {
        if (handler == null) {
            try {
                if (Looper.myLooper() == null && Looper.getMainLooper() != Looper.myLooper()) {
                    Looper.prepare();
                }
                handler = new Handler();
            } catch (Exception e) {
                Log.e(TAG, "initHandler: 初始化handler出错, msg = " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Also makes sure a handler exists on the calling thread; the result of initHandler is
     * ignored. A count of 0 makes the next timer complete at once, with no tick.
     */
    protected void setTimerCount(int timerCount) {
        this.timerCount = timerCount;
        initHandler();
    }

    /**
     * Value in milliseconds, read only when startTimer is next called; a running timer keeps the
     * delay it started with.
     */
    protected void setTimerDelay(int timerDelay) {
        this.timerDelay = timerDelay;
    }

    /**
     * Value in milliseconds, read only by the next startTimer call.
     */
    protected void setTimerPeriod(int timerPeriod) {
        this.timerPeriod = timerPeriod;
    }

    /**
     * type is handed back unchanged to onTimerRun and onTimeUp, so a subclass can tell its timers
     * apart. The subscription is not added to compositeDisposable, so unDispose, onSuccess and
     * onFail do not stop it; only cancelTimerInterval does.
     */
    protected void startTimer(int type) {
        //RxJava实现定时器
        Observable.interval(timerDelay, timerPeriod, TimeUnit.MILLISECONDS)
                .take(timerCount)
                //设置Observable对象是在io线程中实现
                .subscribeOn(Schedulers.io())
                //设置Subscriber对象（Subscriber监听）发生在mainThread线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved here so cancelTimerInterval can reach the subscription before the
                        // first tick arrives.
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Runs on the main thread because of observeOn; aLong counts ticks from 0
                        // up to timerCount - 1.
                        onTimerRun(type, aLong);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "onComplete: 完成");
                        // Reached only after timerCount ticks; a timer cancelled through
                        // cancelTimerInterval never gets here, so onTimeUp is skipped.
                        onTimeUp(type);
                    }

                });
    }

    /**
     * Disposing stops further ticks and also suppresses onTimeUp. Calling this with no timer
     * running does nothing.
     */
    protected void cancelTimerInterval() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * No-op by default; subclasses override it to react when all ticks have run.
     */
    protected void onTimeUp(int type) {

    }

    /**
     * No-op by default; aLong is the 0-based tick index, so with the default count it goes from 0
     * to 9.
     */
    protected void onTimerRun(int type, long aLong) {

    }

    /**
     * Matches by did only, with ==, and skips null list entries; a null item always gives false.
     * Example: dids [3, 7] and an item with did 7 give true.
     */
    protected boolean isContains(List<DeviceEntity> list, DeviceEntity item) {
        boolean isContains = false;
        for (DeviceEntity iterator : list) {
            if (iterator != null && item != null) {
                if (iterator.getDid() == item.getDid()) {
                    isContains = true;
                    break;
                }
            }
        }
        return isContains;
    }

    /**
     * Only entries whose deviceEntity is set can match. The item itself and every list entry must
     * be non-null, because their deviceEntity fields are read without a check.
     */
    protected boolean isContains(List<SceneEditItemUiBean> list, SceneEditItemUiBean item) {
        boolean isContains = false;
        for (SceneEditItemUiBean iterator : list) {
            if (iterator.deviceEntity != null && item.deviceEntity != null) {
                if (iterator.deviceEntity.getDid() == item.deviceEntity.getDid()) {
                    isContains = true;
                    break;
                }
            }

        }
        return isContains;
    }

    /**
     * Mixed form that checks whether a plain device appears in a list of UI beans, comparing by
     * did; a null item gives false.
     */
    protected boolean isContainsUiBean(List<SceneEditItemUiBean> list, DeviceEntity item) {
        boolean isContains = false;
        for (SceneEditItemUiBean iterator : list) {
            if (iterator.deviceEntity != null && item != null) {
                if (iterator.deviceEntity.getDid() == item.getDid()) {
                    isContains = true;
                    break;
                }
            }

        }
        return isContains;
    }

    /**
     * Reverse mixed form that checks a UI bean's device against a plain device list; item must be
     * non-null, and null list entries are skipped.
     */
    protected boolean isContainsUiBean(List<DeviceEntity> list, SceneEditItemUiBean item) {
        boolean isContains = false;
        for (DeviceEntity iterator : list) {
            if (item.deviceEntity != null && iterator != null) {
                if (item.deviceEntity.getDid() == iterator.getDid()) {
                    isContains = true;
                    break;
                }
            }

        }
        return isContains;
    }

    /**
     * Entries of newList whose did is absent from oldList. Example: old dids [1,2,3] and new
     * [2,3,4] give [4]; a did repeated in newList is added once per repeat.
     */
    protected List<DeviceEntity> getNewAddList(List<DeviceEntity> oldList, List<DeviceEntity> newList) {
        List<DeviceEntity> addList = new ArrayList<>();
        for (DeviceEntity iterator : newList) {
            if (!isContains(oldList, iterator)) {
                addList.add(iterator);
            }
        }
        return addList;
    }

    /**
     * For the example above this gives [2,3]; the returned objects come from newList, not oldList.
     */
    protected List<DeviceEntity> getCommonList(List<DeviceEntity> oldList, List<DeviceEntity> newList) {
        List<DeviceEntity> commonList = new ArrayList<>();
        for (DeviceEntity iterator : newList) {
            if (isContains(oldList, iterator)) {
                commonList.add(iterator);
            }
        }
        return commonList;
    }

    /**
     * Walks oldList instead, so old [1,2,3] against new [2,3,4] gives [1].
     */
    protected List<DeviceEntity> getNeedRemoveList(List<DeviceEntity> oldList, List<DeviceEntity> newList) {
        List<DeviceEntity> removeList = new ArrayList<>();
        for (DeviceEntity iterator : oldList) {
            if (!isContains(newList, iterator)) {
                removeList.add(iterator);
            }
        }
        return removeList;
    }

    /**
     * Keeps the common dids whose action for currentSid differs between the two lists. The
     * returned objects come from newList. The blank placeholders are always replaced, because each
     * common entry came from newList and matched an entry of oldList by did; the first entry with
     * that did on each side is the one compared.
     */
    protected List<DeviceEntity> getCommonAndTypeChangedList(int currentSid, List<DeviceEntity> oldList, List<DeviceEntity> newList) {
        List<DeviceEntity> commonList = getCommonList(oldList, newList);
        List<DeviceEntity> resultList = new ArrayList<>();
        for (DeviceEntity iterator : commonList) {
            DeviceEntity oldEntity = new DeviceEntity();
            DeviceEntity newEntity = new DeviceEntity();
            for (DeviceEntity deviceEntity : oldList) {
                if (iterator.getDid() == deviceEntity.getDid()) {
                    oldEntity = deviceEntity;
                    break;
                }
            }
            for (DeviceEntity deviceEntity : newList) {
                if (iterator.getDid() == deviceEntity.getDid()) {
                    newEntity = deviceEntity;
                    break;
                }
            }
            if (isNotSameActionType(currentSid, oldEntity, newEntity)) {
                resultList.add(iterator);
            }
        }
        return resultList;
    }


    /**
     * Returns true when the hardware names differ, the dids differ, or either side lacks a
     * schedule item for currentSid. Otherwise only the fields that matter for the product type are
     * compared. Example: for FAN a change in curtainAction alone gives false, since only the fan
     * fields are checked. oldEntity's hardware name must be non-null.
     */
    protected boolean isNotSameActionType(int currentSid, DeviceEntity oldEntity, DeviceEntity newEntity) {
        if (oldEntity.getHardwareName().equals(newEntity.getHardwareName())) {
            // Taken from the new entity, which is the same as the old one's once the names are
            // equal.
            ProductType productType = ProductType.getByName(newEntity.getHardwareName());
            ScheduleItemState oldState = null;
            ScheduleItemState newState = null;
            // The first item with the matching sid is used, and any later duplicates are ignored;
            // the same holds for the new side.
            for (ScheduleItemState iterator : oldEntity.getScheduleItems() ) {
                if (iterator.sid == currentSid) {
                    oldState = iterator;
                    break;
                }
            }

            for (ScheduleItemState iterator :newEntity.getScheduleItems() ) {
                if (iterator.sid == currentSid) {
                    newState = iterator;
                    break;
                }
            }
            // A schedule item missing on either side counts as a change.
            if (oldEntity.getDid() == newEntity.getDid() && oldState != null && newState != null) {
                if (productType == ProductType.PPT) {
                    if (oldState.isRightPowerSelect != newState.isRightPowerSelect || oldState.isLeftPowerSelect != newState.isLeftPowerSelect
                            || oldState.powerpointLeftPowerOnOff != newState.powerpointLeftPowerOnOff || oldState.powerpointRightPowerOnOff != newState.powerpointRightPowerOnOff) {
                        return true;
                    }
                } else if (productType == ProductType.VERTICAL_SOCKET) {
                    if (oldState.isRightPowerSelect != newState.isRightPowerSelect || oldState.powerpointRightPowerOnOff != newState.powerpointRightPowerOnOff) {
                        return true;
                    }
                } else if (productType == ProductType.FAN) {
                    if (oldState.fanLightPower != newState.fanLightPower
                            || oldState.fanSwitch != newState.fanSwitch || oldState.fanSpeedVlaue != newState.fanSpeedVlaue) {
                        return true;
                    }
                } else if (productType == ProductType.CURTAIN) {
                    if (oldState.curtainAction != newState.curtainAction) {
                        return true;
                    }
                } else if (productType == ProductType.TEMPERATURE) {
                    if (oldState.mode != newState.mode || oldState.speed != newState.speed || oldState.targetTemperature != newState.targetTemperature || oldState.power != newState.power) {
                        return true;
                    }
                } else if (isT3DimerSwitch(oldEntity)) {
                    if (oldState.panelModeData.firstChannelEnabel != newState.panelModeData.firstChannelEnabel || oldState.panelModeData.secondChannelEnabel != newState.panelModeData.secondChannelEnabel || oldState.panelModeData.thirdChannelEnabel != newState.panelModeData.thirdChannelEnabel
                            || oldState.panelModeData.powerStateFirst != newState.panelModeData.powerStateFirst || oldState.panelModeData.powerStateSecond != newState.panelModeData.powerStateSecond || oldState.panelModeData.powerStateThird != newState.panelModeData.powerStateThird
                            || oldState.panelModeData.levelFirst != newState.panelModeData.levelFirst || oldState.panelModeData.levelSecond != newState.panelModeData.levelSecond || oldState.panelModeData.levelThird != newState.panelModeData.levelThird) {
                        return true;
                    }
                } else {
                    // Fallback for every other product type: only the eve fields are compared.
                    if (oldState.eveType != newState.eveType || oldState.eveD0 != newState.eveD0 || oldState.eveD1 != newState.eveD1 || oldState.eveD2 != newState.eveD2 || oldState.eveD3 != newState.eveD3) {
                        return true;
                    }
                }

            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * True only for the six product types listed; any other name, or one that getByName does not
     * recognise, gives false.
     */
    protected boolean isT3DimerSwitch(DeviceEntity deviceEntity) {
        ProductType productType = ProductType.getByName(deviceEntity.getHardwareName());
        boolean isT3 = false;
        if (productType == ProductType.TDS_1 || productType == ProductType.TDS_2
                || productType == ProductType.TDS_3 || productType == ProductType.TSS_1
                || productType == ProductType.TSS_2 || productType == ProductType.TSS_3) {
            isT3 = true;
        }
        return isT3;
    }

    /**
     * Groups are not split by product type, so every action field is compared and any single
     * difference is a change. A differing gid or a missing schedule item gives true. panelModeData
     * must be non-null on both states.
     */
    protected boolean isNotSameActionType(int currentSid, GroupEntity oldEntity, GroupEntity newEntity) {
        ScheduleItemState oldState = null;
        ScheduleItemState newState = null;
        for (ScheduleItemState iterator : oldEntity.getScheduleItems() ) {
            if (iterator.sid == currentSid) {
                oldState = iterator;
                break;
            }
        }

        for (ScheduleItemState iterator :newEntity.getScheduleItems() ) {
            if (iterator.sid == currentSid) {
                newState = iterator;
                break;
            }
        }
        if (oldEntity.getGid() == newEntity.getGid() && oldState != null && newState != null ) {
            if (oldState.isRightPowerSelect != newState.isRightPowerSelect || oldState.isLeftPowerSelect != newState.isLeftPowerSelect
                    || oldState.powerpointLeftPowerOnOff != newState.powerpointLeftPowerOnOff || oldState.powerpointRightPowerOnOff != newState.powerpointRightPowerOnOff
                    || oldState.fanLightPower != newState.fanLightPower
                    || oldState.fanSwitch != newState.fanSwitch || oldState.fanSpeedVlaue != newState.fanSpeedVlaue
                    || oldState.curtainAction != newState.curtainAction
                    || oldState.mode != newState.mode || oldState.speed != newState.speed || oldState.targetTemperature != newState.targetTemperature || oldState.power != newState.power
                    || oldState.panelModeData.firstChannelEnabel != newState.panelModeData.firstChannelEnabel || oldState.panelModeData.secondChannelEnabel != newState.panelModeData.secondChannelEnabel || oldState.panelModeData.thirdChannelEnabel != newState.panelModeData.thirdChannelEnabel
                    || oldState.panelModeData.powerStateFirst != newState.panelModeData.powerStateFirst || oldState.panelModeData.powerStateSecond != newState.panelModeData.powerStateSecond || oldState.panelModeData.powerStateThird != newState.panelModeData.powerStateThird
                    || oldState.panelModeData.levelFirst != newState.panelModeData.levelFirst || oldState.panelModeData.levelSecond != newState.panelModeData.levelSecond || oldState.panelModeData.levelThird != newState.panelModeData.levelThird
                    || oldState.eveType != newState.eveType || oldState.eveD0 != newState.eveD0 || oldState.eveD1 != newState.eveD1 || oldState.eveD2 != newState.eveD2 || oldState.eveD3 != newState.eveD3) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Acts only when the schedule's new target type is 1. If the old type was also 1, it removes
     * the schedule from each old device that is absent from needChangedStateList. If the old type
     * was 2 or 3, it removes the schedule from every old group or scene. Removal drops the
     * matching schedule items and ids, then saves the entity. Any other pair of types does
     * nothing. The entities are changed in place, so callers see the removal before the save
     * completes.
     */
    protected void resetNowDeviceTypeListStatus(List<DeviceEntity> needChangedStateList, ScheduleTotalBean totalBean) {
        if (totalBean.oldDeviceType == 1 && totalBean.DeviceType == 1) {
            for (DeviceEntity deviceEntity : totalBean.oldDeviceGroupScene.deviceEntities) {
                if (!isContains(needChangedStateList, deviceEntity)) {
                    // Iterates over a copy because removing from the live list inside a for-each
                    // would throw ConcurrentModificationException.
                    List<ScheduleItemState> iteratorList = new ArrayList<>(deviceEntity.getScheduleItems());
                    for (ScheduleItemState iterator :iteratorList ) {
                        if (iterator.sid == totalBean.scheduleId) {
                            deviceEntity.getScheduleItems().remove(iterator);
                        }
                    }
                    // Iterator.remove is used because it is how an element can be deleted while
                    // the id collection is being walked.
                    Iterator<Integer> intIterator = deviceEntity.getScheduleId().iterator();
                    while (intIterator.hasNext()) {
                        Integer iterator = intIterator.next();
                        if (iterator == totalBean.scheduleId) {
                            intIterator.remove();
                        }
                    }

                    // Fire-and-forget save on the io scheduler. The subscription goes into the
                    // composite, so a later unDispose, onSuccess or onFail can cut off a save that
                    // has not run yet.
                    Disposable devieDispose = DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe();
                    addDispose(devieDispose);
                }
            }
        } else if (totalBean.oldDeviceType == 2 && totalBean.DeviceType == 1) {
            for (GroupEntity groupEntity : totalBean.oldDeviceGroupScene.groupEntities) {
                List<ScheduleItemState> iteratorList = new ArrayList<>(groupEntity.getScheduleItems());
                for (ScheduleItemState iterator :iteratorList ) {
                    if (iterator.sid == totalBean.scheduleId) {
                        groupEntity.getScheduleItems().remove(iterator);
                    }
                }
                Iterator<Integer> intIterator = groupEntity.getScheduleId().iterator();
                while (intIterator.hasNext()) {
                    Integer iterator = intIterator.next();
                    if (iterator == totalBean.scheduleId) {
                        intIterator.remove();
                    }
                }
                Disposable groupDispose = GroupRepository.getInstance().createOrUpdate(groupEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                addDispose(groupDispose);
            }
        } else if (totalBean.oldDeviceType == 3 && totalBean.DeviceType == 1) {
            for (SceneEntity sceneEntity : totalBean.oldDeviceGroupScene.sceneEntities) {
                List<ScheduleItemState> iteratorList = new ArrayList<>(sceneEntity.getScheduleItems());
                for (ScheduleItemState iterator :iteratorList ) {
                    if (iterator.sid == totalBean.scheduleId) {
                        sceneEntity.getScheduleItems().remove(iterator);
                    }
                }
                Iterator<Integer> intIterator = sceneEntity.getScheduleId().iterator();
                while (intIterator.hasNext()) {
                    Integer iterator = intIterator.next();
                    if (iterator == totalBean.scheduleId) {
                        intIterator.remove();
                    }
                }
                Disposable sceneDispose = SceneRepository.getInstance().createOrUpdate(sceneEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                addDispose(sceneDispose);
            }
        }
    }

    /**
     * Same removal pattern for a schedule whose new target type is 2. When the old type was also
     * 2, every old group keeps the schedule only if its gid equals the gid of the first group in
     * the new target.
     */
    protected void resetNowGroupListStatus(ScheduleTotalBean totalBean) {
        if (totalBean.oldDeviceType == 1 && totalBean.DeviceType == 2) {
            for (DeviceEntity deviceEntity : totalBean.oldDeviceGroupScene.deviceEntities) {
                List<ScheduleItemState> iteratorList = new ArrayList<>(deviceEntity.getScheduleItems());
                for (ScheduleItemState iterator :iteratorList ) {
                    if (iterator.sid == totalBean.scheduleId) {
                        deviceEntity.getScheduleItems().remove(iterator);
                    }
                }
                Iterator<Integer> intIterator = deviceEntity.getScheduleId().iterator();
                while (intIterator.hasNext()) {
                    Integer iterator = intIterator.next();
                    if (iterator == totalBean.scheduleId) {
                        intIterator.remove();
                    }
                }
                Disposable deviceDispose = DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                addDispose(deviceDispose);
            }
        } else if (totalBean.oldDeviceType == 2 && totalBean.DeviceType == 2) {
            for (GroupEntity groupEntity : totalBean.oldDeviceGroupScene.groupEntities) {
                // Requires deviceGroupScene.groupEntities to be non-empty. Example: old gids [5,
                // 8] with new first gid 8 means only group 5 loses the schedule.
                if (groupEntity.getGid() != totalBean.deviceGroupScene.groupEntities.get(0).getGid()) {
                    List<ScheduleItemState> iteratorList = new ArrayList<>(groupEntity.getScheduleItems());
                    for (ScheduleItemState iterator :iteratorList ) {
                        if (iterator.sid == totalBean.scheduleId) {
                            groupEntity.getScheduleItems().remove(iterator);
                        }
                    }
                    Iterator<Integer> intIterator = groupEntity.getScheduleId().iterator();
                    while (intIterator.hasNext()) {
                        Integer iterator = intIterator.next();
                        if (iterator == totalBean.scheduleId) {
                            intIterator.remove();
                        }
                    }
                    Disposable groupDispose = GroupRepository.getInstance().createOrUpdate(groupEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe();
                    addDispose(groupDispose);
                }
            }
        } else if (totalBean.oldDeviceType == 3 && totalBean.DeviceType == 2) {
            for (SceneEntity sceneEntity : totalBean.oldDeviceGroupScene.sceneEntities) {
                List<ScheduleItemState> iteratorList = new ArrayList<>(sceneEntity.getScheduleItems());
                for (ScheduleItemState iterator :iteratorList ) {
                    if (iterator.sid == totalBean.scheduleId) {
                        sceneEntity.getScheduleItems().remove(iterator);
                    }
                }
                Iterator<Integer> intIterator = sceneEntity.getScheduleId().iterator();
                while (intIterator.hasNext()) {
                    Integer iterator = intIterator.next();
                    if (iterator == totalBean.scheduleId) {
                        intIterator.remove();
                    }
                }
                Disposable sceneDispose = SceneRepository.getInstance().createOrUpdate(sceneEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                addDispose(sceneDispose);
            }
        }
    }

    /**
     * Same removal pattern for a schedule whose new target type is 3; when the old type was also
     * 3, the scene matching the first new scene's sid keeps the schedule.
     */
    protected void resetNowSceneListStatus(ScheduleTotalBean totalBean) {
        if (totalBean.oldDeviceType == 1 && totalBean.DeviceType == 3) {
            for (DeviceEntity deviceEntity : totalBean.oldDeviceGroupScene.deviceEntities) {
                List<ScheduleItemState> iteratorList = new ArrayList<>(deviceEntity.getScheduleItems());
                for (ScheduleItemState iterator :iteratorList ) {
                    if (iterator.sid == totalBean.scheduleId) {
                        deviceEntity.getScheduleItems().remove(iterator);
                    }
                }
                Iterator<Integer> intIterator = deviceEntity.getScheduleId().iterator();
                while (intIterator.hasNext()) {
                    Integer iterator = intIterator.next();
                    if (iterator == totalBean.scheduleId) {
                        intIterator.remove();
                    }
                }
                Disposable deviceDispose = DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                addDispose(deviceDispose);
            }
        } else if (totalBean.oldDeviceType == 2 && totalBean.DeviceType == 3) {
            for (GroupEntity groupEntity : totalBean.oldDeviceGroupScene.groupEntities) {
                List<ScheduleItemState> iteratorList = new ArrayList<>(groupEntity.getScheduleItems());
                for (ScheduleItemState iterator :iteratorList ) {
                    if (iterator.sid == totalBean.scheduleId) {
                        groupEntity.getScheduleItems().remove(iterator);
                    }
                }
                Iterator<Integer> intIterator = groupEntity.getScheduleId().iterator();
                while (intIterator.hasNext()) {
                    Integer iterator = intIterator.next();
                    if (iterator == totalBean.scheduleId) {
                        intIterator.remove();
                    }
                }
                Disposable groupDispose = GroupRepository.getInstance().createOrUpdate(groupEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
                addDispose(groupDispose);
            }
        } else if (totalBean.oldDeviceType == 3 && totalBean.DeviceType == 3) {
            for (SceneEntity sceneEntity : totalBean.oldDeviceGroupScene.sceneEntities) {
                // Requires deviceGroupScene.sceneEntities to be non-empty; only the new first
                // scene's sid is spared.
                if (sceneEntity.getSid() != totalBean.deviceGroupScene.sceneEntities.get(0).getSid()) {
                    List<ScheduleItemState> iteratorList = new ArrayList<>(sceneEntity.getScheduleItems());
                    for (ScheduleItemState iterator :iteratorList ) {
                        if (iterator.sid == totalBean.scheduleId) {
                            sceneEntity.getScheduleItems().remove(iterator);
                        }
                    }
                    Iterator<Integer> intIterator = sceneEntity.getScheduleId().iterator();
                    while (intIterator.hasNext()) {
                        Integer iterator = intIterator.next();
                        if (iterator == totalBean.scheduleId) {
                            intIterator.remove();
                        }
                    }
                    Disposable sceneDispose = SceneRepository.getInstance().createOrUpdate(sceneEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe();
                    addDispose(sceneDispose);
                }
            }
        }
    }

    /**
     * Entries without a deviceEntity are dropped and the order is kept; the device objects are the
     * same instances as in the beans.
     */
    protected List<DeviceEntity> getDeviceListFromUiBeanList(List<SceneEditItemUiBean> uiBeanList) {
        List<DeviceEntity> deviceEntityList = new ArrayList<>();
        for (SceneEditItemUiBean iterator : uiBeanList) {
            if (iterator.deviceEntity != null) {
                deviceEntityList.add(iterator.deviceEntity);
            }
        }
        return deviceEntityList;
    }

    /**
     * Overwrites the listed fields of remoteSceneUiBean with the local values, and fields not
     * listed keep their remote values. deviceEntity, groupEntity and panelModeData are copied by
     * reference, so a later change to one of those objects shows through both beans.
     */
    protected void processSceneUiBeanCpy(SceneEditItemUiBean localSceneUiBean, SceneEditItemUiBean remoteSceneUiBean) {
        remoteSceneUiBean.sId = localSceneUiBean.sId;
        remoteSceneUiBean.isSelected = localSceneUiBean.isSelected;
        remoteSceneUiBean.deviceEntity = localSceneUiBean.deviceEntity;
        remoteSceneUiBean.groupEntity = localSceneUiBean.groupEntity;
        remoteSceneUiBean.name = localSceneUiBean.name;
        remoteSceneUiBean.powerpointLeftLockOnOff = localSceneUiBean.powerpointLeftLockOnOff;
        remoteSceneUiBean.powerpointLeftPowerOnOff = localSceneUiBean.powerpointLeftPowerOnOff;
        remoteSceneUiBean.powerpointRightLockOnOff = localSceneUiBean.powerpointRightLockOnOff;
        remoteSceneUiBean.powerpointRightPowerOnOff = localSceneUiBean.powerpointRightPowerOnOff;
        remoteSceneUiBean.isLeftPowerSelect = localSceneUiBean.isLeftPowerSelect;
        remoteSceneUiBean.isRightPowerSelect = localSceneUiBean.isRightPowerSelect;
        remoteSceneUiBean.curtainAction = localSceneUiBean.curtainAction;
        remoteSceneUiBean.fanSwitch = localSceneUiBean.fanSwitch;
        remoteSceneUiBean.fanSpeedVlaue = localSceneUiBean.fanSpeedVlaue;
        remoteSceneUiBean.fanLightPower = localSceneUiBean.fanLightPower;
        remoteSceneUiBean.isFanCheckLocalSpeedValue = localSceneUiBean.isFanCheckLocalSpeedValue;
        remoteSceneUiBean.mode = localSceneUiBean.mode;
        remoteSceneUiBean.speed = localSceneUiBean.speed;
        remoteSceneUiBean.targetTemperature = localSceneUiBean.targetTemperature;
        remoteSceneUiBean.currentTemperature = localSceneUiBean.currentTemperature;
        remoteSceneUiBean.power = localSceneUiBean.power;
        remoteSceneUiBean.panelModeData = localSceneUiBean.panelModeData;
    }

    protected void resetCount() {
        // Same value as the field's initial 3.
        this.retryCount = 3;
    }

    /**
     * Teardown runs before the callback, so when the listener fires no subscription of this
     * manager is pending and no bus events reach it. A new operation started from the listener
     * gets a fresh composite. A running timer is not cancelled here.
     */
    protected void onSuccess() {
        unDispose();
        unRegisterBus();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Same teardown order as onSuccess; errorCode and msg are passed to the listener unchanged.
     */
    protected void onFail(String errorCode, String msg) {
        unDispose();
        unRegisterBus();
        if (listener != null) {
            listener.onFail(errorCode, msg);
        }
    }

    /**
     * * 注册eventbus
     */
    protected void registerBus() {
        // The flag makes repeated calls harmless, so the bus never receives a second register for
        // this object.
        if (!isRegister) {
            isRegister = true;
            App.bus.register(this);
        }
    }

    /**
     * * 反注册eventbus
     */
    protected void unRegisterBus() {
        // Unregisters only after a successful registerBus, so onSuccess and onFail can call this
        // whether or not the bus was ever registered.
        if (isRegister) {
            isRegister = false;
            App.bus.unregister(this);
        }
    }

    /**
     * @return 是否离线状态
     */
    protected boolean isOffLine() {
        // Reads the global offline flag at each call; nothing is cached.
        return GlobalBean.offLineMode;
    }

    /**
     * 判断是否有网关存在
     *
     * @return 返回网关是否存在(true:存在,false:不存在)
     */
    protected boolean isGateway() {
        // True only when the gateway flag is set and the gateway mesh bean is non-null.
        return NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null;
    }
}
