/*
 * Device bean adding a configuration flag, bind data, and a nested CSRPangu object holding bearer
 * and connection state, created together with the bean.
 */
package com.galnorex.mesh.bean.device.bean;

public class PanguDeviceBean extends HNDeviceBean {
    public boolean isConfig = false;
    public String bindData = "";

    public static class CSRPangu {
        public int bearer = 0;
        public byte connectState;
    }

    public CSRPangu csrPangu = new CSRPangu();

}
