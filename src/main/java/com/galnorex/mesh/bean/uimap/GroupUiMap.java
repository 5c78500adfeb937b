/*
 * Holds, in one static table, the Android resource IDs the UI needs to draw each kind of group or
 * room: plain on and off drawables, selected on and off drawables, an edit-dialog icon and a
 * string resource for a default name. The static initializer fills the table once, when the class
 * is first initialized, and getUiMapWithEmptyCheck is the only read path. That method returns the
 * "Mix" entry whenever the key is null or unregistered. Room entries are built with the
 * eight-argument constructor and carry a type from 0 to 13, while every other entry uses the
 * seven-argument one and keeps type at 0.
 */
package com.galnorex.mesh.bean.uimap;

import com.galnorex.ble.R;

import java.util.HashMap;
import java.util.Map;

public class GroupUiMap {

    

    /**
     * Equal to the string the entry is stored under, since every put in the static initializer
     * passes the same literal to both. A caller that asked for "Garden" gets back an entry whose
     * key is "Mix", which is how a fallback can be told apart from a hit.
     */
    public String key;
    /**
     * Drawable ID taken from the second constructor argument; in the registered entries it is the
     * plain on-state icon, and offResId below holds the plain off-state one.
     */
    public int onResId;
    public int offResId;
    /**
     * Filled from the third argument, which in every registered entry is a selected-style on
     * drawable; unSelectedResId below gets the selected-style off drawable, so the two fields
     * differ by power state and both are selected-style images.
     */
    public int selectedResId;
    public int unSelectedResId;
    /**
     * A string resource ID, not text, so it must be resolved through a Context or Resources before
     * display.
     */
    public int initNameResId;
    /**
     * Drawable ID for the edit dialog icon; it is the last drawable argument in every constructor
     * call.
     */
    public int editDialogIconResId;
    /**
     * Stays 0 unless the eight-argument constructor sets it; rooms run from 0 for Bedroom to 13
     * for Front Yard in registration order, so type 0 alone cannot tell Bedroom from a device-type
     * entry.
     */
    public int type;

    /**
     * Private HashMap written only inside the static initializer and read only by
     * getUiMapWithEmptyCheck. Class initialization completes before any call can reach that
     * method, so every thread sees the fully built table. Putting a key a second time would
     * silently replace the earlier entry, and all current keys are distinct.
     */
    private static Map<String, GroupUiMap> map = new HashMap<>();

