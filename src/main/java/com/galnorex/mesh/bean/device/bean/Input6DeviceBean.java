/*
 * Device bean whose only extra state is one CSRRsibh object, created together with the bean so the
 * field starts non-null.
 */
package com.galnorex.mesh.bean.device.bean;

import com.galnorex.mesh.bean.sync.sixinput.CSRRsibh;

public class Input6DeviceBean extends HNDeviceBean {
    public CSRRsibh rsibh = new CSRRsibh();
}
