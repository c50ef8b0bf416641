/*
 * Immutable event holding one close flag, fixed when it is built.
 */
package com.mibetia.qds.protocol.event;

public class CloseEvent {
    private final boolean close;

    public CloseEvent(boolean close) {
        this.close = close;
    }

    public boolean getClose() {
        return close;
    }
}
