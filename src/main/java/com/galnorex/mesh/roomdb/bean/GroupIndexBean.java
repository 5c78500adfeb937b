/*
 * A serializable record pairing a group id with an index and a belong value that tells which of
 * two kinds of container it sits in.
 */
package com.galnorex.mesh.roomdb.bean;

import java.io.Serializable;

public class GroupIndexBean implements Serializable {
    public int groupId;
    public int groupIndex;
    public int belong;//0表示属于group，1表示属于房间room


    /**
     * Constructors store belong without checking it against these two values.
     */
    public static final int BELONG_GROUP = 0;
    public static final int BELONG_ROOM = 1;

    public GroupIndexBean() {
    }

    public GroupIndexBean(int groupId, int groupIndex,int belong) {
        this.groupId = groupId;
        this.groupIndex = groupIndex;
        this.belong = belong;
    }

}
