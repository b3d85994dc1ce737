/*
 * Plain data holder that pairs a staff image path with its rotation value and a label, with no
 * logic of its own.
 */
package com.pelnonor.uploadstaff2.ui.rotate.model;

public class StaffRotateInfo {
    private String path;
    private float rotation;
    private String label;

    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public float getRotation() {
        return rotation;
    }
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
