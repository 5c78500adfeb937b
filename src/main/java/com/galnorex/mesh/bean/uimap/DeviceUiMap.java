/*
 * Holds a fixed table of icon and label bundles, one per kind of mesh device, and turns a stored
 * string or a product type into one of those bundles. Every bundle is built as a static field when
 * the class is first loaded. Each one reads its label text through App.get().getString at that
 * moment. The static block then registers the bundles in an ordered list and in a product-type
 * map. The lookups scan that list in registration order and return the first match, so where
 * entries share a key, label text or edit icon, the earlier one wins. Three lookups fall back to
 * switchHide instead of returning null, and initDeviceIcon returns a key string that
 * getDeviceUiMapWithEmptyCheck resolves back to a registered entry.
 */
package com.galnorex.mesh.bean.uimap;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance bundles drawable and string resource ids for one device kind. The static fields
 * below are shared objects and every field is public and mutable, so writing to a field of, say,
 * bulb changes what every later lookup returns for it. Reassigning a static field does not update
 * allIcons or product2Icon, because they keep hold of the objects that were present when the
 * static block ran.
 */
public class DeviceUiMap {
    /**
     * This is the first thing getDeviceUiMapWithEmptyCheck matches against, and it is what
     * initDeviceIcon returns. It is not unique: C300IB, C300IB_Open and C300IB_Close all hold the
     * same value, so a key lookup for that value always yields C300IB, the only one of the three
     * registered in allIcons.
     */
    public String key;
    /**
     * Drawable ids for the on and off states. For intercom and gatewayHide both ids name the same
     * drawable, so the on/off state does not change their icon.
     */
    public int onResId;
    public int offResId;
    /**
     * Drawable ids for the selected look, in on and off form. These are separate from onResId and
     * offResId and are not used by any lookup here.
     */
    public int selectedResId;
    public int unSelectedResId;
    /**
     * String resource id for the device-type label. It is usually the resource that
     * selectedNameStr was read from. However, triollo_rgb and triollo_rgbw keep
     * device_type_triollo here while their text comes from device_type_triollo_rgb and
     * device_type_triollo_rgbw, so the two fields can disagree.
     */
    public int selectedNameResId;
    /**
     * Matched by getDeviceUiMapByEditIcon. Several entries share a value (kt1rbs and tss1, or all
     * three triollo entries), so a reverse lookup cannot always recover the entry a value came
     * from.
     */
    public int editDialogIconResId;
    /**
     * Stays -1 when the eight-argument constructor builds the entry. Set values are not unique: 70
     * is used by PIR_RSIBH, S10IBH, dry_control and rsibh5, so this number cannot identify an
     * entry on its own.
     */
    public int multiViewSendKey = -1;
    /**
     * Likewise -1 unless the ten-argument constructor supplies a drawable id, so readers must
     * treat -1 as no multiview icon rather than as a resource id.
     */
    public int multiViewIcon = -1;
    /**
     * Label text resolved once at class load, in whatever language is active then; it does not
     * follow later configuration changes. Two lookups match on it. All twenty-four KRSMB and HRSMB
     * entries share the device_type_prescene_push text, and BWS1 shares its text with BWS1_H, so a
     * match returns the earliest of them in allIcons.
     */
    public String selectedNameStr;
    /**
     * Neither constructor takes a value for this field, so it stays null unless code elsewhere
     * assigns it.
     */
    public String initNameStr;

