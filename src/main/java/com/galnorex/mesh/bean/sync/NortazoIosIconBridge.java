/*
 * Translates device, group, room and scene icon names between the Android app's keys and the fixed
 * English names used on the iOS side, so icons survive a sync in either direction. Each *2Ios
 * method turns an Android key or label into an iOS name, and each *2Android method maps back;
 * every method falls back to a fixed default when nothing matches. Device and group keys come from
 * DeviceUiMap and GroupUiMap. Room and scene names are compared with string resources read through
 * App.get(), so those methods need the application instance to exist. No state is kept between
 * calls.
 */
package com.galnorex.mesh.bean.sync;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.utils.StringUtils;

/**
 * All members are static. Each pair of device or group methods must be edited together: adding a
 * key on one side without its partner breaks the round trip.
 */
public class NortazoIosIconBridge {
    /**
     * Maps an Android device icon key to its iOS device name, returning "" for an empty input or
     * any key the chain does not list.
     */
    public static String deviceIcon2Ios(String iconStr) {
        String iosName = "";
        // Empty input is caught here, before the lookup, so the result is "" rather than whatever
        // the empty-check lookup would pick.
        if (StringUtils.isEmpty(iconStr)) {
            return "";
        }
        // The comparisons below use the normalised map.key, not iconStr itself. So any input that
        // getDeviceUiMapWithEmptyCheck resolves to a known entry is matched by that entry's key.
        DeviceUiMap map = DeviceUiMap.getDeviceUiMapWithEmptyCheck(iconStr);
        String device = map.key;
        // The branches are tested top to bottom and the first equal key wins, so a key listed
        // twice only ever takes its first branch.
        if (DeviceUiMap.switchHide.key.equals(device)) {
            iosName = "Switch";
        } else if (DeviceUiMap.downlight.key.equals(device)) {
            iosName = "Downlight";
        } else if (DeviceUiMap.bulb.key.equals(device)) {
            // The bulb key is sent as "Blub", and deviceIcon2Android accepts both "Blub" and
            // "Bulb", so a bulb round-trips back to DeviceUiMap.bulb.
            iosName = "Blub";
        } else if (DeviceUiMap.dimmer.key.equals(device)) {
            iosName = "Dimmer";
        } else if (DeviceUiMap.remote.key.equals(device)) {
            iosName = "Remote";
        } else if (DeviceUiMap.ledStrip.key.equals(device)) {
            iosName = "LED Strip";
        } else if (DeviceUiMap.P2400b_h.key.equals(device)) {
            iosName = "PowerPoint";
        } else if (DeviceUiMap.D_0_1_10IB.key.equals(device)) {
            iosName = "1-10V Dimmer";
        } else if (DeviceUiMap.SL02AB_BH.key.equals(device)) {
            iosName = "Daylight Sensor";
        } else if (DeviceUiMap.PIR_RSIBH.key.equals(device)) {
            iosName = "PIR";
        } else if (DeviceUiMap.S10IBH.key.equals(device)) {
            iosName = "Dry Contact";
        } else if (DeviceUiMap.speaker.key.equals(device)) {
            iosName = "Speaker";
        } else if (DeviceUiMap.irrigation.key.equals(device)) {
            iosName = "Irrigation";
        } else if (DeviceUiMap.dry_control.key.equals(device)) {
            iosName = "Sliding door";
        } else if (DeviceUiMap.garage.key.equals(device)) {
            iosName = "Garage door";
        } else if (DeviceUiMap.C300IB.key.equals(device)) {
            iosName = "Curtain";
        } else if (DeviceUiMap.thermostat.key.equals(device)) {
            iosName = "Temperature Control";
        } else if (DeviceUiMap.acrb02.key.equals(device)) {
            iosName = "AC RB02";
        } else if (DeviceUiMap.d300b.key.equals(device)) {
            iosName = "D300BH";
        } else if (DeviceUiMap.r5bsbh.key.equals(device)) {
            // The r5bsbh key yields "5 Key Controller", while rsibh5 yields "5RSIBH".
            // deviceIcon2Android keeps those two names apart on the way back.
            iosName = "5 Key Controller";
        } else if (DeviceUiMap.fan.key.equals(device)) {
            iosName = "Fan";
        } else if (DeviceUiMap.socketSwitch.key.equals(device)) {
            iosName = "Socket Switch";
        } else if (DeviceUiMap.socketDimmer.key.equals(device)) {
            iosName = "Socket Dimmer";
        } else if (DeviceUiMap.DALI_DIMMER.key.equals(device)) {
            iosName = "DALI Dimmer";
        } else if (DeviceUiMap.rsibh5.key.equals(device)) {
            iosName = "5RSIBH";
        } else if (DeviceUiMap.BWS1.key.equals(device)) {
            // BWS1..BWS6 and their BWS*_H variants produce the same iOS names, for example both
            // BWS2 and BWS2_H give "H2CSB-BU". On the way back deviceIcon2Android only yields the
            // non-H keys, so the _H distinction does not survive a round trip.
            iosName = "H1CSB-RD";
        } else if (DeviceUiMap.BWS2.key.equals(device)) {
            iosName = "H2CSB-BU";
        } else if (DeviceUiMap.BWS3.key.equals(device)) {
            iosName = "H3CSB-BU";
        } else if (DeviceUiMap.BWS4.key.equals(device)) {
            iosName = "H4CSB-BU";
        } else if (DeviceUiMap.BWS6.key.equals(device)) {
            iosName = "H6CSB-WH";
        } else if (DeviceUiMap.BWS1_H.key.equals(device)) {
            iosName = "H1CSB-RD";
        } else if (DeviceUiMap.gatewayHide.key.equals(device)) {
            iosName = "Gateway";
        } else if (DeviceUiMap.BWS1_H.key.equals(device)) {
            iosName = "H1CSB-RD";
        } else if (DeviceUiMap.BWS2_H.key.equals(device)) {
            iosName = "H2CSB-BU";
        } else if (DeviceUiMap.BWS3_H.key.equals(device)) {
            iosName = "H3CSB-BU";
        } else if (DeviceUiMap.BWS4_H.key.equals(device)) {
            iosName = "H4CSB-BU";
        } else if (DeviceUiMap.BWS6_H.key.equals(device)) {
            iosName = "H6CSB-WH";
        } else if (DeviceUiMap.r5bsbh.key.equals(device)) {
            iosName = "5RSIBH";
        } else if (DeviceUiMap.verticalSocket.key.equals(device)) {
            iosName = "Vertical Socket";
        } else if (DeviceUiMap.multiviewPanel.key.equals(device)) {
            iosName = "Multiview";
        } else if (DeviceUiMap.kt1rbs.key.equals(device)) {
            iosName = "KT1RSB";
        } else if (DeviceUiMap.kt2rbs.key.equals(device)) {
            iosName = "KT2RSB";
        } else if (DeviceUiMap.kt3rbs.key.equals(device)) {
            iosName = "KT3RSB";
        } else if (DeviceUiMap.kt4rbs.key.equals(device)) {
            iosName = "KT4RSB";
        } else if (DeviceUiMap.kt6rbs.key.equals(device)) {
            iosName = "KT6RSB";
        } else if (DeviceUiMap.tds1.key.equals(device)) {
            iosName = "TDS1";
        } else if (DeviceUiMap.tds2.key.equals(device)) {
            iosName = "TDS2";
        } else if (DeviceUiMap.tds3.key.equals(device)) {
            iosName = "TDS3";
        } else if (DeviceUiMap.tss1.key.equals(device)) {
            iosName = "TSS1";
        } else if (DeviceUiMap.tss2.key.equals(device)) {
            iosName = "TSS2";
        } else if (DeviceUiMap.tss3.key.equals(device)) {
            iosName = "TSS3";
        } else if (DeviceUiMap.kd1rsb.key.equals(device)) {
            iosName = "KD1RSB";
        } else if (DeviceUiMap.kd2rsb.key.equals(device)) {
            iosName = "KD2RSB";
        } else if (DeviceUiMap.kd3rsb.key.equals(device)) {
            iosName = "KD3RSB";
        } else if (DeviceUiMap.kd4rsb.key.equals(device)) {
            iosName = "KD4RSB";
        } else if (DeviceUiMap.kd6rsb.key.equals(device)) {
            iosName = "KD6RSB";
        } else if (DeviceUiMap.triollo_cct.key.equals(device)) {
            iosName = "CCT touch panel";
        } else if (DeviceUiMap.triollo_rgb.key.equals(device)) {
            iosName = "RGB Panel";
        } else if (DeviceUiMap.triollo_rgbw.key.equals(device)) {
            iosName = "RGBW Panel";
        }
        // Still "" here if no branch matched, the same value as for empty input, so callers cannot
        // tell the two cases apart.
        return iosName;
    }

