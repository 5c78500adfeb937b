/*
 * Turns stored schedules into display text for a schedule list: a weekday or date summary, plus
 * rows naming the device, group or scene a schedule drives, with an on/off label. The two
 * getScheduleDateItemString overloads apply the same formatting rules, one reading a
 * ScheduleEntity's getters and one reading a ScheduleTotalBean's startYmd and stopYmd fields.
 * getScheduleBindContentList routes a schedule by its DeviceType to a builder for devices, groups
 * or scenes. The device and group builders pick a per-product checker that returns 0 for unknown,
 * 1 for on and 2 for off. Each checker first looks for a ScheduleItemState whose sid matches the
 * schedule id and, when none is found, falls back to data-point values in the schedule's taskMap.
 */
package com.galnorex.mesh.managers.utils.schedule;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.PanelModeData;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;
import com.galnorex.mesh.ui.activitys.schedule.base.TaskBean;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.GroupUtil;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances keep only a log tag, so each result is built from the arguments, string resources
 * fetched through App.get() and NortazoManager lookups made at call time.
 */
public class ScheduleUtils {

    /**
     * The tag is built per instance from the runtime class name, so a subclass would log under its
     * own name.
     */
    private final String TAG = this.getClass().getSimpleName() + " 日志";


    /**
     * 获取日期的String
     * @param scheduleEntity
     * @return
     */
    public String getScheduleDateItemString(ScheduleEntity scheduleEntity) {

        //重复日期
        byte repeat = scheduleEntity.getRepeat();
        // A positive repeat byte is read as a weekday bitmask and produces weekday text. Zero or a
        // negative value falls to the start/end date text; because Java bytes are signed, a mask
        // with the top bit set is negative and also takes the date path.
        if (scheduleEntity.getRepeat() > 0) {

            // Only the single-weekday branch appends more than one phrase to this buffer; the
            // other two branches each add exactly one phrase.
            StringBuffer repeatBuffer = new StringBuffer();
            // 127 has bits 0 through 6 all set, which are all seven day bits tested below, so a
            // single every-day phrase replaces the list of days.
            if (scheduleEntity.getRepeat() == 127) {
                repeatBuffer.append(App.get().getString(R.string.every_day));
            }else {

                //周末
                if (scheduleEntity.getRepeat() == 65) {
                    // 65 sets bits 0 and 6, which the list below maps to Sunday and Saturday, so
                    // the weekend phrase is used instead.
                    repeatBuffer.append(App.get().getString(R.string.weekend));
                //工作日
                }else if (scheduleEntity.getRepeat() == 62) {
                    // 62 sets bits 1 through 5, the Monday to Friday entries below, so the
                    // weekdays phrase is used instead.
                    repeatBuffer.append(App.get().getString(R.string.weekdays));
                }else {
                    // Any other mask lists its days in bit order, Sunday at bit 0 up to Saturday
                    // at bit 6, each preceded by a space. For example repeat 5 sets bits 0 and 2,
                    // giving a space, the Sunday string, a space and the Tuesday string, so the
                    // returned text starts with a space.
                    if (BinaryUtils.takeByteBit(repeat, 0) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_sunday));//周日
                    if (BinaryUtils.takeByteBit(repeat, 1) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_monday));//周一
                    if (BinaryUtils.takeByteBit(repeat, 2) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_tuesday));//周二
                    if (BinaryUtils.takeByteBit(repeat, 3) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_wednesday));//周三
                    if (BinaryUtils.takeByteBit(repeat, 4) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_thursday));//周四
                    if (BinaryUtils.takeByteBit(repeat, 5) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_friday));//周五
                    if (BinaryUtils.takeByteBit(repeat, 6) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_saturday));//周六
                }
            }
            // Returns here for every positive mask; none of the date fields are read on this path.
            return repeatBuffer.toString();
        }else {
            // The range formats are used only when every end field is non-zero and the end differs
            // from the start in at least one of year, month or day. An unset end (any end field 0)
            // or an end equal to the start falls through to the one-day format at the bottom.
            if (scheduleEntity.getEndMonth() != 0 && scheduleEntity.getEndDay() != 0 && scheduleEntity.getEndYear() != 0
                    && (scheduleEntity.getEndMonth() != scheduleEntity.getStartMonth() || scheduleEntity.getStartYear() != scheduleEntity.getEndYear() || scheduleEntity.getStartDay() != scheduleEntity.getEndDay())) {
                // Same year and same month means only the day changes, so the shorter format with
                // one month and two days is chosen.
                if (scheduleEntity.getEndMonth() == scheduleEntity.getStartMonth() && scheduleEntity.getEndYear() == scheduleEntity.getStartYear()) {
                    // A Chinese locale uses the _cn resource with year, month, day order; other
                    // locales use the _en resource with the day first and the month passed through
                    // GetMonthUtils.getMonth. The argument order in each call must match that
                    // resource's placeholders.
                    if (LUtils.isZh(App.get())) {
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_day_show_cn),
                                scheduleEntity.getStartYear(), scheduleEntity.getStartMonth(), scheduleEntity.getStartDay(), scheduleEntity.getEndDay());
                    }else {
                        // The English variant prints start day, end day, then the start month and
                        // start year once, since both ends share them here.
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_day_show_en),
                                scheduleEntity.getStartDay(), scheduleEntity.getEndDay(), GetMonthUtils.getMonth(scheduleEntity.getStartMonth()), scheduleEntity.getStartYear());
                    }

                }else {
                    // A range that crosses a month or year boundary prints both full dates, each
                    // in the order its locale's resource expects.
                    if (LUtils.isZh(App.get())) {
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_month_day_show_cn),
                                scheduleEntity.getStartYear(), scheduleEntity.getStartMonth(), scheduleEntity.getStartDay(),
                                scheduleEntity.getEndYear(), scheduleEntity.getEndMonth(), scheduleEntity.getEndDay());
                    }else {
                        // Both month numbers go through GetMonthUtils.getMonth, while the days and
                        // years are passed as plain numbers.
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_month_day_show_en),
                                scheduleEntity.getStartDay(), GetMonthUtils.getMonth(scheduleEntity.getStartMonth()), scheduleEntity.getStartYear(),
                                scheduleEntity.getEndDay(), GetMonthUtils.getMonth(scheduleEntity.getEndMonth()), scheduleEntity.getEndYear());
                    }
                }
            }else {
                // One-day text prints only the start date; the end fields are ignored even when
                // they are set, as long as they equal the start.
                if (LUtils.isZh(App.get())) {
                    return String.format(App.get().getString(R.string.schedule_title_data_one_day_show_cn),
                            scheduleEntity.getStartYear(), scheduleEntity.getStartMonth(), scheduleEntity.getStartDay());
                }else {
                    return String.format(App.get().getString(R.string.schedule_title_data_one_day_show_en),
                            scheduleEntity.getStartDay(), GetMonthUtils.getMonth(scheduleEntity.getStartMonth()), scheduleEntity.getStartYear());
                }
            }
        }
    }

    /**
     * 获取日期的String
     * @param scheduleBean
     * @return
     */
    public String getScheduleDateItemString(ScheduleTotalBean scheduleBean) {

        //重复日期
        byte repeat = scheduleBean.repeat;
        // Mirrors the ScheduleEntity overload branch for branch, reading the bean's repeat field
        // and its startYmd/stopYmd fields instead of entity getters; a formatting change made in
        // one overload needs the same change in the other for lists built from either source to
        // read alike.
        if (repeat > 0) {

            StringBuffer repeatBuffer = new StringBuffer();
            // 127 covers all seven day bits, so one every-day phrase is used.
            if (repeat == 127) {
                repeatBuffer.append(App.get().getString(R.string.every_day));
            }else {

                //周末
                if (repeat == 65) {
                    // 65 is bits 0 and 6, the Sunday and Saturday entries below.
                    repeatBuffer.append(App.get().getString(R.string.weekend));
                    //工作日
                }else if (repeat == 62) {
                    // 62 is bits 1 through 5, the Monday to Friday entries below.
                    repeatBuffer.append(App.get().getString(R.string.weekdays));
                }else {
                    // Remaining masks list their days from bit 0 (Sunday) to bit 6 (Saturday),
                    // each with a leading space, so the text begins with a space.
                    if (BinaryUtils.takeByteBit(repeat, 0) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_sunday));//周日
                    if (BinaryUtils.takeByteBit(repeat, 1) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_monday));//周一
                    if (BinaryUtils.takeByteBit(repeat, 2) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_tuesday));//周二
                    if (BinaryUtils.takeByteBit(repeat, 3) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_wednesday));//周三
                    if (BinaryUtils.takeByteBit(repeat, 4) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_thursday));//周四
                    if (BinaryUtils.takeByteBit(repeat, 5) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_friday));//周五
                    if (BinaryUtils.takeByteBit(repeat, 6) == 1) repeatBuffer.append(" " +App.get().getString(R.string.weekend_saturday));//周六
                }
            }
            return repeatBuffer.toString();
        }else {
            //这里主要是用来判断这个定时是持续多天还是一天而已，如果持续多天就分一大堆类型，一天就是显示 6月24日 这种
            if (scheduleBean.stopYmd.year != 0 && scheduleBean.stopYmd.month != 0 && scheduleBean.stopYmd.day != 0
                    && (scheduleBean.startYmd.year != scheduleBean.stopYmd.year || scheduleBean.startYmd.month != scheduleBean.stopYmd.month || scheduleBean.startYmd.day != scheduleBean.stopYmd.day)) {
                // Reached only when every stop field is non-zero and the stop date differs from
                // the start; a stop in the same year and month gives the shorter single-month
                // format.
                if (scheduleBean.stopYmd.year == scheduleBean.startYmd.year && scheduleBean.stopYmd.month == scheduleBean.startYmd.month) {
                    if (LUtils.isZh(App.get())) {
                        // The _cn resource takes year, month, start day and end day in that order.
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_day_show_cn),
                                scheduleBean.startYmd.year, scheduleBean.startYmd.month, scheduleBean.startYmd.day, scheduleBean.stopYmd.day);
                    }else {
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_day_show_en),
                                scheduleBean.startYmd.day, scheduleBean.stopYmd.day, GetMonthUtils.getMonth(scheduleBean.startYmd.month), scheduleBean.startYmd.year);
                    }

                }else {
                    // Different month or year: both full dates are printed.
                    if (LUtils.isZh(App.get())) {
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_month_day_show_cn),
                                scheduleBean.startYmd.year, scheduleBean.startYmd.month, scheduleBean.startYmd.day,
                                scheduleBean.stopYmd.year, scheduleBean.stopYmd.month, scheduleBean.stopYmd.day);
                    }else {
                        return String.format(App.get().getString(R.string.schedule_title_data_multiple_month_day_show_en),
                                scheduleBean.startYmd.day, GetMonthUtils.getMonth(scheduleBean.startYmd.month), scheduleBean.startYmd.year,
                                scheduleBean.stopYmd.day, GetMonthUtils.getMonth(scheduleBean.stopYmd.month), scheduleBean.stopYmd.year);
                    }
                }
            }else {
                // One-day text uses only startYmd, which covers both an unset stop date and a stop
                // date equal to the start.
                if (LUtils.isZh(App.get())) {
                    return String.format(App.get().getString(R.string.schedule_title_data_one_day_show_cn),
                            scheduleBean.startYmd.year, scheduleBean.startYmd.month, scheduleBean.startYmd.day);
                }else {
                    return String.format(App.get().getString(R.string.schedule_title_data_one_day_show_en),
                            scheduleBean.startYmd.day, GetMonthUtils.getMonth(scheduleBean.startYmd.month), scheduleBean.startYmd.year);
                }
            }
        }
    }

    /**
     * 获取定时中的 绑定内容 LIST
     * @param scheduleBean
     * @return
     */
    public List<TaskBean> getScheduleBindContentList(ScheduleTotalBean scheduleBean, ArrayList<DeviceEntity> deviceInGroupEntitys) {

        // The list stays empty when DeviceType is anything other than 1, 2 or 3, or when the
        // matching entity list is empty, so callers always get a non-null list.
        List<TaskBean> deviceList = new ArrayList<>();

        //一条定时只有一种类型的绑定对象，要么是一个设备、要么是一个组、要么是一个场景
        //设备
        if (scheduleBean.DeviceType == 1) {
            // Device schedules yield one row per attached device entity.
            deviceList.addAll(getDeviceBindTypeList(scheduleBean));
            //组/SPARK
        }else if (scheduleBean.DeviceType == 2) {
            // Group schedules yield at most one row; deviceInGroupEntitys is used further down
            // only to decide which product type the group is checked as.
            deviceList.addAll(getGroupBindTypeList(scheduleBean, deviceInGroupEntitys));
            //场景
        }else if (scheduleBean.DeviceType == 3) {
            // Scene schedules yield at most one row, with no on/off text.
            deviceList.addAll(getSceneBindTypeList(scheduleBean));
        }


        return deviceList;
    }

    /**
     * 获取场景的绑定对象
     * @param scheduleBean
     * @return
     */
    private List<TaskBean> getSceneBindTypeList(ScheduleTotalBean scheduleBean) {

        // Starts empty; stays empty when the schedule has no scene attached.
        List<TaskBean> values = new ArrayList<>();
        // Only the first scene is shown even if more are attached.
        if (scheduleBean.deviceGroupScene.sceneEntities.size() > 0) {
            SceneEntity sceneEntity = scheduleBean.deviceGroupScene.sceneEntities.get(0);
            TaskBean taskBean = new TaskBean();
            values.add(taskBean);
            taskBean.taskNameTv = sceneEntity.getName();
            // The icon is the onResId of the scene's UI map, fetched with getUiMapWithEmptyCheck
            // from the stored icon value; taskValuesTv is left unset for scenes.
            taskBean.taskIconIv = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.getIcon()).onResId;
        }


        return values;

    }

    /**
     * 获取组的绑定对象
     * @param scheduleBean
     * @return
     */
    private List<TaskBean> getGroupBindTypeList(ScheduleTotalBean scheduleBean, ArrayList<DeviceEntity> deviceInGroupEntitys) {

        List<TaskBean> values = new ArrayList<>();
        // Only the first group entity is used; any further groups in the list are not shown.
        if (scheduleBean.deviceGroupScene.groupEntities.size() > 0) {
            GroupEntity groupEntity = scheduleBean.deviceGroupScene.groupEntities.get(0);
            TaskBean taskBean = new TaskBean();
            values.add(taskBean);
            taskBean.taskNameTv = groupEntity.getName();
            // Icon comes from the group UI map's onResId, looked up with the empty-checked getter.
            taskBean.taskIconIv = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.getIcon()).onResId;

            // The on/off text is chosen by the product type judged from deviceInGroupEntitys, not
            // from the group entity itself.
            taskBean.taskValuesTv = getScheduleGroupStateOnOff(scheduleBean, groupEntity, deviceInGroupEntitys);
        }


        return values;

    }


    /**
     * 获取设备的绑定对象
     * @param scheduleBean
     * @return
     */
    private List<TaskBean> getDeviceBindTypeList(ScheduleTotalBean scheduleBean) {

        List<TaskBean> values = new ArrayList<>();
        // Every device entity gets its own row in list order; an empty device list yields an empty
        // result.
        for (DeviceEntity deviceEntity : scheduleBean.deviceGroupScene.deviceEntities) {
            TaskBean taskBean = new TaskBean();
            values.add(taskBean);
            taskBean.taskNameTv = deviceEntity.getName();
            // Icon comes from the device UI map's onResId, looked up from the entity's stored
            // icon.
            taskBean.taskIconIv = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).onResId;
            // Each device is checked on its own, so devices in one schedule can show different
            // on/off labels.
            taskBean.taskValuesTv = getScheduleDeviceStateOnOff(scheduleBean, deviceEntity);
        }


        return values;

    }

    /**
     * 获取Device的状态
     * @param scheduleTotalBean
     * @return
     */
    private String getScheduleDeviceStateOnOff(ScheduleTotalBean scheduleTotalBean, DeviceEntity deviceEntity) {

        // ppt的盒子看待；垂直统一
        ProductType type = ProductType.getByName(deviceEntity.getHardwareName());
        // Result code from the chosen checker: 0 unknown, 1 on, 2 off. Every branch below assigns
        // it, so the initial 0 never survives.
        int boo = 0;
        // Product type comes from the hardware name via ProductType.getByName. PPT and vertical
        // socket share the powerpoint checker, the six TDS/TSS types share the panel checker, and
        // any type not matched here uses the normal checker.
        if (type == ProductType.PPT || type == ProductType.VERTICAL_SOCKET) {
            boo = isPptDeviceOnOff(scheduleTotalBean, deviceEntity);
            //风扇
        }else if (type == ProductType.FAN) {
            boo = isFanDeviceOnOff(scheduleTotalBean, deviceEntity);
            //窗帘
        }else if (type == ProductType.CURTAIN) {
            boo = isCurtainDeviceOnOff(scheduleTotalBean, deviceEntity);
        }else if (type == ProductType.TDS_3 || type == ProductType.TDS_2 || type == ProductType.TDS_1
                || type == ProductType.TSS_3 || type == ProductType.TSS_2 || type == ProductType.TSS_1 ) {
            boo = isT3DimmerSwitchDeviceOnOff(scheduleTotalBean, deviceEntity);
        } else if (type == ProductType.TEMPERATURE) {
            boo = isThermostatDeviceOnOff(scheduleTotalBean, deviceEntity);
            // 正常类型
        }else {
            boo = isNormalDeviceOnOff(scheduleTotalBean, deviceEntity);
        }

            // Codes other than 1 and 2 all map to the unknown string, so a checker returning 0
            // shows unknown rather than off.
            return boo == 1 ? App.get().getString(R.string.schedule_on) :
                    boo == 2 ? App.get().getString(R.string.schedule_off) : App.get().getString(R.string.unknown);

    }

    /**
     *
     * @param scheduleTotalBean
     * @param groupEntity
     * @return
     */
    private String getScheduleGroupStateOnOff(ScheduleTotalBean scheduleTotalBean, GroupEntity groupEntity, ArrayList<DeviceEntity> deviceInGroupEntitys) {

        // 对组的类型进行判断
        PopType deviceType = GroupUtil.judgePopTypeByDevice(deviceInGroupEntitys);
        // Same 0/1/2 code as the device path, filled in by one of the group checkers below.
        int boo = 0;
        // The group's type comes from GroupUtil.judgePopTypeByDevice over the supplied device
        // list, and the PopType values are matched in the same grouping as the device path's
        // ProductType values.
        if (deviceType == PopType.PPT || deviceType == PopType.VERTICAL_SOCKET) {
            boo = isPptGroupOnOff(scheduleTotalBean, groupEntity);
            //风扇
        }else if (deviceType == PopType.FAN) {
            boo = isFanGroupOnOff(scheduleTotalBean, groupEntity);
            //窗帘
        }else if (deviceType == PopType.CURTAIN) {
            boo = isCurtainGroupOnOff(scheduleTotalBean, groupEntity);
        }else if (deviceType == PopType.TDS_3 || deviceType == PopType.TDS_2 || deviceType == PopType.TDS_1
                || deviceType == PopType.TSS_3 || deviceType == PopType.TSS_2 || deviceType == PopType.TSS_1) {
            boo = isT3DimmerSwitchGroupOnOff(scheduleTotalBean, groupEntity);
        } else if (deviceType == PopType.TEMPERATURE) {
            boo = isThermostatGroupOnOff(scheduleTotalBean, groupEntity);
            // 正常类型
        }else {
            boo = isNormalGroupOnOff(scheduleTotalBean, groupEntity);
        }

            // 1 becomes the on string, 2 the off string, and anything else unknown.
            return boo == 1 ? App.get().getString(R.string.schedule_on) :
                    boo == 2 ? App.get().getString(R.string.schedule_off) : App.get().getString(R.string.unknown);


    }

    /**
     * 判断是否有开关
     * @param scheduleTotalBean
     * @param entity
     * @return 0:未知  1:开  2:关
     */
    private int isT3DimmerSwitchDeviceOnOff(ScheduleTotalBean scheduleTotalBean, DeviceEntity entity) {
        // Scans the entity's schedule items for the first one whose sid equals this schedule's id;
        // later duplicates are ignored.
        ScheduleItemState t3State = null;
        for (ScheduleItemState state : entity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                t3State = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (t3State != null) {
            // On when at least one of the three channels is both enabled and has power state 1.
            // For example, channel one enabled with state 0 and channel two enabled with state 1
            // gives on. A channel with state 1 that is not enabled does not count, and since &&
            // binds tighter than ||, each state/enabled pair is tested on its own.
            if (t3State.panelModeData.powerStateFirst == 1
                    && t3State.panelModeData.firstChannelEnabel
                    || t3State.panelModeData.powerStateSecond == 1
                    && t3State.panelModeData.secondChannelEnabel
                    || t3State.panelModeData.powerStateThird == 1
                    && t3State.panelModeData.thirdChannelEnabel) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // With no stored item, the node id derived from the entity's did finds the DeviceBean
            // in NortazoManager.allDeviceByNodeID, and its devId keys the schedule's taskMap.
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(entity.getDid()));
            // A missing DeviceBean or a missing taskMap entry for its devId gives unknown.
            if (deviceBean != null && scheduleTotalBean.taskMap.get(deviceBean.devId)!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(deviceBean.devId);
                if (map==null) {
                    return 0;
                }else if (map.get("107")==null || map.get("105")==null) {
                    return 0;
                }else {
                    PanelModeData panelModeData = LUtils.getPanelModeDataByMaps(map);
                    // Same channel rule as the stored-state branch, applied to the panel data
                    // rebuilt from the data points.
                    if (panelModeData.powerStateFirst == 1
                            && panelModeData.firstChannelEnabel
                            || panelModeData.powerStateSecond == 1
                            && panelModeData.secondChannelEnabel
                            || panelModeData.powerStateThird == 1
                            && panelModeData.thirdChannelEnabel) {
                        Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                        return 1;
                    } else {
                        Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }

    }

    /**
     * 判断是否有开关
     * @param scheduleTotalBean
     * @param entity
     * @return 0:未知  1:开  2:关
     */
    private int isPptDeviceOnOff(ScheduleTotalBean scheduleTotalBean, DeviceEntity entity) {
        // Takes the first schedule item on the entity whose sid matches the schedule id.
        ScheduleItemState pptState = null;
        for (ScheduleItemState state : entity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                pptState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (pptState != null) {
            // On when the left outlet is on and selected, or the right outlet is on and selected;
            // an outlet that is on but not selected does not count, and with neither pair true the
            // result is off.
            if (pptState.powerpointLeftPowerOnOff && pptState.isLeftPowerSelect
                    ||pptState.powerpointRightPowerOnOff && pptState.isRightPowerSelect) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // Fallback: the node id from the did finds the DeviceBean, whose devId keys taskMap.
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(entity.getDid()));
            if (deviceBean != null && scheduleTotalBean.taskMap.get(deviceBean.devId)!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(deviceBean.devId);
                if (map==null) {
                    return 0;
                }else if (map.get("107")==null) {
                    return 0;
                }else {
                    // On if the string form of the "107" value contains "01" anywhere in it.
                    if (map.get("107")!=null && map.get("107").toString().contains("01")) {
                        return 1;
                    }
                    // Otherwise on if key "1" is present and its string parses as true;
                    // Boolean.parseBoolean accepts only "true" ignoring case, so any other text
                    // counts as false.
                    if (map.get("1")!=null && Boolean.parseBoolean(map.get("1").toString())) {
                        return 1;
                    }
                    // When neither test passes the result is off, including when key "1" is
                    // absent.
                    return 2;
                }

            }else {
                return 0;
            }
        }

    }

    /**
     * 判断是否有开关
     * @param scheduleTotalBean
     * @param entity
     * @return 0:未知  1:开  2:关
     */
    private int isCurtainDeviceOnOff(ScheduleTotalBean scheduleTotalBean, DeviceEntity entity) {
        // Takes the first schedule item on the entity whose sid matches the schedule id.
        ScheduleItemState curtainState = null;
        for (ScheduleItemState state : entity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                curtainState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (curtainState != null) {
            // Only curtainAction 2 reads as off; every other value, including 0, reads as on.
            if (curtainState.curtainAction == 2) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // Fallback: the DeviceBean found by the did's node id supplies the devId that keys
            // taskMap.
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(entity.getDid()));
            if (deviceBean != null && scheduleTotalBean.taskMap.get(deviceBean.devId)!=null) {
                HashMap map = scheduleTotalBean.taskMap.get(deviceBean.devId);
                if (map==null) {
                    return 0;
                }else if (map.get("105")==null) {
                    return 0;
                }else {
                    // With key "105" present, any value whose string is not exactly "02" gives off
                    // and "02" gives on; the test is an exact string equality, so "2" gives off.
                    if (map.get("105")!=null && !(map.get("105").toString().equals("02"))) {
                        return 2;
                    }else {
                        return 1;
                    }
                }

            }else {
                return 0;
            }
        }

    }


    /**
     * Thermostat state is read from the stored item's power field, or from data-point key "1" when
     * no item matches this schedule id.
     */
    private int isThermostatDeviceOnOff(ScheduleTotalBean scheduleTotalBean, DeviceEntity entity) {
        ScheduleItemState thermostatState = null;
        for (ScheduleItemState state : entity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                thermostatState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (thermostatState != null) {
            // Power 0 is off; any other value, including negatives, is on.
            if (thermostatState.power == 0) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // Fallback: the node id from the did finds the DeviceBean, and its devId keys taskMap.
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(entity.getDid()));
            if (deviceBean != null && scheduleTotalBean.taskMap.get(deviceBean.devId)!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(deviceBean.devId);
                if (map==null) {
                    return 0;
                }else if (map.get("1")==null) {
                    return 0;
                }else {
                    // The value's string is parsed with Boolean.parseBoolean, so only "true" in
                    // any case gives on and every other value gives off.
                    if (Boolean.parseBoolean(map.get("1").toString())) {
                        return 1;
                    } else {
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }

    }

    /**
     * Fan state is read from the stored item when one matches the schedule id, otherwise from
     * data-point key "104".
     */
    private int isFanDeviceOnOff(ScheduleTotalBean scheduleTotalBean, DeviceEntity entity) {
        ScheduleItemState fanState = null;
        for (ScheduleItemState state : entity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                fanState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (fanState != null) {
            // On when the fan light is on, the fan switch is on or the speed is above 1; a speed
            // of 1 with both flags false counts as off.
            if (fanState.fanLightPower || fanState.fanSwitch || fanState.fanSpeedVlaue > 1) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // Fallback: the DeviceBean's devId keys taskMap; no bean or no entry gives unknown.
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(entity.getDid()));
            if (deviceBean != null && scheduleTotalBean.taskMap.get(deviceBean.devId)!=null) {
                HashMap map = scheduleTotalBean.taskMap.get(deviceBean.devId);
                if (map==null) {
                    return 0;
                }else if (map.get("104")==null) {
                    return 0;
                }else {
                    // Off only when the "104" string both starts and ends with "00". For example
                    // "0000" gives off, "0100" gives on, and "00" on its own satisfies both tests
                    // and gives off.
                    if (map.get("104")!=null && (!map.get("104").toString().startsWith("00") || !map.get("104").toString().endsWith("00"))) {
                        return 1;
                    }else {
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }

    }

    /**
     * 判断是否有开关
     * @param scheduleTotalBean 定时BEAN
     * @param entity 设备ENTITY
     * @return 0:未知  1:开  2:关
     */
    private int isNormalDeviceOnOff(ScheduleTotalBean scheduleTotalBean, DeviceEntity entity) {
        // Handles every product type not picked out above, reading the event type of the first
        // schedule item whose sid matches.
        ScheduleItemState scheduleItemState = null;
        for (ScheduleItemState state : entity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                scheduleItemState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (scheduleItemState != null) {
            // eveType 16, 18, 19, 20, 24, 25 and 28 read as on regardless of eveD0; 29 reads as on
            // only when eveD0 is 1.
            if ((scheduleItemState.eveType == 16) ||
                    (scheduleItemState.eveType == 18) ||
                    (scheduleItemState.eveType == 19) ||
                    (scheduleItemState.eveType == 20) ||
                    (scheduleItemState.eveType == 24) ||
                    (scheduleItemState.eveType == 25) ||
                    (scheduleItemState.eveType == 28) ||
                    (scheduleItemState.eveType == 29 && scheduleItemState.eveD0==1)) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            }
            // eveType 17, 21, 22, 23, 26 and 27 read as off; 29 reads as off only when eveD0 is 0.
            if ((scheduleItemState.eveType == 17) ||
                    (scheduleItemState.eveType == 21) ||
                    (scheduleItemState.eveType == 22) ||
                    (scheduleItemState.eveType == 23) ||
                    (scheduleItemState.eveType == 26) ||
                    (scheduleItemState.eveType == 27) ||
                    (scheduleItemState.eveType == 29 && scheduleItemState.eveD0==0)) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
            // Any other eveType, or 29 with an eveD0 other than 0 or 1, gives unknown even though
            // an item was found, unlike the other device checkers, whose stored-state branch
            // always returns 1 or 2.
            Log.e(TAG, "isNormalDeviceOnOff: " + "异常返回未知");
            return 0;
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // Fallback: the node id from the did finds the DeviceBean, whose devId keys taskMap.
            DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(entity.getDid()));
            if (deviceBean != null && scheduleTotalBean.taskMap.get(deviceBean.devId)!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(deviceBean.devId);
                if (map==null) {
                    return 0;
                }else if (map.get("1")==null) {
                    return 0;
                }else {
                    // Key "1" must be present; its string gives on only when it parses as true.
                    if (Boolean.parseBoolean(map.get("1").toString())) {
                        return 1;
                    } else {
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }

    }

    /**
     * Applies the same channel rule as the device panel checker to the group entity's schedule
     * items. The fallback instead finds a GroupBean by the group's name through
     * NortazoManager.getInstance(App.get()) and keys taskMap by that bean's getCategory().
     */
    private int isT3DimmerSwitchGroupOnOff(ScheduleTotalBean scheduleTotalBean, GroupEntity groupEntity) {
        ScheduleItemState t3State = null;
        for (ScheduleItemState state : groupEntity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                t3State = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (t3State != null) {
            // On when any enabled channel has power state 1; otherwise off.
            if (t3State.panelModeData.powerStateFirst == 1
                    && t3State.panelModeData.firstChannelEnabel
                    || t3State.panelModeData.powerStateSecond == 1
                    && t3State.panelModeData.secondChannelEnabel
                    || t3State.panelModeData.powerStateThird == 1
                    && t3State.panelModeData.thirdChannelEnabel) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // A missing GroupBean or a missing taskMap entry under its category gives unknown.
            GroupBean groupBean = NortazoManager.getInstance(App.get()).getGroupBeanByName(groupEntity.getName());
            if (groupBean != null && scheduleTotalBean.taskMap.get(groupBean.getCategory())!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                if (map==null) {
                    return 0;
                }else if (map.get("107")==null || map.get("105")==null) {
                    return 0;
                }else {
                    PanelModeData panelModeData = LUtils.getPanelModeDataByMaps(map);
                    if (panelModeData.powerStateFirst == 1
                            && panelModeData.firstChannelEnabel
                            || panelModeData.powerStateSecond == 1
                            && panelModeData.secondChannelEnabel
                            || panelModeData.powerStateThird == 1
                            && panelModeData.thirdChannelEnabel) {
                        Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                        return 1;
                    } else {
                        Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }
    }

    /**
     * Applies the same outlet rules as the device powerpoint checker, with the group's schedule
     * items and the GroupBean category as the taskMap key.
     */
    private int isPptGroupOnOff(ScheduleTotalBean scheduleTotalBean, GroupEntity groupEntity) {
        ScheduleItemState pptState = null;
        for (ScheduleItemState state : groupEntity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                pptState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (pptState != null) {
            // On needs at least one outlet that is both on and selected.
            if (pptState.powerpointLeftPowerOnOff && pptState.isLeftPowerSelect
                    ||pptState.powerpointRightPowerOnOff && pptState.isRightPowerSelect) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // GroupBean is looked up by group name; no bean or no entry under its category gives
            // unknown.
            GroupBean groupBean = NortazoManager.getInstance(App.get()).getGroupBeanByName(groupEntity.getName());
            if (groupBean != null && scheduleTotalBean.taskMap.get(groupBean.getCategory())!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                if (map==null) {
                    return 0;
                }else if (map.get("107")==null) {
                    return 0;
                }else {
                    // "01" inside the "107" value gives on, then a true key "1" gives on, else
                    // off.
                    if (map.get("107")!=null && map.get("107").toString().contains("01")) {
                        return 1;
                    }
                    if (map.get("1")!=null && Boolean.parseBoolean(map.get("1").toString())) {
                        return 1;
                    }
                    return 2;
                }

            }else {
                return 0;
            }
        }
    }

    /**
     * Applies the same curtain rules as the device checker, with the group's schedule items and
     * the GroupBean category as the taskMap key.
     */
    private int isCurtainGroupOnOff(ScheduleTotalBean scheduleTotalBean, GroupEntity groupEntity) {
        ScheduleItemState curtainState = null;
        for (ScheduleItemState state : groupEntity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                curtainState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (curtainState != null) {
            // curtainAction 2 is off; every other value is on.
            if (curtainState.curtainAction == 2) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // Fallback goes through the GroupBean found by name; its category keys taskMap.
            GroupBean groupBean = NortazoManager.getInstance(App.get()).getGroupBeanByName(groupEntity.getName());
            if (groupBean != null && scheduleTotalBean.taskMap.get(groupBean.getCategory())!=null) {
                HashMap map = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                if (map==null) {
                    return 0;
                }else if (map.get("105")==null) {
                    return 0;
                }else {
                    // Key "105" equal to exactly "02" gives on; any other present value gives off.
                    if (map.get("105")!=null && !(map.get("105").toString().equals("02"))) {
                        return 2;
                    }else {
                        return 1;
                    }
                }

            }else {
                return 0;
            }
        }
    }

    /**
     * Applies the same thermostat rules as the device checker: the stored power field, else
     * data-point key "1" under the GroupBean's category.
     */
    private int isThermostatGroupOnOff(ScheduleTotalBean scheduleTotalBean, GroupEntity groupEntity) {
        ScheduleItemState pptState = null;
        for (ScheduleItemState state : groupEntity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                pptState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (pptState != null) {
            // Power 0 is off, anything else on.
            if (pptState.power==0) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // GroupBean by name; a missing bean or missing entry gives unknown.
            GroupBean groupBean = NortazoManager.getInstance(App.get()).getGroupBeanByName(groupEntity.getName());
            if (groupBean != null && scheduleTotalBean.taskMap.get(groupBean.getCategory())!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                if (map==null) {
                    return 0;
                }else if (map.get("1")==null) {
                    return 0;
                }else {
                    // Only a value whose string is "true" in any case gives on.
                    if (Boolean.parseBoolean(map.get("1").toString())) {
                        return 1;
                    } else {
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }
    }

    /**
     * Applies the same fan rules as the device checker, with the group's schedule items and the
     * GroupBean category as the taskMap key.
     */
    private int isFanGroupOnOff(ScheduleTotalBean scheduleTotalBean, GroupEntity groupEntity) {
        ScheduleItemState fanState = null;
        for (ScheduleItemState state : groupEntity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                fanState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (fanState != null) {
            // On when light or switch is on or the speed is above 1.
            if (fanState.fanLightPower || fanState.fanSwitch || fanState.fanSpeedVlaue > 1) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            } else {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // GroupBean by name, and its category keys taskMap.
            GroupBean groupBean = NortazoManager.getInstance(App.get()).getGroupBeanByName(groupEntity.getName());
            if (groupBean != null && scheduleTotalBean.taskMap.get(groupBean.getCategory())!=null) {
                HashMap map = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                if (map==null) {
                    return 0;
                }else if (map.get("104")==null) {
                    return 0;
                }else {
                    // Off only when the "104" string both starts and ends with "00", e.g. "0000";
                    // "0100" gives on.
                    if (map.get("104")!=null && (!map.get("104").toString().startsWith("00") || !map.get("104").toString().endsWith("00"))) {
                        return 1;
                    }else {
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }
    }

    /**
     * Group version of the normal checker, with extra on conditions for mixed fan and powerpoint
     * state stored on the item.
     */
    private int isNormalGroupOnOff(ScheduleTotalBean scheduleTotalBean, GroupEntity groupEntity) {
        ScheduleItemState scheduleItemState = null;
        for (ScheduleItemState state : groupEntity.getScheduleItems()) {
            if (state.sid == scheduleTotalBean.scheduleId) {
                scheduleItemState = state;
                break;
            }
        }
        //判断是否一键开/一键关
        if (scheduleItemState != null) {
            // Beyond the device version's eveType rules, on also follows from fanSwitch,
            // fanLightPower, or both powerpoint outlets being on; both outlets are required here
            // and selection is not checked. Because this test runs first, an item with eveType 17
            // but fanSwitch true reads as on.
            if ((scheduleItemState.eveType == 16) ||
                    (scheduleItemState.eveType == 18) ||
                    (scheduleItemState.eveType == 19) ||
                    (scheduleItemState.eveType == 20) ||
                    (scheduleItemState.eveType == 24) ||
                    (scheduleItemState.eveType == 25) ||
                    (scheduleItemState.eveType == 28) ||
                    (scheduleItemState.eveType == 29 && scheduleItemState.eveD0==1) ||
                    scheduleItemState.fanSwitch ||
                    scheduleItemState.fanLightPower ||
                    (scheduleItemState.powerpointLeftPowerOnOff && scheduleItemState.powerpointRightPowerOnOff)) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回开");
                return 1;
            }
            // Off cases match the device version's: 17, 21, 22, 23, 26, 27, and 29 with eveD0 0.
            if ((scheduleItemState.eveType == 17) ||
                    (scheduleItemState.eveType == 21) ||
                    (scheduleItemState.eveType == 22) ||
                    (scheduleItemState.eveType == 23) ||
                    (scheduleItemState.eveType == 26) ||
                    (scheduleItemState.eveType == 27) ||
                    (scheduleItemState.eveType == 29 && scheduleItemState.eveD0==0)) {
                Log.e(TAG, "isNormalDeviceOnOff: " + "正常返回关");
                return 2;
            }
            // No rule matched, so the stored item gives unknown instead of a default on or off.
            Log.e(TAG, "isNormalDeviceOnOff: " + "异常返回未知");
            return 0;
        } else {
            Log.e(TAG, "isNormalDeviceOnOff: " + "使用dp点来查询");
            // Fallback finds the GroupBean by name and keys taskMap by its category; no bean or no
            // entry gives unknown.
            GroupBean groupBean = NortazoManager.getInstance(App.get()).getGroupBeanByName(groupEntity.getName());
            if (groupBean != null && scheduleTotalBean.taskMap.get(groupBean.getCategory())!=null) {
                HashMap<String,Object> map = scheduleTotalBean.taskMap.get(groupBean.getCategory());
                if (map==null) {
                    return 0;
                }else if (map.get("1")==null) {
                    return 0;
                }else {
                    // Key "1" parsed with Boolean.parseBoolean decides on or off.
                    if (Boolean.parseBoolean(map.get("1").toString())) {
                        return 1;
                    } else {
                        return 2;
                    }
                }

            }else {
                return 0;
            }
        }
    }


}
