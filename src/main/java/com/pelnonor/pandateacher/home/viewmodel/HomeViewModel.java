/*
 * Loads home data through HomeRepository into one LiveData, posting results and errors alike as
 * ResponseModel values. It also exposes the message count held by the shared MessageViewModel
 * instance.
 */
package com.pelnonor.pandateacher.home.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandalibrary.base.viewmodel.BaseViewModel;
import com.pelnonor.pandateacher.home.model.HomeData;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.home.repository.HomeRepository;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.timetable.remote.ScheduleRemoteApi;

import java.util.List;

/**
 * DESC: Home页的数据、逻辑处理
 */
public class HomeViewModel extends BaseViewModel {

    private MutableLiveData<ResponseModel<List<Object>>> sectionLiveData = new MutableLiveData<>();

    private MutableLiveData<ResponseModel<HomeData>> homeDataLiveData = new MutableLiveData<>();

    private final ScheduleRemoteApi timetableHelper = new ScheduleRemoteApi();

    private final HomeRepository repository = new HomeRepository();

    // 获取首页列表
    public LiveData<ResponseModel<HomeData>> getHomeData() {
        // Each call starts a new request but returns the same LiveData, so a caller already
        // observing it gets refreshed data without observing again, as HomeFragment does on
        // refresh.
        addDisposable(repository.getHomeData()
                .subscribe(this::postHomeData
                        , this::onHomeDataError));
        return homeDataLiveData;
    }

    private void postHomeData(ResponseModel model) {
        // postValue may be called from any thread, and if two values post before the main thread
        // runs, observers get only the last.
        homeDataLiveData.postValue(model);
    }

    private void onHomeDataError(Throwable e) {
        // Wrapping the error keeps one stream, so the observer tells a failure apart by isSuccess.
        ResponseModel model = new ResponseModel(fromThrowable(e));
        homeDataLiveData.postValue(model);
        com.orhanobut.logger.Logger.t("HomeViewModel").e("getHomeData->%s", e.getMessage());
    }

    public MutableLiveData<MsgCount> getMsgCount() {
        return MessageViewModel.getInstance().getMsgCount();
    }

}
