/*
 * Caches, per mesh node ID, the most recent single-entry dps map that passes validation, and hands
 * the whole cache out as TYResult objects, emptying it in the same step. setAllSrcDps validates
 * and stores, and getLeastDpsResult drains the cache and also installs the device list that later
 * validations use to recognise blacklisted and socket devices. Until the first drain the list is
 * empty, so only the value-based checks apply. Both the cache and the device list are guarded by
 * one lock object.
 */
package com.galnorex.mesh.managers.common;

import android.util.Log;

import com.calterex.csrmeshdemo2.events.TYResult;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.respose.AddTimerResponse;
import com.galnorex.mesh.bean.respose.CurtainMsgResponse;
import com.galnorex.mesh.bean.respose.CurtainResponse;
import com.galnorex.mesh.bean.respose.DaliResponse;
import com.galnorex.mesh.bean.respose.DayLightSensorResponse;
import com.galnorex.mesh.bean.respose.DevcieRequstUpdateTimeResponse;
import com.galnorex.mesh.bean.respose.DryContactResponse;
import com.galnorex.mesh.bean.respose.EnergyAlertFuntionResponse;
import com.galnorex.mesh.bean.respose.EventResponse;
import com.galnorex.mesh.bean.respose.FanStateResponse;
import com.galnorex.mesh.bean.respose.LockStateResponse;
import com.galnorex.mesh.bean.respose.OtherLightResponse;
import com.galnorex.mesh.bean.respose.RemoteKeyModeResponse;
import com.galnorex.mesh.bean.respose.RgbSpeedResponse;
import com.galnorex.mesh.bean.respose.RgbcwResponse;
import com.galnorex.mesh.bean.respose.SwitchLevelResponse;
import com.galnorex.mesh.bean.respose.ThermostatParamResponse;
import com.galnorex.mesh.bean.respose.ThermostatRealTimeResponse;
import com.galnorex.mesh.bean.respose.ThermostatResponse;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.project.DeviceBlackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按节点缓存最新的有效dps，取出时清空。
 */
public class DpsResponseManager {

    /**
     * Created lazily by getInstance, which synchronises on the class so concurrent first calls
     * still share one instance.
     */
    private static DpsResponseManager instance;

    /**
     * Keyed by node ID; a newer valid map for the same node replaces the older one, so at most one
     * entry per node is waiting.
     */
    private Map<String, Map<String, Object>> allDpsResponseMapBean = new HashMap<>();
    /**
     * Replaced on every getLeastDpsResult call; if null is passed there, every later validation
     * fails until a non-null list arrives.
     */
    private List<DeviceEntity> entities = new ArrayList<>();

    /**
     * Guards both the cache and the device list, so a drain and a store never interleave.
     */
    private Object syncObject = new Object();

    private DpsResponseManager() {}

    public static synchronized DpsResponseManager getInstance() {
        if (instance == null) {
            instance = new DpsResponseManager();
        }
        return instance;
    }

    /**
     * A null map returns before taking the lock, and a map that fails validation is dropped
     * silently, leaving any earlier cached entry for that node in place. The caller's map object
     * itself is stored, not a copy.
     */
    public void setAllSrcDps(String nodeID, Map<String, Object> ddps) {
        if (ddps == null)return;
        synchronized (syncObject) {
            if(checkDpsValid(nodeID,ddps)) {
                System.out.println("更新的dps = " + ddps.values() + ",nodeID:" + nodeID);
                Log.e("缓存数据解析","nodeID = "+nodeID+"，更新的dps = "+ddps.values());
                allDpsResponseMapBean.put(nodeID, ddps);
            }else {
                return;
            }
        }
    }

    /**
     * Records the device list first, so that list affects only validations made after this call.
     * Then it snapshots the cache, builds one TYResult per node and clears the cache. List order
     * follows HashMap iteration and is not guaranteed.
     */
    public List<TYResult> getLeastDpsResult(List<DeviceEntity> entities) {
        synchronized (syncObject) {
            this.entities = entities;
            List<TYResult> list = new ArrayList<>();
            Map<String, Map<String, Object>> maplist = new HashMap<>();
            // The snapshot lets the results be built from a separate map before the shared cache
            // is cleared.
            maplist.putAll(allDpsResponseMapBean);
            Set<String> key = maplist.keySet();
            for (String k : key) {
                TYResult result = new TYResult(k, maplist.get(k));
                list.add(result);
            }
            // Clearing here means each cached entry is returned by exactly one drain.
            allDpsResponseMapBean.clear();
            return list;
        }
    }

    /**
     * Any exception raised during the checks ends as false, including a node ID that is not valid
     * hexadecimal, a non-String value for a socket, or a decoded socket payload shorter than three
     * bytes.
     */
    private boolean checkDpsValid(String nodeID, Map<String, Object> ddps) {

        try {

            if(nodeID == null || ddps==null)return false;
            if(entities == null)return false;
            // Only maps with exactly one entry can pass; an empty map skips both loops and reaches
            // the final false.
            if(ddps.size() > 1)return false;

            //遍历设备列表，找到对应节点
            for (DeviceEntity entity : entities)
            {
                // The node ID is parsed as hexadecimal, so "1A" matches a device whose did is 26.
                if (entity.getDid() == Integer.valueOf(nodeID, 16).intValue())
                {
                    if (DeviceBlackList.isPowerChangeBlackList(entity.getHardwareName()))
                    {
                        return false;
                    }
                    // For a socket, the first value alone decides: a payload starting with bytes
                    // 52 04 01 passes, and anything else fails.
                    if (ProductType.getByName(entity.getHardwareName()).equals(ProductType.SOCKET_SWITCH))
                    {
                        //插座只接受以52 04 01开头的数据
                        for (Object s : ddps.values())
                        {
                            byte[] bytes = BinaryUtils.hexStringToBytes((String) s);
                            return bytes[0] == (byte) 0x52 && bytes[1] == (byte) 0x04 && bytes[2] == (byte) 0x01;
                        }
                        // For a matching device that is neither blacklisted nor a socket, the
                        // search stops and the value-based checks below decide.
                        break;
                    }
                    break;
                }
            }
            //根据value判断是否属于错误数据
            for (Object value : ddps.values())
            {
                //布尔值视为有效
                if (value instanceof Boolean)
                {
                    return true;
                }
                else if (value instanceof String)
                {
                    String s = ((String) value);
                    //如果是空的错误数据
                    if (s.isEmpty())
                    {
                        return false;
                    }
                    //以00或者01开头，且长度不少于16个的直接返回true
                    if (((s.startsWith("00") || s.startsWith("01"))) &&(s.length() >= 16))
                    {
                        return true;
                    }
                    //其余数据按解析出的事件类型判断
                    return (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof DryContactResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof SwitchLevelResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof CurtainResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof AddTimerResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof RemoteKeyModeResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof DaliResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof ThermostatResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof ThermostatRealTimeResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof EnergyAlertFuntionResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof DayLightSensorResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof RgbSpeedResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof OtherLightResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof LockStateResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof CurtainMsgResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof FanStateResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof ThermostatParamResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof DevcieRequstUpdateTimeResponse) ||
                            (EventResponse.parseCloudEvent(new TYResult(nodeID, ddps)) instanceof RgbcwResponse);
                }
            }
            return false;
        } catch (Exception ignored) {

        }
        return false;
    }
}
