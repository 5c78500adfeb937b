/*
 * Supplies a sort key, which Country fills with its English name.
 */
package com.galnorex.mesh.view.countrypicker;

public interface PyEntity {

    /**
     * 这个方法返回拼音，用于根据拼音排序
     */
    public String getPinyin();

}
