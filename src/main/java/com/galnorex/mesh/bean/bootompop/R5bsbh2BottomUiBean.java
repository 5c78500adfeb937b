/*
 * Holds a five-key panel's settings: one KeyConfig per key, the key being edited, and the page of
 * the flow being shown. The constructor adds five KeyConfig entries, so indexes 0 to 4 line up
 * with SETTING_HOLD_A1 to A5. It starts on PAGE_FIVE_KEY with A1 selected.
 */
package com.galnorex.mesh.bean.bootompop;

import java.util.ArrayList;
import java.util.List;

public class R5bsbh2BottomUiBean extends CommonBottomUiBean {

    public int settingHole;
    /**
     * Static and non-final, so these values are shared by all instances. SETTING_HOLD_A1 takes the
     * default 0.
     */
    public static int SETTING_HOLD_A2 = 1;
    public static int SETTING_HOLD_A1;
    public static int SETTING_HOLD_A3 = 2;
    public static int SETTING_HOLD_A4 = 3;
    public static int SETTING_HOLD_A5 = 4;

    //0 - 4 对应 A1 - A5
    public int currentPage;

    public static final int PAGE_FIVE_KEY = 0;
    public static final int PAGE_LINK_TO = 1;
    public static final int PAGE_LINK_TO_CONTENT = 2;
    public static final int PAGE_ADD_TIMER = 3;


    public boolean isLeftVisible = false;
    public int rightTvResId = 0;
    public int imageResOn;
    public String name;

    public List<KeyConfig> keyConfigs = new ArrayList<>();

    public R5bsbh2BottomUiBean() {
        for (int i = 0; i < 5; i++) {
            KeyConfig keyConfig = new KeyConfig();
            keyConfigs.add(keyConfig);
        }

        currentPage = 0;
        settingHole = SETTING_HOLD_A1;
    }

    /**
     * Per-key bind and timer state. addTimerOnOff resolves to ADD_TIMER_OFF inside this class, and
     * addTimerEnable resolves to ADD_TIMER_DISABLE in the outer class, so each key starts off and
     * disabled.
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
        public static final int ADD_TIMER_ON = 0;
        public static final int ADD_TIMER_OFF = 1;

        public int hour;
        public int minute;

        // popwindow 里默认0:00
        public int tmpHour;
        public int tmpMinute;
    }

    public static final int ADD_TIMER_ENABLE = 1;
    public static final int ADD_TIMER_DISABLE = 0;
}
