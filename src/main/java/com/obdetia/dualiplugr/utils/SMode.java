/*
 * Numbered list of audio and video sources, with a lookup from an integer code to its constant.
 */
package com.obdetia.dualiplugr.utils;

public enum SMode {
    MODE_NONE(-1),
    MODE_RADIO(0),
    MODE_DISC(1),
    MODE_USB(2),
    MODE_USB2(3),
    MODE_SD(4),
    MODE_BLUETOOTH(5),
    MODE_IPOD(6),
    MODE_PANDORA(7),
    MODE_AUXIN(8),
    MODE_AUXIN2(9),
    MODE_VIDEO(10),
    MODE_SIRIUSXM(11),
    MODE_WEATHER(12);

    private int smode = -1;

    SMode(int mode) {
        this.smode = mode;
    }

    /**
     * Maps 0 to 12 onto the matching constant and anything else, including -1, to MODE_NONE; the
     * cases are written out and do not read smode, so a new constant needs its own case here.
     */
    public static SMode valueOf(int mode) {
        switch (mode) {
            case 0:
                return MODE_RADIO;
            case 1:
                return MODE_DISC;
            case 2:
                return MODE_USB;
            case 3:
                return MODE_USB2;
            case 4:
                return MODE_SD;
            case 5:
                return MODE_BLUETOOTH;
            case 6:
                return MODE_IPOD;
            case 7:
                return MODE_PANDORA;
            case 8:
                return MODE_AUXIN;
            case 9:
                return MODE_AUXIN2;
            case 10:
                return MODE_VIDEO;
            case 11:
                return MODE_SIRIUSXM;
            case 12:
                return MODE_WEATHER;
            default:
                return MODE_NONE;
        }
    }
}
