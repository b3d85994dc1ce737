/*
 * Search screen callbacks: showSearchItems receives first-page books and scores separately,
 * showSearchResult gets the whole model for later pages, and showSearchError gets server-side
 * failure text.
 */
package com.pelnonor.uploadstaff2.presenter.search;

import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;
import com.pelnonor.uploadstaff2.presenter.view.BaseView;

import java.util.List;

public interface SearchContract {

    interface SearchView extends BaseView {

        void showSearchResult(StaffSearchModel staffSearchModel);

        void showSearchItems(List<StaffSearchModel.BookItemEntity> books,
                             List<StaffSearchModel.OpernItemEntity> operns);

        void showSearchError(String errorContent);

    }

}
