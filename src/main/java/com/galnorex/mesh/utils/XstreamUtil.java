/*
 * Converts objects to and from XML with XStream, reading each class's XStream annotations so
 * aliases declared on the beans apply in both directions.
 */
package com.galnorex.mesh.utils;

import com.galnorex.mesh.managers.bean.device.intercom.AppEntity;
import com.galnorex.mesh.managers.bean.device.intercom.ConciergeEntity;
import com.galnorex.mesh.managers.bean.device.intercom.CpeEntity;
import com.galnorex.mesh.managers.bean.device.intercom.NetworkEntity;
import com.galnorex.mesh.managers.bean.device.intercom.RtpEntity;
import com.galnorex.mesh.managers.bean.device.intercom.SipEntity;
import com.galnorex.mesh.managers.bean.device.intercom.VideoEntity;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * Xstream工具类
 */
public class XstreamUtil {

    /**
     * 将JavaBean对象转换为xml
     *
     * @param obj JavaBean对象
     * @return xml字符串
     */
    public static String objectToXml(Object obj) {
        // Uses a fresh XStream per call; only the annotations of the object's own class are
        // processed up front.
        XStream xStream = new XStream();
        xStream.processAnnotations(obj.getClass());
        return xStream.toXML(obj);
    }

    /**
     * 将xml转化为JavaBean
     *
     * @param xml             xml字符串
     * @param javaBeanCls JavaBean类
     * @return JavaBean对象
     */
    public static <T> T xmlToObject(String xml, Class<T> javaBeanCls) {
        XStream xStream = new XStream(new DomDriver("UTF-8"));
        // Adds these seven intercom entity types to XStream's allowed types, so the XML may name
        // them as the classes to build.
        xStream.allowTypes(new Class[]{
                AppEntity.class,
                ConciergeEntity.class,
                CpeEntity.class,
                NetworkEntity.class,
                RtpEntity.class,
                SipEntity.class,
                VideoEntity.class,
        });
        xStream.processAnnotations(javaBeanCls);
        // The cast is unchecked: the result's type follows the XML content, and a mismatch with
        // javaBeanCls surfaces as a ClassCastException at the caller.
        return (T) xStream.fromXML(xml);
    }
}