    /**
     * Maps an iOS device name back to an Android device icon key. Empty input and any unknown name
     * both give the switchHide key, so this never returns null or "".
     */
    public static String deviceIcon2Android(String iosName) {
        // Pre-set to the switch key so that it is both the empty-input result and the fallback
        // when no branch below matches.
        String device = DeviceUiMap.switchHide.key;
        if (StringUtils.isEmpty(iosName)) {
            return device;
        }
        // Only surrounding whitespace is forgiven: " Fan " matches "Fan". The comparisons are
        // case-sensitive, so "fan" falls through to the switch key.
        iosName = iosName.trim();
        // Both spellings map to the bulb key, because deviceIcon2Ios emits "Blub" for bulbs.
        if ("Bulb".equals(iosName)) {
            device = DeviceUiMap.bulb.key;
        } else if ("Blub".equals(iosName)) {
            device = DeviceUiMap.bulb.key;
        } else if ("Dimmer".equals(iosName)) {
            device = DeviceUiMap.dimmer.key;
        } else if ("Downlight".equals(iosName)) {
            device = DeviceUiMap.downlight.key;
        } else if ("LED Strip".equals(iosName)) {
            device = DeviceUiMap.ledStrip.key;
        } else if ("Remote".equals(iosName)) {
            device = DeviceUiMap.remote.key;
        } else if ("Switch".equals(iosName)) {
            device = DeviceUiMap.switchHide.key;
        } else if ("PowerPoint".equals(iosName)) {
            device = DeviceUiMap.P2400b_h.key;
        } else if ("PIR".equals(iosName)) {
            device = DeviceUiMap.PIR_RSIBH.key;
        } else if ("Curtain".equals(iosName)) {
            device = DeviceUiMap.C300IB.key;
        } else if ("Dry Contact".equals(iosName)) {
            device = DeviceUiMap.S10IBH.key;
        } else if ("Temperature Control".equals(iosName)) {
            device = DeviceUiMap.thermostat.key;
        } else if ("AC RB02".equals(iosName)) {
            device = DeviceUiMap.acrb02.key;
        } else if ("D300BH".equals(iosName)) {
            device = DeviceUiMap.d300b.key;
        } else if ("Daylight Sensor".equals(iosName)) {
            device = DeviceUiMap.SL02AB_BH.key;
        } else if ("1-10V Dimmer".equals(iosName)) {
            device = DeviceUiMap.D_0_1_10IB.key;
        } else if ("Speaker".equals(iosName)) {
            device = DeviceUiMap.speaker.key;
        } else if ("Irrigation".equals(iosName)) {
            device = DeviceUiMap.irrigation.key;
        } else if ("Sliding door".equals(iosName)) {
            device = DeviceUiMap.dry_control.key;
        } else if ("Garage door".equals(iosName)) {
            device = DeviceUiMap.garage.key;
        } else if ("5 Key Controller".equals(iosName)) {
            device = DeviceUiMap.r5bsbh.key;
        } else if ("Fan".equals(iosName)) {
            device = DeviceUiMap.fan.key;
        } else if ("Socket Switch".equals(iosName)) {
            device = DeviceUiMap.socketSwitch.key;
        } else if ("Socket Dimmer".equals(iosName)) {
            device = DeviceUiMap.socketDimmer.key;
        } else if ("DALI Dimmer".equals(iosName)) {
            device = DeviceUiMap.DALI_DIMMER.key;
        } else if ("5RSIBH".equals(iosName)) {
            device = DeviceUiMap.rsibh5.key;
        } else if ("H1CSB-RD".equals(iosName)) {
            device = DeviceUiMap.BWS1.key;
        } else if ("H2CSB-BU".equals(iosName)) {
            device = DeviceUiMap.BWS2.key;
        } else if ("H3CSB-BU".equals(iosName)) {
            device = DeviceUiMap.BWS3.key;
        } else if ("H4CSB-BU".equals(iosName)) {
            device = DeviceUiMap.BWS4.key;
        } else if ("H6CSB-WH".equals(iosName)) {
            device = DeviceUiMap.BWS6.key;
        } else if ("Gateway".equals(iosName)) {
            device = DeviceUiMap.gatewayHide.key;
        } else if ("Vertical Socket".equals(iosName)) {
            device = DeviceUiMap.verticalSocket.key;
        } else if ("Multiview".equals(iosName)) {
            device = DeviceUiMap.multiviewPanel.key;
        } else if ("KT1RSB".equals(iosName)) {
            device = DeviceUiMap.kt1rbs.key;
        } else if ("KT2RSB".equals(iosName)) {
            device = DeviceUiMap.kt2rbs.key;
        } else if ("KT3RSB".equals(iosName)) {
            device = DeviceUiMap.kt3rbs.key;
        } else if ("KT4RSB".equals(iosName)) {
            device = DeviceUiMap.kt4rbs.key;
        } else if ("KT6RSB".equals(iosName)) {
            device = DeviceUiMap.kt6rbs.key;
        } else if ("TDS1".equals(iosName)) {
            device = DeviceUiMap.tds1.key;
        } else if ("TDS2".equals(iosName)) {
            device = DeviceUiMap.tds2.key;
        } else if ("TDS3".equals(iosName)) {
            device = DeviceUiMap.tds3.key;
        } else if ("TSS1".equals(iosName)) {
            device = DeviceUiMap.tss1.key;
        } else if ("TSS2".equals(iosName)) {
            device = DeviceUiMap.tss2.key;
        } else if ("TSS3".equals(iosName)) {
            device = DeviceUiMap.tss3.key;
        } else if ("KD1RSB".equals(iosName)) {
            device = DeviceUiMap.kd1rsb.key;
        } else if ("KD2RSB".equals(iosName)) {
            device = DeviceUiMap.kd2rsb.key;
        } else if ("KD3RSB".equals(iosName)) {
            device = DeviceUiMap.kd3rsb.key;
        } else if ("KD4RSB".equals(iosName)) {
            device = DeviceUiMap.kd4rsb.key;
        } else if ("KD6RSB".equals(iosName)) {
            device = DeviceUiMap.kd6rsb.key;
        } else if ("CCT touch panel".equals(iosName)) {
            device = DeviceUiMap.triollo_cct.key;
        } else if ("RGB Panel".equals(iosName)) {
            device = DeviceUiMap.triollo_rgb.key;
        } else if ("RGBW Panel".equals(iosName)) {
            device = DeviceUiMap.triollo_rgbw.key;
        }
        // Unmatched names reach this point still holding the switchHide key. For example "Lamp"
        // becomes a switch device.
        return device;
    }

