/*
 * Formats a six-input automation's active period as one display line built from localized app
 * strings: a day list taken from the repeat bitmask, then the start and stop times with optional
 * am or pm labels. When repeat is zero or negative, it returns an empty string.
 */
package com.galnorex.mesh.managers.utils.device;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;

import java.util.Locale;

public class SixInputUtils {

    /**
     * This is an instance field, so the method is called on a SixInputUtils instance.
     */
    private final String TAG = this.getClass().getSimpleName()+" 日志";

    /**
     * 传入的是时间结构
     */
    public String getActiveResultString(SixInputAutomationBean bean) {
        byte repeat = bean.repeat;
        // repeat is a signed byte, so zero, or any value with bit 7 set, skips formatting and
        // returns an empty string. Bits 0 to 6 are read below as Sunday to Saturday.
        if (bean.repeat > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(App.get().getString(R.string.active_time));
            stringBuffer.append(":");
            // Three masks get a single label: 0x7F (bits 0-6, every day), 0x41 (bits 0 and 6,
            // Sunday and Saturday) and 0x3E (bits 1-5, Monday to Friday). Any other value lists
            // each set day; e.g. 0x05 gives Sunday and Tuesday. Every label, preset or single day,
            // is followed by a comma.
            if (bean.repeat == 0x7F) {
                stringBuffer.append(App.get().getString(R.string.every_day));
                stringBuffer.append(",");
            } else if (bean.repeat == 0x41) {
                stringBuffer.append(App.get().getString(R.string.weekend));
                stringBuffer.append(",");
            } else if (bean.repeat == 0x3E) {
                stringBuffer.append(App.get().getString(R.string.weekdays));
                stringBuffer.append(",");
            } else {
                if (BinaryUtils.takeByteBit(repeat, 0) == 1) {
                    stringBuffer.append(App.get().getString(R.string.weekend_sunday));
                    stringBuffer.append(",");
                }
                if (BinaryUtils.takeByteBit(repeat, 1) == 1) {
                    stringBuffer.append(App.get().getString(R.string.weekend_monday));
                    stringBuffer.append(",");
                }
                if (BinaryUtils.takeByteBit(repeat, 2) == 1) {
                    stringBuffer.append(App.get().getString(R.string.weekend_tuesday));
                    stringBuffer.append(",");
                }
                if (BinaryUtils.takeByteBit(repeat, 3) == 1) {
                    stringBuffer.append(App.get().getString(R.string.weekend_wednesday));
                    stringBuffer.append(",");
                }
                if (BinaryUtils.takeByteBit(repeat, 4) == 1) {
                    stringBuffer.append(App.get().getString(R.string.weekend_thursday));
                    stringBuffer.append(",");
                }
                if (BinaryUtils.takeByteBit(repeat, 5) == 1) {
                    stringBuffer.append(App.get().getString(R.string.weekend_friday));
                    stringBuffer.append(",");
                }
                if (BinaryUtils.takeByteBit(repeat, 6) == 1) {
                    stringBuffer.append(App.get().getString(R.string.weekend_saturday));
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append(" ");
            // Hours print as the stored value plus one, zero-padded; e.g. startHour 7 with
            // startMin 5 gives 08:05. The am or pm label is added only when startAmPm is 0 or 1.
            stringBuffer.append(String.format(Locale.getDefault(), "%02d", bean.startHour + 1));
            stringBuffer.append(":");
            stringBuffer.append(String.format(Locale.getDefault(), "%02d", bean.startMin));

            if (bean.startAmPm == 0) {
                stringBuffer.append(App.get().getString(R.string.am));
            } else if (bean.startAmPm == 1) {
                stringBuffer.append(App.get().getString(R.string.pm));
            }
            stringBuffer.append("-");
            stringBuffer.append(String.format(Locale.getDefault(), "%02d", bean.stopHour + 1));
            stringBuffer.append(":");
            stringBuffer.append(String.format(Locale.getDefault(), "%02d", bean.stopMin));
            // The stop time follows the same rule; any stopAmPm other than 0 or 1 adds no label.
            if (bean.stopAmPm == 0) {
                stringBuffer.append(App.get().getString(R.string.am));
            } else if (bean.stopAmPm == 1) {
                stringBuffer.append(App.get().getString(R.string.pm));
            }
            Log.e(TAG, "getActiveResultString: 返回的结果 = "+stringBuffer.toString());
            return stringBuffer.toString();
        }
        return "";
    }

}
