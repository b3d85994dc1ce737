/*
 * Runs score searches and submits chosen scores, using one repository it creates itself. A
 * first-page search and a next-page load share the same repository call but are handled
 * differently. The first page checks isSuccess, sends empty results to showEmpty and items to
 * showSearchItems, and reports thrown errors through showNetworkError. A next page checks the
 * error list instead, passes the whole model to showSearchResult, and reports thrown errors
 * through a string resource. Submitting a selection shows a loading state that both of its result
 * paths close.
 */
package com.pelnonor.uploadstaff2.presenter.search;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;
import com.pelnonor.uploadstaff2.network.StaffSearchRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SearchPresenter<V extends SearchContract.SearchView> extends BasePresenter<V> {

    private StaffSearchRepository searchRepository;

    public SearchPresenter() {
        searchRepository = new StaffSearchRepository();
    }

    public void searchBooks(String keyWord, int cp, int limit) {
        addDisposable(searchRepository.searchStaff(keyWord, cp, limit)
                .subscribe(staffSearchModel -> SearchPresenter.this.handleSearchResult(staffSearchModel),
                        throwable -> SearchPresenter.this.handleSearchError(throwable)));
    }

    /**
     * Unlike searchBooks, this path has no empty-result check, so an empty next page still reaches
     * showSearchResult.
     */
    public void loadMoreBooks(String keyWord, int cp, int limit) {
        addDisposable(searchRepository.searchStaff(keyWord, cp, limit)
                .subscribe(staffSearchModel -> SearchPresenter.this.handleMoreResult(staffSearchModel),
                        throwable -> SearchPresenter.this.handleMoreError(throwable)));
    }

    /**
     * Gson writes the Set as a JSON array and the id as a string: ids {"12","40"} with schedule 7
     * give {"opern_ids":["12","40"],"schedule_id":"7"}, though key and element order follow the
     * HashMap and Set iteration. showLoading runs before the request, and handleUploadResult and
     * logError both call hideLoading to end it.
     */
    public void uploadOpernList(Set<String> opernIds, int scheduleId) {
        Map<String, Object> uploadParams = new HashMap<>();
        uploadParams.put("opern_ids", opernIds);
        uploadParams.put("schedule_id", String.valueOf(scheduleId));
        String data = new Gson().toJson(uploadParams);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
        getView().showLoading();
        addDisposable(searchRepository.postStaffSearch(requestBody)
                .subscribe(responseModel -> SearchPresenter.this.handleUploadResult(responseModel),
                        throwable -> SearchPresenter.this.logError(throwable)));
    }

    private void logError(Throwable throwable) {
        Logger.t("StaffSearchPresenter").e("uploadStaffList->%s", throwable.getMessage());
        getView().showError(throwable.getMessage());
        getView().hideLoading();
    }

    /**
     * hideLoading sits after both branches so the loading state ends on success and on a server
     * error.
     */
    private void handleUploadResult(BaseResponseModel responseModel) {
        if (responseModel.isSuccessful()) {
            getView().showSuccess();
        } else {
            Logger.t("StaffSearchPresenter").e("uploadStaffList->%s", responseModel.getErrors().get(0).getErrMsg());
            getView().showError((responseModel.getErrors().get(0)).getErrMsg());
        }
        getView().hideLoading();
    }

    private void handleSearchResult(StaffSearchModel staffSearchModel) {
        if (staffSearchModel.isSuccess()) {
            // Both lists are dereferenced directly, so a successful reply must carry non-null
            // books and operns; showEmpty fires only when both are empty.
            if (staffSearchModel.getBooks().size() == 0 && staffSearchModel.getOperns().size() == 0) {
                getView().showEmpty();
            } else {
                getView().showSearchItems(staffSearchModel.getBooks(), staffSearchModel.getOperns());
            }
        } else {
            // The search model's errors expose getErrorMessage, unlike the getErrMsg used for
            // BaseResponseModel errors.
            String errorMessage = staffSearchModel.getErrors().get(0).getErrorMessage();
            Logger.t("StaffSearchPresenter").e("getStaffSearchList->%s", errorMessage);
            getView().showSearchError(errorMessage);
        }
    }

    private void handleSearchError(Throwable throwable) {
        Logger.t("StaffSearchPresenter").e("getStaffSearchList->%s", throwable.getMessage());
        getView().showNetworkError();
    }

    private void handleMoreResult(StaffSearchModel staffSearchModel) {
        // Failure here means a non-null, non-empty error list, rather than the isSuccess flag used
        // for the first page.
        if (staffSearchModel.getErrors() != null && staffSearchModel.getErrors().size() != 0) {
            Logger.t("StaffSearchPresenter").e("getStaffSearchMore->%s",
                    staffSearchModel.getErrors().get(0).getErrorMessage());
            getView().showError(staffSearchModel.getErrors().get(0).getErrorMessage());
        } else {
            getView().showSearchResult(staffSearchModel);
        }
    }

    private void handleMoreError(Throwable throwable) {
        Logger.t("StaffSearchPresenter").e("getStaffSearchMore->%s", throwable.getMessage());
        // Next-page network failures show a string resource through showErrorResId instead of
        // calling showNetworkError.
        getView().showErrorResId(R.string.network_error);
    }
}
