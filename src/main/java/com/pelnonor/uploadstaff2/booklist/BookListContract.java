/*
 * Defines the view callbacks the book list presenter drives: showing a first page of books, a load
 * failure message, an appended page and the recent tune history.
 */
package com.pelnonor.uploadstaff2.booklist;

import com.pelnonor.uploadstaff2.model.StaffBookListModel;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.presenter.view.BaseView;

import java.util.List;

public interface BookListContract {

    interface BookListView extends BaseView {
        void showBooks(List<StaffBookListModel.BookModel> books);
        void showLoadFailed(String errMsg);
        void showMoreBooks(List<StaffBookListModel.BookModel> books);
        void showRecentTunes(List<StaffTuneHistoryModel.TuneHistoryModel> tunes);
    }
}
