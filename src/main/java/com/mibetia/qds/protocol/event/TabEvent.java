/*
 * Immutable event that carries one string id, fixed at construction.
 */
package com.mibetia.qds.protocol.event;

public class TabEvent {
    private final String id;

    public TabEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
