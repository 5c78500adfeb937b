/*
 * Element-less annotation type holding int constants 0 to 7; values 1 to 7 match
 * CSRRsibhActiveType's like-named device, group, room, scene and error constants.
 */
package com.galnorex.mesh.bean.sync.sixinput;

public @interface KSTRemote_BindType {
    int KSTBindNone_ = 0;
    int KSTBindDevice = 1;
    int KSTBindGroup = 2;
    int KSTBindRoom = 3;
    int KSTBindScene = 4;
    int KSTBindDeviceError = 5;
    int KSTBindLoadError = 6;
    int KSTBindEnergyConsumptionError = 7;
}
