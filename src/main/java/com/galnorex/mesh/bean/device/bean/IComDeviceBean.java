/*
 * Device bean whose only extra state is one CpeEntity, created together with the bean so the field
 * starts non-null.
 */
package com.galnorex.mesh.bean.device.bean;

import com.galnorex.mesh.managers.bean.device.intercom.CpeEntity;

public class IComDeviceBean extends HNDeviceBean {
    public CpeEntity cpeEntity = new CpeEntity();
}
