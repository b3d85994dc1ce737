/*
 * Loads pages of operns for a schedule number and keyword, and uploads a chosen set of opern ids,
 * passing each outcome to the view. List loads count a response as successful when its error list
 * is empty, while the upload uses isSuccessful. The upload opens the loading indicator before its
 * request, and both its result and error handlers close it.
 */
package com.pelnonor.uploadstaff2.operlist;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffOpernListModel;
import com.pelnonor.uploadstaff2.network.StaffOpernRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OpernListPresenter<V extends OpernListContract.OpernListView> extends BasePresenter<V> {
    private StaffOpernRepository repository = new StaffOpernRepository();

    /**
     * Passes mOffset through unchanged with a fixed count of ten, so the caller supplies the
     * offset for each page.
     */
    public void loadOperns(int spclNo, String keyword, int mOffset) {
        addDisposable(repository.getStaffOpernList(spclNo, keyword, mOffset, 10).subscribe(
                operListModel -> handleOpernList(operListModel),
                throwable -> handleOpernListError(throwable)
        ));
    }

    /**
     * Success here means an empty error list rather than isSuccessful. An empty page then calls
     * showEmpty, and on failure the first error's message goes to showError and showLoadFailed.
     */
    private void handleOpernList(StaffOpernListModel operListModel) {
        if (operListModel.getErrors().size() == 0) {
            if (operListModel.getOperns().size() != 0) {
                getView().showOperns(operListModel.getOperns());
            } else {
                getView().showEmpty();
            }
        } else {
            String errMsg = operListModel.getErrors().get(0).getErrMsg();
            Logger.t("StaffListPresenter").e("getStaff->%s", errMsg);

            getView().showError(errMsg);
            getView().showLoadFailed(errMsg);
        }
    }

    private void handleOpernListError(Throwable throwable) {
        Logger.t("StaffListPresenter").e("getStaff->%s", throwable.getMessage());
        getView().showNetworkError();
    }

    public void loadMoreOperns(int spclNo, String keyword, int mOffset) {
        addDisposable(repository.getStaffOpernList(spclNo, keyword, mOffset, 10).subscribe(
                operListModel -> handleMoreOperns(operListModel),
                throwable -> handleMoreOpernsError(throwable)
        ));
    }

    /**
     * An empty follow-up page calls showNoMoreData, which tells the view that paging has ended.
     */
    private void handleMoreOperns(StaffOpernListModel operListModel) {
        if (operListModel.getErrors().size() == 0) {
            if (operListModel.getOperns().size() != 0) {
                getView().showMoreOperns(operListModel.getOperns());
            } else {
                getView().showNoMoreData();
            }
        } else {
            Logger.t("StaffListPresenter").e("getStaffMore->%s", operListModel.getErrors().get(0).getErrMsg());
            getView().showError(operListModel.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * Reports a paging failure through the network_error string resource rather than through
     * showNetworkError.
     */
    private void handleMoreOpernsError(Throwable throwable) {
        Logger.t("StaffListPresenter").e("getStaffMore onError:" + throwable.toString());
        getView().showErrorResId(R.string.network_error);
    }

    public void uploadOperns(Set<String> opernIds, int spclNo) {
        // Gson turns the set into a JSON array and the schedule number into a string, so ids a and
        // b with spclNo 7 give opern_ids ["a","b"] and schedule_id "7".
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("opern_ids", opernIds);
        paramMap.put("schedule_id", String.valueOf(spclNo));
        Gson gson = new Gson();
        String bodyStr = gson.toJson(paramMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), bodyStr);

        // Called before subscribing so the indicator covers the whole request. Both
        // handleUploadResult and logError hide it again.
        getView().showLoading();

        addDisposable(repository.postStaffOpern(body).subscribe(
                response -> handleUploadResult(response),
                throwable -> logError(throwable)
        ));
    }

    /**
     * hideLoading runs after either branch, so the indicator closes on success and on a failed
     * response.
     */
    private void handleUploadResult(BaseResponseModel response) {
        if (response.isSuccessful()) {
            getView().showSuccess();
        } else {
            Logger.t("StaffListPresenter").e("uploadStaffList->%s", response.getErrors().get(0).getErrMsg());
            getView().showError(response.getErrors().get(0).getErrMsg());
        }

        getView().hideLoading();
    }

    private void logError(Throwable throwable) {
        Logger.t("StaffListPresenter").e("uploadStaffList->%s", throwable.getMessage());
        getView().showError(throwable.getMessage());

        getView().hideLoading();
    }
}
