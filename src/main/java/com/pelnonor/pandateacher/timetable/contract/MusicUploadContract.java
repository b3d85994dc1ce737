/*
 * Declares the view callbacks MusicUploadPresenter drives: IM token delivery and token errors,
 * schedule save and delete outcomes, upload results, a music list shown together with the
 * isLoadMore flag passed through from the request, and loading and error messages.
 */
package com.pelnonor.pandateacher.timetable.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;

import java.util.List;

public interface MusicUploadContract {
  interface MusicUploadView extends BaseView{
    // 更新IM Token信息
    void showImToken(String token);
    // 获取IM Token失败
    void showTokenError(String errMsg);
    // 删除课表失败
    void onDeleteFailed();
    // 隐藏Loading
    void hideLoading();
    // 删除成功
    void showSaveSuccess();
    // 展示错误信息
    void showErrorMessage(String msg);
    // 保存成功
    void onSaveSucceeded();
    // 上传成功
    void onUploadSucceeded();
    // 上传失败
    void showUploadError(String errMsg);
    // 展示音乐列表
    void showMusicList(List<MusicListModel.TunesModel> tunes, boolean isLoadMore);
  }
}
