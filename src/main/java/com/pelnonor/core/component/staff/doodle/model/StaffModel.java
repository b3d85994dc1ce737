package com.pelnonor.core.component.staff.doodle.model;

import com.pelnonor.core.component.staff.doodle.doodleview.DoodleChannel;
import com.pelnonor.core.model.MusicListModel;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One staff page: its tune, its stroke layer and the doodle steps drawn on it in order, plus the
 * pixel size of the page image the fractional coordinates refer to.
 */
public class StaffModel implements Serializable {
    private MusicListModel.TunesModel tunesModel;
    private DoodleChannel doodleChannel;
    private CopyOnWriteArrayList<DoodleModel> doodleModels;
    private int width;
    private int height;

    public StaffModel(MusicListModel.TunesModel tunesModel, DoodleChannel doodleChannel,
                      CopyOnWriteArrayList<DoodleModel> doodleModels) {
        this.tunesModel = tunesModel;
        this.doodleChannel = doodleChannel;
        this.doodleModels = doodleModels;
    }

    public MusicListModel.TunesModel getTunesModel() {
        return tunesModel;
    }

    public DoodleChannel getDoodleChannel() {
        return doodleChannel;
    }

    public void setDoodleChannel(DoodleChannel doodleChannel) {
        this.doodleChannel = doodleChannel;
    }

    public CopyOnWriteArrayList<DoodleModel> getDoodleModels() {
        return doodleModels;
    }

    public void addTransaction(DoodleModel doodleModel) {
        doodleModels.add(doodleModel);
    }

    public void addTransactions(List<DoodleModel> models) {
        doodleModels.addAll(models);
    }

    /**
     * Removes the last pen stroke: its start (3000) and the moves and end (3001, 3002) that
     * follow it. Other steps after it stay.
     */
    public void paintBack() {
        int start = -1;
        for (int i = doodleModels.size() - 1; i >= 0; i--) {
            if (doodleModels.get(i).getStep() == 3000) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return;
        }
        doodleModels.remove(start);
        int i = start;
        while (i < doodleModels.size()) {
            int step = doodleModels.get(i).getStep();
            if (step == 3001) {
                doodleModels.remove(i);
            } else if (step == 3002) {
                doodleModels.remove(i);
                break;
            } else {
                i++;
            }
        }
    }

    /**
     * Drops every step of the page and starts a blank stroke layer of the given size (0 x 0 keeps
     * the layer until the view sizes it).
     */
    public void clearDoodle(int width, int height) {
        doodleModels.clear();
        if (doodleChannel != null) {
            doodleChannel.initCanvas(width, height);
            doodleChannel.reset();
        }
    }

    /**
     * Removes the adds and moves (3010, 3015) of the label the given step names.
     */
    public void removeLabel(DoodleModel label) {
        for (DoodleModel model : doodleModels) {
            if ((model.getStep() == 3010 || model.getStep() == 3015)
                    && model.getLabelId() == label.getLabelId()
                    && model.getImageId() == label.getImageId()) {
                doodleModels.remove(model);
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
