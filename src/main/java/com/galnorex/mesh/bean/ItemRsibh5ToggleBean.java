/*
 * Single flag holder; it stays false until a caller switches it on.
 */
package com.galnorex.mesh.bean;

public class ItemRsibh5ToggleBean {
    public boolean isToggleMode = false;//默认手动模式
}
