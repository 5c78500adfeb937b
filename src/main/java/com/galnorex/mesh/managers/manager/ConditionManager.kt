/*
 * Turns timer and schedule entities into scene timer conditions. Each condition is built from a
 * property map with four entries: a name, a zero-padded "HH:mm" time, a digits-only date and a
 * seven-character loop string. The map goes to
 * NortazoSceneManager.getSceneTimerConditionWithTimeZone along with the HomeBean.
 * getTimerConditions returns one condition for a countdown measured from the current clock.
 * getScheduleConditions sends a schedule either to a single repeating condition or to one
 * all-zero-loop condition per date in its range, depending on the schedule's repeat value. The
 * class holds no state, so calls can run in any order.
 */
package com.galnorex.mesh.managers.manager

import au.com.nortazo.www.scene.NortazoSceneManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.scene.SceneCondition
import java.text.SimpleDateFormat

class ConditionManager {
    /**
     * Returns one condition for the moment the countdown ends; countdownTime is treated as seconds
     * and scaled to milliseconds before adding to now, e.g. 90 at 10:00:30 gives time "10:02".
     */
    fun getTimerConditions(
        homeBean: HomeBean,
        timerEntity: TimerEntity
    ): SceneCondition {
        val sceneCondition = SceneCondition()

        //得到倒计时开始时间
        val timerStartTimeLong =
            System.currentTimeMillis() + timerEntity.countdownTime * 1000

        //转换为string格式
        val sf: SimpleDateFormat = SimpleDateFormat("HH:mm")
        // Time and date come from the same instant, so a countdown that crosses midnight gets the
        // next day's date alongside its time.
        val time: String = sf.format(timerStartTimeLong)
        val df: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")
        val date: String = df.format(timerStartTimeLong)
        val name: String = timerEntity.name
        val props: MutableMap<String, String> =
            mutableMapOf<String, String>()
        props.put("name", name)
        props.put("time", time)
        props.put("date", date)
        // An all-zero loop is sent together with a specific date for this one-off countdown.
        props.put("loop", "0000000")
        return NortazoSceneManager.getInstance().getSceneTimerConditionWithTimeZone(homeBean, props)
    }

    fun getScheduleConditions(
        homeBean: HomeBean,
        scheduleEntity: ScheduleEntity
    ): ArrayList<SceneCondition?> {
        // A repeat value above zero gives a single repeating condition; otherwise the schedule
        // becomes one condition per calendar date.
        return if (scheduleEntity.repeat > 0) {
            getScheduleRepeatCondition(homeBean, scheduleEntity)
        } else {
            getScheduleDataCondition(homeBean, scheduleEntity)
        }
    }

    /**
     * Builds the list of dates from the start date to the end date and creates one condition per
     * date, all sharing the same name and time.
     */
    private fun getScheduleDataCondition(
        homeBean: HomeBean?,
        scheduleEntity: ScheduleEntity
    ): ArrayList<SceneCondition?> {
        val list: ArrayList<SceneCondition?> = ArrayList()

        val startTime = LUtils.getDataFromInt(
            scheduleEntity.startYear,
            scheduleEntity.startMonth,
            scheduleEntity.startDay
        )
        val endTime: String?
        endTime = if (scheduleEntity.endYear != 0 && scheduleEntity.endMonth != 0) {
            LUtils.getDataFromInt(
                scheduleEntity.endYear,
                scheduleEntity.endMonth,
                scheduleEntity.endDay + 1
            )
        } else {
            startTime
        }
        val dates = LUtils.getRegionData(startTime, endTime)

        //定时名称
        val name = scheduleEntity.name
        // The stored hour is converted to 24-hour form using startAmPm, then hour and minute are
        // padded to two digits, e.g. hour 7 and minute 5 give "07:05".
        val hour: Int = LUtils.hour11ToHour24(scheduleEntity.startHour, scheduleEntity.startAmPm)
        var shourr: String? = hour.toString()
        if (hour < 10) {
            shourr = "0$shourr"
        }
        val minute: Int = scheduleEntity.startMinute
        var sminute: String? = minute.toString()
        if (minute < 10) {
            sminute = "0$sminute"
        }
        val time = "$shourr:$sminute"

        // If getRegionData yields no dates, a single condition for the start date is still
        // produced, so the returned list is never empty.
        if (dates.size > 0) {
            for (`date` in dates) {
                val props: MutableMap<String, String> =
                    mutableMapOf<String, String>()
                props.put("name", name)
                props.put("time", time)
                // Dashes are stripped so the date is digits only, in the same form
                // getTimerConditions sends with "yyyyMMdd".
                props.put("date", `date`.replace("-", ""))
                props.put("loop", "0000000")
                list.add(
                    NortazoSceneManager.getInstance().getSceneTimerConditionWithTimeZone(
                        homeBean,
                        props
                    )
                )
            }
        } else {
            val props: MutableMap<String, String> =
                mutableMapOf<String, String>()
            props.put("name", name)
            props.put("time", time)
            props.put("date", startTime.replace("-", ""))
            props.put("loop", "0000000")
            list.add(NortazoSceneManager.getInstance().getSceneTimerConditionWithTimeZone(homeBean, props))
        }

        return list
    }

