/*
 * Models the root response element of a device configuration document as six child sections, each
 * a separately aliased entity. XStream fills each field from the child element with the matching
 * alias and leaves absent sections null, so callers should check a section before reading it.
 */
package com.galnorex.mesh.managers.bean.device.intercom;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "response")
public class CpeEntity {

    @XStreamAlias("network")
    private NetworkEntity network;

    @XStreamAlias("sip")
    private SipEntity sip;

    @XStreamAlias("video")
    private VideoEntity video;

    @XStreamAlias("rtp")
    private RtpEntity rtp;

    @XStreamAlias("app")
    private AppEntity app;

    /**
     * The alias is the exact numbered tag, so only an element named concierge_1 fills this field.
     */
    @XStreamAlias("concierge_1")
    private ConciergeEntity concierge_1;

    public NetworkEntity getNetwork() {
        return network;
    }

    public void setNetwork(NetworkEntity network) {
        this.network = network;
    }

    public SipEntity getSip() {
        return sip;
    }

    public void setSip(SipEntity sip) {
        this.sip = sip;
    }

    public VideoEntity getVideo() {
        return video;
    }

    public void setVideo(VideoEntity video) {
        this.video = video;
    }

    public RtpEntity getRtp() {
        return rtp;
    }

    public void setRtp(RtpEntity rtp) {
        this.rtp = rtp;
    }

    public AppEntity getApp() {
        return app;
    }

    public void setApp(AppEntity app) {
        this.app = app;
    }

    public ConciergeEntity getConcierge_1() {
        return concierge_1;
    }

    public void setConcierge_1(ConciergeEntity concierge_1) {
        this.concierge_1 = concierge_1;
    }

    @Override
    public String toString() {
        // Appends each child through its own toString, so a null section prints as null.
        return "CpeEntity{" +
                "network=" + network +
                ", sip=" + sip +
                ", video=" + video +
                ", rtp=" + rtp +
                ", app=" + app +
                ", concierge_1=" + concierge_1 +
                '}';
    }
}
