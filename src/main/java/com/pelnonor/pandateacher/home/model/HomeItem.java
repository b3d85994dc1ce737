/*
 * One row of the home list, where getItemType picks the row type from the runtime class of the
 * wrapped data.
 */
package com.pelnonor.pandateacher.home.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HomeItem<T> implements MultiItemEntity {

    public static final int SKETCH_STATE = 1;
    public static final int BANNER_STATE = 2;
    public static final int QUESTION_STATE = 3;

    public T data;

    public T getData() {
        return data;
    }

    public HomeItem(T data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        // The checks run in order, and data of any other class, or null data, gives 0, for example
        // a bare Question or Video.
        if (data instanceof Sketch) {
            return SKETCH_STATE;
        } else if (data instanceof BannerList) {
            return BANNER_STATE;
        } else if (data instanceof QuestionList) {
            return QUESTION_STATE;
        }
        return 0;
    }
}
