/*
 * Lists function keys in a fixed order whose positions differ from their stored values: First is
 * 2, Second 1, Third 5, Fourth 4, Fifth 3, and the rest equal their position. getPositionByValue
 * scans values() and returns the matching index, so 5 gives 3; an unmatched value returns 0, the
 * None position. getValueByPosition is the reverse and throws ArrayIndexOutOfBoundsException for a
 * position outside 0 to 9.
 */
package com.galnorex.mesh.bean.sync;

public enum KSTFunctionKey {

    KSTFunctionKey_None_(0),
    KSTFunctionKey_First(2),
    KSTFunctionKey_Second(1),
    KSTFunctionKey_Third(5),
    KSTFunctionKey_Fourth(4),
    KSTFunctionKey_Fifth(3),
    KSTFunctionKey_Sixth(6),
    KSTFunctionKey_Seventh(7),
    KSTFunctionKey_Eighth(8),
    KSTFunctionKey_Ninth(9),

    ;

    public int value = 0;

    KSTFunctionKey(int value) {
        this.value = value;
    }


    public static int getPositionByValue(int tmpValue) {
        int pos = 0;
        KSTFunctionKey[] _values = KSTFunctionKey.values();
        for (int i = 0; i < _values.length; i++) {
            if (_values[i].value == tmpValue) {
                return i;
            }
        }
        return pos;
    }

    public static int getValueByPosition(int position) {
        return KSTFunctionKey.values()[position].value;
    }
}
