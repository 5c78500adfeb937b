/*
 * Annotation type used only to hold int constants 0 to 7, which are implicitly public static
 * final; it declares no elements.
 */
package com.galnorex.mesh.bean.sync.sixinput;

public @interface CSRRsibhActiveType {
    int CSRRsibhActive_Signal = 0;
    int CSRRsibhActive_Device = 1;
    int CSRRsibhActive_Group = 2;
    int CSRRsibhActive_Room = 3;
    int CSRRsibhActive_Scene  = 4 ;
    int CSRRsibhActive_Error_Nortazo = 5;
    int CSRRsibhActive_Error_Load = 6;
    int CSRRsibhActive_Error_Energy = 7;
}