    /**
     * Maps an Android group icon key to its iOS group name. A null input and any key without a
     * case both give "Switchs".
     */
    public static String groupIcon2Ios(String iconStr) {
        // The lookup runs before the null check on the next lines, so getUiMapWithEmptyCheck
        // receives the raw argument, including null.
        GroupUiMap map = GroupUiMap.getUiMapWithEmptyCheck(iconStr);
        String group = "Switchs";
        if (iconStr == null) return group;
        // The switch matches map.key exactly and is case-sensitive. Several names differ between
        // the sides: "LED_Strips" becomes "LED Strips", "D0/1-10IB" becomes "1-10V Dimmers", and
        // "Pirs" becomes "PIRs". A key with no case leaves the initial "Switchs".
        switch (map.key) {
            case "Switchs":
                group = "Switchs";
                break;
            case "Dimmers":
                group = "Dimmers";
                break;
            case "SocketDimmer":
                group = "Socket Dimmers";
                break;
            case "Bulbs":
                group = "Bulbs";
                break;
            case "Fans":
                group = "Fans";
                break;
            case "5 Way Remotes":
                group = "5 Way Remotes";
                break;
            case "Pirs":
                group = "PIRs";
                break;
            case "Downlights":
                group = "Downlights";
                break;
            case "LED_Strips":
                group = "LED Strips";
                break;
            case "SocketSwitch":
                group = "Socket Switchs";
                break;
            case "Powerpoint":
                group = "Powerpoints";
                break;
            case "Curtains":
                group = "Curtains";
                break;
            case "DryContact":
                group = "DryContacts";
                break;
            case "Temperature":
                group = "Temperature Controls";
                break;
            case "D0/1-10IB":
                group = "1-10V Dimmers";
                break;
            case "DayLightSensor":
                group = "Daylight Sensors";
                break;
            case "R5BSBH":
                group = "5 Key Controllers";
                break;
            case "R9BSBH":
                group = "9 Key Controllers";
                break;
            case "Mix":
                group = "Mix";
                break;
            case "DALI Dimmers":
                group = "DALI Dimmers";
                break;
            case "Vertical Sockets":
                group = "Vertical Sockets";
                break;
        }
        return group;
    }

