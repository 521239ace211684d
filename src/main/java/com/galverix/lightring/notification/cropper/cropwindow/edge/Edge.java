package com.galverix.lightring.notification.cropper.cropwindow.edge;

/**
 * The four sides of the crop box. Each side holds one coordinate in px (x for LEFT and RIGHT, y
 * for TOP and BOTTOM). The values are shared by the whole app, so CropView and
 * CutoutSelectorActivity read and write the same box.
 */
public enum Edge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }
}
