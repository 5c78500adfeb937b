package com.galnorex.mesh.bean;

/**
 * One row of a single-choice list (gateway type, terminal, remote): icon, title, subtitle and
 * whether it is the chosen one.
 */
public class GatewaySelectItemBean {
    private String title;
    private String subTitle;
    private int drawableResId;
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
