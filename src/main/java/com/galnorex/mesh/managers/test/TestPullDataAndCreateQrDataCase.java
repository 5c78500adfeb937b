/*
 * Runs a looping test that measures sync and QR data output. Each case syncs from the cloud, waits
 * five seconds and downloads images. It then builds QR data from those files and records the list
 * sizes of the QR data, the SDK home beans and each Room table in a result bean. Every outcome,
 * pass or failure at any step, calls testAllEntry, which starts the next case while isLasting is
 * true. After stopTest clears that flag, the next call reports through the inherited onSuccess
 * instead. The counters live across cases and are pushed to the progress listener after each
 * outcome.
 */
package com.galnorex.mesh.managers.test;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.bean.sync.NortazoDataBean;
import com.galnorex.mesh.managers.bean.test.TestPullDataAndCreateQrDataBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.ImageDownloadListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.interfaces.TestCaseProgressListener;
import com.galnorex.mesh.managers.manager.ImageDownloadManager;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;
import com.galnorex.mesh.utils.project.NortazoBeanBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

public class TestPullDataAndCreateQrDataCase extends RxBusBaseManager {
    private String progressMsg = "";
    private TestCaseProgressListener testCaseProgressListener;
    /**
     * True while cases loop. It blocks a second startTest and tells testAllEntry whether to begin
     * another case.
     */
    private boolean isLasting = false;
    /**
     * Counters are never reset, so a later startTest keeps counting from the previous run's
     * totals.
     */
    private long caseNum = 0;
    private long sucCount = 0;
    private long failCount = 0;

    /**
     * Replaced at the start of each case; all callbacks below write into whichever bean is
     * current.
     */
    private TestPullDataAndCreateQrDataBean currentTestResult = new TestPullDataAndCreateQrDataBean();


    /**
     * A second call while running returns early and keeps the first listener.
     */
    public void startTest(TestCaseProgressListener testCaseProgressListener) {
        if (isLasting) {
            return;
        }
        this.testCaseProgressListener = testCaseProgressListener;
        isLasting = true;
        testAllEntry();
    }

    private void onLocalProgress() {
        if (testCaseProgressListener != null) {
            testCaseProgressListener.onProgress(progressMsg);
        }
    }

    private void onLocalCount() {
        if (testCaseProgressListener != null) {
            testCaseProgressListener.onResult(caseNum, sucCount, failCount);
        }
    }

    /**
     * Serves both as the start of a case and as the continuation after every outcome. A stop
     * request therefore takes effect only once the case in flight has finished.
     */
    private void testAllEntry() {
        if (isLasting) {
            currentTestResult = new TestPullDataAndCreateQrDataBean();
            caseNum++;
            currentTestResult.setCaseNum(caseNum);
            // format accepts the Long millisecond value as a Number.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            currentTestResult.setTimeStamp(timeStamp);
            pullData();
        } else {
            // Reached once stopTest has cleared the flag; stopTest stores the listener field
            // beforehand.
            onSuccess();
        }
    }

