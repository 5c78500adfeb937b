package com.galnorex.mesh.managers.control.multiview.annotation;

/**
 * Channel codes are bit flags that combine by OR: 0x01|0x02 = 0x03, 0x01|0x02|0x04 = 0x07.
 */
public @interface LightType {
    int None = 0x00;  //无灯
    int Chanel1 = 0x01; //一路灯
    int Chanel2 = 0x02; //二路灯
    int Chanel12 = 0x03; //一二路灯
    int Chanel3 = 0x04; //三路灯
    int Chanel123 = 0x07; //一二三路灯
    int Chanel4 = 0x08; //四键
}