    /**
     * Eight-argument form for entries that carry no multiview data. multiViewSendKey and
     * multiViewIcon keep their -1 initial values.
     */
    public DeviceUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int selectedNameResId, int editDialogIconResId, String selectedNameStr) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.selectedNameResId = selectedNameResId;
        this.editDialogIconResId = editDialogIconResId;
        this.selectedNameStr = selectedNameStr;
        this.initNameStr = initNameStr;
    }

    /**
     * Ten-argument form. The drawable comes before the number in the parameter list, so for bulb
     * multiViewIcon becomes R.drawable.device_lighting_bulb and multiViewSendKey becomes 63.
     * Swapping the two arguments at a call site would still compile, because both are int.
     */
    public DeviceUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int selectedNameResId, int editDialogIconResId, String selectedNameStr, int multiViewIcon, int multiViewSendKey) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.selectedNameResId = selectedNameResId;
        this.editDialogIconResId = editDialogIconResId;
        this.selectedNameStr = selectedNameStr;

        // The order of these two assignments does not matter. What matters is that each parameter
        // lands in the field of the same name, whatever position it had in the call.
        this.multiViewSendKey = multiViewSendKey;
        this.multiViewIcon = multiViewIcon;
    }


    /**
     * Every entry calls App.get().getString during class initialization. App.get() must therefore
     * already return a usable instance the first time any code touches DeviceUiMap, or
     * initialization of the whole class fails. Entries in this table that pass two trailing ints
     * get multiview data; the rest keep -1.
     */
    public static DeviceUiMap bulb = new DeviceUiMap("unique_key_bulb", R.drawable.device_bulb_on, R.drawable.device_bulb_off, R.drawable.device_selected_bulb_on, R.drawable.device_selected_bulb_off, R.string.device_type_bulb, R.drawable.device_edit_bulb, App.get().getString(R.string.device_type_bulb),R.drawable.device_lighting_bulb,63);
    public static DeviceUiMap dimmer = new DeviceUiMap("unique_key_dimmer", R.drawable.device_dimmer_on, R.drawable.device_dimmer_off, R.drawable.device_selected_dimmer_on, R.drawable.device_selected_dimmer_off, R.string.device_type_dimmer, R.drawable.device_edit_dimmer, App.get().getString(R.string.device_type_dimmer),R.drawable.device_dimmer,68);
    public static DeviceUiMap downlight = new DeviceUiMap("unique_key_down_light", R.drawable.device_downlight_on, R.drawable.device_downlight_off, R.drawable.device_selected_downlight_on, R.drawable.device_selected_downlight_off, R.string.device_type_downlight, R.drawable.device_edit_downlight, App.get().getString(R.string.device_type_downlight),R.drawable.device_lighting_downlight,69);
    public static DeviceUiMap ledStrip = new DeviceUiMap("unique_key_led_strip", R.drawable.device_led_strip_on, R.drawable.device_led_strip_off, R.drawable.device_selected_led_strip_on, R.drawable.device_selected_led_strip_off, R.string.device_type_led_strip, R.drawable.device_edit_led_strip, App.get().getString(R.string.device_type_led_strip),R.drawable.device_lighting_ledstrip,83);
    /**
     * remote uses the eight-argument form, so its multiview fields stay -1. The same holds for
     * gatewayHide, pangu, intercom, input6, SL02AB_BH, acrb02, r5bsbh, multiviewPanel and all of
     * the touch-panel, kt, kd, tds, tss and triollo entries.
     */
    public static DeviceUiMap remote = new DeviceUiMap("unique_key_remote", R.drawable.device_remote_on, R.drawable.device_remote_off, R.drawable.device_selected_remote_on, R.drawable.device_selected_remote_off, R.string.device_type_remote, R.drawable.device_edit_remote, App.get().getString(R.string.device_type_remote));
    public static DeviceUiMap slimrelayHide = new DeviceUiMap("unique_key_slimrelay", R.drawable.device_slimrelay_on, R.drawable.device_slimrelay_off, R.drawable.device_selected_slimrelay_on, R.drawable.device_selected_slimrelay_off, R.string.device_type_slimrelay, R.drawable.device_edit_slimrelay, App.get().getString(R.string.device_type_slimrelay),R.drawable.device_relayslim,93);
    /**
     * gatewayHide uses gateway_icon for both on and off, and button drawables for its selected and
     * edit images. It is registered in allIcons and product2Icon like any other entry.
     */
    public static DeviceUiMap gatewayHide = new DeviceUiMap("unique_key_gateway", R.drawable.gateway_icon, R.drawable.gateway_icon, R.drawable.device_selected_on_gateway_button, R.drawable.device_selected_off_gateway_button, R.string.device_type_gateway, R.drawable.device_on_gateway_button, App.get().getString(R.string.device_type_gateway));
    /**
     * pangu uses pim_icon both as its on drawable and as its edit-dialog icon.
     */
    public static DeviceUiMap pangu = new DeviceUiMap("unique_key_pangu", R.drawable.pim_icon, R.drawable.device_pangu_off, R.drawable.device_selected_pangu_on, R.drawable.device_selected_pangu_off, R.string.device_type_pangu, R.drawable.pim_icon, App.get().getString(R.string.device_type_pangu));
    /**
     * intercom uses one drawable for all five image fields, so no state or selection changes how
     * it looks.
     */
    public static DeviceUiMap intercom = new DeviceUiMap("unique_key_intercom", R.drawable.device_itemcom_on, R.drawable.device_itemcom_on, R.drawable.device_itemcom_on, R.drawable.device_itemcom_on, R.string.device_type_intercom, R.drawable.device_itemcom_on, App.get().getString(R.string.device_type_intercom));
    public static DeviceUiMap input6 = new DeviceUiMap("unique_key_6_input", R.drawable.device_6_input_on, R.drawable.device_6_input_off, R.drawable.device_selected_6_input_on, R.drawable.device_selected_6_input_off, R.string.device_type_6_input, R.drawable.device_edit_6_input, App.get().getString(R.string.device_type_6_input));
    public static DeviceUiMap switchHide = new DeviceUiMap("unique_key_switch", R.drawable.device_switch_on, R.drawable.device_switch_off, R.drawable.device_selected_switch_on, R.drawable.device_selected_switch_off, R.string.device_type_switch, R.drawable.device_edit_switch, App.get().getString(R.string.device_type_switch),R.drawable.device_switch,98);
    public static DeviceUiMap P2400b_h = new DeviceUiMap("unique_key_ppt", R.drawable.device_powerpoint_on, R.drawable.device_powerpoint_off, R.drawable.device_selected_powerpoint_on, R.drawable.device_selected_powerpoint_off, R.string.device_type_powerpoint, R.drawable.device_edit_powerpoint, App.get().getString(R.string.device_type_powerpoint),R.drawable.device_powerpoint_horizontal,88);
    /**
     * PIR_RSIBH, S10IBH, dry_control and rsibh5 all pass device_module with send key 70, so these
     * four share identical multiview data.
     */
    public static DeviceUiMap PIR_RSIBH = new DeviceUiMap("unique_key_rsibh", R.drawable.device_on_pir, R.drawable.device_off_pir, R.drawable.device_selected_on_pir, R.drawable.device_selected_off_pir, R.string.device_type_pir, R.drawable.edit_device_pir, App.get().getString(R.string.device_type_pir),R.drawable.device_module,70);
    public static DeviceUiMap D_0_1_10IB = new DeviceUiMap("unique_key_dimmer_1_10v",R.drawable.device_on_d10vibh,R.drawable.device_off_d10vibh,R.drawable.device_selected_on_d10vibh,R.drawable.device_selected_off_d10vibh,R.string.device_type_dimmer_1_10,R.drawable.edit_device_d10vibh,App.get().getString(R.string.device_type_dimmer_1_10),R.drawable.device_dimmer1_10v,59);
    public static DeviceUiMap SL02AB_BH = new DeviceUiMap("unique_key_daylight_sensor",R.drawable.device_on_slo2ab,R.drawable.device_off_slo2ab,R.drawable.device_selected_on_slo2ab,R.drawable.device_selected_off_slo2ab,R.string.device_type_day_light_sensor,R.drawable.edit_device_slo2ab,App.get().getString(R.string.device_type_day_light_sensor));
    public static DeviceUiMap S10IBH = new DeviceUiMap("unique_key_dry_contact",R.drawable.device_on_dry_contact,R.drawable.device_off_dry_contact,R.drawable.selected_device_on_dry_contact,R.drawable.selected_device_off_dry_contact,R.string.device_type_dry_contact,R.drawable.edit_device_dry_contact,App.get().getString(R.string.device_type_dry_contact),R.drawable.device_module,70);
    /**
     * C300IB is the curtain entry that is registered. It is also what the CURTAIN product type
     * maps to, and it carries send key 64.
     */
    public static DeviceUiMap C300IB = new DeviceUiMap("unique_key_curtain",R.drawable.device_on_curtain,R.drawable.device_off_curtain,R.drawable.selected_device_on_curtain,R.drawable.selected_device_off_curtain,R.string.device_type_curtain,R.drawable.edit_device_curtain,App.get().getString(R.string.device_type_curtain),R.drawable.device_curtain,64);
    /**
     * C300IB_Open and C300IB_Close copy C300IB except for their multiview icon and send key (66
     * and 65). Neither is added to allIcons, so they can only be reached through these fields. Any
     * lookup by their shared key returns C300IB with send key 64.
     */
    public static DeviceUiMap C300IB_Open= new DeviceUiMap("unique_key_curtain",R.drawable.device_on_curtain,R.drawable.device_off_curtain,R.drawable.selected_device_on_curtain,R.drawable.selected_device_off_curtain,R.string.device_type_curtain,R.drawable.edit_device_curtain,App.get().getString(R.string.device_type_curtain),R.drawable.device_curtainopen,66);
    public static DeviceUiMap C300IB_Close= new DeviceUiMap("unique_key_curtain",R.drawable.device_on_curtain,R.drawable.device_off_curtain,R.drawable.selected_device_on_curtain,R.drawable.selected_device_off_curtain,R.string.device_type_curtain,R.drawable.edit_device_curtain,App.get().getString(R.string.device_type_curtain),R.drawable.device_curtainclose,65);
    public static DeviceUiMap thermostat = new DeviceUiMap("unique_key_thermostat",R.drawable.device_on_thermostat,R.drawable.device_off_thermostat,R.drawable.delected_device_on_thermostat,R.drawable.delected_device_off_thermostat,R.string.device_type_temperature_control,R.drawable.edit_device_thermostat,App.get().getString(R.string.device_type_temperature_control),R.drawable.device_thermostat,99);
    public static DeviceUiMap speaker = new DeviceUiMap("unique_key_speaker",R.drawable.device_on_speaker,R.drawable.device_off_speaker,R.drawable.selected_device_on_speaker,R.drawable.selected_device_off_speaker,R.string.device_type_speak,R.drawable.edit_device_speaker,App.get().getString(R.string.device_type_speak),R.drawable.device_speaker,97);
    public static DeviceUiMap irrigation = new DeviceUiMap("unique_key_irrigation",R.drawable.device_on_irrigation,R.drawable.device_off_irrigation,R.drawable.selected_device_on_irrigation,R.drawable.selected_device_off_irrigation,R.string.device_type_irrigation,R.drawable.edit_device_irrigation,App.get().getString(R.string.device_type_irrigation),R.drawable.device_irrigation,81);
    public static DeviceUiMap dry_control = new DeviceUiMap("unique_key_dry_control",R.drawable.device_on_dry_control,R.drawable.device_off_dry_control,R.drawable.selected_device_on_dry_control,R.drawable.selected_device_off_dry_control,R.string.device_type_sliding_door,R.drawable.edit_device_dry_control,App.get().getString(R.string.device_type_sliding_door),R.drawable.device_module,70);
    public static DeviceUiMap garage = new DeviceUiMap("unique_key_garage",R.drawable.room_on_garage,R.drawable.room_off_garage,R.drawable.room_selected_on_garage,R.drawable.room_selected_off_garage,R.string.device_type_garage_door,R.drawable.room_edit_garage,App.get().getString(R.string.device_type_garage_door),R.drawable.device_garagedoor,78);
    public static DeviceUiMap acrb02 = new DeviceUiMap("unique_key_ac_rb02",R.drawable.device_on_acrb02,R.drawable.device_off_acrb02,R.drawable.device_selected_on_acrb02,R.drawable.device_selected_off_acrb02,R.string.device_type_ac_rb02,R.drawable.edit_device_acrb02,App.get().getString(R.string.device_type_ac_rb02));
    /**
     * d300b is what the SLIDIMMER product type maps to.
     */
    public static DeviceUiMap d300b = new DeviceUiMap("unique_key_d300b",R.drawable.device_on_d300b,R.drawable.device_off_d300b,R.drawable.device_selected_on_d300b,R.drawable.device_selected_off_d300b,R.string.device_type_d300bh,R.drawable.edit_device_d300b,App.get().getString(R.string.device_type_d300bh),R.drawable.device_dimmerslim,92);
    public static DeviceUiMap fan = new DeviceUiMap("unique_key_fan",R.drawable.device_on_fan_control,R.drawable.device_off_fan_control,R.drawable.device_selected_on_fan_control,R.drawable.device_selected_off_fan_control,R.string.device_type_fan,R.drawable.edit_devicefan_control,App.get().getString(R.string.device_type_fan),R.drawable.device_fan,72);
    public static DeviceUiMap rsibh5 = new DeviceUiMap("unique_key_rs_ibh5",R.drawable.device_on_5rsibh,R.drawable.device_off_5rsibh,R.drawable.device_selected_on_5rsibh,R.drawable.device_selected_off_5rsibh,R.string.device_type_rsibh5,R.drawable.edit_device_5rsibh,App.get().getString(R.string.device_type_rsibh5),R.drawable.device_module,70);
    public static DeviceUiMap socketSwitch = new DeviceUiMap("unique_key_socket_switch",R.drawable.device_on_switch_socket,R.drawable.device_off_switch_socket,R.drawable.device_selected_on_switch_socket,R.drawable.device_selected_off_switch_socket,R.string.device_type_switch_socket,R.drawable.edit_device_switch_socket,App.get().getString(R.string.device_type_switch_socket),R.drawable.device_socketswitch,95);
    public static DeviceUiMap socketDimmer = new DeviceUiMap("unique_key_socket_dimmer",R.drawable.device_on_dimmer_socket,R.drawable.device_off_dimmer_socket,R.drawable.device_selected_on_dimmer_socket,R.drawable.device_selected_off_dimmer_socket,R.string.device_type_dimmer_socket,R.drawable.edit_device_dimmer_socket,App.get().getString(R.string.device_type_dimmer_socket),R.drawable.device_socketdimmer,94);
    public static DeviceUiMap BWS1 = new DeviceUiMap("unique_key_bws1",R.drawable.device_on_1_touchpanel,R.drawable.device_off_1_touchpanel,R.drawable.device_selected_on_1_touchpanel,R.drawable.device_selected_off_1_touchpanel,R.string.device_type_bws1,R.drawable.edit_device_1_touchpanel,App.get().getString(R.string.device_type_bws1));
    public static DeviceUiMap BWS2 = new DeviceUiMap("unique_key_bws2",R.drawable.device_on_2_touchpanel,R.drawable.device_off_2_touchpanel,R.drawable.device_selected_on_2_touchpanel,R.drawable.device_selected_off_2_touchpanel,R.string.device_type_bws2,R.drawable.edit_device_2_touchpanel,App.get().getString(R.string.device_type_bws2));
    public static DeviceUiMap BWS3 = new DeviceUiMap("unique_key_bws3",R.drawable.device_on_3_touchpanel,R.drawable.device_off_3_touchpanel,R.drawable.device_selected_on_3_touchpanel,R.drawable.device_selected_off_3_touchpanel,R.string.device_type_bws3,R.drawable.edit_device_3_touchpanel,App.get().getString(R.string.device_type_bws3));
    public static DeviceUiMap BWS4 = new DeviceUiMap("unique_key_bws4",R.drawable.device_on_4_touchpanel,R.drawable.device_off_4_touchpanel,R.drawable.device_selected_on_4_touchpanel,R.drawable.device_selected_off_4_touchpanel,R.string.device_type_bws4,R.drawable.edit_device_4_touchpanel,App.get().getString(R.string.device_type_bws4));
    public static DeviceUiMap BWS6 = new DeviceUiMap("unique_key_bws6",R.drawable.device_on_6_touchpanel,R.drawable.device_off_6_touchpanel,R.drawable.device_selected_on_6_touchpanel,R.drawable.device_selected_off_6_touchpanel,R.string.device_type_bws6,R.drawable.edit_device_6_touchpanel,App.get().getString(R.string.device_type_bws6));
    public static DeviceUiMap BWS1_H = new DeviceUiMap("unique_key_bws1_h",R.drawable.device_on_1_touchpanel_h,R.drawable.device_off_1_touchpanel_h,R.drawable.device_selected_on_1_touchpanel_h,R.drawable.device_selected_off_1_touchpanel_h,R.string.device_type_bws1,R.drawable.edit_device_1_touchpanel_h,App.get().getString(R.string.device_type_bws1));
    public static DeviceUiMap BWS2_H = new DeviceUiMap("unique_key_bws2_h",R.drawable.device_on_2_touchpanel_h,R.drawable.device_off_2_touchpanel_h,R.drawable.device_selected_on_2_touchpanel_h,R.drawable.device_selected_off_2_touchpanel_h,R.string.device_type_bws2,R.drawable.edit_device_2_touchpanel_h,App.get().getString(R.string.device_type_bws2));
    public static DeviceUiMap BWS3_H = new DeviceUiMap("unique_key_bws3_h",R.drawable.device_on_3_touchpanel_h,R.drawable.device_off_3_touchpanel_h,R.drawable.device_selected_on_1_touchpanel_h,R.drawable.device_selected_off_1_touchpanel_h,R.string.device_type_bws3,R.drawable.edit_device_3_touchpanel_h,App.get().getString(R.string.device_type_bws3));
    public static DeviceUiMap BWS4_H = new DeviceUiMap("unique_key_bws4_h",R.drawable.device_on_4_touchpanel_h,R.drawable.device_off_4_touchpanel_h,R.drawable.device_selected_on_4_touchpanel_h,R.drawable.device_selected_off_4_touchpanel_h,R.string.device_type_bws4,R.drawable.edit_device_4_touchpanel_h,App.get().getString(R.string.device_type_bws4));
    public static DeviceUiMap BWS6_H = new DeviceUiMap("unique_key_bws6_h",R.drawable.device_on_6_touchpanel_h,R.drawable.device_off_6_touchpanel_h,R.drawable.device_selected_on_6_touchpanel_h,R.drawable.device_selected_off_6_touchpanel_h,R.string.device_type_bws6,R.drawable.edit_device_6_touchpanel_h,App.get().getString(R.string.device_type_bws6));
    public static DeviceUiMap r5bsbh = new DeviceUiMap("unique_key_r5_bs_bh",R.drawable.device_on_r5bsbh,R.drawable.device_off_r5bsbh,R.drawable.device_selected_on_r5bsbh,R.drawable.device_selected_off_r5bsbh,R.string.device_type_r5bsbh,R.drawable.edit_device_r5bsbh,App.get().getString(R.string.device_type_r5bsbh));
    public static DeviceUiMap DALI_DIMMER = new DeviceUiMap("unique_key_dali_dimmer",R.drawable.device_on_dalibh,R.drawable.device_off_dalibh,R.drawable.device_selected_on_dalibh,R.drawable.device_selected_off_dalibh,R.string.device_type_dali_dimmer,R.drawable.edit_device_dalibh,App.get().getString(R.string.device_type_dali_dimmer),R.drawable.device_dimmerdali,67);
    /**
     * verticalSocket and multiviewPanel use keys that begin with unique_ rather than unique_key_.
     * The lookups compare whole strings, so the prefix has no special meaning.
     */
    public static DeviceUiMap verticalSocket = new DeviceUiMap("unique_vertical_socket",R.drawable.device_vertical_socket_on,R.drawable.device_vertical_socket_off,R.drawable.device_selected_vertical_socket_on,R.drawable.device_selected_vertical_socket_off,R.string.device_type_vertical_socket,R.drawable.device_edit_vertical_socket,App.get().getString(R.string.device_type_vertical_socket),R.drawable.device_powerpoint_vertical,89);
    public static DeviceUiMap multiviewPanel = new DeviceUiMap("unique_multiview_panel",R.drawable.device_multiview_on,R.drawable.device_multiview_off,R.drawable.device_multiview_on_selected,R.drawable.device_multiview_off_selected,R.string.device_type_multiview,R.drawable.device_edit_multiview,App.get().getString(R.string.device_type_multiview));
    public static DeviceUiMap kt1rbs = new DeviceUiMap("unique_key_kt1rbs",R.drawable.device_on_kt1rsb,R.drawable.device_kt1rsb_off,R.drawable.device_kt1rbs_on_selected,R.drawable.device_kt1rsb_off_selected,R.string.device_type_kt1rbs,R.drawable.edit_device_kt1rsb,App.get().getString(R.string.device_type_kt1rbs));
    public static DeviceUiMap kt2rbs = new DeviceUiMap("unique_key_kt2rbs",R.drawable.device_on_kt2rsb,R.drawable.device_kt2rsb_off,R.drawable.device_kt2rbs_on_selected,R.drawable.device_kt2rsb_off_selected,R.string.device_type_kt2rbs,R.drawable.edit_device_kt2rsb,App.get().getString(R.string.device_type_kt2rbs));
    public static DeviceUiMap kt3rbs = new DeviceUiMap("unique_key_kt3rbs",R.drawable.device_on_kt3rsb,R.drawable.device_kt3rsb_off,R.drawable.device_kt3rbs_on_selected,R.drawable.device_kt3rsb_off_selected,R.string.device_type_kt3rbs,R.drawable.edit_device_kt3rsb,App.get().getString(R.string.device_type_kt3rbs));
    public static DeviceUiMap kt4rbs = new DeviceUiMap("unique_key_kt4rbs",R.drawable.device_on_kt4rsb,R.drawable.device_kt4rsb_off,R.drawable.device_kt4rbs_on_selected,R.drawable.device_kt4rsb_off_selected,R.string.device_type_kt4rbs,R.drawable.edit_device_kt4rsb,App.get().getString(R.string.device_type_kt4rbs));
    public static DeviceUiMap kt6rbs = new DeviceUiMap("unique_key_kt6rbs",R.drawable.device_on_kt6rsb,R.drawable.device_kt6rsb_off,R.drawable.device_kt6rbs_on_selected,R.drawable.device_kt6rsb_off_selected,R.string.device_type_kt6rbs,R.drawable.edit_device_kt6rsb,App.get().getString(R.string.device_type_kt6rbs));
    public static DeviceUiMap tds1 = new DeviceUiMap("unique_key_tds1",R.drawable.device_on_tds1,R.drawable.device_tds1_off,R.drawable.device_selected_tds1_on,R.drawable.device_selected_tds1_off,R.string.device_type_tds1,R.drawable.edit_device_tds1,App.get().getString(R.string.device_type_tds1));
    public static DeviceUiMap tds2 = new DeviceUiMap("unique_key_tds2",R.drawable.device_on_tds2,R.drawable.device_tds2_off,R.drawable.device_selected_tds2_on,R.drawable.device_selected_tds2_off,R.string.device_type_tds2,R.drawable.edit_device_tds2,App.get().getString(R.string.device_type_tds2));
    public static DeviceUiMap tds3 = new DeviceUiMap("unique_key_tds3",R.drawable.device_on_tds3,R.drawable.device_tds3_off,R.drawable.device_selected_tds3_on,R.drawable.device_selected_tds3_off,R.string.device_type_tds3,R.drawable.edit_device_tds3,App.get().getString(R.string.device_type_tds3));
    /**
     * tss1 to tss3 reuse the kt1rbs to kt3rbs drawables, edit icons included. As a result
     * getDeviceUiMapByEditIcon(R.drawable.edit_device_kt1rsb) returns kt1rbs, which is registered
     * earlier, and never tss1. Their labels differ, so a label lookup still separates them.
     */
    public static DeviceUiMap tss1 = new DeviceUiMap("unique_key_tss1",R.drawable.device_on_kt1rsb,R.drawable.device_kt1rsb_off,R.drawable.device_kt1rbs_on_selected,R.drawable.device_kt1rsb_off_selected,R.string.device_type_tss1,R.drawable.edit_device_kt1rsb,App.get().getString(R.string.device_type_tss1));
    public static DeviceUiMap tss2 = new DeviceUiMap("unique_key_tss2",R.drawable.device_on_kt2rsb,R.drawable.device_kt2rsb_off,R.drawable.device_kt2rbs_on_selected,R.drawable.device_kt2rsb_off_selected,R.string.device_type_tss2,R.drawable.edit_device_kt2rsb,App.get().getString(R.string.device_type_tss2));
    public static DeviceUiMap tss3 = new DeviceUiMap("unique_key_tss3",R.drawable.device_on_kt3rsb,R.drawable.device_kt3rsb_off,R.drawable.device_kt3rbs_on_selected,R.drawable.device_kt3rsb_off_selected,R.string.device_type_tss3,R.drawable.edit_device_kt3rsb,App.get().getString(R.string.device_type_tss3));
    public static DeviceUiMap kd1rsb = new DeviceUiMap("unique_key_kd1rsb",R.drawable.device_on_kd1rsb,R.drawable.device_kd1rsb_off,R.drawable.device_selected_kd1rsb_on,R.drawable.device_kd1rsb_off_selected,R.string.device_type_kd1rsb,R.drawable.edit_device_kd1rsb,App.get().getString(R.string.device_type_kd1rsb));
    public static DeviceUiMap kd2rsb = new DeviceUiMap("unique_key_kd2rsb",R.drawable.device_on_kd2rsb,R.drawable.device_kd2rsb_off,R.drawable.device_selected_kd2rsb_on,R.drawable.device_kd2rsb_off_selected,R.string.device_type_kd2rsb,R.drawable.edit_device_kd2rsb,App.get().getString(R.string.device_type_kd2rsb));
    public static DeviceUiMap kd3rsb = new DeviceUiMap("unique_key_kd3rsb",R.drawable.device_on_kd3rsb,R.drawable.device_kd3rsb_off,R.drawable.device_selected_kd3rsb_on,R.drawable.device_kd3rsb_off_selected,R.string.device_type_kd3rsb,R.drawable.edit_device_kd3rsb,App.get().getString(R.string.device_type_kd3rsb));
    public static DeviceUiMap kd4rsb = new DeviceUiMap("unique_key_kd4rsb",R.drawable.device_on_kd4rsb,R.drawable.device_kd4rsb_off,R.drawable.device_selected_kd4rsb_on,R.drawable.device_kd4rsb_off_selected,R.string.device_type_kd4rsb,R.drawable.edit_device_kd4rsb,App.get().getString(R.string.device_type_kd4rsb));
    public static DeviceUiMap kd6rsb = new DeviceUiMap("unique_key_kd6rsb",R.drawable.device_on_kd6rsb,R.drawable.device_kd6rsb_off,R.drawable.device_selected_kd6rsb_on,R.drawable.device_kd6rsb_off_selected,R.string.device_type_kd6rsb,R.drawable.edit_device_kd6rsb,App.get().getString(R.string.device_type_kd6rsb));
    /**
     * The three triollo entries share every drawable and edit icon and differ only in key and
     * label text. An edit-icon lookup for edit_device_triollo therefore always gives triollo_cct.
     */
    public static DeviceUiMap triollo_cct = new DeviceUiMap("unique_key_triollo_cct",R.drawable.device_triollo_on,R.drawable.device_triollo_off,R.drawable.device_triollo_on_selected,R.drawable.device_triollo_off_selected,R.string.device_type_triollo,R.drawable.edit_device_triollo,App.get().getString(R.string.device_type_triollo));
    public static DeviceUiMap triollo_rgb = new DeviceUiMap("unique_key_triollo_rgb",R.drawable.device_triollo_on,R.drawable.device_triollo_off,R.drawable.device_triollo_on_selected,R.drawable.device_triollo_off_selected,R.string.device_type_triollo,R.drawable.edit_device_triollo,App.get().getString(R.string.device_type_triollo_rgb));
    public static DeviceUiMap triollo_rgbw = new DeviceUiMap("unique_key_triollo_rgbw", R.drawable.device_triollo_on,R.drawable.device_triollo_off,R.drawable.device_triollo_on_selected,R.drawable.device_triollo_off_selected,R.string.device_type_triollo,R.drawable.edit_device_triollo,App.get().getString(R.string.device_type_triollo_rgbw));
    /**
     * KRSMB and HRSMB keys begin with kst_. Matching uses the full string, so these keys work with
     * getDeviceUiMapWithEmptyCheck like any other.
     */
    public static DeviceUiMap KRSMB1 = new DeviceUiMap("kst_edgy1rb", R.drawable.device_on_1_touchpanel_rect, R.drawable.device_off_1_touchpanel_rect, R.drawable.device_selected_on_1_touchpanel_rect, R.drawable.device_selected_off_1_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_1_touchpanel_rect, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB2 = new DeviceUiMap("kst_edgy2rb", R.drawable.device_on_2_touchpanel_rect, R.drawable.device_off_2_touchpanel_rect, R.drawable.device_selected_on_2_touchpanel_rect, R.drawable.device_selected_off_2_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_2_touchpanel_rect, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB3 = new DeviceUiMap("kst_edgy3rb", R.drawable.device_on_3_touchpanel_rect, R.drawable.device_off_3_touchpanel_rect, R.drawable.device_selected_on_3_touchpanel_rect, R.drawable.device_selected_off_3_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_3_touchpanel_rect, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB4 = new DeviceUiMap("kst_edgy4rb", R.drawable.device_on_4_touchpanel_rect, R.drawable.device_off_4_touchpanel_rect, R.drawable.device_selected_on_4_touchpanel_rect, R.drawable.device_selected_off_4_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_4_touchpanel_rect, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB5 = new DeviceUiMap("kst_edgy5rb", R.drawable.device_on_5_touchpanel_rect, R.drawable.device_off_5_touchpanel_rect, R.drawable.device_selected_on_5_touchpanel_rect, R.drawable.device_selected_off_5_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_5_touchpanel_rect, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB6 = new DeviceUiMap("kst_edgy6rb", R.drawable.device_on_6_touchpanel_rect, R.drawable.device_off_6_touchpanel_rect, R.drawable.device_selected_on_6_touchpanel_rect, R.drawable.device_selected_off_6_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_6_touchpanel_rect, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB1 = new DeviceUiMap("kst_hesperus1rb", R.drawable.device_on_1_touchpanel_round, R.drawable.device_off_1_touchpanel_round, R.drawable.device_selected_on_1_touchpanel_round, R.drawable.device_selected_off_1_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_1_touchpanel_round, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB2 = new DeviceUiMap("kst_hesperus2rb", R.drawable.device_on_2_touchpanel_round, R.drawable.device_off_2_touchpanel_round, R.drawable.device_selected_on_2_touchpanel_round, R.drawable.device_selected_off_2_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_2_touchpanel_round, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB3 = new DeviceUiMap("kst_hesperus3rb", R.drawable.device_on_3_touchpanel_round, R.drawable.device_off_3_touchpanel_round, R.drawable.device_selected_on_3_touchpanel_round, R.drawable.device_selected_off_3_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_3_touchpanel_round, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB4 = new DeviceUiMap("kst_hesperus4rb", R.drawable.device_on_4_touchpanel_round, R.drawable.device_off_4_touchpanel_round, R.drawable.device_selected_on_4_touchpanel_round, R.drawable.device_selected_off_4_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_4_touchpanel_round, App.get().getString(R.string.device_type_prescene_push));
    /**
     * HRSMB5 uses the device_on_5_touchpanel family of drawables, not the _round family used by
     * the other HRSMB entries.
     */
    public static DeviceUiMap HRSMB5 = new DeviceUiMap("kst_hesperus5rb", R.drawable.device_on_5_touchpanel, R.drawable.device_off_5_touchpanel, R.drawable.device_selected_on_5_touchpanel, R.drawable.device_selected_off_5_touchpanel, R.string.device_type_prescene_push, R.drawable.edit_device_5_touchpanel, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB6 = new DeviceUiMap("kst_hesperus6rb", R.drawable.device_on_6_touchpanel_round, R.drawable.device_off_6_touchpanel_round, R.drawable.device_selected_on_6_touchpanel_round, R.drawable.device_selected_off_6_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_6_touchpanel_round, App.get().getString(R.string.device_type_prescene_push));
    /**
     * Each _H variant differs from its base entry only in its on drawable and edit drawable; the
     * off and selected drawables are the same ids. No product type maps to any KRSMB or HRSMB _H
     * entry, so they are reached only by key, by edit icon or directly. A label lookup returns the
     * base KRSMB1 instead.
     */
    public static DeviceUiMap KRSMB1_H = new DeviceUiMap("kst_edgy1rb_h", R.drawable.device_on_1_touchpanel_rect_h, R.drawable.device_off_1_touchpanel_rect, R.drawable.device_selected_on_1_touchpanel_rect, R.drawable.device_selected_off_1_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_1_touchpanel_rect_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB2_H = new DeviceUiMap("kst_edgy2rb_h", R.drawable.device_on_2_touchpanel_rect_h, R.drawable.device_off_2_touchpanel_rect, R.drawable.device_selected_on_2_touchpanel_rect, R.drawable.device_selected_off_2_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_2_touchpanel_rect_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB3_H = new DeviceUiMap("kst_edgy3rb_h", R.drawable.device_on_3_touchpanel_rect_h, R.drawable.device_off_3_touchpanel_rect, R.drawable.device_selected_on_3_touchpanel_rect, R.drawable.device_selected_off_3_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_3_touchpanel_rect_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB4_H = new DeviceUiMap("kst_edgy4rb_h", R.drawable.device_on_4_touchpanel_rect_h, R.drawable.device_off_4_touchpanel_rect, R.drawable.device_selected_on_4_touchpanel_rect, R.drawable.device_selected_off_4_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_4_touchpanel_rect_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB5_H = new DeviceUiMap("kst_edgy5rb_h", R.drawable.device_on_5_touchpanel_rect_h, R.drawable.device_off_5_touchpanel_rect, R.drawable.device_selected_on_5_touchpanel_rect, R.drawable.device_selected_off_5_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_5_touchpanel_rect_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap KRSMB6_H = new DeviceUiMap("kst_edgy6rb_h", R.drawable.device_on_6_touchpanel_rect_h, R.drawable.device_off_6_touchpanel_rect, R.drawable.device_selected_on_6_touchpanel_rect, R.drawable.device_selected_off_6_touchpanel_rect, R.string.device_type_prescene_push, R.drawable.edit_device_6_touchpanel_rect_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB1_H = new DeviceUiMap("kst_hesperus1rb_h", R.drawable.device_on_1_touchpanel_round_h, R.drawable.device_off_1_touchpanel_round, R.drawable.device_selected_on_1_touchpanel_round, R.drawable.device_selected_off_1_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_1_touchpanel_round_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB2_H = new DeviceUiMap("kst_hesperus2rb_h", R.drawable.device_on_2_touchpanel_round_h, R.drawable.device_off_2_touchpanel_round, R.drawable.device_selected_on_2_touchpanel_round, R.drawable.device_selected_off_2_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_2_touchpanel_round_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB3_H = new DeviceUiMap("kst_hesperus3rb_h", R.drawable.device_on_3_touchpanel_round_h, R.drawable.device_off_3_touchpanel_round, R.drawable.device_selected_on_3_touchpanel_round, R.drawable.device_selected_off_3_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_3_touchpanel_round_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB4_H = new DeviceUiMap("kst_hesperus4rb_h", R.drawable.device_on_4_touchpanel_round_h, R.drawable.device_off_4_touchpanel_round, R.drawable.device_selected_on_4_touchpanel_round, R.drawable.device_selected_off_4_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_4_touchpanel_round_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB5_H = new DeviceUiMap("kst_hesperus5rb_h", R.drawable.device_on_5_touchpanel_round_h, R.drawable.device_off_5_touchpanel, R.drawable.device_selected_on_5_touchpanel, R.drawable.device_selected_off_5_touchpanel, R.string.device_type_prescene_push, R.drawable.edit_device_5_touchpanel_round_h, App.get().getString(R.string.device_type_prescene_push));
    public static DeviceUiMap HRSMB6_H = new DeviceUiMap("kst_hesperus6rb_h", R.drawable.device_on_6_touchpanel_round_h, R.drawable.device_off_6_touchpanel_round, R.drawable.device_selected_on_6_touchpanel_round, R.drawable.device_selected_off_6_touchpanel_round, R.string.device_type_prescene_push, R.drawable.edit_device_6_touchpanel_round_h, App.get().getString(R.string.device_type_prescene_push));
    /**
     * Registration order is the tie-break for every scan in this class: when several entries
     * match, the one added first wins.
     */
    private static List<DeviceUiMap> allIcons = new ArrayList<>();
    /**
     * Many-to-one map. DOWN_LIGHT and CCT_DOWN_LIGHT share downlight, and each KFRSMB and KERSMB
     * pair shares one KRSMB entry. A product type with no entry yields null from get.
     */
    private static Map<ProductType, DeviceUiMap> product2Icon = new HashMap<>();

    static {
        // Moving an entry within this list changes which entry the scans return for shared keys,
        // labels and edit icons, for example which curtain or which prescene_push entry comes
        // back.
        allIcons.add(bulb);
        allIcons.add(dimmer);
        allIcons.add(downlight);
        allIcons.add(ledStrip);
        allIcons.add(remote);
        // switchHide is also the fallback that every lookup below returns on a miss or an empty
        // key.
        allIcons.add(switchHide);
        allIcons.add(slimrelayHide);
        allIcons.add(gatewayHide);
        allIcons.add(pangu);
        allIcons.add(intercom);
        allIcons.add(input6);
        allIcons.add(P2400b_h);
        allIcons.add(PIR_RSIBH);
        allIcons.add(D_0_1_10IB);
        allIcons.add(SL02AB_BH);
        allIcons.add(S10IBH);
        // Of the three curtain entries, only C300IB goes into the list.
        allIcons.add(C300IB);
        allIcons.add(thermostat);
        allIcons.add(speaker);
        allIcons.add(irrigation);
        allIcons.add(dry_control);
        allIcons.add(garage);
        allIcons.add(acrb02);
        allIcons.add(d300b);
        allIcons.add(fan);
        allIcons.add(rsibh5);
        allIcons.add(r5bsbh);
        allIcons.add(socketSwitch);
        allIcons.add(socketDimmer);
        // BWS1 is added before BWS1_H. Since both have the same label text,
        // getDeviceUiMapBySelectedNameStr returns BWS1 for that text; the same goes for the other
        // BWS pairs.
        allIcons.add(BWS1);
        allIcons.add(BWS2);
        allIcons.add(BWS3);
        allIcons.add(BWS4);
        allIcons.add(BWS6);
        allIcons.add(BWS1_H);
        allIcons.add(BWS2_H);
        allIcons.add(BWS3_H);
        allIcons.add(BWS4_H);
        allIcons.add(BWS6_H);
        allIcons.add(DALI_DIMMER);
        allIcons.add(verticalSocket);
        allIcons.add(multiviewPanel);
        allIcons.add(kt1rbs);
        allIcons.add(kt2rbs);
        allIcons.add(kt3rbs);
        allIcons.add(kt4rbs);
        allIcons.add(kt6rbs);
        allIcons.add(tds1);
        allIcons.add(tds2);
        allIcons.add(tds3);
        allIcons.add(tss1);
        allIcons.add(tss2);
        allIcons.add(tss3);
        allIcons.add(kd1rsb);
        allIcons.add(kd2rsb);
        allIcons.add(kd3rsb);
        allIcons.add(kd4rsb);
        allIcons.add(kd6rsb);
        allIcons.add(triollo_cct);
        allIcons.add(triollo_rgb);
        allIcons.add(triollo_rgbw);
        allIcons.add(KRSMB1);
        allIcons.add(KRSMB2);
        allIcons.add(KRSMB3);
        allIcons.add(KRSMB4);
        allIcons.add(KRSMB5);
        allIcons.add(KRSMB6);
        allIcons.add(HRSMB1);
        allIcons.add(HRSMB2);
        allIcons.add(HRSMB3);
        allIcons.add(HRSMB4);
        allIcons.add(HRSMB5);
        allIcons.add(HRSMB6);
        allIcons.add(KRSMB1_H);
        allIcons.add(KRSMB2_H);
        allIcons.add(KRSMB3_H);
        allIcons.add(KRSMB4_H);
        allIcons.add(KRSMB5_H);
        allIcons.add(KRSMB6_H);
        allIcons.add(HRSMB1_H);
        allIcons.add(HRSMB2_H);
        allIcons.add(HRSMB3_H);
        allIcons.add(HRSMB4_H);
        allIcons.add(HRSMB5_H);
        allIcons.add(HRSMB6_H);
        // No product type here maps to speaker, irrigation, dry_control, garage, or to any of the
        // BWS, KRSMB or HRSMB _H variants. Those entries can only be found through allIcons.
        product2Icon.put(ProductType.REMOTE, remote);
        product2Icon.put(ProductType.AC_RB02, acrb02);
        product2Icon.put(ProductType.DOWN_LIGHT, downlight);
        product2Icon.put(ProductType.BULB, bulb);
        product2Icon.put(ProductType.LED_STRIP, ledStrip);
        product2Icon.put(ProductType.PIR, PIR_RSIBH);
        product2Icon.put(ProductType.DAYLIGHT_SENSOR, SL02AB_BH);
        product2Icon.put(ProductType.DRY_CONTACT, S10IBH);
        product2Icon.put(ProductType.CURTAIN, C300IB);
        product2Icon.put(ProductType.TEMPERATURE, thermostat);
        product2Icon.put(ProductType.FAN, fan);
        product2Icon.put(ProductType.DIMMER, dimmer);
        product2Icon.put(ProductType.DIMMER_1_10V, D_0_1_10IB);
        product2Icon.put(ProductType.SLIDIMMER, d300b);
        product2Icon.put(ProductType.SWITCH, switchHide);
        product2Icon.put(ProductType.SLIMRELAY, slimrelayHide);
        product2Icon.put(ProductType.GATEWAY, gatewayHide);
        product2Icon.put(ProductType.PANGU, pangu);
        product2Icon.put(ProductType.INTERCOM, intercom);
        product2Icon.put(ProductType.INPUT6, input6);
        // CCT_DOWN_LIGHT reuses downlight. For example, initDeviceIcon returns
        // "unique_key_down_light" for both DOWN_LIGHT and CCT_DOWN_LIGHT.
        product2Icon.put(ProductType.CCT_DOWN_LIGHT, downlight);
        product2Icon.put(ProductType.RSIBH5, rsibh5);
        product2Icon.put(ProductType.R5_BS_BH, r5bsbh);
        product2Icon.put(ProductType.BWS1, BWS1);
        product2Icon.put(ProductType.BWS2, BWS2);
        product2Icon.put(ProductType.BWS3, BWS3);
        product2Icon.put(ProductType.BWS4, BWS4);
        product2Icon.put(ProductType.BWS6, BWS6);
        product2Icon.put(ProductType.SOCKET_DIMMER, socketDimmer);
        product2Icon.put(ProductType.SOCKET_SWITCH, socketSwitch);
        product2Icon.put(ProductType.DALI_DIMMER, DALI_DIMMER);
        product2Icon.put(ProductType.PPT, P2400b_h);
        product2Icon.put(ProductType.VERTICAL_SOCKET, verticalSocket);
        product2Icon.put(ProductType.KT1RSB, kt1rbs);
        product2Icon.put(ProductType.KT2RSB, kt2rbs);
        product2Icon.put(ProductType.KT3RSB, kt3rbs);
        product2Icon.put(ProductType.KT4RSB, kt4rbs);
        product2Icon.put(ProductType.KT6RSB, kt6rbs);
        product2Icon.put(ProductType.TDS_1, tds1);
        product2Icon.put(ProductType.TDS_2, tds2);
        product2Icon.put(ProductType.TDS_3, tds3);
        product2Icon.put(ProductType.TSS_1, tss1);
        product2Icon.put(ProductType.TSS_2, tss2);
        product2Icon.put(ProductType.TSS_3, tss3);
        product2Icon.put(ProductType.KD1RSB, kd1rsb);
        product2Icon.put(ProductType.KD2RSB, kd2rsb);
        product2Icon.put(ProductType.KD3RSB, kd3rsb);
        product2Icon.put(ProductType.KD4RSB, kd4rsb);
        product2Icon.put(ProductType.KD6RSB, kd6rsb);
        product2Icon.put(ProductType.TRIOLLO_CCT, triollo_cct);
        product2Icon.put(ProductType.TRIOLLO_RGB, triollo_rgb);
        product2Icon.put(ProductType.TRIOLLO_RGBW, triollo_rgbw);

        // KFRSMB and KERSMB types both map onto the KRSMB entries, so two product families share
        // one set of images and one key.
        product2Icon.put(ProductType.KFRSMB1, KRSMB1);
        product2Icon.put(ProductType.KFRSMB2, KRSMB2);
        product2Icon.put(ProductType.KFRSMB3, KRSMB3);
        product2Icon.put(ProductType.KFRSMB4, KRSMB4);
        product2Icon.put(ProductType.KFRSMB5, KRSMB5);
        product2Icon.put(ProductType.KFRSMB6, KRSMB6);

        product2Icon.put(ProductType.KERSMB1, KRSMB1);
        product2Icon.put(ProductType.KERSMB2, KRSMB2);
        product2Icon.put(ProductType.KERSMB3, KRSMB3);
        product2Icon.put(ProductType.KERSMB4, KRSMB4);
        product2Icon.put(ProductType.KERSMB5, KRSMB5);
        product2Icon.put(ProductType.KERSMB6, KRSMB6);

        // HRSMB types map to the round HRSMB entries, one to one.
        product2Icon.put(ProductType.HRSMB1, HRSMB1);
        product2Icon.put(ProductType.HRSMB2, HRSMB2);
        product2Icon.put(ProductType.HRSMB3, HRSMB3);
        product2Icon.put(ProductType.HRSMB4, HRSMB4);
        product2Icon.put(ProductType.HRSMB5, HRSMB5);
        product2Icon.put(ProductType.HRSMB6, HRSMB6);

        // Every value put in this map is also in allIcons. A key returned by initDeviceIcon
        // therefore always resolves through the first loop of getDeviceUiMapWithEmptyCheck.
        product2Icon.put(ProductType.MULTIVIEW, multiviewPanel);
    }

    /**
     * Resolves a stored string in four stages and never returns null. The stages are: an empty
     * check, an exact key match in allIcons, a product-type name mapped through product2Icon, and
     * an exact label match. When all four fail the result is switchHide. For example,
     * "unique_key_fan" is found in the first loop and returns fan, and "unique_key_curtain"
     * returns C300IB.
     */
    public static DeviceUiMap getDeviceUiMapWithEmptyCheck(String iconUniqueKey) {
        // An empty or null key, as judged by StringUtils.isEmpty, goes straight to the fallback,
        // so none of the equals calls below runs on it.
        if (StringUtils.isEmpty(iconUniqueKey)) {
            return switchHide;
        }
        // Key match comes first, so a string that is both a key and a product-type name resolves
        // by key.
        for (DeviceUiMap bean : allIcons) {
            if (bean.key.equals(iconUniqueKey)) {
                return bean;
            }
        }
        // Next the string is tried as a product-type name. A null result means it is not one, and
        // control moves on to the label scan.
        ProductType type = ProductType.getByNameNullIfNotContain(iconUniqueKey);
        if (type != null) {
            // A known product type with no product2Icon entry gives null here and also falls
            // through to the label scan instead of failing.
            DeviceUiMap uiMap = product2Icon.get(type);
            if (uiMap != null) {
                return uiMap;
            }
        }
        // Last, the string is compared with the label text. That text was fixed at class load in
        // the language active then, so label text in another language does not match and ends at
        // switchHide.
        for (DeviceUiMap bean : allIcons) {
            if (bean.selectedNameStr.equals(iconUniqueKey)) {
                return bean;
            }
        }
        // Fallback when nothing matched; callers cannot tell this apart from a real switch entry.
        return switchHide;
    }

    /**
     * Returns the first registered entry whose label text equals the argument, or switchHide on a
     * miss. Because String.equals returns false for null, a null argument also gives switchHide
     * instead of throwing.
     */
    public static DeviceUiMap getDeviceUiMapBySelectedNameStr(String selectedNameStr) {
        for (DeviceUiMap bean : allIcons) {
            // Labels are compared exactly, so letter case and surrounding spaces must match the
            // resolved resource text.
            if (bean.selectedNameStr.equals(selectedNameStr)) {
                return bean;
            }
        }
        // Same fallback as the other lookups, so callers never have to check for null.
        return switchHide;
    }


    /**
     * Returns the first registered entry whose edit-dialog icon id equals the argument, or
     * switchHide. Shared ids resolve to the earlier entry: kt1rbs for tss1's icon and triollo_cct
     * for any triollo icon.
     */
    public static DeviceUiMap getDeviceUiMapByEditIcon(int editIconResId) {
        for (DeviceUiMap bean : allIcons) {
            // This is a plain int comparison, so any id that no entry uses, including 0 or -1,
            // simply falls through to switchHide.
            if (bean.editDialogIconResId == editIconResId) {
                return bean;
            }
        }
        return switchHide;
    }


    /**
     * Maps a hardware identifier to a stored key via ProductType.getByName and product2Icon. For
     * example, a hardGen that getByName resolves to ProductType.FAN gives "unique_key_fan".
     */
    public static String initDeviceIcon(String hardGen) {
        // HashMap.get accepts a null key, so a null from getByName is looked up like any absent
        // type and yields null rather than an exception.
        DeviceUiMap uiMap = product2Icon.get(ProductType.getByName(hardGen));
        // Returns the empty string, never null, when the type has no entry, which covers every
        // type left out of product2Icon.
        return uiMap != null ? uiMap.key : "";
    }

}
