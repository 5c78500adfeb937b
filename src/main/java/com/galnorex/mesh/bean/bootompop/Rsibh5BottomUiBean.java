/*
 * Holds a five-key panel's settings and the current page of its setup flow, which is one of six
 * page codes. The constructor creates five KeyConfig entries and a five-element isToggleModes
 * array. Both are indexed 0 to 4 for keys A1 to A5. The bean then starts on PAGE_TOGGLE with
 * isConfig false and A2 selected.
 */
package com.galnorex.mesh.bean.bootompop;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class Rsibh5BottomUiBean extends CommonBottomUiBean {
    public boolean isLeftVisible = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;
    public DeviceEntity deviceEntity;
    public int currentPage;

    public boolean isConfig;

    public static final int PAGE_TOGGLE = 0;
    public static final int PAGE_TIP = 1;
    public static final int PAGE_FIVE_KEY = 2;
    public static final int PAGE_LINK_TO = 3;
    public static final int PAGE_LINK_TO_CONTENT = 4;
    public static final int PAGE_ADD_TIMER = 5;


    /**
     * Kept separately from each KeyConfig.isToggleMode, and nothing here keeps the two in step.
     */
    public boolean[] isToggleModes;

    public int settingHole;
    /**
     * Static and non-final, so these values are shared by all instances. SETTING_HOLD_A1 takes the
     * default 0.
     */
    public static int SETTING_HOLD_A1;
    public static int SETTING_HOLD_A2 = 1;
    public static int SETTING_HOLD_A3 = 2;
    public static int SETTING_HOLD_A4 = 3;
    public static int SETTING_HOLD_A5 = 4;

    public List<KeyConfig> keyConfigs = new ArrayList<>();

    public Rsibh5BottomUiBean() {
        for (int i = 0; i < 5; i++) {
            KeyConfig keyConfig = new KeyConfig();
            keyConfigs.add(keyConfig);
        }

        isToggleModes = new boolean[]{false, false, false, false, false};

        currentPage = 0;
        isConfig = false;
        settingHole = SETTING_HOLD_A2;
    }

    /**
     * Per-key bind, toggle and timer state. The timer defaults resolve to this class's
     * ADD_TIMER_OFF and the outer ADD_TIMER_DISABLE, so each key starts off and disabled.
     */
    public static class KeyConfig {

        public boolean isBindModel = false;
        public int bindModelIconRes = 0;
        public String bindModelName = "";
        // 用来拼接名字，比如设备名加上接口名，空调加模式名
        public String bindModelChannelStr = "";

        /**
         * 是否已经添加定时器
         */
        public boolean isAlreadyAddTimer = false;
        /**
         * Schedule 模式开关 0开 1闭
         */
        public int addTimerOnOff = ADD_TIMER_OFF;
        public int tmpAddTimerOnOff = ADD_TIMER_OFF;

        /**
         * Enable 开关，0 disable  1 enable
         */
        public int addTimerEnable = ADD_TIMER_DISABLE;
        public boolean hideAddTimerBtn = false;

        public int hour;
        public int minute;

        // popwindow 里默认0:00
        public int tmpHour;
        public int tmpMinute;

        public static final int ADD_TIMER_ON = 0;
        public static final int ADD_TIMER_OFF = 1;

        public boolean isToggleMode = false;
        public int dryType = 0;
    }

    public static final int ADD_TIMER_ENABLE = 1;
    public static final int ADD_TIMER_DISABLE = 0;
}
