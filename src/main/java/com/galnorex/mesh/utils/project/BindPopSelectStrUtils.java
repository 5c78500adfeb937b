/*
 * Looks up a popup option label for a device: the hardware name picks a product type, the type
 * picks a string array resource, and the position indexes into that array.
 */
package com.galnorex.mesh.utils.project;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;

public class BindPopSelectStrUtils {

    public static String getStrByDeviceAndPopPosition(String deviceHardName, int popSelectPosition) {
        ProductType productType = ProductType.getByName(deviceHardName);
        // Only PPT, CURTAIN and FAN types get a label, and only for positions below 2; any other
        // type, or a position of 2 or more, returns an empty string.
        if (ProductType.PPT.equals(productType) && popSelectPosition < 2) {
            return App.get().getResources().getStringArray(R.array.dialog_ppt_list)[popSelectPosition];
        } else if (ProductType.CURTAIN.equals(productType) && popSelectPosition < 2) {
            return App.get().getResources().getStringArray(R.array.dialog_curtain_list)[popSelectPosition];
        } else if (ProductType.FAN.equals(productType) && popSelectPosition < 2) {
            return App.get().getResources().getStringArray(R.array.dialog_fan_list)[popSelectPosition];
        } else {
            return "";
        }
    }

}
