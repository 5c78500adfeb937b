/*
 * Holds the rtp section's port, jitter compensation and timeout as strings bound to same-named XML
 * tags.
 */
package com.galnorex.mesh.managers.bean.device.intercom;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "rtp")
public class RtpEntity {
    /**
     * VideoEntity declares the same rtp_port and jitt_comp tags, and XStream keeps them apart only
     * by the parent element each sits under, so moving a field between classes changes which
     * section it reads.
     */
    @XStreamAlias("rtp_port")
    private String rtp_port;

    @XStreamAlias("jitt_comp")
    private String jitt_comp;

    @XStreamAlias("timeout")
    private String timeout;

    public String getRtp_port() {
        return rtp_port;
    }

    public void setRtp_port(String rtp_port) {
        this.rtp_port = rtp_port;
    }

    public String getJitt_comp() {
        return jitt_comp;
    }

    public void setJitt_comp(String jitt_comp) {
        this.jitt_comp = jitt_comp;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "RtpEntity{" +
                "rtp_port='" + rtp_port + '\'' +
                ", jitt_comp='" + jitt_comp + '\'' +
                ", timeout='" + timeout + '\'' +
                '}';
    }
}
