/*
 * Uploads annotated score pages. uploadStaff finds the last page with drawing steps and starts one
 * background thread. On that thread uploadInBatch walks the pages in order and, for each page with
 * doodles, asks the view to show it and waits. It then renders the page image with its strokes and
 * text labels into a bitmap and posts it as a multipart file part. A one-permit semaphore keeps
 * one request in flight: the success or error callback releases it, or the loop does when no
 * request was made. UI event 218 is sent when uploading starts, and 219 when the final page's
 * upload ends either way.
 */
package com.pelnonor.core.component.staff.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleView;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;
import com.pelnonor.core.component.staff.doodle.model.StaffModel;
import com.pelnonor.core.component.staff.music.MusicEditApi;
import com.pelnonor.core.component.staff.util.ImageCache;
import com.pelnonor.core.component.staff.util.StaffBitmapUtils;
import com.pelnonor.core.model.ErrorsModel;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.model.ResponseModel2;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.core.util.PreferenceUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StaffPresenter extends BasePresenter<StaffContract.StaffView> {

    private Context context;
    /**
     * Pages from the latest uploadStaff call; snapshotStaff reads a page's doodle channel and
     * models from it by index on the worker thread.
     */
    private CopyOnWriteArrayList<StaffModel> staffModels;
    /**
     * One permit, taken before each page and given back when that page's request calls back or is
     * never made; uploadStaff creates a new one each time it starts an upload.
     */
    private Semaphore semaphore;

    private MusicEditApi staffRepository = new MusicEditApi();
    /**
     * Index of the last non-whiteboard page holding a step 3000, 3001, 3002 or 3010; when that
     * page finishes or fails, event 219 is sent.
     */
    private int finalIndex;
    private int canvasWidth;
    private int canvasHeight;

    public void uploadStaff(final Context context,
                            int schedule_id,
                            CopyOnWriteArrayList<StaffModel> tunes,
                            int screenWidth,
                            int screenHeight,
                            int[] type) {
        this.context = context;
        this.staffModels = tunes;
        this.canvasWidth = screenWidth;
        this.canvasHeight = screenHeight;

        boolean hasDoodle = false;
        // The scan keeps overwriting finalIndex, so it ends at the highest qualifying page: steps
        // on pages 0 and 2 give finalIndex 2.
        for (int j = 0; j < tunes.size(); j++) {
            StaffModel staffModel = tunes.get(j);
            if (staffModel.getTunesModel() != null && !staffModel.getTunesModel().isWhiteBoard()) {
                for (DoodleModel doodleModel : tunes.get(j).getDoodleModels()) {
                    if (doodleModel.getStep() == 3000 ||
                            doodleModel.getStep() == 3001 ||
                            doodleModel.getStep() == 3002 ||
                            doodleModel.getStep() == 3010) {
                        finalIndex = j;
                        hasDoodle = true;
                    }
                }
            }
        }

        Logger.t("StaffPresenter").d("uploadStaff->has doodle model:%s, finalIndex:%d", hasDoodle, finalIndex);
        if (hasDoodle) {
            // Event 218 is sent and a thread started only when a qualifying step exists. The batch
            // then runs as the single task of a pool that shutdown closes to new tasks while
            // letting this one finish.
            ComponentMessenger.sendUiEvent(218);
            // 1.定义一个带缓存的线程池
            ExecutorService executorService = Executors.newCachedThreadPool();
            //2. 创建Semaphore, 同时只允许一个上传请求进行
            semaphore = new Semaphore(1);
            //3.开启线程
            executorService.execute(() -> uploadInBatch(tunes, context, schedule_id, type));
            //4.关闭线程池
            executorService.shutdown();
        }
    }

    private void uploadInBatch(CopyOnWriteArrayList<StaffModel> tunes
            , final Context context,
                               int schedule_id,

                               int[] type) {
        // A page is skipped without touching the semaphore when it has no tunes model, is a
        // whiteboard, or has no doodle models.
        for (int j = 0; j < tunes.size(); j++) {
            MusicListModel.TunesModel tunesModel = tunes.get(j).getTunesModel();
            if (tunesModel == null || tunesModel.isWhiteBoard()) {
                continue;
            }
            String originUrl = tunesModel.getFullPicUrl(context);
            if (tunes.get(j).getDoodleModels().size() == 0) {
                continue;
            }
            final int index = j;
            Logger.t("StaffPresenter").d("uploadStaff->%d", index);
            try {
                // Blocks until the previous page's request has called back; if the wait is
                // interrupted, the exception is only logged and this page is still processed.
                semaphore.acquire();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Logger.t("StaffPresenter").d("semaphore.acquire() Exception e %s", ex.toString());
            }

            try {
                //加载页面，生成涂抹数据并截屏之后再进行网络请求
                getView().loadPageIndex(j);
                Logger.t("StaffPresenter").d("getView().loadPageIndex(index) success");
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Logger.t("StaffPresenter").d("getView().loadPageIndex(index) Exception e %s", ex.toString());
                ex.printStackTrace();
            }

            StaffModel staffModel = tunes.get(index);
            Logger.t("StaffPresenter").d("staffModel %d get over", index);
            // The page's stored width and height set the snapshot size; a zero in either makes the
            // upload fail at once.
            boolean success = uploadStaffImage(index, originUrl, schedule_id, type, staffModel.getWidth(), staffModel.getHeight());
            Logger.t("StaffPresenter").d("uploadStaffInBatch result %s", success + "");
            // False means no request was sent, so no callback will release the permit or report
            // the final page; both happen here instead.
            if (!success) {
                //失败时直接释放
                semaphore.release();
                if (index == finalIndex) {
                    ComponentMessenger.sendUiEvent(219);
                }
            }

        }


    }

    /**
     * Returns true as soon as the request is subscribed, not when it succeeds; the outcome arrives
     * later in onUploadSuccess or onUploadError.
     */
    private boolean uploadStaffImage(final int index, String originUrl, int scheduleId, int[] types, int width, int height) {
        if (width == 0 || height == 0) {
            Logger.t("StaffPresenter").d("uploadStaffInBatch->%s", "staff size is zero");
            return false;
        }

        byte[] data = getStaffBytes(index, originUrl, width, height);
        if (data == null) {
            Logger.t("StaffPresenter").d("uploadStaffInBatch->%s", "staff bitmap data null");
            return false;
        }
        Map<String, RequestBody> bodyMap = new LinkedHashMap<>();
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), data);
        // Retrofit uses the map key as the part name, so the quotes inside the key add a filename:
        // index 3 gives part tune[] with filename 3.jpg.
        bodyMap.put("tune[]\"; filename=\"" + index + ".jpg", requestBody);
        // Only types[0] to types[3] are read, so the array needs at least four entries; the fifth
        // type part is always 0.
        addDisposable(staffRepository.upLoadEditMusic(scheduleId, types[0], types[1], types[2],types[3],0, bodyMap)
                .subscribe(responseModel -> onUploadSuccess(index, responseModel), throwable -> onUploadError(index, throwable)));
        return true;
    }

    //解析响应相关
    private void onUploadSuccess(int index, ResponseModel2 responseModel) {
        // The permit is released before the response body is checked, so a reply that reports an
        // error still lets the next page start.
        if (semaphore != null) {
            semaphore.release();
        }
        if (index == finalIndex) {
            ComponentMessenger.sendUiEvent(219);
        }
        //判断请求是否成功
        if (!responseModel.checkResponseSuccess()) {
            // On a failed response, the first entry of the errors list is cast to ErrorsModel to
            // log its message.
            Logger.t("StaffPresenter").d("uploadStaffInBatch->index:%d, finalIndex:%d, error %s", index, finalIndex, ((ErrorsModel) responseModel.getErrors().get(0)).getErrMsg());
        } else {
            Logger.t("StaffPresenter").d("uploadStaffInBatch->index:%d, finalIndex:%d", index, finalIndex);
        }
    }

    private void onUploadError(int index, Throwable throwable) {
        Logger.t("StaffPresenter").d("uploadStaffInBatch->index:%d, finalIndex:%d, error %s", index, finalIndex, throwable.getMessage());
        if (semaphore != null) {
            semaphore.release();
        }
        if (index == finalIndex) {
            ComponentMessenger.sendUiEvent(219);
        }
    }

    /**
     * A null snapshot becomes null here, which uploadStaffImage treats as a failed page; otherwise
     * StaffBitmapUtils turns the bitmap into bytes.
     */
    private byte[] getStaffBytes(final int index, String originUrl, int width, int height) {
        Bitmap currentBitmap = snapshotStaff(index, originUrl, width, height);
        if (currentBitmap == null) {
            Logger.t("StaffPresenter").d("getStaffBitmap->%s", "bitmap null");
            return null;
        } else {
            return StaffBitmapUtils.saveBitmapToByteArray(currentBitmap);
        }
    }

    private Bitmap snapshotStaff(final int index, String originUrl, int currentWidth, int currentHeight) {
        // get on the FutureTarget blocks the calling thread, here the upload worker, until Glide
        // loads the image at this size or fails.
        FutureTarget<Drawable> futureTarget = Glide.with(context)
                .load(originUrl)
                .submit(currentWidth, currentHeight);
        Bitmap currentBitmap = null;
        try {
            // The loaded drawable is cast to BitmapDrawable, then its bitmap is passed through
            // DensityUtil.zoomImg with the target size.
            currentBitmap = ((BitmapDrawable) futureTarget.get()).getBitmap();
            currentBitmap = DensityUtil.zoomImg(currentBitmap, currentWidth, currentHeight);
        } catch (ExecutionException ex) {
            Logger.t("StaffPresenter").e("snapshotDoodleView->%s", ex.getMessage());
        } catch (InterruptedException ex) {
            Logger.t("StaffPresenter").e("snapshotDoodleView-> catch InterruptedException: %s", ex.getMessage());
        }
        Bitmap doodleBitmap;
        //如果底图加载成功
        if (currentBitmap != null) {
            //先绘图，再绘制涂抹信息
            Canvas canvas = new Canvas(currentBitmap);
            canvas.drawBitmap(currentBitmap, 0, 0, null);
            // The page's doodle strokes are painted over the base image before the text labels, so
            // the labels land on top.
            DoodleView.drawForSnapShot(canvas, staffModels.get(index).getDoodleChannel());
            List<DoodleModel> doodleModels = staffModels.get(index).getDoodleModels();
            //遍历是否有label涂抹，有的话进行合成
            Logger.t("StaffPresenter").d("snapshotDoodleView:DoodleModels size->%d", doodleModels.size());
            for (DoodleModel doodleModel : doodleModels) {
                // Each 3010 step centres the cached bitmap "label_<labelIndex>" on its point: x
                // and y are fractions of the page size, minus half the stored label size. For
                // example, x 0.5 on an 800-wide page with a 100-wide label draws at 350. A label
                // with no cached bitmap is skipped.
                if (doodleModel.getStep() == 3010) {//如果有添加文字
                    Logger.t("StaffPresenter").d("snapshotDoodleView:label->%s",  doodleModel.toString());
                    int index2 = doodleModel.getLabelIndex();
                    Bitmap bitmap = ImageCache.get(context).getAsBitmap("label_" + index2);
                    if (bitmap != null) {
                        canvas.drawBitmap(
                                bitmap,
                                doodleModel.getX() * currentWidth - (int) PreferenceUtils.get(context, index2 + "label_width", 0) / 2f,
                                doodleModel.getY() * currentHeight - (int) PreferenceUtils.get(context, index2 + "label_height", 0) / 2f,
                                new Paint());
                    }
                }
            }
            doodleBitmap = currentBitmap;
        } else {
            // A failed base-image load returns null, and getStaffBytes passes it up as a failed
            // page.
            doodleBitmap = null;
        }

        return doodleBitmap;
    }

}
