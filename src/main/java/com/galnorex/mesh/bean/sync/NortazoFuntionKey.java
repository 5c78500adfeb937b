/*
 * Plain int codes 0 to 9 in declaration order, so First is 1 and Second 2, unlike KSTFunctionKey,
 * where First carries 2 and Second 1.
 */
package com.galnorex.mesh.bean.sync;

public class NortazoFuntionKey {
    public static final int KSTFunctionKey_None_ = 0;
    public static final int KSTFunctionKey_First = 1;
    public static final int KSTFunctionKey_Second = 2;
    public static final int KSTFunctionKey_Third = 3;
    public static final int KSTFunctionKey_Fourth = 4;
    public static final int KSTFunctionKey_Fifth = 5;
    public static final int KSTFunctionKey_Sixth = 6;
    public static final int KSTFunctionKey_Seventh = 7;
    public static final int KSTFunctionKey_Eighth = 8;
    public static final int KSTFunctionKey_Ninth = 9;

}
