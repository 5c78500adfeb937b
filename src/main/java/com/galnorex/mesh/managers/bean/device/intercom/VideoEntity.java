/*
 * Holds the video section's size, RTP port and jitter compensation as strings under the video
 * element.
 */
package com.galnorex.mesh.managers.bean.device.intercom;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "video")
public class VideoEntity {

    /**
     * Size is kept as text, and its format is neither checked nor parsed here.
     */
    @XStreamAlias("size")
    private String size;

    @XStreamAlias("rtp_port")
    private String rtp_port;

    @XStreamAlias("jitt_comp")
    private String jitt_comp;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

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

    @Override
    public String toString() {
        // Nulls print as 'null' inside the quotes, the same way as in the other intercom entities.
        return "VideoEntity{" +
                "size='" + size + '\'' +
                ", rtp_port='" + rtp_port + '\'' +
                ", jitt_comp='" + jitt_comp + '\'' +
                '}';
    }
}
