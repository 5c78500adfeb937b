/*
 * Holds scene names as string constants with no methods or state: ten named scenes with
 * capitalised words, and ten numbered ones.
 */
package com.galnorex.mesh.bean.database2uidata;

public class Icon2Scene {

    public static final String SCENE_RELAX = "Relax";
    public static final String SCENE_ROMANTIC = "Romantic";
    public static final String SCENE_PARTY = "Party";
    public static final String SCENE_HOME = "Home";
    public static final String SCENE_AWAY = "Away";
    public static final String SCENE_DINING = "Dining";
    /**
     * SCENE_TV holds "Tv", not "TV".
     */
    public static final String SCENE_TV = "Tv";
    public static final String SCENE_SLEEP = "Sleep";
    public static final String SCENE_GAME = "Game";
    public static final String SCENE_WAKEUP = "Wakeup";


    /**
     * The numbered scenes are lowercase with an underscore, running scene_1 to scene_10, unlike
     * the named scenes above.
     */
    public static final String SCENE_1 = "scene_1";
    public static final String SCENE_2 = "scene_2";
    public static final String SCENE_3 = "scene_3";
    public static final String SCENE_4 = "scene_4";
    public static final String SCENE_5 = "scene_5";
    public static final String SCENE_6 = "scene_6";
    public static final String SCENE_7 = "scene_7";
    public static final String SCENE_8 = "scene_8";
    public static final String SCENE_9 = "scene_9";
    public static final String SCENE_10 = "scene_10";

}
