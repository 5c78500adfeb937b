/*
 * Deletes the timers and schedules stored on mesh devices by building delete commands and sending
 * them. One chained stream reads every device, group, scene, timer and schedule from the
 * repositories. It fills two id sets with every stored timer and schedule id, then walks the
 * timers and schedules assigned to devices, groups and scenes. Each assignment that reaches a PPT
 * or T3D8 device removes its id from the sets and queues one command per selected channel for that
 * device. A background thread then sends a command to device id 0 for each id left in the sets,
 * then every queued command, all of it twice, and reports the outcome through onSuccess or onFail.
 */
package com.galnorex.mesh.managers.remove.device;

import android.app.Activity;
import android.util.Log;

import com.calterex.csrmeshdemo2.api.DataModel;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.entitys.TimerEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.galnorex.mesh.roomdb.resposity.TimerRepository;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ResetDeviceTimerScheduleManager extends BaseManager {
    /**
     * Simple class name, used as the log tag for every send in processAllReset.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Starts as every stored timer id, and ids reached through a PPT or T3D8 device are removed.
     * Each id still here gets its own command addressed to device id 0, and being a set it holds
     * each id once.
     */
    private HashSet<Integer> needResetTimerIds = new HashSet<>();
    /**
     * Same role as needResetTimerIds, but for schedule ids; processAllReset sends a four-byte
     * command to device id 0 for each id left here.
     */
    private HashSet<Integer> needResetScheduleIds = new HashSet<>();

    /**
     * Commands for one device and one channel, kept in the order they were queued. Unlike the id
     * sets, these lists keep duplicates, so a device reached by the same timer through its own
     * list and through a group's list is sent the command twice.
     */
    private List<Send> mulDevicesTimerSend = new ArrayList<>();
    private List<Send> mulDevicesScheduleSend = new ArrayList<>();
    /**
     * Pause in milliseconds after every send. With n commands per round and two rounds, a reset
     * takes about n seconds, e.g. 10 commands take about 10 s.
     */
    private int SLEEP_TIME = 500;


    public ResetDeviceTimerScheduleManager(Activity activity) {
        super(activity);
    }

    /**
     * Stores the listener for the inherited callbacks and starts the read. Nothing is cleared
     * between calls, so a second call adds to the entities, id sets and queued commands left from
     * the first.
     */
    public void startReset(UploadListener listener){
        this.listener=listener;
        init();
    }


    private void init(){
        // Each flatMap stores one table's rows in the inherited lists and returns the next query,
        // so tables are read in the order devices, groups, scenes, timers, schedules. An error at
        // any step skips the rest and goes to onFail with an empty first argument and the error's
        // message.
        addDispose(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                .flatMap(deviceEntities1 -> {
                    this.deviceEntities.addAll(deviceEntities1);
                    return GroupRepository.getInstance().getAll();
                }).flatMap(groupEntities1 -> {
                    this.groupEntities.addAll(groupEntities1);
                    return SceneRepository.getInstance().getAll();
                }).flatMap(sceneEntities1 -> {
                    this.sceneEntities.addAll(sceneEntities1);
                    return TimerRepository.getInstance().getAll();
                }).flatMap(timerEntities1 -> {
                    this.timerEntities.addAll(timerEntities1);
                    // Walks the accumulated timerEntities list, not only the rows just read; the
                    // set keeps repeated ids once.
                    for (TimerEntity t:timerEntities){
                        needResetTimerIds.add(t.getTid());
                    }
                    return ScheduleRepository.getInstance().getAll();
                }).subscribe(scheduleEntities -> {
                    this.scheduleEntities.addAll(scheduleEntities);
                    for (ScheduleEntity entity:this.scheduleEntities){
                        needResetScheduleIds.add(entity.getSid());
                    }
                    // The three passes only prune the id sets and append commands, so their order
                    // changes just the order of queued commands. All three must finish before
                    // processAllReset reads the sets and lists.
                    processDeviceTimerSchedule();
                    processGroupTimerSchedule();
                    processSceneSchedule();

                    processAllReset();

                }, throwable -> onFail("", throwable.getMessage())));
    }


    /**
     * Handles schedules of scenes only, since scene timers are not read here. Only scenes whose
     * schedule id list is non-empty are handled. The id list only gates the pass; the commands
     * come from getScheduleItems().
     */
    private void processSceneSchedule(){
        for (SceneEntity sceneEntity:sceneEntities){
            if (sceneEntity.getScheduleId()!=null&&sceneEntity.getScheduleId().size()>0){
                // Looks up the group linked to the scene, which decides which devices the scene's
                // schedules are sent to.
                GroupEntity gr = GroupRepository.getInstance().getBySceneIdSync(sceneEntity.getSid());

                // A gid of -1 takes the devices found by the scene id; any other gid takes every
                // device in that group. Both branches then handle each device the same way.
                if (gr.getGid()==-1){
                    List<DeviceEntity> JustCurrenSceneDevice = DeviceRepository.getInstance().getBySidSynchronized(sceneEntity.getSid());
                    for (DeviceEntity deviceEntity:JustCurrenSceneDevice){
                        // PPT is checked first, then the T3D8 types; devices of any other type are
                        // skipped, and their ids stay in the sets unless another path removes
                        // them.
                        if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
                            for (ScheduleItemState scheduleItemState:sceneEntity.getScheduleItems()){
                                processPPTSchedule(deviceEntity,scheduleItemState);
                            }


                        }else if (isT3D8(deviceEntity.getHardwareName())){
                            for (ScheduleItemState scheduleItemState:sceneEntity.getScheduleItems()){
                                processT3D8Schedule(deviceEntity,scheduleItemState);
                            }

                        }
                    }
                }else {
                    List<DeviceEntity> JustCurrenSceneDevice = DeviceRepository.getInstance().getByGidSynchronized(gr.getGid());
                    for (DeviceEntity deviceEntity:JustCurrenSceneDevice){
                        if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
                            for (ScheduleItemState scheduleItemState:sceneEntity.getScheduleItems()){
                                processPPTSchedule(deviceEntity,scheduleItemState);
                            }


                        }else if (isT3D8(deviceEntity.getHardwareName())){
                            for (ScheduleItemState scheduleItemState:sceneEntity.getScheduleItems()){
                                processT3D8Schedule(deviceEntity,scheduleItemState);
                            }

                        }
                    }
                }
            }
        }

    }



    /**
     * For each PPT or T3D8 device, handles the device's own timers and then its own schedules.
     * Each list is handled only when its id list is non-null and non-empty.
     */
    private void processDeviceTimerSchedule(){
        for (DeviceEntity deviceEntity:deviceEntities){
            if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))){

                if (deviceEntity.getTimerId()!=null&&deviceEntity.getTimerId().size()>0){
                    for (TimerItemState timerItemState:deviceEntity.getTimerItems()){
                        processPPTTimer(deviceEntity,timerItemState);
                    }
                }

                if (deviceEntity.getScheduleId()!=null&&deviceEntity.getScheduleId().size()>0){
                    for (ScheduleItemState scheduleItemState:deviceEntity.getScheduleItems()){
                        processPPTSchedule(deviceEntity,scheduleItemState);
                    }

                }

            }else if (isT3D8(deviceEntity.getHardwareName())){

                if (deviceEntity.getTimerId()!=null&&deviceEntity.getTimerId().size()>0){
                    for (TimerItemState timerItemState:deviceEntity.getTimerItems()){
                        processT3D8Timer(deviceEntity,timerItemState);
                    }
                }

                if (deviceEntity.getScheduleId()!=null&&deviceEntity.getScheduleId().size()>0){
                    for (ScheduleItemState scheduleItemState:deviceEntity.getScheduleItems()){
                        processT3D8Schedule(deviceEntity,scheduleItemState);
                    }

                }


            }
        }


    }



    private void processGroupTimerSchedule(){
        for (GroupEntity groupEntity:groupEntities){
            // Timers and schedules of a group are checked separately, so a group may have both
            // processed in this method.
            if (groupEntity.getTimerId()!=null&&groupEntity.getTimerId().size()>0){
                // The group's devices are fetched again for the schedule pass below, so a group
                // with both timers and schedules is looked up twice.
                List<DeviceEntity> justCurrentGroupDevice= DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                for (DeviceEntity deviceEntity:justCurrentGroupDevice){
                    if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
                        for (TimerItemState timerItemState:groupEntity.getTimerItems()){
                            processPPTTimer(deviceEntity,timerItemState);
                        }


                    }else if (isT3D8(deviceEntity.getHardwareName())){
                        for (TimerItemState timerItemState:groupEntity.getTimerItems()){
                            processT3D8Timer(deviceEntity,timerItemState);
                        }

                    }
                }
            }
            if (groupEntity.getScheduleId()!=null&&groupEntity.getScheduleId().size()>0){
                List<DeviceEntity> justCurrentGroupDevice= DeviceRepository.getInstance().getByGidSynchronized(groupEntity.getGid());
                for (DeviceEntity deviceEntity:justCurrentGroupDevice){
                    if (ProductType.PPT.equals(ProductType.getByName(deviceEntity.getHardwareName()))){
                        for (ScheduleItemState scheduleItemState:groupEntity.getScheduleItems()){
                            processPPTSchedule(deviceEntity,scheduleItemState);
                        }


                    }else if (isT3D8(deviceEntity.getHardwareName())){
                        for (ScheduleItemState scheduleItemState:groupEntity.getScheduleItems()){
                            processT3D8Schedule(deviceEntity,scheduleItemState);
                        }

                    }
                }
            }
        }
    }



    /**
     * The sid is removed before the channel checks, so an item with no channel enabled gets no
     * command at all. Example: sid 258 gives lowByte 2 and highByte 1. With the first and third
     * channels enabled, two six-byte commands are queued: the third channel's first with 0x03
     * before those two bytes, then the first channel's with 0x01.
     */
    private void processT3D8Schedule(DeviceEntity deviceEntity,ScheduleItemState scheduleItemState){



        needResetScheduleIds.remove(scheduleItemState.sid);


        if (scheduleItemState.panelModeData.thirdChannelEnabel) {
            // Only the low 16 bits of the id are sent: 70000 (0x11170) gives lowByte 0x70 and
            // highByte 0x11.
            byte lowByte = (byte) (scheduleItemState.sid & 0XFF);
            byte highByte = (byte) ((scheduleItemState.sid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x50, 0x04, 0x07, 0x03, lowByte, highByte};
            mulDevicesScheduleSend.add(send);
        }

        if (scheduleItemState.panelModeData.secondChannelEnabel) {
            byte lowByte = (byte) (scheduleItemState.sid & 0XFF);
            byte highByte = (byte) ((scheduleItemState.sid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x50, 0x04, 0x07, 0x02, lowByte, highByte};
            mulDevicesScheduleSend.add(send);
        }

        if (scheduleItemState.panelModeData.firstChannelEnabel) {
            byte lowByte = (byte) (scheduleItemState.sid & 0XFF);
            byte highByte = (byte) ((scheduleItemState.sid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x50, 0x04, 0x07, 0x01, lowByte, highByte};
            mulDevicesScheduleSend.add(send);
        }




    }



    /**
     * Builds five-byte timer commands for one device, one per enabled channel, queued in the order
     * first, second, third. The channel number 1, 2 or 3 goes in the third byte, followed by the
     * tid's low and high bytes. The tid is removed from the set even when no channel is enabled.
     */
    private void processT3D8Timer(DeviceEntity deviceEntity,TimerItemState timerItemState){

        needResetTimerIds.remove(timerItemState.tid);


        if (timerItemState.panelModeData.firstChannelEnabel) {
            byte lowByte = (byte) (timerItemState.tid & 0XFF);
            byte highByte = (byte) ((timerItemState.tid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send= new byte[]{0x57, 0x03, 0x01, lowByte, highByte};
            mulDevicesTimerSend.add(send);
        }

        if (timerItemState.panelModeData.secondChannelEnabel) {
            byte lowByte = (byte) (timerItemState.tid & 0XFF);
            byte highByte = (byte) ((timerItemState.tid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x57, 0x03, 0x02, lowByte, highByte};
            mulDevicesTimerSend.add(send);
        }

        if (timerItemState.panelModeData.thirdChannelEnabel) {
            byte lowByte = (byte) (timerItemState.tid & 0XFF);
            byte highByte = (byte) ((timerItemState.tid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x57, 0x03, 0x03, lowByte, highByte};
            mulDevicesTimerSend.add(send);
        }

    }



    /**
     * Uses the same six-byte frame as processT3D8Schedule. Left power puts 0x02 in the fourth byte
     * and right power puts 0x01, and the left command is queued first. Example: sid 5 with both
     * sides selected queues {0x50,0x04,0x07,0x02,5,0} and then {0x50,0x04,0x07,0x01,5,0}.
     */
    private void processPPTSchedule(DeviceEntity deviceEntity,ScheduleItemState scheduleItemState){

        needResetScheduleIds.remove(scheduleItemState.sid);

        if (scheduleItemState.isLeftPowerSelect) {
            byte lowByte = (byte) (scheduleItemState.sid & 0XFF);
            byte highByte = (byte) ((scheduleItemState.sid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x50, 0x04, 0x07, 0x02, lowByte, highByte};
            mulDevicesScheduleSend.add(send);

        }

        if (scheduleItemState.isRightPowerSelect) {
            byte lowByte = (byte) (scheduleItemState.sid & 0XFF);
            byte highByte = (byte) ((scheduleItemState.sid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send= new byte[]{0x50, 0x04, 0x07, 0x01, lowByte, highByte};
            mulDevicesScheduleSend.add(send);

        }

    }



    /**
     * Same mapping as processPPTSchedule, applied to timers. Left power puts 0x02 in the third
     * byte of the five-byte frame and right power puts 0x01. A tid with neither side selected is
     * removed from the set and sends nothing.
     */
    private void processPPTTimer(DeviceEntity deviceEntity,TimerItemState timerItemState){

        needResetTimerIds.remove(timerItemState.tid);

        if (timerItemState.isLeftPowerSelect) {
            byte lowByte = (byte) (timerItemState.tid & 0XFF);
            byte highByte = (byte) ((timerItemState.tid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x57, 0x03, 0x02, lowByte, highByte};
            mulDevicesTimerSend.add(send);

        }

        if (timerItemState.isRightPowerSelect) {
            byte lowByte = (byte) (timerItemState.tid & 0XFF);
            byte highByte = (byte) ((timerItemState.tid >> 8) & 0XFF);
            Send send = new Send();
            send.deviceId=deviceEntity.getDid();
            send.send=new byte[]{0x57, 0x03, 0x01, lowByte, highByte};
            mulDevicesTimerSend.add(send);

        }

    }


    private void processAllReset(){
       // The sends and sleeps run on a new plain thread, so the listener callbacks below are
       // called from that thread.
       new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    // Every reset command is sent in two rounds

                    for (Integer i:needResetTimerIds){
                        DataModel.sendData(0,new byte[]{(byte) 0x8d, (byte) 0x02, (byte) (i & 0xff), (byte) ((i >> 8) & 0xff)},false);
                        Log.e(TAG, "run: 删除单路Timer发送了, timerId ="+i);
                        Thread.sleep(SLEEP_TIME);
                    }

                    for (Integer i:needResetScheduleIds){
                        DataModel.sendData(0,new byte[]{(byte) 0x85, (byte) 0x02, (byte) (i & 0xff), (byte) ((i >> 8) & 0xff)},false);
                        Log.e(TAG, "run: 删除单路Schedule发送了, schedule ="+i);
                        Thread.sleep(SLEEP_TIME);
                    }

                    // Queued commands go to the device id stored with each one, exactly as built
                    // by the process methods.
                    for (Send s:mulDevicesTimerSend){
                        DataModel.sendData(s.deviceId,s.send,false);
                        Log.e(TAG, "run: 删除多路Timer发送了, timerId ="+s.deviceId);
                        Thread.sleep(SLEEP_TIME);
                    }

                    for (Send s:mulDevicesScheduleSend){
                        DataModel.sendData(s.deviceId,s.send,false);
                        Log.e(TAG, "run: 删除多路Schedule发送了, schedule ="+s.deviceId);
                        Thread.sleep(SLEEP_TIME);
                    }





                    // The second round repeats the first round's four loops over the same sets and
                    // lists, so every command is sent twice in all.
                    for (Integer i:needResetTimerIds){
                        DataModel.sendData(0,new byte[]{(byte) 0x8d, (byte) 0x02, (byte) (i & 0xff), (byte) ((i >> 8) & 0xff)},false);
                        Log.e(TAG, "run: 删除单路Timer发送了, timerId ="+i);
                        Thread.sleep(SLEEP_TIME);
                    }

                    for (Integer i:needResetScheduleIds){
                        DataModel.sendData(0,new byte[]{(byte) 0x85, (byte) 0x02, (byte) (i & 0xff), (byte) ((i >> 8) & 0xff)},false);
                        Log.e(TAG, "run: 删除单路Schedule发送了, schedule ="+i);
                        Thread.sleep(SLEEP_TIME);
                    }

                    for (Send s:mulDevicesTimerSend){
                        DataModel.sendData(s.deviceId,s.send,false);
                        Log.e(TAG, "run: 删除多路Timer发送了, timerId ="+s.deviceId);
                        Thread.sleep(SLEEP_TIME);
                    }

                    for (Send s:mulDevicesScheduleSend){
                        DataModel.sendData(s.deviceId,s.send,false);
                        Log.e(TAG, "run: 删除多路Schedule发送了, schedule ="+s.deviceId);
                        Thread.sleep(SLEEP_TIME);
                    }



                    // Reached only after both rounds finish without an exception.
                    ResetDeviceTimerScheduleManager.super.onSuccess();
                }catch (Exception e){
                    // Any exception, including an InterruptedException from sleep, stops the
                    // remaining sends; commands already sent are not undone, and the message goes
                    // to onFail.
                    ResetDeviceTimerScheduleManager.super.onFail("",e.getMessage());
                }

            }
        }).start();



    }




    /**
     * Returns true when getByName maps the name to any of the six listed types, and false
     * otherwise. getByName is called again for each type, and the trailing comma in the array
     * literal is legal Java.
     */
    private boolean isT3D8(String name) {
        ProductType[] products = {ProductType.TDS_1, ProductType.TDS_2, ProductType.TDS_3, ProductType.TSS_1, ProductType.TSS_2, ProductType.TSS_3,};
        for (ProductType p:products){
            if (p.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;

    }




    /**
     * One queued command: the device id it is addressed to and the full payload handed to
     * DataModel.sendData.
     */
    class Send{
        public int deviceId;
        public byte[] send;
    }

}
