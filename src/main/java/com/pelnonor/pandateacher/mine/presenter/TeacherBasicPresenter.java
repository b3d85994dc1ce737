/*
 * Uploads a teacher's video file to Qiniu storage and fetches the stored video path. uploadVideo
 * reuses a token cached from an earlier successful fetch, or first requests one from
 * TeacherRepository. doUpload then puts the file under the token's folder with a random name,
 * reports progress, and on success gives the view the token's base URL joined to that name.
 * uploading is set before each put and cleared in the completion handler. Cancellation is
 * cooperative: setCancelled changes a flag that the upload options poll, and a cancelled upload is
 * reported to the optional UploadListener rather than the view.
 */
package com.pelnonor.pandateacher.mine.presenter;

import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.mine.api2.TeacherRepository;
import com.pelnonor.pandateacher.mine.contract.TeacherBasicContract;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.mine.model.VideoModel;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class TeacherBasicPresenter<V extends TeacherBasicContract.TeacherBasicView> extends BasePresenter<V> {

    /**
     * Built once in the constructor and reused for every upload.
     */
    private UploadManager uploadManager;
    private TeacherRepository repository;
    /**
     * True from the start of doUpload until its completion handler runs; isUploading exposes it.
     */
    private boolean uploading;
    /**
     * Volatile so a write from setCancelled is seen by whichever thread polls the cancellation
     * signal.
     */
    private volatile boolean cancelled = false;
    /**
     * Set after the first error-free token response and never cleared here, so later uploads skip
     * the token request.
     */
    private QiNiuTokenModel cachedToken;
    /**
     * Optional listener that only hears about cancelled uploads; null after clearUploadListener.
     */
    private UploadListener uploadListener;


    public TeacherBasicPresenter() {
        super();
        uploadManager = new UploadManager();
        repository = new TeacherRepository();
    }

    public void setUploadListener(UploadListener listener) {
        uploadListener = listener;
    }

    public void clearUploadListener() {
        uploadListener = null;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * doUpload never resets this flag, so a value left true would also stop the next upload until
     * it is set back to false.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * With a cached token the upload starts at once; otherwise it starts only if onTokenLoaded
     * accepts the fetched token.
     */
    public void uploadVideo(String path) {
        if (cachedToken != null) {
            doUpload(cachedToken, path);
        } else {
            addDisposable(repository.getQiNiuToken()
                    .subscribe(model -> onTokenLoaded(path, model),
                            e1 -> onTokenError(e1)));
        }
    }

    private void onTokenLoaded(String path, QiNiuTokenModel model) {
        // A null or empty errors list counts as success; on failure loading is hidden and nothing
        // is uploaded.
        if (model.getErrors() == null || model.getErrors().isEmpty()) {
            cachedToken = model;
            doUpload(cachedToken, path);
        } else {
            com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("getQiNiuToken complete->%s",
                    model.getErrors().get(0).getErrMsg());
            if (getView() != null)
                getView().hideLoading();
        }
    }

    /**
     * Logs the message at debug and the full text at error; the view only hides loading and gets
     * no error text.
     */
    private void onTokenError(Throwable e1) {
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("getQiNiuToken complete->%s", e1.getMessage());
        if (getView() != null)
            getView().hideLoading();
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").e(e1.toString());
    }

    public void fetchVideoUrl() {
        addDisposable(repository.getVideo()
                .subscribe(model -> onVideoUrlLoaded(model),
                        e1 -> logError(e1)));
    }

    /**
     * On failure it both shows the first error and hides upload progress.
     */
    private void onVideoUrlLoaded(VideoModel model) {
        if (model.isSuccess()) {
            if (getView() != null)
                getView().showVideoPath(model.getPath());
        } else {
            com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("getVideoUrl error->%s", model.getErrors().get(0).getErrMsg());
            if (getView() != null) {
                getView().showError(model.getErrors().get(0).getErrMsg());
                getView().hideUploadProgress();
            }
        }
    }

    private void logError(Throwable e1) {
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("getVideoUrl error->%s", e1.getMessage());
        if (getView() != null) {
            getView().hideUploadProgress();
            getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
        }
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").e(e1.toString());
    }

    /**
     * Example: a path ending in lesson.mp4 with token folder F gives the key F/<uuid>.mp4, and on
     * success the URL baseurl/<uuid>.mp4; both are built from the same fileName, so they point to
     * the same object.
     */
    private void doUpload(QiNiuTokenModel qiNiuTokenModel, String path) {
        uploading = true;
        File file = new File(path);
        String fileName = buildFileName(file.getName());
        uploadManager.put(path, qiNiuTokenModel.getFileFolder() + "/" + fileName, qiNiuTokenModel.getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        uploading = false;
                        if (responseInfo.isOK()) {
                            if (getView() != null) {
                                getView().showUploadedUrl(qiNiuTokenModel.getBaseurl() + "/" + fileName);
                            }
                        } else if (responseInfo.isCancelled()) {
                            if (uploadListener != null) {
                                uploadListener.cancelled();
                            }

                            com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("upVideoFile cancel->%s", responseInfo.isCancelled());
                        } else {
                            if (getView() != null)
                                getView().hideLoading();
                            com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("upVideoFile error->%s", responseInfo.error);
                        }
                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    // Forwards each percent value from the uploader to showUploadProgress without
                    // changing it.
                    @Override
                    public void progress(String key, double percent) {
                        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("upVideoFile ->%s percent->%s", key, percent);
                        if (getView() != null) {
                            getView().showUploadProgress(percent);
                        }
                    }
                }, // the uploader polls this signal to stop a running upload
                () -> isCancelled()));
    }

    /**
     * Supplies the cancellation signal that the upload options poll.
     */
    private boolean isCancelled() {
        return cancelled;
    }

    // Random file name that keeps the original extension, if there is one
    private String buildFileName(String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(UUID.randomUUID().toString());
        // lastIndexOf keeps only the final extension, so a.tar.gz gives .gz; a name with no dot
        // leaves just the UUID.
        int dotIndex = fileName.lastIndexOf(".");
        String fileExt = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        if (!TextUtils.isEmpty(fileExt)) {
            sb.append(fileExt);
        }
        return sb.toString();
    }

    /**
     * Lets a caller react to a cancelled upload; set through setUploadListener and removed through
     * clearUploadListener.
     */
    public interface UploadListener {

        void cancelled();
    }
}
