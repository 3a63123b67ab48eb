/*
 * Enumerates detail categories, each holding a fixed integer code from 0 to 4.
 */
package net.brisavik.android.kankou.rest;

public enum DetailType {

    SPOT(0),
    GOURMET(1),
    TRAVEL(2),
    EVENT(3),
    OTHER(4),
    ;

    private final int type;

    private DetailType(int type) {
        this.type = type;
    }
};
