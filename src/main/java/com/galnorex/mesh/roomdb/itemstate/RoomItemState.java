/*
 * Stores a room id with an X/Y position; the no-arg constructor leaves both at 0, not
 * DEFAULT_X/DEFAULT_Y, which nothing here applies.
 */
package com.galnorex.mesh.roomdb.itemstate;

import java.io.Serializable;

public class RoomItemState implements Serializable {

    public static final float DEFAULT_X = 50;
    public static final float DEFAULT_Y = 50;
    public int rid; //房间id
    public float roomAxisX = 0;
    public float roomAxisY = 0;

    public RoomItemState() {

    }

    public RoomItemState(int rid, float x, float y) {
        this.rid = rid;
        this.roomAxisX = x;
        this.roomAxisY = y;
    }


}
