/*
 * Uploads an error report for a tune as a multipart image. It converts the bitmap to bytes first
 * and keys the part with a filename built from the tune id. The response or failure is mapped to
 * either showUploadSuccess or the fixed staff_report_error message. The loading indicator is
 * hidden on both the response path and the failure path.
 */
package com.pelnonor.uploadstaff2.report;

import android.graphics.Bitmap;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.network.StaffUploadRepository;
import com.pelnonor.uploadstaff2.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReportPresenter<V extends ReportContract.ReportView> extends BasePresenter<V> {
    private StaffUploadRepository repository = new StaffUploadRepository();

    public void uploadReport(int tuneId, Bitmap bitmap) {
        // A null byte array aborts before showLoading, so no indicator is opened and no request is
        // sent.
        byte[] imgBytes = CommonUtil.bitmapToBytes(bitmap);
        if (imgBytes == null) {
            getView().showErrorResId(R.string.staff_report_error);
            return;
        }

        getView().showLoading();

        // For tuneId 42 the key below becomes tune_error_img"; filename="42.jpg, and the bytes are
        // labelled image/png.
        Map<String, RequestBody> imgParts = new LinkedHashMap<>();
        RequestBody imgBody = RequestBody.create(MediaType.parse("image/png"), imgBytes);
        // The part name also carries the filename of the multipart form field
        imgParts.put("tune_error_img\"; filename=\"" + tuneId + ".jpg",
                imgBody);

        addDisposable(repository.uploadStaffTunes(tuneId, imgParts).subscribe(
                staffUploadModel -> handleReportResult(tuneId, staffUploadModel),
                throwable -> handleReportError(tuneId, throwable)
        ));
    }

    /**
     * A failed response logs the server's first error message but shows the user only the fixed
     * staff_report_error string.
     */
    private void handleReportResult(int tuneId, BaseResponseModel staffUploadModel) {
        boolean isSuccess = staffUploadModel.isSuccessful();
        Logger.t("StaffReportPresenter").d("uploadStaffReport->resp[tuneId:%d][resp:%b]", tuneId, isSuccess);

        if (!isSuccess) {
            Logger.t("StaffReportPresenter").d("uploadStaffReport->%s",
                    staffUploadModel.getErrors().get(0).getErrMsg());
            getView().showErrorResId(R.string.staff_report_error);
        } else {
            getView().showUploadSuccess();
        }

        getView().hideLoading();
    }

    private void handleReportError(int tuneId, Throwable throwable) {
        Logger.t("StaffReportPresenter").d("uploadStaffReport->resp[tuneId:%d][resp:%s]",
                tuneId, throwable.getMessage());

        getView().hideLoading();
        getView().showErrorResId(R.string.staff_report_error);
    }
}
