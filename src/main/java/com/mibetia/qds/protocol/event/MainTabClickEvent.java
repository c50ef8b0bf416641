/*
 * Immutable event carrying the id of a clicked main tab, set once.
 */
package com.mibetia.qds.protocol.event;

public class MainTabClickEvent {
    private final int clickId;

    public MainTabClickEvent(int clickId) {
        this.clickId = clickId;
    }

    public int getClickId() {
        return clickId;
    }
}
