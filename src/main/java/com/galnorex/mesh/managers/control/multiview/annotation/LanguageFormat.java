/*
 * Language codes: 0 for English and 1 for Chinese (0x001 is simply 1).
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface LanguageFormat {
    int English = 0x00;  //英文
    int Chinese = 0x001; //中文
}
