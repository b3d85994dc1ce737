/*
 * Rotates local images in place, compresses them and uploads them as one multipart batch; it also
 * rotates a remote staff, loads tune details and posts a copy request. The local path is a chain:
 * startLocalTuneUpload, then rotateLocalTunes on a worker thread, then uploadLocalTuneList and a
 * second worker thread, then compressLocalTunes and postLocalTuneBatch, whose callbacks hide the
 * loading indicator. All network calls go through one StaffBookRepository and are registered with
 * addDisposable. The only other state is a CompressHelper that is built on first use.
 */
package com.pelnonor.uploadstaff2.rotate.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.pelnonor.core.model.ErrorsModel;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary2.compresshelper.CompressHelper;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.network.StaffBookRepository;
import com.pelnonor.uploadstaff2.ui.rotate.model.StaffRotateInfo;
import com.pelnonor.uploadstaff2.ui.rotate.model.UpdateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StaffRotatePresenter<V extends StaffRotateContract.View2> extends BasePresenter<V> {
    private StaffBookRepository staffRepository;

    public StaffRotatePresenter(){
        staffRepository = new StaffBookRepository();
    }

    /**
     * Built lazily by compressLocalTunes with the first Context passed in, then reused, so later
     * calls keep its quality 80 and 1080 by 1920 settings.
     */
    private CompressHelper compressHelper;

    /**
     * Shows the loading indicator, then moves rotation and upload off the calling thread; shutdown
     * blocks new tasks but lets the task already submitted run to the end.
     */
    public void startLocalTuneUpload(final int schedule_id, final Context context){
        getView().showLoading();
        ExecutorService exec = Executors.newCachedThreadPool();
        exec.execute(new Runnable() {
            @Override
            public void run() {
                rotateLocalTunes(schedule_id, context);
            }
        });
        exec.shutdown();
    }

    /**
     * Rotates each item's file in place and collects the paths in order; the first failure hides
     * the indicator, posts a toast and stops the batch, and files already rotated stay rotated on
     * disk.
     */
    private void rotateLocalTunes(int schedule_id, Context context) {
        List<StaffRotateInfo> rotateItems = getView().getRotateItems();
        ArrayList<String> paths = new ArrayList<>();
        boolean success;
        for (StaffRotateInfo info : rotateItems) {
            success = rotateImageFile(info.getPath(), info.getRotation());
            if (!success) {
                getView().hideLoading();
                // the toast is shown on the main thread rather than on this worker thread
                new Handler(Looper.getMainLooper()).post(() -> ToastUtils.showError(R.string.staff_upload_error));
                return;
            } else {
                paths.add(info.getPath());
            }
        }

        // paths is empty here only when the view returned no rotate items, since each item either
        // adds its path or ends the method.
        uploadLocalTuneList(paths, schedule_id, context);
    }

    /**
     * The angle is cast to int before it is sent, so the fraction is dropped: 90.6 becomes "90".
     */
    public void rotateRemoteStaffWithModel(Context context, UpdateModel updateModel) {
        rotateRemoteStaff(context, updateModel.getId(), ((int) updateModel.getAngle())+"");
    }


    /**
     * Decodes the whole image, rotates it and writes it back over the same file as JPEG at quality
     * 100. Returns false when decoding gives null, or when compress fails or throws.
     */
    private boolean rotateImageFile(String path, float rotation) {
        Bitmap oldBmp = BitmapFactory.decodeFile(path);
        if (oldBmp == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        // The angle is reduced mod 360 first, and Java keeps the sign: 450 becomes 90, and -90
        // stays -90.
        matrix.postRotate(rotation % 360);
        Bitmap newBmp = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(), oldBmp.getHeight(), matrix, true);
        boolean success = false;
        if (newBmp != null && path != null) {
            File file = new File(path);
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                success = newBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every case; a close failure is only printed, so the
                // result of compress still decides the return value.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * A null list is only logged, and an empty list clears the loading indicator and shows a toast. Otherwise the upload moves
     * to another worker thread.
     */
    private void uploadLocalTuneList(final ArrayList<String> paths, final int schedule_id, final Context context){
        if (paths == null) {
            Logger.t("StaffRotatePresenter").d((Object) "uploadLocalTuneList with null objects");
            return;
        }
        if (paths.size() <= 0){
            getView().hideLoading();
            new Handler(Looper.getMainLooper()).post(() -> ToastUtils.showErrorWithImg(context.getResources().getString(R.string.staff_upload_image_error)));
        } else {
            uploadLocalTuneListAsync(paths, schedule_id, context);
        }
    }

    /**
     * Starts another pool with a single task, so compression and the upload run on a thread other
     * than the one that rotated the files.
     */
    private void uploadLocalTuneListAsync(final ArrayList<String> paths, final int schedule_id, final Context context) {
        ExecutorService exec = Executors.newCachedThreadPool();
        exec.execute(new Runnable() {
            @Override
            public void run() {
                uploadLocalTunesFromList(context, schedule_id, paths);
            }
        });
        exec.shutdown();
    }

    private void uploadLocalTunesFromList(Context context, int schedule_id, ArrayList paths) {
        uploadLocalTunes(context, schedule_id, paths);
    }

    /**
     * If no file compressed, the indicator is hidden with no message and no request is sent.
     */
    private void uploadLocalTunes(Context context, int schedule_id, List<String> paths) {
        Map<String, RequestBody> map = compressLocalTunes(context, paths);
        if (map.isEmpty()) {
            getView().hideLoading();
            return;
        }
        postLocalTuneBatch(context, schedule_id, map);
    }

    /**
     * Configures JPEG output at quality 80, with limits of 1080 for width and 1920 for height.
     */
    private CompressHelper buildCompressHelper(Context context) {
        CompressHelper.Builder builder = new CompressHelper.Builder(context);
        builder.setQuality(80);
        builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
        builder.setMaxHeight(1920.0f);
        builder.setMaxWidth(1080.0f);
        return builder.build();
    }

    private Map<String, RequestBody> compressLocalTunes(Context context, List<String> paths) {
        if (compressHelper == null) {
            compressHelper = buildCompressHelper(context);
        }
        File imgFile;
        RequestBody body;
        // The LinkedHashMap keeps parts in path order. Two paths with the same file name give one
        // key, so the later replaces the earlier: /a/1.jpg and /b/1.jpg leave only /b/1.jpg.
        Map<String, RequestBody> map = new LinkedHashMap<>();
        // Blank or null paths are skipped silently. A file that throws is logged and dropped while
        // the loop continues, so the map can hold fewer entries than paths.
        int ps = paths.size();
        for (int i = 0; i < ps; i++) {
            String path = paths.get(i);
            if (!TextUtils.isEmpty(path)) {
                try {
                    imgFile = new File(path);
                    File compressFile = compressHelper.compressFile(imgFile);
                    body = RequestBody.create(MediaType.parse("image/png"), compressFile);
                    // the part name carries the file name of the multipart entry
                    map.put("tune[]\"; filename=\"" + imgFile.getName(), body);
                } catch (NullPointerException ex) {
                    Logger.t("StaffRotatePresenter").d((Object) "uploadMusicBookSingle with null path");
                } catch (Exception e) {
                    Log.d("uploadMusicBookSingle", "failed for catch");
                }
            }
        }
        return map;
    }

    private void postLocalTuneBatch(final Context context, final int schedule_id, Map<String, RequestBody> map) {
        Logger.t("StaffRotatePresenter").d("uploadLocalTuneInBatch->begin[schedule:%d]", schedule_id);
        // A response goes to onUploadTunesResult and a failure to onUploadTunesError; both hide
        // the loading indicator.
        addDisposable(staffRepository.uploadTunes(schedule_id, map).subscribe(
                baseResponseModel -> {
                    onUploadTunesResult(baseResponseModel);
                }, throwable -> {
                    onUploadTunesError(schedule_id, context, throwable);
                }));
    }

    /**
     * A failed response shows the message of the first error in its list; the indicator is hidden
     * in both branches.
     */
    private void onUploadTunesResult(BaseResponseModel baseResponseModel) {
        if (baseResponseModel.isSuccessful()) {
            getView().onUploadSuccess();
        } else {
            getView().showErrorMessage(((ErrorsModel) baseResponseModel.getErrors().get(0)).getErrMsg());
        }
        getView().hideLoading();
    }

    /**
     * The throwable's message is only logged; the user sees the generic upload error string.
     */
    private void onUploadTunesError(int schedule_id, Context context, Throwable throwable) {
        Logger.t("StaffRotatePresenter").d("uploadLocalTuneInBatch->error[scedule:%d][resp:%s]", schedule_id, throwable.getMessage());
        getView().showErrorMessage(context.getString(R.string.staff_upload_error));
        getView().hideLoading();
    }

    /**
     * Does not show the loading indicator itself, though both callbacks hide it.
     */
    private void rotateRemoteStaff(Context context, String staffId, String rotate) {
        Logger.t("StaffRotatePresenter").d("rotateRemoteStaff->begin[schedule:%s]", staffId);
        addDisposable(staffRepository.rotateStaff(staffId, rotate).subscribe(
                baseResponseModel -> {
                    onRotateRemoteResult(baseResponseModel);
                }, throwable -> {
                    onRotateRemoteError(staffId, context, throwable);
                }));
    }

    /**
     * A failed response goes to showRotateError with the first error's message, not to
     * showErrorMessage.
     */
    private void onRotateRemoteResult(BaseResponseModel baseResponseModel) {
        if (baseResponseModel.isSuccessful()) {
            getView().onRotateSuccess();
        } else {
            getView().showRotateError(((ErrorsModel) baseResponseModel.getErrors().get(0)).getErrMsg());
        }
        getView().hideLoading();
    }

    private void onRotateRemoteError(String staffId, Context context, Throwable throwable) {
        Logger.t("StaffRotatePresenter").d("rotateRemoteStaff->error[scedule:%s][resp:%s]", staffId, throwable.getMessage());
        getView().showErrorMessage(context.getString(R.string.staff_upload_error));
        getView().hideLoading();
    }

    /**
     * Leaves the loading indicator untouched; a result goes to onStaffTunesDetailLoaded and a
     * failure to onStaffTunesDetailError.
     */
    public void loadStaffTunesDetail(Context context, int[] ids) {
        addDisposable(staffRepository.getStaffTunesDetail(ids).subscribe(
                staffTunesDetailModel -> {
                    onStaffTunesDetailLoaded(context, staffTunesDetailModel);
                }, throwable -> {
                    onStaffTunesDetailError(context, throwable);
                }));
    }

    /**
     * Only a successful response with a non-empty list reaches showTunes. An empty list shows the
     * generic upload error, and a failed response logs and shows its first error message.
     */
    private void onStaffTunesDetailLoaded(Context context, StaffTunesDetailModel staffTunesDetailModel) {
        if (staffTunesDetailModel.isSuccessful()) {
            if (!staffTunesDetailModel.isListEmpty()) {
                getView().showTunes(staffTunesDetailModel.getTunes());
            } else {
                getView().showErrorMessage(context.getString(R.string.staff_upload_error));
            }
        } else {
            Logger.t("StaffRotatePresenter").e("getStaffBookPicture->%s", ((ErrorsModel) staffTunesDetailModel.getErrors().get(0)).getErrMsg());
            getView().showErrorMessage(((ErrorsModel) staffTunesDetailModel.getErrors().get(0)).getErrMsg());
        }
    }

    private void onStaffTunesDetailError(Context context, Throwable throwable) {
        Logger.t("StaffRotatePresenter").e("getStaffBookPicture->%s", throwable.getMessage());
        getView().showErrorMessage(context.getString(R.string.staff_upload_error));
    }

    /**
     * Builds a JSON object from the selected ids and the schedule id as a string: ids {"3","7"}
     * with 12 give {"ids":["3","7"],"schedule_id":"12"}, in no fixed key order because the map is
     * a HashMap. It posts this to the role-dependent copy endpoint.
     */
    public void uploadStaffOperations(Set<String> selected, int schedule_id) {
        getView().showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("ids", selected);
        map.put("schedule_id", String.valueOf(schedule_id));
        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        addDisposable(staffRepository.postStaffOperations(requestBody).subscribe(
                json1 -> {
                    onStaffOperationsResult(json1);
                }, throwable -> {
                    onStaffOperationsError(throwable);
                }));
    }

    /**
     * On success only onOperationSuccess is called; a failure logs and shows the first error's
     * message. Either way, the indicator shown by uploadStaffOperations is hidden.
     */
    private void onStaffOperationsResult(BaseResponseModel json1) {
        if (json1.isSuccessful()) {
            getView().onOperationSuccess();
        } else {
            Logger.t("StaffRotatePresenter").e("uploadStaffOperns->%s", ((ErrorsModel) json1.getErrors().get(0)).getErrMsg());
            getView().showErrorMessage(((ErrorsModel) json1.getErrors().get(0)).getErrMsg());
        }
        getView().hideLoading();
    }

    /**
     * Unlike the other error handlers, this one shows the user the throwable's own message rather
     * than a resource string.
     */
    private void onStaffOperationsError(Throwable throwable) {
        Logger.t("StaffRotatePresenter").e("uploadStaffOperns->%s", throwable.getMessage());
        getView().showErrorMessage(throwable.getMessage());
        getView().hideLoading();
    }
}
