/*
 * Converts one scene action between a five-field record and the hex string kept in the database.
 * The record constructor encodes through ui2Db, and the string constructor decodes through db2Ui.
 * Each setter changes one field and then re-encodes, so dbSceneMsg follows the record after any
 * setter call. Bytes go in a fixed order: event type, level, red or cool-white low, green or
 * cool-white high, then blue.
 */
package com.galnorex.mesh.bean.data2ui;

import androidx.annotation.IntDef;

import com.calterex.csrmeshdemo2.utils.BinaryUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SceneDataContent {
    public static final int SET_LIGHT_ON = 0x10;
    public static final int SET_LIGHT_OFF = 0x11;
    public static final int SET_LIGHT_ON_LEVEL = 0X12;
    public static final int SET_LIGHT_ON_RGB = 0X13;
    public static final int SET_LIGHT_ON_LEVEL_RGB = 0X14;

    public static final int SET_LIGHT_OFF_LEVEL = 0X15;
    public static final int SET_LIGHT_OFF_RGB = 0X16;
    public static final int SET_LIGHT_OFF_LEVEL_RGB = 0X17;

    public static final int SET_LIGHT_ON_CW = 0X18;
    public static final int SET_LIGHT_ON_CW_LEVEL = 0X19;
    public static final int SET_LIGHT_OFF_CW = 0X1a;
    public static final int SET_LIGHT_OFF_CW_LEVEL = 0X1b;

    /**
     * Starts empty while dbByteContent starts all zero, so the two match only after ui2Db or db2Ui
     * has run.
     */
    public String dbSceneMsg = "";//数据库里面保存的包含数据的字符串
    public DbByteContent dbByteContent = new DbByteContent();

    public SceneDataContent() {
    }

    /**
     * 从ui转跳数据库
     * @param dbByteContent
     */
    public SceneDataContent(DbByteContent dbByteContent) {
        this.dbByteContent = dbByteContent;
        ui2Db();
    }

    /**
     * 从数据库转跳ui
     * @param dbSceneMsg
     */
    public SceneDataContent(String dbSceneMsg) {
        // A null string becomes "" before decoding, and db2Ui then keeps the all-zero record
        // unless exactly five bytes come back.
        this.dbSceneMsg = dbSceneMsg == null ? "" : dbSceneMsg;
        db2Ui();
    }

    /**
     * ui到数据库
     */
    public void ui2Db(){
        byte[] msg = new byte[5];
        // The int is cut to its low eight bits; the event constants 0x10 to 0x1b all fit in one
        // byte.
        msg[0] = (byte) dbByteContent.eve_type;
        msg[1] = dbByteContent.lightLevel;
        msg[2] = dbByteContent.r_cwlow;
        msg[3] = dbByteContent.g_cwhigh;
        msg[4] = dbByteContent.b;

        dbSceneMsg = BinaryUtils.bytesToHexString(msg);
    }

    /**
     * 数据库到ui
     */
    public void db2Ui(){
        byte[] msg = BinaryUtils.hexStringToBytes(dbSceneMsg);
        if (dbByteContent == null){
            dbByteContent = new DbByteContent();
        }
        // Any string that does not decode to exactly five bytes leaves the record as it was.
        if (msg != null && msg.length == 5){
            // The byte is sign-extended into the int, so a stored value of 0x80 or more reads back
            // negative; the event constants stay positive.
            dbByteContent.eve_type = msg[0];
            dbByteContent.lightLevel = msg[1];
            dbByteContent.r_cwlow = msg[2];
            dbByteContent.g_cwhigh = msg[3];
            dbByteContent.b = msg[4];
        }
    }

    public int getEve_type() {
        return dbByteContent.eve_type;
    }

    public void setEve_type(@Eve_type int eve_type) {
        dbByteContent.eve_type = eve_type;
        ui2Db();
    }

    public byte getLightLevel() {
        return dbByteContent.lightLevel;
    }

    public void setLightLevel(byte lightLevel) {
        dbByteContent.lightLevel = lightLevel;
        ui2Db();
    }

    public byte getR_cwlow() {
        return dbByteContent.r_cwlow;
    }

    public void setR_cwlow(byte r_cwlow) {
        dbByteContent.r_cwlow = r_cwlow;
        ui2Db();
    }

    public byte getG_cwhigh() {
        return dbByteContent.g_cwhigh;
    }

    public void setG_cwhigh(byte g_cwhigh) {
        dbByteContent.g_cwhigh = g_cwhigh;
        ui2Db();
    }

    public byte getB() {
        return dbByteContent.b;
    }

    public void setB(byte b) {
        dbByteContent.b = b;
        ui2Db();
    }

    public static final class DbByteContent{

        private int eve_type;

        private byte lightLevel;

        //rw
        private byte r_cwlow;

        //gw
        private byte g_cwhigh;

        private byte b;
    }

    /**
     * Source retention only: lint flags other ints passed to setEve_type, but nothing checks the
     * value at run time.
     */
    @IntDef({SET_LIGHT_ON,SET_LIGHT_OFF,SET_LIGHT_ON_LEVEL,SET_LIGHT_ON_RGB,SET_LIGHT_ON_LEVEL_RGB,SET_LIGHT_OFF_LEVEL,SET_LIGHT_OFF_RGB,SET_LIGHT_OFF_LEVEL_RGB,SET_LIGHT_ON_CW,SET_LIGHT_ON_CW_LEVEL,SET_LIGHT_OFF_CW,SET_LIGHT_OFF_CW_LEVEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Eve_type{}
}
