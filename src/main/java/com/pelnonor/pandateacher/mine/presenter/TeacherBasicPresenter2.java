/*
 * Drives the teacher basic-profile screen. It loads areas, the full teacher record and the profile
 * through TeacherRepository, and passes results or the first error message to the attached view.
 * It also uploads media to Qiniu before submitting the teacher's details. Uploads need an upload
 * token: the first error-free token response is kept in qiNiuToken and reused by later uploadVideo
 * and uploadTeacherMedia calls. For the media path, files are compressed and put under folder/UUID
 * keys, and the form goes to submitTeacherInfo only after every upload callback has reported; the
 * shared cancelled flag backs every upload's cancellation signal.
 */
package com.pelnonor.pandateacher.mine.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandalibrary2.compresshelper.CompressHelper;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.index.model.TeacherProfile;
import com.pelnonor.pandateacher.mine.api2.TeacherRepository;
import com.pelnonor.pandateacher.mine.contract.TeacherInfoContract;
import com.pelnonor.pandateacher.mine.model.AreaModel;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;
import com.pelnonor.pandateacher.storage.LocalCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * <p>基本资料</p>
 */

public class TeacherBasicPresenter2<V extends TeacherInfoContract.TeacherInfoView>
        extends BasePresenter<V> {
    /**
     * Single shared presenter. The constructor is private, so callers obtain it only through
     * getInstance.
     */
    private static TeacherBasicPresenter2 instance = null;
    /**
     * Read from Qiniu upload threads through isFileUploadCancelled and isUploadCancelled, hence
     * volatile. Only setCancelled changes it, so a caller that cancelled must set it back to false
     * before uploads can run to completion again.
     */
    private volatile boolean cancelled = false;

    /**
     * One UploadManager serves both the single video upload and the batch media upload.
     */
    private UploadManager uploadManager = new UploadManager();
    private TeacherRepository repository = new TeacherRepository();
    /**
     * Cached token, set from the first response whose errors list is null or empty. Nothing here
     * clears it, so the same folder, upload token and base URL are used for every later upload
     * this presenter starts.
     */
    private QiNiuTokenModel qiNiuToken;

    private TeacherBasicPresenter2() {
    }

    /**
     * Both upload cancellation callbacks return this value, so passing true asks in-flight puts to
     * stop.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Double-checked creation: the outer check avoids taking the class lock once an instance
     * exists, and the inner check stops two threads that both saw null from each building one.
     */
    public static TeacherBasicPresenter2 getInstance() {
        if (instance == null) {
            synchronized (TeacherBasicPresenter2.class) {
                if (instance == null) {
                    instance = new TeacherBasicPresenter2();
                }
            }
        }
        return instance;
    }

    public void loadAreas() {
        // Success and failure go to showAreas and showAreasError; addDisposable tracks the
        // subscription.
        addDisposable(repository.getAreas()
                .subscribe(this::showAreas, this::showAreasError));
    }

    /**
     * A failed response shows only the first error's message, so the errors list must hold at
     * least one entry whenever isSuccess is false.
     */
    private void showAreas(AreaModel response) {
        if (response.isSuccess()) {
            if ((getView()) != null) {
                getView().showArea(response);
            }
        } else {
            if ((getView()) != null) {
                getView().showError(response.getErrors().get(0).getErrMsg());
            }
        }
    }

    /**
     * Transport failures show the generic network_error string to the user; the exception text
     * only goes to the log.
     */
    private void showAreasError(Throwable throwable) {
        if ((getView()) != null) {
            getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
        }
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").e(throwable.toString());
    }

    public void loadTeacherInfo() {
        addDisposable(repository.getTeacherFull()
                .subscribe(this::showTeacherInfo, this::showTeacherInfoError));
    }

    /**
     * On a failed response the view gets the error message first and then the empty state.
     * showTeacherInfoError uses the reverse order.
     */
    private void showTeacherInfo(TeacherFullModel response) {
        if (response.isSuccessful()) {
            if ((getView()) != null) {
                getView().showTeacherInfo(response);
            }
        } else {
            com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                    .e("getTeacherInfo->onThrowError:%s", response.getErrors().get(0).getErrMsg());
            if ((getView()) != null) {
                getView().showError(response.getErrors().get(0).getErrMsg());
                getView().showEmpty();
            }
        }
    }

    private void showTeacherInfoError(Throwable throwable) {
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                .e("getTeacherInfo->onThrowError:%s", throwable.toString());
        if ((getView()) != null) {
            getView().showEmpty();
            getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
        }
    }

    /**
     * A path that does not exist returns silently. With a cached token the upload starts at once
     * and loading is not shown. Otherwise loading is shown, a token is fetched, and the flow
     * continues in onVideoTokenReceived.
     */
    public void uploadVideo(Context context, String videoPath) {
        File file = new File(videoPath);
        if (!file.exists()) return;
        if (qiNiuToken != null) {
            putVideoFile(context, qiNiuToken, file);
            return;
        }
        if ((getView()) != null) {
            getView().showLoading();
        }
        addDisposable(repository.getQiNiuToken()
                .subscribe(token -> onVideoTokenReceived(context, file, token),
                        this::showVideoTokenError));
    }

    /**
     * A non-empty errors list counts as failure whatever else the response holds. On success the
     * token is cached before uploading, so the next call takes the shortcut in uploadVideo.
     */
    private void onVideoTokenReceived(Context context, File file, QiNiuTokenModel response) {
        if (response.getErrors() != null && !response.getErrors().isEmpty()) {
            com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                    .d("getQiNiuToken complete->%s", response.getErrors().get(0).getErrMsg());
            if ((getView()) != null) {
                getView().showError(response.getErrors().get(0).getErrMsg());
                getView().hideLoading();
            }
        } else {
            qiNiuToken = response;
            putVideoFile(context, qiNiuToken, file);
        }
    }

    private void showVideoTokenError(Throwable throwable) {
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                .d("getQiNiuToken complete->%s", throwable.getMessage());
        if ((getView()) != null) {
            getView().hideLoading();
            getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
        }
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").e(throwable.toString());
    }

    private void putVideoFile(Context context, QiNiuTokenModel tokenModel, File file) {
        // The input passes through createCompressHelper with type 1, which sets the 400 by 400
        // limits, and the compressed result is what gets uploaded.
        File compressFile = createCompressHelper(context, 1).compressFile(file);
        // The key is a random UUID plus the compressed file's extension. It is stored under the
        // token's folder, and the same key later builds the public URL.
        String key = generateFileKey(compressFile.getName());
        uploadManager.put(compressFile, tokenModel.getFileFolder() + "/" + key,
                tokenModel.getUptoken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo,
                                         JSONObject jsonObject) {
                        if (responseInfo.isOK()) {
                            try {
                                if ((getView()) != null) {
                                    // With base "b" and key "k.jpg", the URL handed to the view is
                                    // "b/k.jpg".
                                    String url = tokenModel.getBaseurl() + '/' + key;
                                    getView().showUploadSuccess(url);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                                        .d("upVideoFile error->%s", e.getMessage());
                                if ((getView()) != null) {
                                    getView().showUploadError(e.getMessage());
                                }
                            }
                        } else {
                            if ((getView()) != null) {
                                getView().showUploadError(responseInfo.error);
                            }
                        }
                        // Runs after both the success and the failure branch, so loading is hidden
                        // in either case.
                        if ((getView()) != null) {
                            getView().hideLoading();
                        }
                    }
                }, new UploadOptions(null, null, false,
                        null, TeacherBasicPresenter2.this::isFileUploadCancelled));
    }

    private boolean isFileUploadCancelled() {
        return cancelled;
    }

    /**
     * <p>上传所选文件并提交教师资料</p>
     */
    public void uploadTeacherMedia(Context context, TeacherFullModel.Teacher teacher, List<LocalMedia> selectList) {
        // Unlike uploadVideo, loading is shown before the token check, so the cached and fetched
        // paths both start with loading visible; the later completion handlers hide it.
        if (getView() != null)
            getView().showLoading();
        if (qiNiuToken != null) {
            startMediaUpload(context, teacher, qiNiuToken, selectList);
            return;
        }

        addDisposable(repository.getQiNiuToken()
                .subscribe(response -> onMediaTokenReceived(context, teacher, selectList, response),
                        this::showMediaTokenError));
    }

    /**
     * Same token handling as onVideoTokenReceived. Caching here also serves later video uploads,
     * and the video path's cached token serves this one.
     */
    private void onMediaTokenReceived(Context context, TeacherFullModel.Teacher teacher, List<LocalMedia> selectList,
                                      QiNiuTokenModel response) {
        if (response.getErrors() != null && !response.getErrors().isEmpty()) {
            com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                    .d("getQiNiuToken complete->%s", response.getErrors().get(0).getErrMsg());
            if ((getView()) != null) {
                getView().showError(response.getErrors().get(0).getErrMsg());
                getView().hideLoading();
            }
        } else {
            qiNiuToken = response;
            startMediaUpload(context, teacher, qiNiuToken, selectList);
        }
    }

    private void showMediaTokenError(Throwable throwable) {
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                .d("getQiNiuToken complete->%s", throwable.getMessage());
        if ((getView()) != null) {
            getView().hideLoading();
            getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
        }
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").e(throwable.toString());
    }

    /**
     * The profile is saved to LocalCache on success, and errors are only logged. No view is
     * touched, which is why the handlers can be static.
     */
    public void loadProfile() {
        addDisposable(
                repository.getTeacherProfile().subscribe(TeacherBasicPresenter2::saveProfile,
                        TeacherBasicPresenter2::logProfileError));
    }

    private static void saveProfile(ResponseModel<TeacherProfile> response) {
        if (response.isSuccess()) {
            LocalCache.saveTeacherProfile(response.getData());
        }
    }

    private static void logProfileError(Throwable throwable) {
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").e(throwable.toString());
    }

    /**
     * Copies the list into an array, stores it on the teacher, then submits every form field
     * together with it. The order is kept: mime type 4 paths come first, then uploaded URLs in the
     * order their callbacks completed.
     */
    private void uploadTeacherInfo(TeacherFullModel.Teacher teacher, List<String> networkFiles) {
        String[] fileUrls = new String[networkFiles.size()];
        for (int j = 0; j < networkFiles.size(); j++) {
            fileUrls[j] = networkFiles.get(j);
        }
        teacher.setFile(fileUrls);
        addDisposable(repository
                .submitTeacherInfo(teacher.getThumb(), teacher.getName(),
                        teacher.getGender(), teacher.getCollege(),
                        teacher.getMajor(), teacher.getIsGraduate(),
                        teacher.getProvinceCode(), teacher.getCityCode(),
                        teacher.getLearnYear(), teacher.getStartYear(),
                        teacher.getMusicLevel(), teacher.getRadio(),
                        teacher.getEducational(), teacher.getTeachingStyle(),
                        teacher.getAward(), teacher.getTeachingResults(),
                        teacher.getFile())
                .subscribe(this::onTeacherInfoUploaded, this::logError));
    }

    /**
     * Success puts the view into its retry state. Failure shows and logs the first error. Loading
     * is hidden in both cases.
     */
    private void onTeacherInfoUploaded(ErrorsListModel response) {
        if (response.checkResponseSuccess()) {
            if ((getView()) != null) {
                getView().showRetry();
            }
        } else {
            if ((getView()) != null) {
                getView().showError(response.getErrors().get(0).getErrMsg());
            }
            com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                    .d("uploadTeacherInfo percent->%s", response.getErrors().get(0).getErrMsg());
        }
        if ((getView()) != null) {
            getView().hideLoading();
        }
    }

    /**
     * Handles a transport failure of the submit call by hiding loading, showing the generic
     * network message and logging the exception.
     */
    private void logError(Throwable throwable) {
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").d("uploadTeacherInfo percent->%s", throwable.getMessage());
        if ((getView()) != null) {
            getView().hideLoading();
            getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
        }
        com.orhanobut.logger.Logger.t("TeacherBasicPresenter").e(throwable.toString());
    }

    /**
     * Returns compressed copies of the entries that have non-empty paths. Empty paths, exceptions
     * during compression, and results that do not exist are skipped, so the output can be shorter
     * than the input. Null or empty input gives an empty list. Type 0 selects the larger 1920 by
     * 1080 limits.
     */
    private List<File> compressFiles(Context context, List<LocalMedia> list) {
        List<File> resultFileList = new ArrayList<>();
        if (list == null || list.isEmpty()) return resultFileList;
        //构建者模式设置压缩参数
        CompressHelper compressHelper = createCompressHelper(context, 0);
        int count = list.size();
        for (int i = 0; i < count; i++) {
            String path = list.get(i).getPath();
            if (!TextUtils.isEmpty(path)) {
                try {
                    File oldFile = new File(path);
                    File newFile = compressHelper.compressFile(oldFile);
                    if (newFile.exists()) {
                        resultFileList.add(newFile);
                    }
                } catch (Exception e) {
                    Log.d("compressFiles", "failed for catch");
                }
            }
        }
        return resultFileList;
    }

    private void startMediaUpload(Context context, TeacherFullModel.Teacher teacher, QiNiuTokenModel response,
                                  List<LocalMedia> selectList) {
        // Moves the compression and uploads off the calling thread onto a new cached pool.
        // shutdown lets the submitted task finish and then allows the pool's thread to end.
        ExecutorService service = Executors.newCachedThreadPool();
        service.execute(() -> runMediaUpload(context, teacher, response, selectList));
        service.shutdown();
    }

    private void runMediaUpload(Context context, TeacherFullModel.Teacher teacher, QiNiuTokenModel response,
                                List<LocalMedia> selectList) {
        uploadMediaFiles(context, teacher, response, selectList);
    }

    private void uploadMediaFiles(Context context, TeacherFullModel.Teacher teacher, QiNiuTokenModel response,
                                  List<LocalMedia> selectList) {
        //MIME 类型为 4 的直接使用路径，其余压缩后上传
        List<String> succeedList = new ArrayList<>();
        // succeedList is shared with the upload callbacks, which later append uploaded URLs after
        // the paths added here.
        List<LocalMedia> compressSelectedList = new ArrayList<>();
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia localMedia = selectList.get(i);
            if (localMedia.getMimeType() == 4) {
                succeedList.add(localMedia.getPath());
            } else {
                compressSelectedList.add(localMedia);
            }
        }
        List<File> files = compressFiles(context, compressSelectedList);//压缩
        // Reached when every item is mime type 4 or no compression produced a file. The form is
        // then submitted with only those paths, which can mean an empty array.
        if (files.isEmpty()) {//直接提交
            uploadTeacherInfo(teacher, succeedList);
            return;
        }
        // errorList collects the keys reported for failed uploads. Both lists are appended from
        // upload callbacks, and only their combined size decides completion.
        List<String> errorList = new ArrayList<>();
        // Only the size of this list matters, as the completion target. With 3 mime type 4 items
        // and 2 compressed files it holds the first 5 selected items.
        List<LocalMedia> expectedList = new ArrayList<>(selectList.subList(0, succeedList.size() + files.size()));
        for (File file : files) {
            // Each file gets its own UUID key. The lambda captures it, so the URL is built from
            // the key that was sent and not from the key the callback reports.
            String key = generateFileKey(file.getName());
            uploadManager.put(file, response.getFileFolder() + "/" + key, response.getUptoken(),
                    (key1, responseInfo, jsonObject) ->
                            onMediaFileUploaded(response, key, succeedList, errorList, expectedList, teacher, key1, responseInfo,
                                    jsonObject), new UploadOptions(null, null, false,
                            null, TeacherBasicPresenter2.this::isUploadCancelled));
        }
    }

    private void onMediaFileUploaded(QiNiuTokenModel response, String key, List<String> succeedList, List<String> errorList, List<LocalMedia> selectList, TeacherFullModel.Teacher teacher, String s, ResponseInfo responseInfo, JSONObject jsonObject) {
        // Each callback adds exactly one entry to succeedList or to errorList, which keeps the
        // completion count in step with the number of uploaded files.
        if (responseInfo.isOK()) {
            try {
                String url = response.getBaseurl() + '/' + key;
                com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                        .d("uploadFileToQiNiu complete->%s", url);
                succeedList.add(url);
            } catch (Exception e) {
                com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                        .d("uploadFileToQiNiu e->%s", e.getMessage());
                // A failure records the key reported by the upload library, which may differ from
                // the captured key.
                errorList.add(s);
            }
        } else {
            com.orhanobut.logger.Logger.t("TeacherBasicPresenter")
                    .d("uploadFileToQiNiu e->%s", responseInfo.error);
            errorList.add(s);
        }
        // The batch is done once successes plus failures equal the size of selectList. succeedList
        // already holds the mime type 4 paths, so they count toward that total. For example, 3
        // selected items with 1 of type 4 and 2 uploads gives 1 + 2 = 3, which triggers the
        // submit. An item that compressFiles dropped is left out of the total, since the list
        // passed in is only as long as the type 4 entries plus the compressed files.
        if (succeedList.size() + errorList.size() == selectList.size()) {
            // Any single failed file blocks the submit: the user sees the upload_info_fail toast
            // and loading is hidden.
            if (errorList.isEmpty()) {
                uploadTeacherInfo(teacher, succeedList);
            } else {
                ToastUtils.showError(R.string.upload_info_fail);
                if ((getView()) != null) {
                    getView().hideLoading();
                }
            }
        }
    }

    private boolean isUploadCancelled() {
        return cancelled;
    }

    /**
     * Both modes produce JPEG at quality 80. Type 1 caps images at 400 by 400; any other value
     * caps them at 1920 high and 1080 wide. The video path uses 1 and the image path uses 0.
     */
    private CompressHelper createCompressHelper(Context context, int type) {
        CompressHelper.Builder builder = new CompressHelper.Builder(context);
        builder.setQuality(80);
        builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
        if (type == 1) {//小尺寸
            builder.setMaxHeight(400.0F);
            builder.setMaxWidth(400.0F);
        } else {
            builder.setMaxHeight(1920.0F);
            builder.setMaxWidth(1080.0F);
        }
        return builder.build();
    }

    /**
     * Appends everything from the last dot onward to a random UUID. "clip.mp4" gives "<uuid>.mp4".
     * A name without a dot yields the bare UUID, and a name ending in a dot keeps only that dot.
     */
    private String generateFileKey(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(UUID.randomUUID().toString());
        int dotIndex = name.lastIndexOf(".");
        String fileName = dotIndex >= 0 ? name.substring(dotIndex) : "";
        if (!TextUtils.isEmpty(fileName)) {
            sb.append(fileName);
        }
        return sb.toString();
    }
}
