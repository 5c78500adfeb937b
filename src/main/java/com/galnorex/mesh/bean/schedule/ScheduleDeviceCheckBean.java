/*
 * Holds one schedule's fields as public values and turns them into display lines. Each line is a
 * label, a colon, a value and a trailing CRLF. Every getter rebuilds its private string from the
 * public fields on each call, so the fields must be set first; the private strings only keep the
 * last result. Start, stop, source-data and enable labels come from string resources through App,
 * while the endless and repeat labels are fixed Chinese text.
 */
package com.galnorex.mesh.bean.schedule;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;

public class ScheduleDeviceCheckBean {

    public int scheduleId;
    public int startY;
    public int startM;
    public int startD;
    public int startH;
    public int startMin;
    public int startS;
    public int endY;
    public int endM;
    public int endD;
    public int endH;
    public int endMin;
    public int endS;
    public byte repeat;
    public boolean isEnable;
    public boolean isEndless;
    public byte[] srcStream;

    private String startTime;
    private String endTime;
    private String repeatData;
    private String srcData;
    private String isTimerEnable;
    private String isTimerEndless;

    public String getStartTime() {
        // The two ints add first because + runs left to right, so startY 24 gives 2024. No part is
        // zero-padded: month 3, day 5 at 8:07:09 prints as 2024/3/5 8:7:9.
        startTime = startY + 2000 + "/" + startM + "/" + startD + " " + startH + ":" + startMin + ":" + startS;
        return App.get().getString(R.string.start_time) + ":" + startTime + "\r\n";
    }

    public String getEndTime() {
        endTime = endY + 2000 + "/" + endM + "/" + endD + " " + endH + ":" + endMin + ":" + endS;
        return App.get().getString(R.string.stop_time) + ":" + endTime + "\r\n";
    }

    public String getSrcData() {
        srcData = BinaryUtils.bytesToHexString(srcStream);
        return App.get().getString(R.string.src_data) + ":" + srcData + "\r\n";
    }

    public String getIsTimerEnable() {
        isTimerEnable = App.get().getString(R.string.is_enable)+":"+ isEnable + "\r\n";
        return isTimerEnable;
    }

    public String getIsTimerEndless() {
        // This label is a literal rather than a string resource, so it stays the same whatever
        // resources are loaded.
        isTimerEndless = "是否有结束时间：" + isEndless + "\r\n";
        return isTimerEndless;
    }

    public String getRepeatData() {
        StringBuffer sb = new StringBuffer();
        sb.append("重复日期： ");
        // Bits 0 to 6 of repeat each add one weekday, from Sunday to Saturday, always in that
        // order, and bit 7 is never read. For example, 0x41 sets bits 0 and 6 and yields Sunday
        // and Saturday. A negative byte is sign-extended before the shift, but the 0x01 mask keeps
        // only the tested bit.
        if ((repeat & 0x01) == 1) {
            sb.append("日 ");
        }

        if (((repeat >> 1) & 0x01) == 1) {

            sb.append("一 ");
        }

        if (((repeat >> 2) & 0x01) == 1) {

            sb.append("二 ");
        }

        if (((repeat >> 3) & 0x01) == 1) {

            sb.append("三 ");
        }

        if (((repeat >> 4) & 0x01) == 1) {
            sb.append("四 ");
        }

        if (((repeat >> 5) & 0x01) == 1) {

            sb.append("五 ");
        }

        if (((repeat >> 6) & 0x01) == 1) {

            sb.append("六 ");
        }
        sb.append("\r\n");

        return sb.toString();
    }

}
