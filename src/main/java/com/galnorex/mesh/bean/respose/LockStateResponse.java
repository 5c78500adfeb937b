package com.galnorex.mesh.bean.respose;

//门锁状态
public class LockStateResponse {
    /*
     *0x00：上锁成功
     *0x01：开锁成功
     *非响应上传状态
     *0x10：识别到普通卡
     *0x11：识别到未授权卡
     *0x12：识别到胁迫钥匙
     *0x13：识别到超级钥匙
     *0x20~0x3b：远程开锁卡（不能开锁）
     *0x60：上方分路门开启
     *0x61：上方分路门关闭
     *0x62：下方分路门开启
     *0x63：下方分路门关闭
     */
    public int channel1;
    /*
     *0xff：处于常开状态
     *0xfe：处于常闭状态
     *0x00~0xFD：表示常开/常闭的时长，单位分钟
     */
    public int channel2;

    /**
     * Mesh replies fill all four channels from bytes 2 to 5; cloud replies fill only the first
     * two.
     */
    public int channel3;
    public int channel4;
    public int deviceId;
}
