package com.pelnonor.pandateacher.mine.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Lesson counts of the teacher; a successful reply is cached by LocalCache and sent as analytics
 * properties.
 */
public class ScheduleNumModel {
    @SerializedName("s_num")
    private int sNum;
    @SerializedName("m_num")
    private int mNum;
    @SerializedName("b_num")
    private int bNum;
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public int getSNum() {
        return sNum;
    }

    public int getMNum() {
        return mNum;
    }

    public int getBNum() {
        return bNum;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }
}
