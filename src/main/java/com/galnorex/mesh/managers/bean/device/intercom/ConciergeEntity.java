package com.galnorex.mesh.managers.bean.device.intercom;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Maps the XML element concierge_1: the concierge's group and local numbers, kept as the tags'
 * raw text.
 */
@XStreamAlias(value = "concierge_1")
public class ConciergeEntity {
    @XStreamAlias("group")
    private String group;

    @XStreamAlias("local")
    private String local;

    public String getGroup() {
        return group;
    }

    public String getLocal() {
        return local;
    }

    @Override
    public String toString() {
        return "ConciergeEntity{" +
                "group='" + group + '\'' +
                ", local='" + local + '\'' +
                '}';
    }
}
