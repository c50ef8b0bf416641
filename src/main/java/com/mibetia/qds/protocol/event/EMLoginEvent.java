/*
 * Immutable event with EMClientUtil's login result code, set once.
 */
package com.mibetia.qds.protocol.event;

public class EMLoginEvent {
    private final int code;

    public EMLoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
