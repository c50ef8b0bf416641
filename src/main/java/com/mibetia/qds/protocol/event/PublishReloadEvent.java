/*
 * Immutable event carrying a single int code chosen by whoever posts it.
 */
package com.mibetia.qds.protocol.event;

public class PublishReloadEvent {
    private final int code;

    public PublishReloadEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
