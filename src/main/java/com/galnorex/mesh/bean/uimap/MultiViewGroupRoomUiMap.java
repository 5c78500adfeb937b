/*
 * Holds a fixed table that maps a group-type or room-type key string to the resource ids a screen
 * needs to draw that group or room: drawables for the on, off, selected and edit-dialog states, a
 * name string, and optionally a multi-view icon with a hex send key. The static initializer builds
 * one instance per key when the class is first loaded and stores it in a private static HashMap,
 * and nothing in the class adds or removes entries afterwards. Callers read entries only through
 * getUiMapWithEmptyCheck, which falls back to the "Mix" row for a null or unknown key, so that row
 * has to stay in the table for the lookup to stay non-null. Rows built with the seven-argument
 * constructor keep the default -1 in both multi-view fields.
 */
package com.galnorex.mesh.bean.uimap;

import com.galnorex.ble.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is one row of the lookup table. Its fields are public and mutable, and the lookup
 * returns the stored instance itself rather than a new one, so writing to a returned object
 * changes what every later lookup for that key sees.
 */
@SuppressWarnings("ALL")
public class MultiViewGroupRoomUiMap {
    /**
     * Keyed by the exact, case-sensitive string that is also stored in each row's key field. Send
     * keys are not unique across rows: "Pirs" and "DryContact" both carry 0x14 with the same icon,
     * and "Office" and "Studio" both carry 0x34 with the same icon.
     */
    private static Map<String,MultiViewGroupRoomUiMap> map = new HashMap<>();

    public String key;
    /**
     * Drawable id shown for the on state when the item is not selected; offResId is the matching
     * off drawable.
     */
    public int onResId;
    public int offResId;
    /**
     * The table passes the selected "on" drawable here and the selected "off" drawable into
     * unSelectedResId, so these two fields are the on and off images for the selected state, not a
     * selected/unselected pair.
     */
    public int selectedResId;
    public int unSelectedResId;
    /**
     * This is a string resource id (R.string), unlike the drawable ids around it, and is used as
     * the row's default display name.
     */
    public int initNameResId;
    public int editDialogIconResId;
    /**
     * Set only by the eight-argument constructor. No row in the table uses that constructor, so
     * every stored row keeps 0 here.
     */
    public int type;
    /**
     * Stays -1 unless the nine-argument constructor is used. Rows that get a real value hold a hex
     * code such as 0x10 for "Bulbs", so -1 is the marker for a row with no send key.
     */
    public int multiViewSendKey = -1;
    /**
     * Drawable id of the multi-view icon, or -1 under the same rule as multiViewSendKey.
     */
    public int multiViewIcon = -1;

