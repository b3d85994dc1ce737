/*
 * Bottom toolbar for a class screen. It inflates a tools-bar layout, binds its TextViews with
 * ButterKnife, and turns taps into calls on one OnTabMenuClickListener that the host supplies.
 * Toggle state for pen, eraser, audio, whiteboard, label and video mode lives in one
 * StatusController created at construction. Most click handlers update that controller first, then
 * redraw the matching top icon, then notify the listener. Pen and eraser are kept apart: opening
 * one closes the other. The public setters let the host push state in without any listener call.
 */
package com.pelnonor.pandalibrary2.ui.widget.classmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.R2;
import com.pelnonor.pandalibrary2.ui.widget.dialog.VideoSelectorDialog;

/**
 * 课堂菜单底部 Bar
 */
public class ClassTabMenu extends LinearLayout {
    /**
     * Tag passed to Logger.t when an icon setter finds its bound view null.
     */
    private static final String LOG_TAG = "ClassTabMenu";

    /**
     * ButterKnife.bind in initView assigns these, and unbind sets them back to null, which is why
     * the icon setters check for null before use.
     */
    @BindView(R2.id.tv_menu_pen) TextView tvMenuPen;
    @BindView(R2.id.tv_menu_eraser) TextView tvMenuEraser;
    @BindView(R2.id.tv_menu_beauty) TextView tvMenuBeauty;
    @BindView(R2.id.tv_menu_like) TextView tvMenuLike;
    @BindView(R2.id.tv_menu_bells) TextView tvMenuBells;
    @BindView(R2.id.tv_menu_label) TextView tvMenuLabel;
    @BindView(R2.id.tv_menu_comment) TextView tvMenuComment;
    @BindView(R2.id.tv_menu_server) TextView tvMenuServer;
    @BindView(R2.id.tv_menu_audio) TextView tvMenuAudio;
    @BindView(R2.id.tv_menu_switch_whiteboard) TextView tvMenuSwitchWhiteboard;
    /**
     * May be null. Every callback site checks it, so clicks before registration can still change
     * StatusController and icons but notify no one.
     */
    private OnTabMenuClickListener onTabMenuClickListener;
    /**
     * Shared toggle state read and written by every click handler and public setter. It is created
     * once in initView, and getStatusController hands out this same instance.
     */
    private StatusController statusController;
    /**
     * Created once in initView. A video choice made in it is routed to onVideoSelectedListener,
     * which stores the mode and forwards it.
     */
    private VideoSelectorDialog videoSelectorDialog;

    /**
     * Each constructor chains down to the three-argument one, so every construction path runs
     * initView.
     */
    public ClassTabMenu(Context context) {this(context, null);}

    public ClassTabMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassTabMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnTabMenuClickListener(
            OnTabMenuClickListener onTabMenuClickListener) {this.onTabMenuClickListener = onTabMenuClickListener;}

    /**
     * Does nothing without a listener. Otherwise it closes the eraser and then the pen with
     * isNotRemove true. Each of those fires its own callback only if that tool was open, and
     * onBeautyClicked comes after them.
     */
    @OnClick(R2.id.tv_menu_beauty)
    public void showBeautyMenu() {
        if (onTabMenuClickListener != null) {
            closeEraser(true);
            closePen(true);
            onTabMenuClickListener.onBeautyClicked(tvMenuBeauty);
        }
    }

    /**
     * No-op unless the pen is open, so callers may call it unconditionally. The flag is passed to
     * onPenClicked unchanged. Example: with the pen open, an eraser tap runs closePen(false),
     * which resets the pen icon and calls onPenClicked(false) before onEraserClicked(true).
     */
    private void closePen(boolean isNotRemove) {
        if (statusController.isPenOpen()) {
            statusController.setPenOpen(false);
            setPenMenuIcon(false);
            if (onTabMenuClickListener != null) {
                onTabMenuClickListener.onPenClicked(isNotRemove);
            }
        }
    }

