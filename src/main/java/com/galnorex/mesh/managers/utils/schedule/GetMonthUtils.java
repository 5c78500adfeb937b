/*
 * Turns a 1-based month number into its name from the app's month string-array resource, which is
 * reloaded on each call.
 */
package com.galnorex.mesh.managers.utils.schedule;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;

public class GetMonthUtils {
    public static String getMonth(int monthNumber) {
        String[] dm = App.get().getResources().getStringArray(R.array.arrayMonth);
        String result = "";
        // Numbers outside 1..12, such as 0 or 13, yield the empty string, and 3 reads index 2.
        if (monthNumber > 0 && monthNumber < 13) {
            result = dm[monthNumber - 1];
        }
        return result;
    }
}