    /**
     * Leaves type at 0 and both multi-view fields at -1. Five rows are built this way:
     * "DayLightSensor", "R5BSBH", "R9BSBH", "5 Way Remotes" and "DALI Dimmers".
     */
    public MultiViewGroupRoomUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int initNameResId, int editDialogIconResId) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.initNameResId = initNameResId;
        this.editDialogIconResId = editDialogIconResId;
    }

    /**
     * Same as the seven-argument form but also sets type. The multi-view fields still stay at -1.
     */
    public MultiViewGroupRoomUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int initNameResId, int editDialogIconResId, int type) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.initNameResId = initNameResId;
        this.editDialogIconResId = editDialogIconResId;
        this.type = type;
    }

    /**
     * The icon comes before the send key, matching the table rows where the drawable precedes the
     * hex value. Both are int, so passing them the other way round would still compile but would
     * put a drawable id into the send key.
     */
    public MultiViewGroupRoomUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int initNameResId, int editDialogIconResId, int multiViewIcon , int multiViewSendKey) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.initNameResId = initNameResId;
        this.editDialogIconResId = editDialogIconResId;
        this.multiViewIcon = multiViewIcon;
        this.multiViewSendKey = multiViewSendKey;
    }

    static {

        // Each put uses the same string for the map key and for the row's key field, so a lookup
        // returns a row whose key equals the one asked for. HashMap.put replaces any earlier
        // value, so a repeated key would keep only the last row written.
        map.put("Bulbs",     //light
                new MultiViewGroupRoomUiMap("Bulbs", R.drawable.group_bulbs_on, R.drawable.group_bulbs_off, R.drawable.group_selected_bulbs_on, R.drawable.group_selected_bulbs_off, R.string.device_type_bulb, R.drawable.group_edit_bulbs,
                        R.drawable.group_lighting_bulbs_m, 0x10));
        map.put("Dimmers",     //dimmer
                new MultiViewGroupRoomUiMap("Dimmers", R.drawable.group_dimmers_on, R.drawable.group_dimmers_off, R.drawable.group_selected_dimmers_on, R.drawable.group_selected_dimmers_off, R.string.device_type_dimmer, R.drawable.group_edit_dimmers,
                        R.drawable.group_dimmers_m, 0x12));
        map.put("Downlights",       //downlight
                new MultiViewGroupRoomUiMap("Downlights", R.drawable.group_downlights_on, R.drawable.group_downlights_off, R.drawable.group_selected_downlights_on, R.drawable.group_selected_downlights_off, R.string.device_type_downlight, R.drawable.group_edit_downlights,
                        R.drawable.group_lighting_downlights_m, 0x13));
        map.put("LED_Strips",       //led strip
                new MultiViewGroupRoomUiMap("LED_Strips", R.drawable.group_led_strip_on, R.drawable.group_led_strip_off, R.drawable.group_selected_led_strips_on, R.drawable.group_selected_led_strips_off, R.string.device_type_led_strip, R.drawable.group_edit_led_strips,
                        R.drawable.group_lighting_ledstrips_m, 0x16));
        map.put("Switchs",    //switch
                new MultiViewGroupRoomUiMap("Switchs", R.drawable.group_switchs_on, R.drawable.group_switchs_off, R.drawable.group_selected_switchs_on, R.drawable.group_selected_switchs_off, R.string.device_type_switch, R.drawable.group_edit_switchs,
                        R.drawable.group_switches_m, 0x1e));
        // Uses group_modules_m and send key 0x14, the same pair as the "DryContact" row below.
        map.put("Pirs",    //pir
                new MultiViewGroupRoomUiMap("Pirs", R.drawable.group_on_pir, R.drawable.group_off_pir, R.drawable.selected_group_on_pir, R.drawable.selected_group_off_pir, R.string.device_type_pir, R.drawable.edit_group_pir,
                        R.drawable.group_modules_m, 0x14));
        map.put("Curtains",    //curtain
                new MultiViewGroupRoomUiMap("Curtains", R.drawable.group_on_curtain, R.drawable.group_off_curtain, R.drawable.selected_group_on_curtain, R.drawable.selected_group_off_curtain, R.string.device_group_curtains, R.drawable.edit_group_curtain,
                        R.drawable.group_curtains_m, 0x11));
        map.put("DryContact",    //dryContacts
                new MultiViewGroupRoomUiMap("DryContact", R.drawable.group_on_dry_contact, R.drawable.group_off_dry_contact, R.drawable.selected_group_on_dry_contact, R.drawable.selected_group_off_dry_contact, R.string.device_group_dry_contacts, R.drawable.edit_group_dry_contact,
                        R.drawable.group_modules_m, 0x14));
        map.put("Powerpoint",    //powerpoints
                new MultiViewGroupRoomUiMap("Powerpoint", R.drawable.group_on_powerpoint, R.drawable.group_off_powerpoint, R.drawable.selected_group_on_powerpoint, R.drawable.selected_group_off_powerpoint, R.string.device_group_powerpoint, R.drawable.edit_group_powerpoint,
                        R.drawable.group_powerpointshorizontal_m, 0x19));
        map.put("Temperature",    //thermostat
                new MultiViewGroupRoomUiMap("Temperature", R.drawable.group_on_thermostat, R.drawable.group_off_thermostat, R.drawable.group_on_selected_thermostat, R.drawable.group_off_selected_thermostat, R.string.device_group_temperature, R.drawable.edit_group_thermostat,
                        R.drawable.group_thermostats_m, 0x1f));
        // The key contains a slash and mixed case, so a caller must pass exactly "D0/1-10IB"; any
        // other spelling falls back to the "Mix" row.
        map.put("D0/1-10IB",    //0-10v
                new MultiViewGroupRoomUiMap("D0/1-10IB", R.drawable.group_on_d10vibh, R.drawable.group_off_d10vibh, R.drawable.group_selected_on_d10vibh, R.drawable.group_selected_off_d10vibh, R.string.device_type_dimmer_1_10, R.drawable.edit_group_d10vibh,
                        R.drawable.group_dimmers1_10v_m, 0x0e));
        // Built with the seven-argument constructor, so this row has no multi-view icon or send
        // key and both fields read -1.
        map.put( "DayLightSensor",    //daylight sensor
                new MultiViewGroupRoomUiMap("DayLightSensor", R.drawable.group_on_slo2ab_daylight_sensor, R.drawable.group_off_slo2ab_daylight_sensor, R.drawable.group_on_selected_slo2ab_daylight_sensor, R.drawable.group_off_selected_daylight_sensor, R.string.device_group_daylight_sensors, R.drawable.edit_group_slo2ab_daylight_sensor));
        map.put("Fans",    //fan
                new MultiViewGroupRoomUiMap("Fans", R.drawable.group_on_fan_control, R.drawable.group_off_fan_control, R.drawable.group_on_selected_fan_control, R.drawable.group_off_selected_fan_control, R.string.device_group_fans, R.drawable.edit_group_fan_control,
                        R.drawable.group_fans_m, 0x15));
        // "R5BSBH" here and "R9BSBH" below are both seven-argument rows, so both keep -1 in the
        // multi-view fields.
        map.put("R5BSBH",    //r5bsbh
                new MultiViewGroupRoomUiMap("R5BSBH", R.drawable.group_on_r5bsbh, R.drawable.group_off_r5bsbh, R.drawable.group_on_selected_r5bsbh, R.drawable.group_off_sellected_r5bsbh, R.string.device_group_r5bsbh, R.drawable.edit_group_r5bsbh));
        map.put("R9BSBH",    //r9bsbh
                new MultiViewGroupRoomUiMap("R9BSBH", R.drawable.group_on_r9bsbh, R.drawable.group_off_r9bsbh, R.drawable.group_on_selected_r9bsbh, R.drawable.group_off_selected_r9bsbh, R.string.device_group_r9bsbh, R.drawable.edit_group_r9bsbh));
        map.put("SocketDimmer",    //socket dimmer
                new MultiViewGroupRoomUiMap("SocketDimmer", R.drawable.group_on_socket_dimmer, R.drawable.group_off_socket_dimmer, R.drawable.group_on_selected_socket_dimmer, R.drawable.group_off_selected_socket_dimmer, R.string.device_group_socket_dimmers, R.drawable.edit_group_socket_dimmer,
                        R.drawable.group_socketdimmers_m, 0x1c));
        map.put( "SocketSwitch",    //socket switch
                new MultiViewGroupRoomUiMap("SocketSwitch", R.drawable.group_on_socket_switch, R.drawable.group_off_socket_switch, R.drawable.group_on_selected_socket_switch, R.drawable.group_off_selected_socket_switch, R.string.device_group_socket_switchs, R.drawable.edit_group_socket_switch,
                        R.drawable.group_socketswitches_m, 0x1d));
        // The key includes spaces and capitals, and lookups must match them exactly; "5 way
        // remotes" would return the "Mix" row. This row also keeps -1 in both multi-view fields.
        map.put("5 Way Remotes",    //5rsibh
                new MultiViewGroupRoomUiMap("5 Way Remotes", R.drawable.group_on_5rsibh, R.drawable.group_off_5rsibh, R.drawable.group_selected_on_5rsibh, R.drawable.group_selected_off_5rsibh, R.string.device_group_5rsibh,R.drawable.edit_group_5rsibh));
        map.put("Vertical Sockets",    //01vpphu
                new MultiViewGroupRoomUiMap("Vertical Sockets", R.drawable.group_on_01vpphu, R.drawable.group_off_01vpphu, R.drawable.group_selected_on_01vpphu, R.drawable.group_selected_off__01vpphu, R.string.device_group_vertical_sockets, R.drawable.edit_group_01vpphu,
                        R.drawable.group_powerpointsvertical_m, 0x1a));
        // Seven-argument row, so the multi-view fields stay -1. The rows that follow start the
        // room entries and the shared "Mix" fallback, which all use the nine-argument constructor.
        map.put("DALI Dimmers",    //dalibh
                new MultiViewGroupRoomUiMap("DALI Dimmers", R.drawable.group_on_dalibh, R.drawable.group_off_dalibh, R.drawable.group_selected_on_dalibh, R.drawable.group_selected_off_dalibh, R.string.device_group_dali_dimmers, R.drawable.edit_group_dalibh));

        //mix
        map.put("Mix",     //mix
                new MultiViewGroupRoomUiMap("Mix", R.drawable.group_mix_on, R.drawable.group_mix_off, R.drawable.group_selected_mix_on, R.drawable.group_selected_mix_off, R.string.type_mix, R.drawable.group_edit_mix,
                        R.drawable.group_lighting_mixed_m, 0x18));

        //bedroom
        map.put("Bedroom",
                new MultiViewGroupRoomUiMap("Bedroom", R.drawable.room_bedroom_on, R.drawable.room_bedroom_off, R.drawable.room_selected_bedroom_on, R.drawable.room_selected_bedroom_off, R.string.type_room_bedroom, R.drawable.room_edit_bedroom,
                        R.drawable.room_bedrrom1_m, 0x23));

        //living
        map.put("Living Room",
                new MultiViewGroupRoomUiMap("Living Room", R.drawable.room_living_room_on, R.drawable.room_living_room_off, R.drawable.room_selected_living_room_on, R.drawable.room_selected_living_room_off, R.string.type_room_living, R.drawable.room_edit_living_room,
                        R.drawable.room_livingroom_m, 0x33));

        //bathroom
        map.put("Bathroom",
                new MultiViewGroupRoomUiMap("Bathroom", R.drawable.room_bathroom_on, R.drawable.room_bathroom_off, R.drawable.room_selected_bathroom_on, R.drawable.room_selected_bathroom_off, R.string.type_room_bathroom, R.drawable.room_edit_bathroom,
                        R.drawable.room_bathroom_m, 0x22));

        //library
        map.put("Library",
                new MultiViewGroupRoomUiMap("Library", R.drawable.room_library_on, R.drawable.room_library_off, R.drawable.room_selected_library_on, R.drawable.room_selected_library_off, R.string.type_room_library, R.drawable.room_edit_library,
                        R.drawable.room_library_m, 0x32));

        //office
        map.put("Office",
                new MultiViewGroupRoomUiMap("Office", R.drawable.room_office_on, R.drawable.room_office_off, R.drawable.room_selected_office_on, R.drawable.room_selected_office_off, R.string.type_room_office, R.drawable.room_edit_office,
                        R.drawable.room_office_m, 0x34));

         //studio
        map.put("Studio",
                new MultiViewGroupRoomUiMap("Studio", R.drawable.room_studio_on, R.drawable.room_studio_off, R.drawable.room_selected_studio_on, R.drawable.room_selected_studio_off, R.string.type_room_studio, R.drawable.room_edit_studio,
                        R.drawable.room_office_m, 0x34));

        //diningRoom
        map.put("Dining Room",
                new MultiViewGroupRoomUiMap("Dining Room", R.drawable.room_dinning_room_on, R.drawable.room_dinning_room_off, R.drawable.room_selected_dinning_room_on, R.drawable.room_selected_dinning_room_off, R.string.type_room_dinning, R.drawable.room_edit_dinning_room,
                        R.drawable.room_diningroom_m, 0x28));

        //kitchen
        map.put("Kitchen",
                new MultiViewGroupRoomUiMap("Kitchen", R.drawable.room_kitchen_on, R.drawable.room_kitchen_off, R.drawable.room_selected_kitchen_on, R.drawable.room_selected_kitchen_off, R.string.type_room_kitchen, R.drawable.room_edit_kitchen,
                        R.drawable.room_kitchen_m, 0x30));

        //toilet
        map.put("Toilet",
                new MultiViewGroupRoomUiMap("Toilet", R.drawable.room_toilet_on, R.drawable.room_toilet_off, R.drawable.room_selected_toilet_on, R.drawable.room_selected_toilet_off, R.string.type_room_toilet, R.drawable.room_edit_toilet,
                        R.drawable.room_toilet_m, 0x39));

        //laundry
        map.put("Laundry",
                new MultiViewGroupRoomUiMap("Laundry", R.drawable.room_laundry_on, R.drawable.room_laundry_off, R.drawable.room_selected_laundry_on, R.drawable.room_selected_laundry_off, R.string.type_room_laundry, R.drawable.room_edit_laundry,
                        R.drawable.room_laundry_m, 0x31));

        //garage
        map.put("Garage",
                new MultiViewGroupRoomUiMap("Garage", R.drawable.room_garage_on, R.drawable.room_garage_off, R.drawable.room_selected_garage_on, R.drawable.room_selected_garage_off, R.string.type_room_garage, R.drawable.room_edit_garage,
                        R.drawable.room_garage_m, 0x2c));

        //pool
        map.put("Pool",
                new MultiViewGroupRoomUiMap("Pool", R.drawable.room_pool_on, R.drawable.room_pool_off, R.drawable.room_selected_pool_on, R.drawable.room_selected_pool_off, R.string.type_room_pool, R.drawable.room_edit_pool,
                        R.drawable.room_pool_m, 0x35));

        //back yard
        map.put("Back Yard",
                new MultiViewGroupRoomUiMap("Back Yard", R.drawable.room_on_backyard, R.drawable.room_off_backyard, R.drawable.room_selected_on_backyard, R.drawable.room_selected_off_backyard, R.string.type_room_backyard, R.drawable.room_backyard,
                        R.drawable.room_backyard_m, 0x21));

        //front yard
        map.put("Front Yard",
                new MultiViewGroupRoomUiMap("Front Yard", R.drawable.room_on_front_yard, R.drawable.room_off_front_yard, R.drawable.room_selected_on_front_yard, R.drawable.room_selected_off_front_yard, R.string.type_room_frontyard, R.drawable.room_front_yard,
                        R.drawable.room_frontyard_m, 0x2a));


    }

    /**
     * Returns the stored row for key, or the "Mix" row when key is null or has no entry. For
     * example, "Bedroom" gives the bedroom row, while "bedroom" or "Attic" gives the Mix row,
     * because HashMap matching is exact and case-sensitive. The result is non-null as long as
     * "Mix" stays in the table.
     */
    public static MultiViewGroupRoomUiMap getUiMapWithEmptyCheck(String key){
        // HashMap allows a null lookup and would return null here, so this branch gives the same
        // result the next check would give.
        if (key == null){
            return map.get("Mix");
        }
        if (map.get(key) == null){
            return map.get("Mix");
        }
        // Looks up the same key again. The map is not changed after the static block, so this
        // returns the non-null row found by the check above.
        return map.get(key);
    }


}
