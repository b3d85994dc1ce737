/*
 * Runs a classroom session. It builds and registers six components, waits until they are ready,
 * logs in over the data channel, and turns numbered UI events from ComponentMessenger into calls
 * on the view. Call initComponents first, then login. createChannel records the listen-class flag
 * that later screenshots and diagnosis use, and deInitComponent tears everything down. Events that
 * signal trouble or reconnection also save a screenshot and may start a network diagnosis, which
 * runs at most once every five minutes. A failed readiness wait or a 228 event opens a quit
 * dialog, and confirming it leaves the classroom.
 */
package com.pelnonor.pandalibrary2.ui.classroom.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.logger.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.component.avchannel.AVChannelComponent;
import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.core.component.avchannel.view.VideoLayout;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.CallResult;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.ComponentRegistry;
import com.pelnonor.core.component.core.ComponentResult;
import com.pelnonor.core.component.datachannel.DataChannelComponent;
import com.pelnonor.core.component.staff.StaffComponent;
import com.pelnonor.core.component.like.LikeComponent;
import com.pelnonor.core.component.ring.RingComponent;
import com.pelnonor.core.component.error.ErrorProcessComponent;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.model.MusicListModel;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.netdoctor.NetLogUploader;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary2.common.AppHelper;
import com.pelnonor.pandalibrary2.common.ScreenshotUtil;
import com.pelnonor.pandalibrary2.ui.widget.dialog.QuitClassDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ClassroomPresenter<V extends ClassroomContract.ClassroomView> extends BasePresenter<V>
        implements ComponentMessenger.UiEventListener, ClassroomContract.Presenter<V> {
    protected AVChannelComponent            avChannel;
    private   DataChannelComponent          dataChannel;
    private   StaffComponent                staffComponent;
    private   LikeComponent           whiteboardComponent;
    private   RingComponent                chatComponent;
    private   ErrorProcessComponent                toolComponent;
    /**
     * These values are kept from login so that a re-entry can log in again with the same values.
     * loginToken also serves as the user id for screenshots and network diagnosis.
     */
    private   String                        loginName, roomId, loginToken;
    private   int                           classMode;
    private   Activity                      activity;
    /**
     * createChannel sets this from isListenClass, and it is passed to screenshots and
     * NetLogUploader.
     */
    private   boolean                       isRecordMode;
    /**
     * Holds the time in ms when the last diagnosis started. It starts at 0, so the first check is
     * never held back by the five-minute limit.
     */
    private   long                          lastNetDoctorTime;
    /**
     * True while a quit dialog is on screen. showQuitClassDialog sets it and only a confirmed
     * dialog clears it.
     */
    private   AtomicBoolean                 quitDialogShowing    = new AtomicBoolean();
    /**
     * Diagnosis URLs, filled lazily from preferences by checkNetDoctor and reused after that.
     */
    private   List<String>                  netDoctorUrls        = new ArrayList<>();

    /**
     * ComponentMessenger calls this for each UI event, and codes not matched below are ignored.
     * Each case that calls checkNetDoctor saves a screenshot first.
     */
    @Override
    public void onUiEvent(int type, Object data) {
        Logger.t("ClassroomPresenter").d("onUiEvent: [%d]", type);
        switch (type) {
            // Shows the spinner with the reconnecting warning. The reconnected case below hides
            // the spinner again.
            case 208:
                getView().showLoading();
                getView().showWarningRes(R.string.warn_msg_data_channel_reconnecting);
                ScreenshotUtil.getInstance().saveScreenshot(activity, loginToken, isRecordMode);
                checkNetDoctor(activity, loginToken, isRecordMode);
                break;
            case 209:
                getView().hideLoading();
                getView().showWarningRes(R.string.warn_msg_data_channel_reconnected);
                ScreenshotUtil.getInstance().saveScreenshot(activity, loginToken, isRecordMode);
                checkNetDoctor(activity, loginToken, isRecordMode);
                break;
            case 229:
                // Re-runs the page handling with the class mode stored by initComponents.
                onPageChanged(classMode);
                break;
            case 218:
                getView().showMicOff();
                break;
            case 219:
                getView().showMicOn();
                break;
            // Calls mic off and then mic on, in that order, so the view ends in the mic-on state.
            case 220:
                getView().showMicOff();
                getView().showMicOn();
                break;
            case 222:
                getView().showLoading();
                break;
            case 223:
                getView().hideLoading();
                break;
            case 226:
                // Resets every component and logs in again on a worker thread; see
                // reEnterClassroom.
                reEnterClassroom();
                break;
            case 221:
                getView().leaveClassroom();
                break;
            case 230:
                getView().showClassEnded();
                ScreenshotUtil.getInstance().saveScreenshot(activity, loginToken, isRecordMode);
                checkNetDoctor(activity, loginToken, isRecordMode);
                break;
            case 225:
                getView().showVideoOn();
                break;
            case 228:
                // data must be the message String here; any other type throws ClassCastException.
                showQuitClassDialog((String) data);
                ScreenshotUtil.getInstance().saveScreenshot(activity, loginToken, isRecordMode);
                checkNetDoctor(activity, loginToken, isRecordMode);
                break;
            case 224:
                getView().showLoading();
                break;
            case 234: {
                // data must be an Integer here. The toast is skipped when AppHelper returns null
                // or empty text for the code.
                String msg = AppHelper.getChannelErrorMessage((int) data);
                if (!TextUtils.isEmpty(msg)) {
                    getView().showToast(msg);
                }
                ScreenshotUtil.getInstance().saveScreenshot(activity, loginToken, isRecordMode);
                checkNetDoctor(activity, loginToken, isRecordMode);
                break;
            }
            case 235: {
                // Same as the case above but uses the extra-error text, and takes no screenshot
                // and runs no diagnosis.
                String msg = AppHelper.getExtraErrorMessage((int) data);
                if (!TextUtils.isEmpty(msg)) {
                    getView().showToast(msg);
                }
                break;
            }
            case 236: {
                getView().showReconnected();
                ScreenshotUtil.getInstance().saveScreenshot(activity, loginToken, isRecordMode);
                checkNetDoctor(activity, loginToken, isRecordMode);
                break;
            }
        }
    }

    /**
     * Must run before login. It starts the stat reporter, sets this presenter as the UI event
     * listener, then creates and registers each component. StaffComponent gets true only when
     * classMode is 2. The activity is kept for screenshots and diagnosis.
     */
    public void initComponents(AppCompatActivity activity, VideoLayout videoLayout, int classMode, String appId, String secretId, String secretKey) {
        Logger.t("ClassroomPresenter").d("initComponent!");
        ClassroomStatReporter.getInstance().start();
        ComponentMessenger.setUiEventListener(this);
        this.classMode = classMode;

        avChannel = new AVChannelComponent(activity, videoLayout);
        ComponentRegistry.registerComponent(avChannel);

        dataChannel = new DataChannelComponent(this.classMode, appId, secretId, secretKey);
        ComponentRegistry.registerComponent(dataChannel);

        whiteboardComponent = new LikeComponent(activity);
        ComponentRegistry.registerComponent(whiteboardComponent);

        chatComponent = new RingComponent(activity);
        ComponentRegistry.registerComponent(chatComponent);

        toolComponent = new ErrorProcessComponent(activity);
        ComponentRegistry.registerComponent(toolComponent);

        staffComponent  = new StaffComponent(activity, classMode == 2);
        ComponentRegistry.registerComponent(staffComponent);
        this.activity = activity;
    }

    /**
     * Stores the credentials, then waits up to 25 s (25000 ms) for all registered components to be
     * ready; the result goes to onComponentsReady. resetComponents calls this again on re-entry.
     */
    public void login(String loginName, String roomId, String loginToken) {
        this.loginName = loginName;
        this.roomId = roomId;
        this.loginToken = loginToken;
        ComponentRegistry.waitAllComponentsReady(this::onComponentsReady, TimeUnit.SECONDS.toMillis(25));
    }

    /**
     * On success, sends the data channel login. Otherwise, opens the quit dialog with the
     * re-enter-failed text.
     */
    private void onComponentsReady(ComponentResult componentResult) {
        if (componentResult.isSuccess) {
            Logger.t("ClassroomPresenter").d("doLogin![%s][%s]", loginName, loginToken);
            sendLogin(loginName, roomId, loginToken);
        } else {
            showQuitClassDialog(getView().getContext().getString(R.string.re_enter_class_failed));
        }
    }

    public void onTunesReceived(List<MusicListModel.TunesModel> tunes, boolean critical, int classMode, String name) {

    }

    /**
     * Destroys all components and stops the stat reporter before unregistering each component. It
     * then clears the UI listener so later events no longer reach this presenter.
     */
    public void deInitComponent() {
        Logger.t("ClassroomPresenter").d("deInitComponent!");
        destroyComponents();
        ComponentRegistry.unregisterComponent(dataChannel);
        ComponentRegistry.unregisterComponent(avChannel);
        ComponentRegistry.unregisterComponent(staffComponent);
        ComponentRegistry.unregisterComponent(whiteboardComponent);
        ComponentRegistry.unregisterComponent(chatComponent);
        ComponentRegistry.unregisterComponent(toolComponent);

        ComponentMessenger.setUiEventListener(null);
    }


    /**
     * Records isListenClass as isRecordMode and forwards every argument unchanged to the AV
     * channel.
     */
    public void createChannel(int classMode, String appId, String secretId, int uid, StatusController.VideoMode videoMode, boolean isListenClass, String token, String teacherAvatarUrl, int agId) {
        this.isRecordMode = isListenClass;
        AVChannelComponent.sendCreateChannelMessage(classMode, appId, secretId, uid, videoMode, isListenClass, token, teacherAvatarUrl, agId);
    }

    /**
     * onLoginResult only logs whether the login succeeded; no view call follows.
     */
    private void sendLogin(String loginName, String roomId, String token) {
        DataChannelComponent.sendLoginMessage(loginName, roomId, token, ClassroomPresenter::onLoginResult);
    }

    private static void onLoginResult(CMessage request, CallResult callResult) {
        Logger.t("ClassroomPresenter").d("authLogin: onResult:[%s]", callResult.isSuccess());
    }

    private void destroyComponents() {
        ComponentRegistry.destroyAllComponents();
        ClassroomStatReporter.getInstance().stop();
    }

    /**
     * The spinner shows at once on the calling thread, while the reset and the new login run on
     * the registry thread pool.
     */
    private void reEnterClassroom() {
        Logger.t("ClassroomPresenter").d("reEntryClassroom!");
        getView().showLoading();
        ComponentRegistry.threadPool(this::resetComponents);
    }

    /**
     * Reuses the credentials from the last login. login then waits for readiness again, for up to
     * 25 s.
     */
    private void resetComponents() {
        ComponentRegistry.resetAllComponents();
        login(loginName, roomId, loginToken);
    }

    /**
     * Returns early while a dialog is already open, so repeated failures show only one dialog.
     * Hides the spinner before showing it.
     */
    private void showQuitClassDialog(String msg) {
        Logger.t("ClassroomPresenter").d("showQuitClassDialog!");
        if (this.quitDialogShowing.get()) return;
        getView().hideLoading();
        this.quitDialogShowing.set(true);
        QuitClassDialog.show(getView().getContext(), msg, this::onQuitConfirmed);
    }

    /**
     * Leaves the classroom and clears the open-dialog flag so a later failure can show a new
     * dialog. Then reports the click to analytics.
     */
    @SensorsDataInstrumented
    private void onQuitConfirmed(DialogInterface dialog, int which) {
        getView().leaveClassroom();
        this.quitDialogShowing.set(false);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    /**
     * Diagnoses the URLs stored under key_doctor_net_url. The comma-separated string is parsed
     * once. Blank entries are dropped and the others are kept untrimmed: "a, ,b" gives "a" and
     * "b", while "a, b" keeps " b". If nothing is stored, the list stays empty and preferences are
     * read again on every call.
     */
    private void checkNetDoctor(Activity activity, String userId, boolean isRecordMode) {
        if (this.netDoctorUrls.isEmpty()) {
            String json = (String) PreferenceUtils.get(activity, "key_doctor_net_url", "");
            if (TextUtils.isEmpty(json)) return;
            String[] urls = json.split(",");
            for (String url : urls) {
                if (url != null && !TextUtils.isEmpty(url.trim())) {
                    this.netDoctorUrls.add(url);
                }
            }
        }
        if (this.netDoctorUrls.isEmpty()) return;
        // Enforces the 5-minute gap between runs. With the last run at 0 s, a call at 200 s
        // returns here and a call at 300 s or later runs. The time is recorded before the uploader
        // starts.
        if (System.currentTimeMillis() - lastNetDoctorTime < TimeUnit.MINUTES.toMillis(5)) return;
        lastNetDoctorTime = System.currentTimeMillis();
        new NetLogUploader(activity, userId, isRecordMode).diagnose(netDoctorUrls.toArray(new String[netDoctorUrls.size()]));
    }
}
