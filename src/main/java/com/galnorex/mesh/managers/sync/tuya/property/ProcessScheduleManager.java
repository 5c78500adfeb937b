/*
 * Fills schedule entities held in the sync singleton's scheduleMap from cloud scene beans. For
 * each bean, the first action's property "100" is decoded from hex, and a schedule id from bytes 5
 * and 6 picks the entity. That entity gets name, mesh password, user id, enabled flag, a weekly
 * repeat mask from the first condition's "loops", and start and end dates and times from the
 * conditions. Each condition's first expression is read as JSON with "date", "time" and "loops"
 * keys. The entity is saved only when isReorderUseOldLogic is set; otherwise it changes in place.
 */
package com.galnorex.mesh.managers.sync.tuya.property;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ProcessScheduleManager {
    private final String TAG = getClass().getSimpleName();

    public void process(List<SceneBean> sceneBeanList, String meshPwd) {
        for (SceneBean sceneBean : sceneBeanList) {
            startParse(sceneBean, meshPwd);
        }
    }

    private void startParse(SceneBean sceneBean, String meshPwd) {
        if (sceneBean.getActions().size() > 0) {
            try {
                Object value100 = sceneBean.getActions().get(0).getExecutorProperty().get("100");
                if (value100 != null) {

                    byte[] bytes = BinaryUtils.hexStringToBytes(value100.toString());

                    //找到对应的scheduleEntity 实例
                    String sidHex = BinaryUtils.bytesToHexString(new byte[]{bytes[6], bytes[5]});
                    Objects.requireNonNull(sidHex);
                    // Byte 5 is the low byte and byte 6 the high byte, so 0x0A at 5 and 0x00 at 6
                    // read as "000A", schedule id 10.
                    int sid = Integer.valueOf(sidHex, 16);
                    Log.e(TAG, "startParse: 解析到的ScheduleId = " + sid);
                    ScheduleEntity scheduleEntity = SyncTuyaAllEntryManager.getInstance().scheduleMap.get(sid);
                    if (scheduleEntity != null) {
                        Log.e(TAG, "startParse: 找到单例中的Schedule实例，开始赋值");
                        scheduleEntity.setName(sceneBean.getName());
                        scheduleEntity.setMeshPwd(meshPwd);
                        scheduleEntity.setUid(App.get().getCurrentUser().getUid());
                        scheduleEntity.setSid(sid);
                        scheduleEntity.setEnable(sceneBean.isEnabled());

                        if (sceneBean.getConditions().size() > 0) {
                            // Only the first expression of the first condition supplies "loops"; a
                            // missing key throws and skips the rest of this bean, including the
                            // save.
                            JSONObject jsonObject = JSONObject.parseObject(sceneBean.getConditions().get(0).getExpr().get(0).toString());
                            Object loopsObj = jsonObject.get("loops");
                            assert loopsObj != null;
                            String loops = Objects.requireNonNull(loopsObj).toString();
                            // Reversing makes the first character the lowest bit: loops "1100000"
                            // turns into "0000011", which parses to repeat 3.
                            String loopsStr = new StringBuilder(loops).reverse().toString();
                            // Any length other than seven, or all zeros, stores repeat 0, while a
                            // seven-character string with other digits throws instead.
                            if (!loopsStr.equals("0000000") && loopsStr.length() == 7) {
                                Byte repeat = Byte.valueOf(loopsStr, 2);
                                scheduleEntity.setRepeat(repeat);
                            } else {
                                //从周一到周末都没有重复，则作为一次性计划
                                scheduleEntity.setRepeat((byte) 0);
                            }

                            // Dates and times are read only when a condition exists, so a bean
                            // without conditions keeps the entity's earlier time fields.
                            processStartEndDataTime(sceneBean.getConditions(), scheduleEntity);
                        }

                        //数据完成组装,解析部分结束
                        if (SyncTuyaAllEntryManager.getInstance().isReorderUseOldLogic){
                            new CompositeDisposable(  ScheduleRepository.getInstance().createOrUpdate(scheduleEntity)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe());
                        }

                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "startParse: 解析场景Device类型出错, msg = " + e.getMessage());
            }
        }
    }

    /**
     * 1 获取队列的开始结束时间
     * 2 格式化转通用时间格式
     */
    private void processStartEndDataTime(List<SceneCondition> conditions, ScheduleEntity scheduleEntity) {

        if (scheduleEntity.getName() != null) {
            Log.e(TAG, "processStartEndDataTime: 处理的名字 = " + scheduleEntity.getName());
        }
        try {

            //处理到第一个
            SceneCondition conditionStart = conditions.get(0);
            // Both picks begin at the first condition; the loop leaves conditionStart holding the
            // largest "date" and conditionEnd the smallest, ties keep the earlier one, and an
            // unreadable date counts as 0 and so becomes the smallest.
            SceneCondition conditionEnd = conditions.get(0);
            if (conditions.size() > 1) {
                //如果有多个
                for (SceneCondition condition : conditions) {
                    //日期最大的条件,用于结束时间
                    if (getData(condition) > getData(conditionStart)) {
                        conditionStart = condition;
                    }
                    //日期最小的条件,用于开始时间
                    if (getData(condition) < getData(conditionEnd)) {
                        conditionEnd = condition;
                    }
                }
            }

            //解析开始时间
            String startDateStr = getDataStr(conditionEnd);
            // Start fields come from conditionEnd, the earliest date, and end fields from
            // conditionStart, the latest.
            String startTimeStr = getTimeStr(conditionEnd);
            //开始时间
            Log.e(TAG, "startParse: 解析到开始的时间 = " + startDateStr + " / " + startTimeStr);
            // Exactly eight characters split into four year, two month and two day digits; any
            // other length leaves the start date untouched while the time is still parsed.
            if (startDateStr.length() == 8) {
                scheduleEntity.setStartYear(Integer.parseInt(startDateStr.substring(0, 4)));
                scheduleEntity.setStartMonth(Integer.parseInt(startDateStr.substring(4, 6)));
                scheduleEntity.setStartDay(Integer.parseInt(startDateStr.substring(6, 8)));
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            // An empty or malformed time throws a ParseException here, which ends the whole
            // method, so no end values are set either.
            Date date = simpleDateFormat.parse(startTimeStr);
            int hours = date.getHours();
            int minute = date.getMinutes();
            // The 24-hour value becomes a 0-based 12-hour index plus AmPm 0 or 1: hour 0 gives 11
            // with 0, 1 to 11 give hour minus 1, 12 gives 11 with 1, and 13 to 23 give hour minus
            // 13, so 14:30 stores hour 1, AmPm 1, minute 30.
            if (0 == hours) {
                scheduleEntity.setStartHour(11);
                scheduleEntity.setStartAmPm(0);
            } else if (hours < 12) {
                scheduleEntity.setStartHour(hours - 1);
                scheduleEntity.setStartAmPm(0);
            } else if (hours == 12) {
                scheduleEntity.setStartHour(11);
                scheduleEntity.setStartAmPm(1);
            } else if (hours < 24) {
                scheduleEntity.setStartHour(hours - 12 - 1);
                scheduleEntity.setStartAmPm(1);
            }
            scheduleEntity.setStartMinute(minute);
            // Seconds are always zero because the time text carries only hours and minutes.
            scheduleEntity.setStartSecond(0);


            // The end side repeats the same date split and hour mapping with the latest condition.
            String endDateStr = getDataStr(conditionStart);
            String endTimeStr = getTimeStr(conditionStart);
            Log.e(TAG, "startParse: 解析到结束的时间 = " + endDateStr + " / " + endTimeStr);
            if (endDateStr.length() == 8) {
                scheduleEntity.setEndYear(Integer.parseInt(endDateStr.substring(0, 4)));
                scheduleEntity.setEndMonth(Integer.parseInt(endDateStr.substring(4, 6)));
                scheduleEntity.setEndDay(Integer.parseInt(endDateStr.substring(6, 8)));
            }
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
            Date date2 = simpleDateFormat2.parse(endTimeStr);
            int hours2 = date2.getHours();
            int minutes2 = date2.getMinutes();
            if (0 == hours2) {
                scheduleEntity.setEndHour(11);
                scheduleEntity.setEndAmPm(0);
            } else if (hours2 < 12) {
                scheduleEntity.setEndHour(hours2 - 1);
                scheduleEntity.setEndAmPm(0);
            } else if (hours2 == 12) {
                scheduleEntity.setEndHour(11);
                scheduleEntity.setEndAmPm(1);
            } else if (hours2 < 24) {
                scheduleEntity.setEndHour(hours2 - 12 - 1);
                scheduleEntity.setEndAmPm(1);
            }
            scheduleEntity.setEndMinute(minutes2);
            scheduleEntity.setEndSecond(0);


        } catch (Exception e) {
            Log.e(TAG, "processStartEndDataTime: 处理开始结束时间异常, msg = " + e.getMessage());
        }

    }

    /**
     * Gives "date" as an int so conditions can be compared; a missing or non-numeric value logs
     * and yields 0.
     */
    private int getData(SceneCondition sceneCondition) {
        int result = 0;
        try {
            String jsonString = sceneCondition.getExpr().get(0).toString();
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            Object dataObj = jsonObject.get("date");
            assert dataObj != null;
            String dataInt = Objects.requireNonNull(dataObj).toString();
            result = Integer.parseInt(dataInt);
        } catch (Exception e) {
            Log.e(TAG, "getData: 获取时间异常，msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Gives the raw "time" text, or an empty string if the expression or key cannot be read.
     */
    private String getTimeStr(SceneCondition sceneCondition) {
        String result = "";
        try {
            String jsonString = sceneCondition.getExpr().get(0).toString();
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            Object timeObj = jsonObject.get("time");
            assert timeObj != null;
            result = Objects.requireNonNull(timeObj).toString();
        } catch (Exception e) {
            Log.e(TAG, "getData: 获取时间异常，msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Gives "date" as text for splitting, or an empty string on failure, which the eight-character
     * check then skips.
     */
    private String getDataStr(SceneCondition sceneCondition) {
        String result = "";
        try {
            String jsonString = sceneCondition.getExpr().get(0).toString();
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            Object dataObj = jsonObject.get("date");
            assert dataObj != null;
            result = Objects.requireNonNull(dataObj).toString();
        } catch (Exception e) {
            Log.e(TAG, "getData: 获取时间异常，msg = " + e.getMessage());
        }
        return result;
    }
}
