/*
 * Describes a dry contact panel and maps its stored state codes to modes and to name string
 * resources. The static block fills state2Mode and mode2State as inverse tables over the same four
 * pairs. It fills modeNames in mode order, so a mode number is also an index into modeNames.
 * state2NameRes chains the two lookups.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.ble.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DryContactBottomUiBean extends CommonBottomUiBean {

    public boolean isLeftVisiable = false;
    public boolean isRightVisiable = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;

    public boolean isPowerOn = false;

    public static final int stepOne = 0;
    public static final int stepTwo = 1;
    public static final int stepThree = 2;
    public int currentStep = 0;

    public String currentIcon;
    public int currentState;

    public static final int STATE_ON_OFF = 0;
    public static final int STATE_1S = 1;
    public static final int STATE_6S = 6;
    public static final int STATE_9S = 9;

    public static final int MODE_SPEAKER = 0;
    public static final int MODE_IRRIGATION = 1;
    public static final int MODE_SLIDING_DOOR = 2;
    public static final int MODE_GARAGE_DOOR = 3;

    public static HashMap<Integer, Integer> state2Mode = new HashMap<>();
    public static HashMap<Integer, Integer> mode2State = new HashMap<>();
    public static List<Integer> modeNames;

    static {
        state2Mode.put(STATE_ON_OFF, MODE_SPEAKER);
        state2Mode.put(STATE_1S, MODE_IRRIGATION);
        state2Mode.put(STATE_6S, MODE_SLIDING_DOOR);
        state2Mode.put(STATE_9S, MODE_GARAGE_DOOR);

        mode2State.put(MODE_SPEAKER, STATE_ON_OFF);
        mode2State.put(MODE_IRRIGATION, STATE_1S);
        mode2State.put(MODE_SLIDING_DOOR, STATE_6S);
        mode2State.put(MODE_GARAGE_DOOR, STATE_9S);

        modeNames = new ArrayList<>();
        modeNames.add(R.string.mode_speaker);
        modeNames.add(R.string.mode_irrigation);
        modeNames.add(R.string.mode_sliding_door);
        modeNames.add(R.string.mode_garage_door);
    }


    /**
     * Looks up the mode for the state and uses it as the list index. For example, STATE_6S gives
     * MODE_SLIDING_DOOR, index 2, which is the sliding door string. An unknown state such as 3
     * finds no mode and returns 0.
     */
    public static int state2NameRes(int state) {
        if (state2Mode.get(state) != null)
            return modeNames.get(state2Mode.get(state));
        else
            return 0;
    }
}
