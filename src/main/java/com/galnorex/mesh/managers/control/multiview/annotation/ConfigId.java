package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface ConfigId {
    /**
     * -1 means no setting; real ids run without gaps from 0x00 to 12 (0x0C, ConfigWakeUpPage).
     */
    int ConfigNone = -1;
    int ConfigBrightness = 0x00; // 屏幕亮度
    int ConfigSleepTimer = 0x01; // 休眠时间
    int ConfigDataFormat = 0x02; // 年月日格式
    int ConfigDayFormat = 0x03; // 周格式
    int ConfigTimeFormat = 0x04; // 时间格式
    int ConfigTemperature = 0x05; // 华氏/摄氏度
    int ConfigLanguage = 0x06;  //语言
    int ConfigBackLight = 0x07;  //背光
    int ConfigScreenLock = 0x08; //  屏幕关闭时间
    int ConfigButtonBeep = 0x09; // 按钮提醒
    int ConfigSensorState = 0x0A; //开关传感器
    int ConfigFont = 0x0B; // Font Id
    int ConfigWakeUpPage = 12;
}