    /**
     * Exact inverse of groupIcon2Ios: each of its 21 iOS names maps back to the key that produced
     * it. For example "Socket Switchs" becomes "SocketSwitch".
     */
    public static String groupIcon2Android(String iosName) {
        String group = "Switchs";
        if (iosName == null) return group;
        // Matching is exact and case-sensitive, with no trimming. Any other name, such as "pirs"
        // or "Slim Relays", returns "Switchs".
        switch (iosName) {
            case "Switchs":
                group = "Switchs";
                break;
            case "Dimmers":
                group = "Dimmers";
                break;
            case "Socket Dimmers":
                group = "SocketDimmer";
                break;
            case "Bulbs":
                group = "Bulbs";
                break;
            case "Fans":
                group = "Fans";
                break;
            case "5 Way Remotes":
                group = "5 Way Remotes";
                break;
            case "PIRs":
                group = "Pirs";
                break;
            case "Downlights":
                group = "Downlights";
                break;
            case "LED Strips":
                group = "LED_Strips";
                break;
            case "Socket Switchs":
                group = "SocketSwitch";
                break;
            case "Powerpoints":
                group = "Powerpoint";
                break;
            case "Curtains":
                group = "Curtains";
                break;
            case "DryContacts":
                group = "DryContact";
                break;
            case "Temperature Controls":
                group = "Temperature";
                break;
            case "1-10V Dimmers":
                group = "D0/1-10IB";
                break;
            case "Daylight Sensors":
                group = "DayLightSensor";
                break;
            case "5 Key Controllers":
                group = "R5BSBH";
                break;
            case "9 Key Controllers":
                group = "R9BSBH";
                break;
            case "Mix":
                group = "Mix";
                break;
            case "DALI Dimmers":
                group = "DALI Dimmers";
                break;
            case "Vertical Sockets":
                group = "Vertical Sockets";
                break;
        }
        return group;
    }

