/*
 * A single no-argument callback with no result, for a listener to implement.
 */
package com.galverix.lightring.notification.cropper;

public interface CropViewChangeListener {
    public void onCropViewChanged();
}
