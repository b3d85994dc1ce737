/*
 * Defines how the classroom screen and its presenter talk to each other. ClassroomView lists the
 * display actions a presenter can trigger: loading, mic and camera state, warnings, toasts,
 * reconnection, class end and leaving. Presenter lists the calls the screen makes into the
 * presenter.
 */
package com.pelnonor.pandalibrary2.ui.classroom.presenter;

import android.content.Context;

import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.mvp.BaseView;

import java.util.List;

/*
* 描述:     课堂页面的抽象处理
*/
public class ClassroomContract {

    public interface ClassroomView extends BaseView {
        void leaveClassroom();

        void showWarningRes(int resId);

        void showToast(String message);

        void showMessage(String message, boolean critical);

        void showTunes(List<MusicListModel.TunesModel> model, boolean critical);

        void showCameraOn();

        void showCameraOff();

        void showLoading();

        void showVideoOn();

        void hideLoading();

        void showMicOff();

        void showMicOn();

        void showReconnected();

        /**
         * The presenter uses this context to load strings and to show its quit dialog.
         */
        Context getContext();

        void showClassEnded();

    }

    public interface Presenter<V extends ClassroomView> {
        void showWarningRes(int res);

        void createChannel(int audioMode, String otherClassID, int classMode, int channelProfile, boolean isRecordMode);

        void onPageChanged(int classMode);

        void getImToken(int dataChannel);
    }
}