    /**
     * Maps a room icon name to the iOS room name by comparing it, ignoring case, with the English
     * room string resources.
     */
    public static String roomIcon2Ios(String iconStr) {
        // A null input gives "Bathroom", whereas any unmatched non-null input gives "Bedroom" at
        // the end of the chain.
        if (iconStr == null) return "Bathroom";
        // Each branch reads its resource again on every call. The first resource that equals
        // iconStr ignoring case decides the result, so two resources with equal text would make
        // the later branch unreachable.
        if (App.get().getString(R.string.room_icon_name_item_living_room_en).equalsIgnoreCase(iconStr)) {
            return "Living Room";
        } else if (App.get().getString(R.string.room_icon_name_item_bath_room_en).equalsIgnoreCase(iconStr)) {
            return "Bathroom";
        } else if (App.get().getString(R.string.room_icon_name_item_library_en).equalsIgnoreCase(iconStr)) {
            return "Library";
        } else if (App.get().getString(R.string.room_icon_name_item_office_en).equalsIgnoreCase(iconStr)) {
            return "Office";
        } else if (App.get().getString(R.string.room_icon_name_item_studio_en).equalsIgnoreCase(iconStr)) {
            return "Studio";
        } else if (App.get().getString(R.string.room_icon_name_item_dinning_room_en).equalsIgnoreCase(iconStr)) {
            // The resource named dinning_room is reported to iOS as "Dining Room";
            // roomIcon2Android maps "Dining Room" back to the same resource.
            return "Dining Room";
        } else if (App.get().getString(R.string.room_icon_name_item_kitchen_en).equalsIgnoreCase(iconStr)) {
            return "Kitchen";
        } else if (App.get().getString(R.string.room_icon_name_item_toilet_en).equalsIgnoreCase(iconStr)) {
            return "Toilet";
        } else if (App.get().getString(R.string.room_icon_name_item_laundry_en).equalsIgnoreCase(iconStr)) {
            return "Laundry";
        } else if (App.get().getString(R.string.room_icon_name_item_pool_en).equalsIgnoreCase(iconStr)) {
            return "Pool";
        } else if (App.get().getString(R.string.room_icon_name_item_garage_en).equalsIgnoreCase(iconStr)) {
            return "Garage";
        } else if (App.get().getString(R.string.room_icon_name_item_backyard_en).equalsIgnoreCase(iconStr)) {
            return "Back Yard";
        } else if (App.get().getString(R.string.room_icon_name_item_front_yard_en).equalsIgnoreCase(iconStr)) {
            return "Front Yard";
        } else {
            // Reached for every unmatched input. Bedroom has no resource comparison of its own, so
            // a bedroom label also ends up here.
            return "Bedroom";
        }
    }

