/*
 * Maps a scene name such as "Relax" to the resource ids used to draw that scene: drawables for the
 * on, off, selected and edit-dialog states, a name string, and a multi-view icon with a hex send
 * key. A static initializer fills a private HashMap with ten rows when the class loads, all of
 * them built with the nine-argument constructor. getUiMapWithEmptyCheck is the only read path, and
 * it falls back to the "Game" row for a null or unknown name.
 */
package com.galnorex.mesh.bean.uimap;

import com.galnorex.ble.R;

import java.util.HashMap;
import java.util.Map;

public class SceneUiMap {
    /**
     * Keys are exact and case-sensitive, so "Tv" matches but "TV" falls back to the "Game" row.
     */
    private static Map<String, SceneUiMap> map = new HashMap<>();

    public String key;
    public int onResId;
    public int offResId;
    public int selectedResId;
    public int unSelectedResId;
    public int initNameResId;
    public int editDialogIconResId;
    /**
     * Every shown row replaces the -1 default with a value from 0x00 to 0x0d. "Away" uses 0x00,
     * which is a real send key and is distinct from the -1 marker.
     */
    public int multiViewSendKey = -1;
    public int multiViewIcon = -1;

    /**
     * Leaves both multi-view fields at -1. No row in the table is built this way.
     */
    public SceneUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int initNameResId, int editDialogIconResId) {
        this.key = key;
        this.onResId = onResId;
        this.offResId = offResId;
        this.selectedResId = selectedResId;
        this.unSelectedResId = unSelectedResId;
        this.initNameResId = initNameResId;
        this.editDialogIconResId = editDialogIconResId;
    }

    public SceneUiMap(String key, int onResId, int offResId, int selectedResId, int unSelectedResId, int initNameResId, int editDialogIconResId , int multiViewIcon , int multiViewSendKey) {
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
        // The drawable numbers follow the resource names rather than row order; for example,
        // "Party" uses the scene_8 set and "Romantic" the scene_5 set.
        map.put("Game",     //game
                new SceneUiMap("Game", R.drawable.scene_1_on, R.drawable.scene_1_off, R.drawable.scene_selected_1_on, R.drawable.scene_selected_1_off, R.string.device_type_bulb, R.drawable.scene_edit_1,
                        R.drawable.scene_game_m, 0x03));

        map.put("Relax",     //relax
                new SceneUiMap("Relax", R.drawable.scene_2_on, R.drawable.scene_2_off, R.drawable.scene_selected_2_on, R.drawable.scene_selected_2_off, R.string.device_type_downlight, R.drawable.scene_edit_2,
                        R.drawable.scene_relax_m, 0x0b));

        map.put("Dining",     //dining
                new SceneUiMap("Dining", R.drawable.scene_3_on, R.drawable.scene_3_off, R.drawable.scene_selected_3_on, R.drawable.scene_selected_3_off,R.string.device_type_dimmer, R.drawable.scene_edit_3,
                        R.drawable.scene_dining_m, 0x02));

        map.put("Tv",     //tv
                new SceneUiMap("Tv", R.drawable.scene_4_on, R.drawable.scene_4_off, R.drawable.scene_selected_4_on, R.drawable.scene_selected_4_off, R.string.device_type_switch, R.drawable.scene_edit_4,
                        R.drawable.scene_tv_m, 0x0d));

        map.put("Party",     //party
                new SceneUiMap("Party", R.drawable.scene_8_on, R.drawable.scene_8_off, R.drawable.scene_selected_8_on, R.drawable.scene_selected_8_off, R.string.device_type_led_strip, R.drawable.scene_edit_8,
                        R.drawable.scene_party_m, 0x0a));

        map.put("Wakeup",     //wakeup
                new SceneUiMap("Wakeup", R.drawable.scene_7_on, R.drawable.scene_7_off, R.drawable.scene_selected_7_on, R.drawable.scene_selected_7_off,R.string.type_mix, R.drawable.scene_edit_7,
                        R.drawable.scene_goodmorning_m, 0x04));

        map.put("Sleep",     //sleep
                new SceneUiMap("Sleep", R.drawable.scene_6_on, R.drawable.scene_6_off, R.drawable.scene_selected_6_on, R.drawable.scene_selected_6_off, R.string.type_mix, R.drawable.scene_edit_6,
                        R.drawable.scene_goodnight_m, 0x05));

        map.put("Romantic",     //romantic
                new SceneUiMap("Romantic", R.drawable.scene_5_on, R.drawable.scene_5_off, R.drawable.scene_selected_5_on, R.drawable.scene_selected_5_off, R.string.type_mix, R.drawable.scene_edit_5,
                        R.drawable.scene_romantic_m, 0x0c));

        map.put("Home",     //home
                new SceneUiMap("Home", R.drawable.scene_9_on, R.drawable.scene_9_off, R.drawable.scene_selected_9_on, R.drawable.scene_selected_9_off, R.string.type_mix, R.drawable.scene_edit_9,
                        R.drawable.scene_home_m, 0x06));

        map.put("Away",     //away
                new SceneUiMap("Away", R.drawable.scene_10_on, R.drawable.scene_10_off, R.drawable.scene_selected_10_on, R.drawable.scene_selected_10_off, R.string.type_mix, R.drawable.scene_edit_10,
                        R.drawable.scene_away_m, 0x00));

    }
    /**
     * One combined check covers both cases: for example, null or "Movie" returns the "Game" row,
     * while "Away" returns its own row. The result is non-null as long as "Game" stays in the
     * table.
     */
    public static SceneUiMap getUiMapWithEmptyCheck(String key){
        if (key == null || map.get(key) == null){
            return map.get("Game");
        }
         return map.get(key);
    }
}
