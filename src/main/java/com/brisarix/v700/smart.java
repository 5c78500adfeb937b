/*
 * Keeps the smart-home configuration and live device state in the static conf and data objects and
 * talks to the other side through talk requests. init must run first, since it creates both
 * objects and keeps the Context used for the state broadcast. update_conf and update_data copy one
 * zone's values out of an incoming dxml message, clamping zone indexes and device counts to the
 * array sizes; update_data then broadcasts UpdateDevicesState. sync_conf pushes the configuration
 * back zone by zone, and each control method sends one command to the control path, while
 * curtainControl also records the new curtain state locally.
 */
package com.brisarix.v700;

import android.content.Context;
import android.content.Intent;

import com.ixdavo.v700.talk;

import java.util.logging.Logger;

public class smart {
    private static Logger log = Logger.getLogger("smart");
    private static Context mContext;

    public static smart_conf    conf;
    public static smart_data    data;

    public static void init(Context context) {
        conf = new smart_conf(context);
        data = new smart_data();
        mContext = context;
    }

    public static void update_conf(dxml p) {
        // index keeps its current value when the message has none, and it is updated even if the
        // zone check below rejects the message.
        conf.index = p.getInt("/params/index", conf.index);

        int n = p.getInt("/params/zone", 0);
        if(n < 0 || n >= conf.zone.length)
            return;
        conf.zone[n].type               = p.getInt("/params/type", 0);
        conf.zone[n].light.max          = p.getInt("/params/light/max", 0);
        // light.max can exceed the eight-slot type array, so the copy is capped; a max of 10 still
        // reads only t0 to t7.
        int lights = Math.min(conf.zone[n].light.max, conf.zone[n].light.type.length);
        for(int j=0; j<lights; j++)
            conf.zone[n].light.type[j]  = p.getInt("/params/light/t" + j, 0);
        conf.zone[n].curtain.max        = p.getInt("/params/curtain/max", 0);
    }

    public static void update_data(dxml p) {
        // A message with no zone key is applied to zone 0.
        int n = p.getInt("/params/zone", 0);

        // scene changes only when the message carries it.
        data.scene                  = p.getInt("/params/scene", data.scene);

        // Zone values are copied only for an index valid in both arrays; the kitchen values below
        // are applied either way.
        if(n >= 0 && n < data.zone.length && n < conf.zone.length) {
            data.zone[n].air.onoff      = p.getInt("/params/air/s0", 0);
            data.zone[n].air.index      = p.getInt("/params/air/index", 0);
            data.zone[n].air.mode       = p.getInt("/params/air/m0", 0);

            // Light and curtain counts come from the configuration, capped by the eight light
            // slots and two curtain slots in data.
            int lights = Math.min(conf.zone[n].light.max, data.zone[n].light.onoff.length);
            for(int j=0; j<lights; j++)
                data.zone[n].light.onoff[j]   = p.getInt("/params/light/s" + j, 0);
            int curtains = Math.min(conf.zone[n].curtain.max, data.zone[n].curtain.onoff.length);
            for(int k=0; k<curtains; k++)
                data.zone[n].curtain.onoff[k] = p.getInt("/params/curtain/s" + k, 0);

            data.zone[n].fHeater.onoff  = p.getInt("/params/fHeater/s", 0);
        }

        // Kitchen values missing from the message are reset to 0 rather than kept.
        data.kitchen.temperature    = p.getInt("/params/t0", 0);
        data.kitchen.humidity       = p.getInt("/params/h0", 0);
        for(int m=0; m<data.kitchen.devices.length; m++)
            data.kitchen.devices[m] = p.getInt("/params/kitchen/s" + m, 0);

        mContext.sendBroadcast(new Intent("com.brisarix.smarthome.UpdateDevicesState"));
    }

    public static void sync_conf() {

        // Sends one request per configured zone, up to the 20 slots; an index of 3 sends zones 0,
        // 1 and 2.
        int zones = Math.min(conf.index, conf.zone.length);
        for(int i=0; i<zones; i++) {
            dxml xml = new dxml();

            // Only the first message carries the zone count.
            if(i == 0)
                xml.setInt("/params/index", conf.index);

            xml.setInt("/params/zone", i);
            xml.setInt("/params/type", conf.zone[i].type);
            xml.setInt("/params/light/max", conf.zone[i].light.max);
            int lights = Math.min(conf.zone[i].light.max, conf.zone[i].light.type.length);
            for(int j=0; j<lights; j++)
                xml.setInt("/params/light/t" + j, conf.zone[i].light.type[j]);
            xml.setInt("/params/curtain/max", conf.zone[i].curtain.max);

            talk.request("/talk/slave/smart/conf", xml.toString());
        }
    }

    /**
     *
     * @param zone  : 房间模块
     * @param n     : 灯编号
     * @param s     : 灯状态
     */
    public static void lightControl(int zone, int n, int s) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",      "light");
        xml.setInt("/params/module",    zone);
        xml.setInt("/params/light",     n);
        xml.setInt("/params/onoff",     s);

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    /**
     *
     * @param zone  : 房间模块
     * @param n     : 窗帘编号
     * @param s     : 窗帘状态
     */
    public static void curtainControl(int zone, int n, int s) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",      "curtain");
        xml.setInt("/params/module",    zone);
        xml.setInt("/params/index",     n);
        xml.setInt("/params/onoff",     s);

        // zone must lie in 0 to 19, or this write throws before the request is sent; only slot 0
        // is tracked, and it holds the last state and curtain number.
        data.zone[zone].curtain.onoff[0] = s;
        data.zone[zone].curtain.index[0] = n;

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    /**
     * n is sent as onoff and s as index.
     */
    public static void airControl(int zone, int n, int s) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",      "air");
        xml.setInt("/params/module",    zone);
        xml.setInt("/params/onoff",     n);
        xml.setInt("/params/index",     s);

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    public static void fHeaterControl(int zone, int s) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",      "fHeater");
        xml.setInt("/params/module",    zone);
        xml.setInt("/params/onoff",     s);

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    public static void sceneControl(int s) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",  "scene");
        xml.setInt("/params/mode",  s);

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    /**
     *
     * @param module  : 地暖(1)/新风(2)
     * @param index   : 编号
     * @param onoff   : （ 0: 关，1: 开）
     */
    public static void assistControl(int module, int index, int onoff) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",      "assistant");
        xml.setInt("/params/module",    module);
        xml.setInt("/params/index",     index);
        xml.setInt("/params/onoff",     onoff);

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    /**
     *
     * @param module : 厨房设备模块
     * @param index  : 设备索引
     * @param onoff  : 0: 关，1: 开
     */
    public static void smartKitchenControl(int module, int index, int onoff) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",      "kitchen");
        xml.setInt("/params/module",    module);
        xml.setInt("/params/index",     index);
        xml.setInt("/params/onoff",     onoff);
        log.info("module: " + module + " index: " + index + " onoff: " + onoff);

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    /**
     * 查询各房间智能设备状态
     * @param nRoomIndex 房间索引
     */
    public static void refreshDeviceState(int nRoomIndex) {
        dxml xml = new dxml();

        xml.setText("/params/cmd",  "query");
        xml.setInt("/params/zone",  nRoomIndex);

        talk.request("/talk/slave/smart/control", xml.toString());
    }

    /**
     * 查询智能厨房温湿度
     */
    public static void refreshSmtKitchenTmpAndHumiState() {

        dxml xml = new dxml();

        xml.setText("/params/cmd", "env");

        talk.request("/talk/slave/smart/control", xml.toString());
    }
}
