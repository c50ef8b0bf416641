/*
 * Immutable event carrying a photo index, held as a string rather than a number.
 */
package com.mibetia.qds.protocol.event;

public class TakePhotoEvent {
    private final String photoIndex;

    public TakePhotoEvent(String photoIndex) {
        this.photoIndex = photoIndex;
    }

    public String getPhotoIndex() {
        return photoIndex;
    }
}