    /**
     * Same mapping and defaults as roomIcon2Ios, but it compares against the resources without the
     * _en suffix. This lets a room label from those resources be turned into the same English iOS
     * name.
     */
    public static String roomIcon2CNEN(String iconStr) {
        if (iconStr == null) return "Bathroom";
        if (App.get().getString(R.string.room_icon_name_item_living_room).equalsIgnoreCase(iconStr)) {
            return "Living Room";
        } else if (App.get().getString(R.string.room_icon_name_item_bath_room).equalsIgnoreCase(iconStr)) {
            return "Bathroom";
        } else if (App.get().getString(R.string.room_icon_name_item_library).equalsIgnoreCase(iconStr)) {
            return "Library";
        } else if (App.get().getString(R.string.room_icon_name_item_office).equalsIgnoreCase(iconStr)) {
            return "Office";
        } else if (App.get().getString(R.string.room_icon_name_item_studio).equalsIgnoreCase(iconStr)) {
            return "Studio";
        } else if (App.get().getString(R.string.room_icon_name_item_dinning_room).equalsIgnoreCase(iconStr)) {
            return "Dining Room";
        } else if (App.get().getString(R.string.room_icon_name_item_kitchen).equalsIgnoreCase(iconStr)) {
            return "Kitchen";
        } else if (App.get().getString(R.string.room_icon_name_item_toilet).equalsIgnoreCase(iconStr)) {
            return "Toilet";
        } else if (App.get().getString(R.string.room_icon_name_item_laundry).equalsIgnoreCase(iconStr)) {
            return "Laundry";
        } else if (App.get().getString(R.string.room_icon_name_item_pool).equalsIgnoreCase(iconStr)) {
            return "Pool";
        } else if (App.get().getString(R.string.room_icon_name_item_garage).equalsIgnoreCase(iconStr)) {
            return "Garage";
        } else if (App.get().getString(R.string.room_icon_name_item_backyard).equalsIgnoreCase(iconStr)) {
            return "Back Yard";
        } else if (App.get().getString(R.string.room_icon_name_item_front_yard).equalsIgnoreCase(iconStr)) {
            return "Front Yard";
        } else {
            return "Bedroom";
        }
    }

