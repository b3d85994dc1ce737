/*
 * Declares the view callbacks for the opern list screen, including appending a further page and
 * signalling that a further page came back empty.
 */
package com.pelnonor.uploadstaff2.operlist;

import com.pelnonor.uploadstaff2.model.StaffOpernListModel;
import com.pelnonor.uploadstaff2.presenter.view.BaseView;

import java.util.List;

public interface OpernListContract {

    interface OpernListView extends BaseView {
        void showOperns(List<StaffOpernListModel.OpernModel> operns);
        void showLoadFailed(String errMsg);
        void showMoreOperns(List<StaffOpernListModel.OpernModel> operns);
        void showNoMoreData();
    }
}