    /**
     * step 1 下拉数据
     */
    private void pullData() {
        progressMsg = "---------------------------";
        onLocalProgress();
        progressMsg = "开始测试，测试用例序号：" + caseNum;
        onLocalProgress();
        SyncTuyaAllEntryManager.getInstance().startSyncFromSplash(new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 下拉成功");
                progressMsg = "onSuccess: 下拉成功";
                onLocalProgress();
                // A five-second pause on the main looper comes between the sync success and the
                // image download.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    startDownLoadImage();
                }, 5 * 1000);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 下拉失败， msg = " + msg);
                progressMsg = "onFail: 下拉失败， msg = " + msg;
                onLocalProgress();
                // A failed sync starts the next case at once with no delay, so a sync that keeps
                // failing loops back to back.
                failCount++;
                onLocalCount();
                currentTestResult.setErrorCode(code);
                currentTestResult.setErrorMsg(msg);
                testAllEntry();
            }
        });

    }

    /**
     * step 2 下拉图片
     */
    private void startDownLoadImage() {
        Log.e(TAG, "startDownLoadImage: 开始下载图片");
        progressMsg = "startDownLoadImage: 开始下载图片";
        onLocalProgress();
        ImageDownloadManager imageDownloadManager = new ImageDownloadManager(null);
        imageDownloadManager.setIsRequestHomeDetail(false);
        imageDownloadManager.startDownload(new ImageDownloadListener() {
            @Override
            public void onSuccess(Map<Integer, File> fileMap) {
                Log.e(TAG, "onSuccess: 下载图片成功");
                progressMsg = "onSuccess: 下载图片成功";
                onLocalProgress();
                createQrData(fileMap);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 下载图片失败，msg = " + msg);
                progressMsg = "onFail: 下载图片失败，msg = " + msg;
                onLocalProgress();
                // Image failures are counted and recorded like sync failures, and the loop
                // continues to the next case.
                failCount++;
                onLocalCount();
                currentTestResult.setErrorCode(code);
                currentTestResult.setErrorMsg(msg);
                testAllEntry();
            }
        });
    }

    /**
     * step 3 创建QR数据并对比Size
     */
    private void createQrData(Map<Integer, File> fileMap) {
        Log.e(TAG, "createQrData: 开始创建QR数据");
        progressMsg = "createQrData: 开始创建QR数据";
        onLocalProgress();
        // Each stage records one size and then switches to the next repository, so the tables are
        // read one after another: devices, groups, rooms, scenes, timers, schedules.
        addDispose(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                .flatMap(deviceEntities -> {
                    NortazoDataBean nortazoDataBean = NortazoBeanBuilder.builder(fileMap);
                    // The QR list sizes come from the bean built out of the downloaded files in
                    // the line above.
                    currentTestResult.setDeviceQrSize(nortazoDataBean.device.size());
                    currentTestResult.setGroupQrSize(nortazoDataBean.group.size());
                    currentTestResult.setRoomQrSize(nortazoDataBean.room.size());
                    currentTestResult.setSceneQrSize(nortazoDataBean.scene.size());
                    currentTestResult.setTimerQrSize(nortazoDataBean.timer.size());
                    currentTestResult.setScheduleQrSize(nortazoDataBean.schedule.size());

                    // These bean counts come from NortazoManager's static state, which the sync in
                    // step 1 is expected to have filled.
                    currentTestResult.setDeviceBeanSize(NortazoManager.homeBean.getDeviceList().size());
                    currentTestResult.setGroupBeanSize(NortazoManager.homeBean.getGroupList().size());
                    currentTestResult.setSceneBeanSize(NortazoManager.allScenes.size());
                    Log.e(TAG, "createQrData: 创建QR数据结束");
                    progressMsg = "createQrData: 创建QR数据结束";
                    // This runs before observeOn, so the listener gets this progress message off
                    // the main thread.
                    onLocalProgress();
                    currentTestResult.setDeviceEntitySize(deviceEntities.size());
                    return GroupRepository.getInstance().getAll();
                })
                .flatMap(groupEntities -> {
                    currentTestResult.setGroupEntitySize(groupEntities.size());
                    return RoomRepository.getInstance().getAll();
                })
                .flatMap(roomEntities -> {
                    currentTestResult.setRoomEntitySize(roomEntities.size());
                    return SceneRepository.getInstance().getAll();
                })
                .flatMap(sceneEntities -> {
                    currentTestResult.setSceneEntitySize(sceneEntities.size());
                    return TimerRepository.getInstance().getAll();
                })
                .flatMap(timerEntities -> {
                    currentTestResult.setTimerEntitySize(timerEntities.size());
                    return ScheduleRepository.getInstance().getAll();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(scheduleEntities -> {
                    currentTestResult.setScheduleEntitySize(scheduleEntities.size());
                    // Called only after every size is set; isPass then decides which counter
                    // grows.
                    currentTestResult.setPass();
                    Log.e(TAG, "CASE结果: " + currentTestResult.toString());
                    progressMsg = "CASE结果: " + currentTestResult.toString();
                    onLocalProgress();
                    if (currentTestResult.isPass()) {
                        sucCount++;
                    } else {
                        failCount++;
                    }
                    onLocalCount();
                    testAllEntry();
                }, throwable -> {
                    Log.e(TAG, "createQrData: 失败， msg = " + throwable.getMessage());
                    progressMsg = "createQrData: 失败， msg = " + throwable.getMessage();
                    onLocalProgress();
                    currentTestResult.setErrorMsg(throwable.getMessage());
                    failCount++;
                    onLocalCount();
                    testAllEntry();
                })
        );
    }

    /**
     * Clears the flag and stores the listener, and nothing more. A running case finishes first,
     * and its testAllEntry call then reports onSuccess.
     */
    public void stopTest(OperationListener operationListener) {
        isLasting = false;
        this.listener = operationListener;
    }

}
