/*
 * Immutable event carrying one title string, set once in its constructor.
 */
package com.mibetia.qds.protocol.event;

public class TitleEvent {
    private final String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