    /**
     * Builds a one-element list holding a condition that starts on the schedule's start date and
     * repeats according to the seven-bit repeat mask.
     */
    private fun getScheduleRepeatCondition(
        homeBean: HomeBean?,
        scheduleEntity: ScheduleEntity
    ): java.util.ArrayList<SceneCondition?>  {
        val list: ArrayList<SceneCondition?> = ArrayList()

        var sceneCondition = SceneCondition()
        val schedule = scheduleEntity
        if (schedule != null) {
            val name = schedule.name
            val buffer = StringBuffer()
            val hour =
                LUtils.hour11ToHour24(schedule.startHour, schedule.startAmPm)
            var time = hour.toString()
            if (hour < 10) time = "0$time"
            val minute = schedule.startMinute
            var minuteStr = minute.toString()
            if (minute < 10) minuteStr = "0$minuteStr"
            time = "$time:$minuteStr"
            var year = schedule.startYear
            // Years below 2000 (for example 0) are replaced by 2020 before the date is assembled;
            // month and day are zero-padded, the year is not.
            if (year < 2000) {
                year = 2020
            }
            var month = schedule.startMonth
            var monthStr = month.toString()
            if (month < 10) {
                monthStr = "0$monthStr"
            }
            var day = schedule.startDay
            var dayStr = day.toString()
            if (day < 10) dayStr = "0$dayStr"
            val date = "$year$monthStr$dayStr"
            val repeat = schedule.repeat
            var loop = "0000000"
            // The cases for 127, 65 and 62 give the same strings the bit walk below would give
            // ("1111111", "1000001", "0111110").
            if (repeat > 0) {
                if (repeat.toInt() == 127) {
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                } else if (repeat.toInt() == 65) {
                    buffer.append("1")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("1")
                } else if (repeat.toInt() == 62) {
                    buffer.append("0")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("1")
                    buffer.append("0")
                } else if (repeat.toInt() == 0) {
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                    buffer.append("0")
                } else {
                    // Bits are read from 6 down to 0, so the buffer is most-significant-bit first,
                    // e.g. repeat 5 gives "0000101".
                    if (BinaryUtils.takeByteBit(repeat, 6).toInt() == 1) buffer.append("1") else buffer.append(
                        "0"
                    )
                    if (BinaryUtils.takeByteBit(repeat, 5).toInt() == 1) buffer.append("1") else buffer.append(
                        "0"
                    )
                    if (BinaryUtils.takeByteBit(repeat, 4).toInt() == 1) buffer.append("1") else buffer.append(
                        "0"
                    )
                    if (BinaryUtils.takeByteBit(repeat, 3).toInt() == 1) buffer.append("1") else buffer.append(
                        "0"
                    )
                    if (BinaryUtils.takeByteBit(repeat, 2).toInt() == 1) buffer.append("1") else buffer.append(
                        "0"
                    )
                    if (BinaryUtils.takeByteBit(repeat, 1).toInt() == 1) buffer.append("1") else buffer.append(
                        "0"
                    )
                    if (BinaryUtils.takeByteBit(repeat, 0).toInt() == 1) buffer.append("1") else buffer.append(
                        "0"
                    )
                }
                loop = buffer.toString()
            }
            val propsschedule1: MutableMap<String, String> =
                mutableMapOf<String, String>()
            propsschedule1.put("name", name)
            propsschedule1.put("time", time)
            propsschedule1.put("date", date)
            // The loop is reversed before sending, so its first character is bit 0, e.g. repeat 5
            // is sent as "1010000".
            propsschedule1.put("loop", StringBuilder(loop).reverse().toString())
            sceneCondition = NortazoSceneManager.getInstance()
                .getSceneTimerConditionWithTimeZone(
                    homeBean,
                    propsschedule1
                )
            list.add(sceneCondition)
        }

        return list

    }
}