    /**
     * Seven-argument form, used for device-type groups, which leaves type at its default 0.
     */
    public GroupUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int initNameResId, int editDialogIconResId) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.initNameResId = initNameResId;
        this.editDialogIconResId = editDialogIconResId;
    }
    /**
     * Eight-argument form, used for rooms, which also records the room's numeric type.
     */
    public GroupUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int initNameResId, int editDialogIconResId, int type) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.initNameResId = initNameResId;
        this.editDialogIconResId = editDialogIconResId;
        this.type = type;
    }

    // Falls back to the "Mix" entry for a null or unknown key
    public static GroupUiMap getUiMapWithEmptyCheck(String type) {
        // A null type returns the Mix entry directly, without a lookup under the null key.
        if (type == null) {
            return map.get("Mix");
        } else {
            // The lookup is an exact, case-sensitive string match: "Pirs" returns the Pirs entry,
            // but "pirs", "PIRS" or "Pirs " with a trailing space all miss and fall back to Mix.
            // No registered value is null, so a null here means the key is absent. The method can
            // return null only if the Mix entry itself is missing.
            if (map.get(type) == null) {
                return map.get("Mix");
            } else {
                // Repeats the lookup that was just found to be non-null and returns that entry.
                return map.get(type);
            }
        }
    }

    static {
        // Device-type keys follow. Callers must pass these exact strings, including underscores,
        // spaces and slashes as in "LED_Strips", "5 Way Remotes" and "D0/1-10IB", because no
        // normalization is applied before lookup.
        map.put("Bulbs", new GroupUiMap("Bulbs",
                R.drawable.group_bulbs_on,
                R.drawable.group_bulbs_off,
                R.drawable.group_selected_bulbs_on,
                R.drawable.group_selected_bulbs_off,
                R.string.device_type_bulb,
                R.drawable.group_edit_bulbs
        ));
        map.put("Dimmers", new GroupUiMap("Dimmers",
                R.drawable.group_dimmers_on,
                R.drawable.group_dimmers_off,
                R.drawable.group_selected_dimmers_on,
                R.drawable.group_selected_dimmers_off,
                R.string.device_type_dimmer,
                R.drawable.group_edit_dimmers
        ));
        map.put("Downlights", new GroupUiMap("Downlights",
                R.drawable.group_downlights_on,
                R.drawable.group_downlights_off,
                R.drawable.group_selected_downlights_on,
                R.drawable.group_selected_downlights_off,
                R.string.device_type_downlight,
                R.drawable.group_edit_downlights
        ));
        map.put("LED_Strips", new GroupUiMap("LED_Strips",
                R.drawable.group_led_strip_on,
                R.drawable.group_led_strip_off,
                R.drawable.group_selected_led_strips_on,
                R.drawable.group_selected_led_strips_off,
                R.string.device_type_led_strip,
                R.drawable.group_edit_led_strips
        ));
        // The fallback entry: getUiMapWithEmptyCheck returns it for null or unknown keys, so
        // removing it or changing its key makes those lookups return null.
        map.put("Mix", new GroupUiMap("Mix",
                R.drawable.group_mix_on,
                R.drawable.group_mix_off,
                R.drawable.group_selected_mix_on,
                R.drawable.group_selected_mix_off,
                R.string.type_mix,
                R.drawable.group_edit_mix
        ));
        map.put("Switchs", new GroupUiMap("Switchs",
                R.drawable.group_switchs_on,
                R.drawable.group_switchs_off,
                R.drawable.group_selected_switchs_on,
                R.drawable.group_selected_switchs_off,
                R.string.device_type_switch,
                R.drawable.group_edit_switchs
        ));
        // From here the drawable names put state or selection first, but the argument order is
        // unchanged: plain on, plain off, selected on, selected off, name string, edit icon.
        map.put("Pirs", new GroupUiMap("Pirs",
                R.drawable.group_on_pir,
                R.drawable.group_off_pir,
                R.drawable.selected_group_on_pir,
                R.drawable.selected_group_off_pir,
                R.string.device_type_pir,
                R.drawable.edit_group_pir
        ));
        map.put("Curtains", new GroupUiMap("Curtains",
                R.drawable.group_on_curtain,
                R.drawable.group_off_curtain,
                R.drawable.selected_group_on_curtain,
                R.drawable.selected_group_off_curtain,
                R.string.device_group_curtains,
                R.drawable.edit_group_curtain
        ));
        map.put("DryContact", new GroupUiMap("DryContact",
                R.drawable.group_on_dry_contact,
                R.drawable.group_off_dry_contact,
                R.drawable.selected_group_on_dry_contact,
                R.drawable.selected_group_off_dry_contact,
                R.string.device_group_dry_contacts,
                R.drawable.edit_group_dry_contact
        ));
        map.put("Powerpoint", new GroupUiMap("Powerpoint",
                R.drawable.group_on_powerpoint,
                R.drawable.group_off_powerpoint,
                R.drawable.selected_group_on_powerpoint,
                R.drawable.selected_group_off_powerpoint,
                R.string.device_group_powerpoint,
                R.drawable.edit_group_powerpoint
        ));
        map.put("Temperature", new GroupUiMap("Temperature",
                R.drawable.group_on_thermostat,
                R.drawable.group_off_thermostat,
                R.drawable.group_on_selected_thermostat,
                R.drawable.group_off_selected_thermostat,
                R.string.device_group_temperature,
                R.drawable.edit_group_thermostat
        ));
        // The key contains a slash and is matched character for character, like every other key.
        map.put("D0/1-10IB", new GroupUiMap("D0/1-10IB",
                R.drawable.group_on_d10vibh,
                R.drawable.group_off_d10vibh,
                R.drawable.group_selected_on_d10vibh,
                R.drawable.group_selected_off_d10vibh,
                R.string.device_type_dimmer_1_10,
                R.drawable.edit_group_d10vibh
        ));
        map.put("DayLightSensor", new GroupUiMap("DayLightSensor",
                R.drawable.group_on_slo2ab_daylight_sensor,
                R.drawable.group_off_slo2ab_daylight_sensor,
                R.drawable.group_on_selected_slo2ab_daylight_sensor,
                R.drawable.group_off_selected_daylight_sensor,
                R.string.device_group_daylight_sensors,
                R.drawable.edit_group_slo2ab_daylight_sensor
        ));
        map.put("Fans", new GroupUiMap("Fans",
                R.drawable.group_on_fan_control,
                R.drawable.group_off_fan_control,
                R.drawable.group_on_selected_fan_control,
                R.drawable.group_off_selected_fan_control,
                R.string.device_group_fans,
                R.drawable.edit_group_fan_control
        ));
        map.put("R5BSBH", new GroupUiMap("R5BSBH",
                R.drawable.group_on_r5bsbh,
                R.drawable.group_off_r5bsbh,
                R.drawable.group_on_selected_r5bsbh,
                R.drawable.group_off_sellected_r5bsbh,
                R.string.device_group_r5bsbh,
                R.drawable.edit_group_r5bsbh
        ));
        map.put("R9BSBH", new GroupUiMap("R9BSBH",
                R.drawable.group_on_r9bsbh,
                R.drawable.group_off_r9bsbh,
                R.drawable.group_on_selected_r9bsbh,
                R.drawable.group_off_selected_r9bsbh,
                R.string.device_group_r9bsbh,
                R.drawable.edit_group_r9bsbh
        ));

        map.put("SocketDimmer", new GroupUiMap("SocketDimmer",
                R.drawable.group_on_socket_dimmer,
                R.drawable.group_off_socket_dimmer,
                R.drawable.group_on_selected_socket_dimmer,
                R.drawable.group_off_selected_socket_dimmer,
                R.string.device_group_socket_dimmers,
                R.drawable.edit_group_socket_dimmer
        ));
        map.put("SocketSwitch", new GroupUiMap("SocketSwitch",
                R.drawable.group_on_socket_switch,
                R.drawable.group_off_socket_switch,
                R.drawable.group_on_selected_socket_switch,
                R.drawable.group_off_selected_socket_switch,
                R.string.device_group_socket_switchs,
                R.drawable.edit_group_socket_switch
        ));
        // Keys with spaces start here and must be passed verbatim, spaces included.
        map.put("5 Way Remotes", new GroupUiMap("5 Way Remotes",
                R.drawable.group_on_5rsibh,
                R.drawable.group_off_5rsibh,
                R.drawable.group_selected_on_5rsibh,
                R.drawable.group_selected_off_5rsibh,
                R.string.device_group_5rsibh,
                R.drawable.edit_group_5rsibh
        ));

        map.put("Vertical Sockets", new GroupUiMap("Vertical Sockets",
                R.drawable.group_on_01vpphu,
                R.drawable.group_off_01vpphu,
                R.drawable.group_selected_on_01vpphu,
                R.drawable.group_selected_off__01vpphu,
                R.string.device_group_vertical_sockets,
                R.drawable.edit_group_01vpphu
        ));

        map.put("DALI Dimmers", new GroupUiMap("DALI Dimmers",
                R.drawable.group_on_dalibh,
                R.drawable.group_off_dalibh,
                R.drawable.group_selected_on_dalibh,
                R.drawable.group_selected_off_dalibh,
                R.string.device_group_dali_dimmers,
                R.drawable.edit_group_dalibh
        ));
        // Room entries begin here. Each passes a trailing type argument, numbered consecutively
        // from 0 in registration order, and the run currently ends at 13 with Front Yard.
        map.put("Bedroom", new GroupUiMap("Bedroom",
                R.drawable.room_bedroom_on,
                R.drawable.room_bedroom_off,
                R.drawable.room_selected_bedroom_on,
                R.drawable.room_selected_bedroom_off,
                R.string.type_room_bedroom,
                R.drawable.room_edit_bedroom,
                0

        ));
        map.put("Living Room", new GroupUiMap("Living Room",
                R.drawable.room_living_room_on,
                R.drawable.room_living_room_off,
                R.drawable.room_selected_living_room_on,
                R.drawable.room_selected_living_room_off,
                R.string.type_room_living,
                R.drawable.room_edit_living_room,
                1
        ));
        map.put("Bathroom", new GroupUiMap("Bathroom",
                R.drawable.room_bathroom_on,
                R.drawable.room_bathroom_off,
                R.drawable.room_selected_bathroom_on,
                R.drawable.room_selected_bathroom_off,
                R.string.type_room_bathroom,
                R.drawable.room_edit_bathroom,
                2
        ));
        map.put("Library", new GroupUiMap("Library",
                R.drawable.room_library_on,
                R.drawable.room_library_off,
                R.drawable.room_selected_library_on,
                R.drawable.room_selected_library_off,
                R.string.type_room_library,
                R.drawable.room_edit_library,
                3
        ));
        map.put("Office", new GroupUiMap("Office",
                R.drawable.room_office_on,
                R.drawable.room_office_off,
                R.drawable.room_selected_office_on,
                R.drawable.room_selected_office_off,
                R.string.type_room_office,
                R.drawable.room_edit_office,
                4
        ));
        map.put("Studio", new GroupUiMap("Studio",
                R.drawable.room_studio_on,
                R.drawable.room_studio_off,
                R.drawable.room_selected_studio_on,
                R.drawable.room_selected_studio_off,
                R.string.type_room_studio,
                R.drawable.room_edit_studio,
                5
        ));
        map.put("Dining Room", new GroupUiMap("Dining Room",
                R.drawable.room_dinning_room_on,
                R.drawable.room_dinning_room_off,
                R.drawable.room_selected_dinning_room_on,
                R.drawable.room_selected_dinning_room_off,
                R.string.type_room_dinning,
                R.drawable.room_edit_dinning_room,
                6
        ));
        map.put("Kitchen", new GroupUiMap("Kitchen",
                R.drawable.room_kitchen_on,
                R.drawable.room_kitchen_off,
                R.drawable.room_selected_kitchen_on,
                R.drawable.room_selected_kitchen_off,
                R.string.type_room_kitchen,
                R.drawable.room_edit_kitchen,
                7
        ));
        map.put("Toilet", new GroupUiMap("Toilet",
                R.drawable.room_toilet_on,
                R.drawable.room_toilet_off,
                R.drawable.room_selected_toilet_on,
                R.drawable.room_selected_toilet_off,
                R.string.type_room_toilet,
                R.drawable.room_edit_toilet,
                8
        ));
        map.put("Laundry", new GroupUiMap("Laundry",
                R.drawable.room_laundry_on,
                R.drawable.room_laundry_off,
                R.drawable.room_selected_laundry_on,
                R.drawable.room_selected_laundry_off,
                R.string.type_room_laundry,
                R.drawable.room_edit_laundry,
                9
        ));
        map.put("Garage", new GroupUiMap("Garage",
                R.drawable.room_garage_on,
                R.drawable.room_garage_off,
                R.drawable.room_selected_garage_on,
                R.drawable.room_selected_garage_off,
                R.string.type_room_garage,
                R.drawable.room_edit_garage,
                10
        ));
        map.put("Pool", new GroupUiMap("Pool",
                R.drawable.room_pool_on,
                R.drawable.room_pool_off,
                R.drawable.room_selected_pool_on,
                R.drawable.room_selected_pool_off,
                R.string.type_room_pool,
                R.drawable.room_edit_pool,
                11
        ));
        // Back Yard and Front Yard use drawable names that put on or off first, but they follow
        // the same slot order as the other rooms, with the edit icon last.
        map.put("Back Yard", new GroupUiMap("Back Yard",
                R.drawable.room_on_backyard,
                R.drawable.room_off_backyard,
                R.drawable.room_selected_on_backyard,
                R.drawable.room_selected_off_backyard,
                R.string.type_room_backyard,
                R.drawable.room_backyard,
                12
        ));
        map.put("Front Yard", new GroupUiMap("Front Yard",
                R.drawable.room_on_front_yard,
                R.drawable.room_off_front_yard,
                R.drawable.room_selected_on_front_yard,
                R.drawable.room_selected_off_front_yard,
                R.string.type_room_frontyard,
                R.drawable.room_front_yard,
                13
        ));
    }
}
