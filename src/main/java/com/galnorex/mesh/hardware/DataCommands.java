/*
 * Builds ten-byte command frames for the firmware update exchange. Each frame starts with 0xea and
 * has a command byte in the second position, and the remaining bytes stay zero unless a page
 * number is set.
 */
package com.galnorex.mesh.hardware;

public class DataCommands {
    public static byte[] postHardWire(){
        byte[] data = new byte[10];
        data[0] = (byte) 0xea;
        data[1] = (byte) 0x31;
        return data;
    }

    /**
     * 开始升级
     */
    public static byte[] startHardWireUpdate(){
        byte[] data = new byte[10];
        data[0] = (byte) 0xea;
        data[1] = (byte) 0x30;
        return data;
    }

    /**
     * 检查升级状态
     */
    public static byte[] checkUpdateStateByPage(int page){
        byte[] data = new byte[10];
        data[0] = (byte) 0xea;
        data[1] = (byte) 0x33;
        // The cast keeps only the low eight bits of page, so page 256 goes out as 0 and page 300
        // as 44.
        data[2] = (byte) page;
        return data;
    }

    /**
     * 停止升级
     */
    public static byte[] stopHardWireUpdate(){
        byte[] data = new byte[10];
        data[0] = (byte) 0xea;
        data[1] = (byte) 0x32;
        return data;
    }

    /**
     * 获取新固件版本
     */
    public static byte[] getHardWireVersion(){
        byte[] data = new byte[10];
        data[0] = (byte) 0xea;
        data[1] = (byte) 0x35;
        return data;
    }
}
