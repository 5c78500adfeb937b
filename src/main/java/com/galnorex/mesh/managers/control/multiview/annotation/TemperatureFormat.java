/*
 * Temperature unit codes: 0 for Celsius and 1 for Fahrenheit.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface TemperatureFormat {
    int Centigrade = 0x00;  //摄氏度
    int Fahrenheit = 0x01; //华氏度
}
