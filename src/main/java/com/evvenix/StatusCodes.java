/*
 * Groups integer codes as constants with no behavior.
 */
package com.evvenix;

public class StatusCodes {

    /**
     * TYPE_NONE to TYPE_THREE run from 0 to 3, and CODE_801 to CODE_812 are consecutive, one per
     * value.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int CODE_801 = 801;
    public static final int CODE_802 = 802;
    public static final int CODE_803 = 803;
    public static final int CODE_804 = 804;
    public static final int CODE_805 = 805;
    public static final int CODE_806 = 806;
    public static final int CODE_807 = 807;
    public static final int CODE_808 = 808;
    public static final int CODE_809 = 809;
    public static final int CODE_810 = 810;
    public static final int CODE_811 = 811;
    public static final int CODE_812 = 812;

    public static final int CODE_112 = 112;

    public static final int CODE_200 = 200;
    public static final int CODE_300 = 300;
    /**
     * Holds the same value as CODE_112, so a switch cannot use both as case labels; the compiler
     * rejects duplicate cases.
     */
    public static final int CODE_112_ALT = 112;
}
