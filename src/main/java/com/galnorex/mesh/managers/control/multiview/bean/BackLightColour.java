package com.galnorex.mesh.managers.control.multiview.bean;

/**
 * The MultiView panel's backlight colour: a preset colour id (-1 until read), its brightness and
 * the r, g, b values.
 */
public class BackLightColour {
    private int color_id = -1;
    private int brightness;
    private int r;
    private int g;
    private int b;

    public int getColor_id() {
        return color_id;
    }

    public void setColor_id(int color_id) {
        this.color_id = color_id;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    @Override
    public String toString() {
        return "BackLightColour{" +
                "color_id=" + color_id +
                ", brightness=" + brightness +
                ", r=" + r +
                ", g=" + g +
                ", b=" + b +
                '}';
    }
}
