/*
 * Declares the callbacks a class detail screen implements so ClassDetailPresenter can push results
 * to it: course detail, classroom entry status, AI practice data, device update success, error
 * text, a failed-load state and hiding the loading indicator.
 */
package com.pelnonor.pandateacher.timetable.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.timetable.model.AiPracticeModel;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;
import com.pelnonor.pandateacher.timetable.model.StatusModel;

public interface ClassDetailContract {
  interface ClassDetailView extends BaseView{
    // 展示课程详情数据
    void showClassDetail(ClassDetailModel model);
    // 展示失败状态
    void onLoadFailed();
    // 展示进入教室响应状态
    void showEnterClassroomStatus(StatusModel statusModel);
    // 展示错误信息
    void showError(String error);
    // 展示AI练习数据
    void showAiPractice(AiPracticeModel.PracticeDetail data);
    // 关闭加载状态
    void hideLoading();
    // 设备信息更新成功
    void onUpdateSucceeded();
  }
}
