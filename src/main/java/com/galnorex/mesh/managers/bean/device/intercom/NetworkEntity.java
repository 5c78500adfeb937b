/*
 * Holds the network section's bandwidth limits and MTU as raw text, read from or written to the
 * network element by XStream; no units or ranges are checked here.
 */
package com.galnorex.mesh.managers.bean.device.intercom;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "network")
public class NetworkEntity {

    @XStreamAlias("max_download_bw")
    private String max_download_bw;

    @XStreamAlias("max_upload_bw")
    private String max_upload_bw;

    @XStreamAlias("mtu")
    private String mtu;

    public String getMax_download_bw() {
        return max_download_bw;
    }

    public void setMax_download_bw(String max_download_bw) {
        this.max_download_bw = max_download_bw;
    }

    public String getMax_upload_bw() {
        return max_upload_bw;
    }

    public void setMax_upload_bw(String max_upload_bw) {
        this.max_upload_bw = max_upload_bw;
    }

    public String getMtu() {
        return mtu;
    }

    public void setMtu(String mtu) {
        this.mtu = mtu;
    }

    @Override
    public String toString() {
        // Quotes each value, so an unset field shows as 'null' and an empty one as ''.
        return "NetworkEntity{" +
                "max_download_bw='" + max_download_bw + '\'' +
                ", max_upload_bw='" + max_upload_bw + '\'' +
                ", mtu='" + mtu + '\'' +
                '}';
    }
}
