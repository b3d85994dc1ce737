package com.pelnonor.uploadstaff2.ui.rotate.model;

import java.io.Serializable;

/**
 * An uploaded staff picture shown in the rotate preview: the schedule tune id it is rotated by, its
 * picture url, the angle chosen for it and the tune id, which is set for pictures from the staff
 * library.
 */
public class UpdateModel implements Serializable {
    private String id;
    private String url;
    private float angle;
    private String tuneId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public String getTuneId() {
        return tuneId;
    }

    public void setTuneId(String tuneId) {
        this.tuneId = tuneId;
    }
}