    /**
     * Maps an iOS room name to the matching English room string resource. A null input or an
     * unknown name returns the first entry of the room_select_type_en array.
     */
    public static String roomIcon2Android(String iosName) {
        // The array is loaded before the null check because its first entry is the default for
        // both null and unmatched input.
        String[] items = App.get().getResources().getStringArray(R.array.room_select_type_en);
        if (iosName == null) return items[0];
        // Matching ignores case, so "living room" also resolves. "Bedroom" has no branch here and
        // therefore resolves to items[0].
        if ("Living Room".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_living_room_en);
        } else if ("Bathroom".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_bath_room_en);
        } else if ("Library".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_library_en);
        } else if ("Office".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_office_en);
        } else if ("Studio".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_studio_en);
        } else if ("Dining Room".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_dinning_room_en);
        } else if ("Kitchen".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_kitchen_en);
        } else if ("Toilet".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_toilet_en);
        } else if ("Laundry".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_laundry_en);
        } else if ("Pool".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_pool_en);
        } else if ("Garage".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_garage_en);
        } else if ("Back Yard".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_backyard_en);
        } else if ("Front Yard".equalsIgnoreCase(iosName)) {
            return App.get().getString(R.string.room_icon_name_item_front_yard_en);
        } else {
            return items[0];
        }
    }

    /**
     * Maps a scene icon name to its iOS form: the same name in upper case if it appears in the
     * scene_select_type_en array, otherwise "GAME".
     */
    public static String sceneIcon2Ios(String iconStr) {
        String[] items = App.get().getResources().getStringArray(R.array.scene_select_type_en);
        // A null input returns the same "GAME" as an unknown name.
        if (iconStr == null) return "GAME";
        // Only the exact spelling "Wakeup" gets the two-word iOS form. Other casings go through
        // the loop below and, if they match, are just upper-cased.
        if ("Wakeup".equals(iconStr)) return "WAKE UP";
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(iconStr)) {
                // Returns the caller's string upper-cased, not the array entry. For example, if
                // the array holds "Party", both "party" and "PARTY" give "PARTY".
                return iconStr.toUpperCase();
            }
        }
        return "GAME";
    }

    /**
     * Inverse of sceneIcon2Ios: maps an iOS scene name back to the spelling stored in
     * scene_select_type_en. A null input or an unknown name gives the first array entry.
     */
    public static String sceneIcon2Android(String iosName) {
        String[] items = App.get().getResources().getStringArray(R.array.scene_select_type_en);
        if (iosName == null) return items[0];
        // Undoes the single special case in sceneIcon2Ios, which turns "Wakeup" into "WAKE UP".
        // The match is case-sensitive, so "Wake Up" falls through to the loop.
        if ("WAKE UP".equals(iosName)) return "Wakeup";
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(iosName)) {
                // The array's own spelling is returned. For example, an upper-cased name produced
                // by sceneIcon2Ios comes back with the casing stored in the array.
                return items[i];
            }
        }
        return items[0];
    }

    /**
     * Overload that picks an Android group key from a numeric device type, for types 1 to 21.
     */
    public static String groupIcon2Android(int deviceType) {
        // Any type outside 1..21, including 0 and negative values, leaves the group as "Mix".
        String group = "Mix";
        switch (deviceType) {
            case 1:
                group = "Bulbs";
                break;
            case 2:
                group = "Downlights";
                break;
            case 3:
                group = "LED_Strips";
                break;
            case 4:
                group = "Dimmers";
                break;
            case 5:
                group = "SocketDimmer";
                break;
            case 6:
                group = "DALI Dimmers";
                break;
            case 7:
                group = "Switchs";
                break;
            case 8:
                group = "SocketSwitch";
                break;
            case 9:
                group = "Powerpoint";
                break;
            case 10:
                group = "Pirs";
                break;
            case 11:
                group = "Curtains";
                break;
            case 12:
                group = "DryContact";
                break;
            case 13:
                group = "Temperature";
                break;
            case 14:
                group = "D0/1-10IB";
                break;
            case 15:
                group = "DayLightSensor";
                break;
            case 16:
                group = "Fans";
                break;
            case 17:
                group = "R5BSBH";
                break;
            case 18:
                group = "R9BSBH";
                break;
            case 19:
                group = "5 Way Remotes";
                break;
            case 20:
                // None of the cases in groupIcon2Ios's switch lists "Slim Relays".
                group = "Slim Relays";
                break;
            case 21:
                group = "Vertical Sockets";
                break;
        }
        return group;
    }
}
