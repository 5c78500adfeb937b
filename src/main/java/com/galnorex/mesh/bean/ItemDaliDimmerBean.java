/*
 * Row data with left and right labels, both empty rather than null by default, and a selected
 * flag.
 */
package com.galnorex.mesh.bean;

public class ItemDaliDimmerBean {
    public String leftName = "";
    public String rightName = "";
    public boolean isSelected;
}
