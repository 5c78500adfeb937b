/*
 * Binds the eight child tags of the sip element to String fields, so flags and ports are stored
 * exactly as the document spells them. Reading and writing go through XStream using the aliases.
 * The accessor names keep the underscores, so the property names line up with the tags.
 */
package com.galnorex.mesh.managers.bean.device.intercom;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "sip")
public class SipEntity {

    /**
     * A port kept as text; converting it to a number, and handling an empty or missing value, is
     * up to the code that reads it.
     */
    @XStreamAlias("server_port")
    private String server_port;

    @XStreamAlias("cpe_port_random")
    private String cpe_port_random;

    /**
     * Read and stored independently of use_ipv4_only, with no check between the two.
     */
    @XStreamAlias("use_ipv6_only")
    private String use_ipv6_only;

    @XStreamAlias("use_ipv4_only")
    private String use_ipv4_only;

    @XStreamAlias("register_online")
    private String register_online;

    @XStreamAlias("dtmf_method")
    private String dtmf_method;

    @XStreamAlias("media_encrypt")
    private String media_encrypt;

    @XStreamAlias("ping_options")
    private String ping_options;

    public String getServer_port() {
        return server_port;
    }

    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    public String getCpe_port_random() {
        return cpe_port_random;
    }

    public void setCpe_port_random(String cpe_port_random) {
        this.cpe_port_random = cpe_port_random;
    }

    public String getUse_ipv6_only() {
        return use_ipv6_only;
    }

    public void setUse_ipv6_only(String use_ipv6_only) {
        this.use_ipv6_only = use_ipv6_only;
    }

    public String getUse_ipv4_only() {
        return use_ipv4_only;
    }

    public void setUse_ipv4_only(String use_ipv4_only) {
        this.use_ipv4_only = use_ipv4_only;
    }

    public String getRegister_online() {
        return register_online;
    }

    public void setRegister_online(String register_online) {
        this.register_online = register_online;
    }

    public String getDtmf_method() {
        return dtmf_method;
    }

    public void setDtmf_method(String dtmf_method) {
        this.dtmf_method = dtmf_method;
    }

    public String getMedia_encrypt() {
        return media_encrypt;
    }

    public void setMedia_encrypt(String media_encrypt) {
        this.media_encrypt = media_encrypt;
    }

    public String getPing_options() {
        return ping_options;
    }

    public void setPing_options(String ping_options) {
        this.ping_options = ping_options;
    }

    @Override
    public String toString() {
        // Lists all eight fields in declaration order with each value quoted, so null shows as
        // 'null'.
        return "SipEntity{" +
                "server_port='" + server_port + '\'' +
                ", cpe_port_random='" + cpe_port_random + '\'' +
                ", use_ipv6_only='" + use_ipv6_only + '\'' +
                ", use_ipv4_only='" + use_ipv4_only + '\'' +
                ", register_online='" + register_online + '\'' +
                ", dtmf_method='" + dtmf_method + '\'' +
                ", media_encrypt='" + media_encrypt + '\'' +
                ", ping_options='" + ping_options + '\'' +
                '}';
    }
}
