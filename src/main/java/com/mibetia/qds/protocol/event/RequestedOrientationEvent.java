/*
 * Immutable event carrying an int orientation value, set in the constructor and only read
 * afterwards.
 */
package com.mibetia.qds.protocol.event;

public class RequestedOrientationEvent {
    private final int orientation;

    public RequestedOrientationEvent(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
