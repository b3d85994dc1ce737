/*
 * Exposes banners for positions 1, 3 and 6 as three separate LiveData holders. Each getter starts
 * a new request through BannerRepository, registers the subscription with addDisposable, and
 * returns its holder at once. The result arrives later via postValue: either the server response,
 * or a ResponseModel built from the error by fromThrowable.
 */
package com.pelnonor.pandalibrary.banner.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnonor.pandalibrary.banner.model.BannerList;
import com.pelnonor.pandalibrary.banner.repository.BannerRepository;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandalibrary.base.viewmodel.BaseViewModel;

public class BannerViewModel extends BaseViewModel {

    private MutableLiveData<ResponseModel<BannerList>> bannersPos3;
    private BannerRepository repository;
    private MutableLiveData<ResponseModel<BannerList>> bannersPos1;
    private MutableLiveData<ResponseModel<BannerList>> bannersPos6;

    public BannerViewModel() {
        bannersPos3 = new MutableLiveData<>();
        bannersPos1 = new MutableLiveData<>();
        bannersPos6 = new MutableLiveData<>();
        repository = new BannerRepository();
    }
    /**
     * Each call fires another request and returns the same LiveData, so repeated calls post
     * repeatedly to the same observers.
     */
    public LiveData<ResponseModel<BannerList>> getBannersPos3() {
        addDisposable(repository.loadBanners(3)
                .subscribe(this::onPos3Success, this::onPos3Error));
        return bannersPos3;
    }
    private void onPos3Success(ResponseModel pos3List) {
        bannersPos3.postValue(pos3List);
    }
    /**
     * Errors become a value instead of propagating, so observers receive failures through the same
     * LiveData and must inspect the ResponseModel.
     */
    private void onPos3Error(Throwable throwable) {
        bannersPos3.postValue(new ResponseModel<>(fromThrowable(throwable)));
    }

    public LiveData<ResponseModel<BannerList>> getBannersPos1() {
        addDisposable(repository.loadBanners(1)
                .subscribe(this::onPos1Success, this::onPos1Error));
        return bannersPos1;
    }
    private void onPos1Success(ResponseModel pos1List) {
        bannersPos1.postValue(pos1List);
    }
    private void onPos1Error(Throwable throwable) {
        bannersPos1.postValue(new ResponseModel<>(fromThrowable(throwable)));
    }

    public LiveData<ResponseModel<BannerList>> getBannersPos6() {
        addDisposable(repository.loadBanners(6)
                .subscribe(this::onPos6Success, this::onPos6Error));
        return bannersPos6;
    }
    private void onPos6Success(ResponseModel pos6List) {
        bannersPos6.postValue(pos6List);
    }
    private void onPos6Error(Throwable throwable) {
        bannersPos6.postValue(new ResponseModel<>(fromThrowable(throwable)));
    }

}
