/*
 * Holds version data for one device model: device and BLE hardware and software versions, a
 * download address, and a ret code with msg. Nested beans group the MCU, icon and font versions
 * with their own download addresses.
 */
package com.galnorex.mesh.bean.respose;

public class VersionListItem {
    public String Device_model;
    public String Device_hardware_version;
    public String Device_software_version;
    public String Ble_hardware_version;
    public String Ble_software_version;
    /**
     * The three nested beans are separate objects whose references are null until set, so callers
     * must check them before reading their fields.
     */
    public MCUInfoBean MCU_info;
    public IconInfoBean ICON_info;
    public FontInfoBean FONT_info;
    public String Download_address;
    public int ret;
    public String msg;

    public static class MCUInfoBean {
        public String MCU_hardware_version;
        public String MCU_software_version;
        public String MCU_download_address;
    }

    public static class IconInfoBean {
        public String ICON_hardware_version;
        public String ICON_software_version;
        public String ICON_download_address;
    }

    public static class FontInfoBean {
        public String FONT_hardware_version;
        public String FONT_software_version;
        public String FONT_download_address;
    }
}
