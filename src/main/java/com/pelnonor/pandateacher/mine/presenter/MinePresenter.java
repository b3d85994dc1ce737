/*
 * Loads the teacher's schedule count and full profile through ScheduleRepository and passes
 * results to a MineInfoView. Each subscription is passed to addDisposable, and every callback
 * checks getView() for null before touching the view. A successful schedule count is also written
 * to LocalCache before it is shown. getInstance offers one shared instance, while the public
 * constructor still lets callers create separate ones.
 */
package com.pelnonor.pandateacher.mine.presenter;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.api2.ScheduleRepository;
import com.pelnonor.pandateacher.mine.contract.MineInfoContract;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;
import com.pelnonor.pandateacher.storage.LocalCache;

public class MinePresenter<V extends MineInfoContract.MineInfoView> extends BasePresenter<V> {

    private ScheduleRepository repository;
    /**
     * Created lazily by getInstance; it is a raw type, so callers receive an unparameterised
     * presenter.
     */
    private static MinePresenter instance;

    public MinePresenter() {
        super();
        repository = new ScheduleRepository();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check keeps two threads that both passed the outer check from each creating one.
     */
    public static MinePresenter getInstance() {
        if (instance == null) {
            synchronized (MinePresenter.class) {
                if (instance == null) {
                    instance = new MinePresenter();
                }
            }
        }
        return instance;
    }

    public void fetchScheduleNum() {
        addDisposable(repository.getScheduleNum()
                .subscribe(model -> onScheduleNum(model),
                        e1 -> onScheduleNumError(e1)));
    }

    /**
     * The model's own success flag decides the path; on failure the first error's message is
     * shown. The cache is written even when no view is attached.
     */
    private void onScheduleNum(ScheduleNumModel scheduleNumModel) {
        if (scheduleNumModel.isSuccess()) {
            LocalCache.saveScheduleNum(scheduleNumModel);
            if (getView() != null) {
                getView().showScheduleNum(scheduleNumModel);
            }
        } else {
            if (getView() != null) {
                getView().showError(scheduleNumModel.getErrors().get(0).getErrMsg());
            }

        }
    }

    /**
     * Any thrown error shows the generic network_error string instead of the exception text; the
     * throwable itself only goes to the log.
     */
    private void onScheduleNumError(Throwable e1) {
        if (getView() != null)
            getView().showError(LibBaseApplication.getContext().getString(R.string.network_error));
        com.orhanobut.logger.Logger.t("MinePresenter").e(e1.toString());
    }

    /**
     * isRefresh is passed unchanged to showTeacherInfo so the view can tell a refresh from a first
     * load; failures on this path are logged only and the view gets no error callback.
     */
    public void fetchTeacherInfo(boolean isRefresh) {
        addDisposable(repository.getTeacherFull()
                .subscribe(model -> onTeacherInfo(isRefresh, model),
                        e1 -> logError(e1)));
    }

    private void onTeacherInfo(boolean isRefresh, TeacherFullModel teacherFullModel) {
        if (teacherFullModel.isSuccessful()) {
            if (getView() != null) {
                getView().showTeacherInfo(isRefresh, teacherFullModel);
            }
        } else {
            com.orhanobut.logger.Logger.t("MinePresenter").e("getTeacherInfo->onThrowError:%s",
                    teacherFullModel.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * Static helper that logs with the same tag and message format as the server-error branch of
     * onTeacherInfo.
     */
    private static void logError(Throwable e1) {
        com.orhanobut.logger.Logger.t("MinePresenter").e("getTeacherInfo->onThrowError:%s", e1.toString());
    }
}