    /**
     * Mirror of closePen for the eraser. openPen calls it with false, while the beauty and
     * whiteboard paths pass true.
     */
    private void closeEraser(boolean isNotRemove) {
        if (statusController.isEraserOpen()) {
            statusController.setEraserOpen(false);
            setEraserMenuIcon(false);
            if (onTabMenuClickListener != null) {
                onTabMenuClickListener.onEraserClicked(isNotRemove);
            }
        }
    }

    @OnClick(R2.id.tv_menu_like)
    public void sendLikeMenu() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onLikeClicked(tvMenuLike);
        }
    }

    @OnClick(R2.id.tv_menu_label)
    public void setLabelState() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onLabelClicked();
        }
    }

    @OnClick(R2.id.tv_menu_comment)
    public void showComment() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onCommentClicked();
        }
    }

    @OnClick(R2.id.tv_menu_server)
    public void callToServer() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onServiceClicked();
        }
    }

    /**
     * This view has no bound field; only its click is wired, and it goes straight to
     * onShowAIDialog.
     */
    @OnClick(R2.id.tv_menu_peilian)
    public void onShowAiDialog() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onShowAIDialog();
        }
    }

    /**
     * Flips the whiteboard flag, and the icon, text and callback all read the new value back.
     * Example: false becomes true, so the selected icon and class_tab_menu_back text appear and
     * onSwitchWhiteboardClick(true) fires. Pen and eraser are closed first so neither stays on
     * across the mode change.
     */
    @OnClick(R2.id.tv_menu_switch_whiteboard)
    public void switchWhiteboard() {
        // 白板模式和摄像头模式
        statusController.setSwitchWhiteBoard(!statusController.isSwitchWhiteBoard());
        setSwitchWhiteboardMenuIcon(statusController.isSwitchWhiteBoard());
        tvMenuSwitchWhiteboard.setText(statusController.isSwitchWhiteBoard() ? R.string.class_tab_menu_back : R.string.whiteboard_text);
        closeEraser(true);
        closePen(true);
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onSwitchWhiteboardClick(statusController.isSwitchWhiteBoard());
        }
    }

    /**
     * Takes a View visibility constant and applies it only to the whiteboard entry.
     */
    public void setWhiteboardVisibility(int visibility) {
        tvMenuSwitchWhiteboard.setVisibility(visibility);
    }

    /**
     * Toggles audio, then shows the mute icon when audio is now off. The listener receives the
     * inverse of isAudio. Example: true becomes false, the mute icon appears, and
     * onAudioClicked(true) is called.
     */
    @OnClick(R2.id.tv_menu_audio)
    public void setAudioState() {
        statusController.setAudio(!statusController.isAudio());
        if (statusController.isAudio()) {
            setAudioMenuIcon(false);
        } else {
            setAudioMenuIcon(true);
        }
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onAudioClicked(!statusController.isAudio());
        }
    }

    @OnClick(R2.id.tv_menu_bells)
    public void sendBellRing() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onBellsClicked();
        }
    }

    @OnClick(R2.id.tv_menu_upload_staff)
    public void uploadStaff() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onUploadStaffClicked();
        }
    }

    /**
     * Closes the eraser with false, then toggles the pen. The listener is always called with true,
     * whether the pen just opened or closed, so the new state is only visible through
     * StatusController.isPenOpen.
     */
    @OnClick(R2.id.tv_menu_pen)
    public void openPen() {
        closeEraser(false);
        if (!statusController.isPenOpen()) {
            statusController.setPenOpen(true);
            setPenMenuIcon(true);
        } else {
            statusController.setPenOpen(false);
            setPenMenuIcon(false);
        }
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onPenClicked(true);
        }
    }

    /**
     * Mirror of openPen. The pen is closed with false, the eraser toggles, and onEraserClicked
     * always gets true.
     */
    @OnClick(R2.id.tv_menu_eraser)
    public void clearMark() {
        closePen(false);
        if (!statusController.isEraserOpen()) {
            statusController.setEraserOpen(true);
            setEraserMenuIcon(true);
        } else {
            statusController.setEraserOpen(false);
            setEraserMenuIcon(false);
        }
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onEraserClicked(true);
        }
    }

    /**
     * Returning false leaves the long press unhandled, so Android can also deliver the ordinary
     * click on release, which runs clearMark and toggles the eraser.
     */
    @OnLongClick(R2.id.tv_menu_eraser)
    public boolean clearAllMark() {
        if (onTabMenuClickListener != null) {
            onTabMenuClickListener.onEraserLongClicked();
        }
        return false;
    }

    /**
     * inflate with this as root attaches the layout to this view, and bind must follow it so the
     * ids resolve. The dialog is built with this view's context.
     */
    private void initView() {
        View rootView = inflate(getContext(), R.layout.layout_classroom_tools_bar2, this);
        ButterKnife.bind(this, rootView);
        statusController = new StatusController(false, true);
        videoSelectorDialog = VideoSelectorDialog.create(getContext());
        videoSelectorDialog.setOnVideoSelectedListener(onVideoSelectedListener);
    }

    /**
     * Instance field initializers run right after the super constructor and before initView, so
     * this listener is already non-null when initView registers it with the dialog.
     */
    private VideoSelectorDialog.OnVideoSelectedListener onVideoSelectedListener = new VideoSelectorDialog.OnVideoSelectedListener() {
        @Override
        public void onVideoSelected(StatusController.VideoMode videoMode) {
            // Stores the chosen mode before notifying, so a listener reading getStatusController
            // sees the new mode.
            statusController.setVideoMode(videoMode);
            if (onTabMenuClickListener != null) {
                onTabMenuClickListener.onVideoClicked(videoMode);
            }
        }
    };

    /**
     * true selects the highlighted whiteboard drawable. It is set as the top compound drawable
     * with its intrinsic size.
     */
    private void setSwitchWhiteboardMenuIcon(boolean isSwitchWhiteboard) {
        Drawable topDraw = ContextCompat.getDrawable(getContext(), isSwitchWhiteboard ? R.drawable.ic_class_tabbar_whiteboard_selected : R.drawable.ic_class_tabbar_whiteboard);
        if (tvMenuSwitchWhiteboard != null) {
            tvMenuSwitchWhiteboard.setCompoundDrawablesWithIntrinsicBounds(null, topDraw, null, null);
        } else {
            Logger.t(LOG_TAG).e("setAudioMenuIcon_%b_is failed for null obj", isSwitchWhiteboard);
        }
    }

    /**
     * The argument means muted: true picks the mute drawable. Callers pass the inverse of isAudio.
     */
    private void setAudioMenuIcon(boolean audio) {
        Drawable topDarw = ContextCompat.getDrawable(getContext(), audio ? R.drawable.ic_class_tabbar_audio_mute : R.drawable.ic_class_tabbar_audio);
        if (tvMenuAudio != null) tvMenuAudio.setCompoundDrawablesWithIntrinsicBounds(null, topDarw, null, null);
        else {
            Logger.t(LOG_TAG).e("setAudioMenuIcon_%b_is failed for null obj", audio);
        }
    }

    private void setPenMenuIcon(boolean isPenMenuOpen) {
        Drawable topDraw = ContextCompat.getDrawable(getContext(), isPenMenuOpen ? R.drawable.ic_class_tabbar_pen_selected : R.drawable.ic_class_tabbar_pen);
        if (tvMenuPen != null) {
            tvMenuPen.setCompoundDrawablesWithIntrinsicBounds(null, topDraw, null, null);
        } else {
            Logger.t(LOG_TAG).e("setPenMenuIcon%b_is failed for null obj", isPenMenuOpen);
        }
    }

    /**
     * Public and not called within this class. true picks the selected beauty drawable.
     */
    public void setBeautyMenuIcon(boolean isPenMenuOpen) {
        Drawable topDraw = ContextCompat.getDrawable(getContext(), isPenMenuOpen ? R.drawable.ic_class_tabbar_beauty_selected: R.drawable.ic_class_tabbar_beauty);
        if (tvMenuBeauty != null) {
            tvMenuBeauty.setCompoundDrawablesWithIntrinsicBounds(null, topDraw, null, null);
        } else {
            Logger.t(LOG_TAG).e("setPenMenuIcon%b_is failed for null obj", isPenMenuOpen);
        }
    }

    /**
     * Sets the text to text_label_dismiss and then replaces it with text_label_show when the
     * argument is true, so the text and icon always match the argument.
     */
    private void setLabelMenuIcon(boolean isPenMenuOpen) {
        Drawable topDraw = ContextCompat.getDrawable(getContext(),
                isPenMenuOpen ? R.drawable.ic_class_tabbar_label_show_selected : R.drawable.ic_class_tabbar_label_show);
        tvMenuLabel.setText(R.string.text_label_dismiss);
        if (isPenMenuOpen)
            tvMenuLabel.setText(R.string.text_label_show);
        if (tvMenuLabel != null) {
            tvMenuLabel.setCompoundDrawablesWithIntrinsicBounds(null, topDraw, null, null);
        } else {
            Logger.t(LOG_TAG).e("setLabelMenuIcon%b_is failed for null obj", isPenMenuOpen);
        }
    }

    /**
     * true picks the selected eraser drawable. It is called from clearMark and closeEraser after
     * the state changes.
     */
    private void setEraserMenuIcon(boolean isEraserMenuOpen) {
        Drawable topDraw = ContextCompat.getDrawable(getContext(), isEraserMenuOpen ? R.drawable.ic_class_tabbar_eraser_selected : R.drawable.ic_class_tabbar_eraser);
        if (tvMenuEraser != null) {
            tvMenuEraser.setCompoundDrawablesWithIntrinsicBounds(null, topDraw, null, null);
        } else {
            Logger.t(LOG_TAG).e("setEraserMenuIcon%b_is failed for null obj", isEraserMenuOpen);
        }
    }

    /**
     * The host implements this. For the isNotRemove callbacks, true comes from direct taps and the
     * beauty and whiteboard paths, and false comes only when a tool is closed because the other
     * one opened.
     */
    public interface OnTabMenuClickListener {

        void onBeautyClicked(View target);

        void onVideoClicked(StatusController.VideoMode videoMode);

        void onPenClicked(boolean isNotRemove);

        void onEraserClicked(boolean isNotRemove);

        void onEraserLongClicked();

        void onLikeClicked(View target);

        void onBellsClicked();

        void onLabelClicked();

        void onShowAIDialog();

        void onCommentClicked();

        void onServiceClicked();

        /**
         * Receives the negation of StatusController.isAudio, so true means audio is now off.
         */
        void onAudioClicked(boolean isAudio);

        void onUploadStaffClicked();

        void onSettingClicked();

        void onSwitchWhiteboardClick(boolean isSwitchWhiteboard);
    }

    /**
     * Returns the live controller, not a copy, so writes by the host affect later toggles here.
     */
    public StatusController getStatusController() {
        return statusController;
    }

    /**
     * Byte overload of setVideoMode. It redraws no icon and makes no listener call.
     */
    public void switchVideoMode(byte videoMode) {
        statusController.setVideoMode(videoMode);
    }

    /**
     * Inverts isMute into setAudio and redraws the audio icon to match. No listener call is made.
     */
    public void switchAudioMode(boolean isMute) {
        statusController.setAudio(!isMute);
        if (statusController.isAudio()) {
            setAudioMenuIcon(false);
        } else {
            setAudioMenuIcon(true);
        }
    }

    /**
     * Sets pen state and icon only. It does not close the eraser or notify the listener.
     */
    public void setPenState(boolean isOpen) {
        statusController.setPenOpen(isOpen);
        if (isOpen) setPenMenuIcon(true);
        else setPenMenuIcon(false);
    }

    /**
     * Toggles label state and redraws its icon and text. There is no listener call, and
     * setLabelState does not reach this method.
     */
    public void setLabelView() {
        if (!statusController.isLabelOpen()) {
            statusController.setLabelOpen(true);
            setLabelMenuIcon(true);
        } else {
            statusController.setLabelOpen(false);
            setLabelMenuIcon(false);
        }
    }
}
