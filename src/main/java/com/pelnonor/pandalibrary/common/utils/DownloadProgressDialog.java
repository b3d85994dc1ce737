/*
 * Dialog with a title, a message, a progress bar and yes/no buttons, where the yes button's text
 * and enabled state follow a control state. Callers set texts, listeners and one ButtonState per
 * ControlState through putButtonState before showing the dialog; onCreate then binds the views,
 * applies the current state to the yes button, copies in the texts and wires the click listeners.
 * Afterwards, setControlState followed by refreshButtons switches the yes button to another state.
 * Button clicks are passed on to the caller's listeners and then reported to the analytics
 * tracker.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandalibrary.R;

import java.util.HashMap;
import java.util.Map;

public class DownloadProgressDialog extends Dialog {

    public DownloadProgressDialog(Context context) {

        super(context, R.style.DownloadProgressDialog);

    }

    private Button yesButton;
    private Button noButton;
    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;
    private String yesText;
    private String noText;
    private String titleText;
    private String messageText;
    private YesClickListener yesClickListener;
    private NoClickListener noClickListener;
    private boolean cancelable = true;
    /**
     * Every dialog starts in State_Normal until setControlState is called.
     */
    private DownloadProgressDialog.ControlState controlState = DownloadProgressDialog.ControlState.State_Normal;
    /**
     * Keyed by ControlState.getIndex(), so states that share an index also share one entry.
     */
    private Map<Integer,Object> stateLabels;

    /**
     * Holds the yes button's label and enabled flag for one control state.
     */
    public static class ButtonState{
        private String text;
        private boolean enabled;
        public ButtonState(String text,boolean enabled){
            this.text = text;
            this.enabled = enabled;
        }

        public String getText() {
            return text;
        }


        public boolean isEnabled() {
            return enabled;
        }
    }


    public interface YesClickListener {
        void onYesClick();
    }

    public interface NoClickListener {
        void onNoClick();
    }

    public void setNoButton(String text, NoClickListener listener) {
        if (null != text)
            this.noText = text;
        else {
            refreshButtons();
        }
        this.noClickListener = listener;
    }

    public void setYesClickListener(String text, YesClickListener yesClickListener) {
        this.yesClickListener = yesClickListener;
    }

    public void setTitleText(String text){
        this.titleText = text;
    }

    public void setMessageText(String text){
        this.messageText = text;
    }

    /**
     * A later call for the same state replaces the earlier entry.
     */
    public void putButtonState(DownloadProgressDialog.ControlState state,String text,boolean enabled){
        if( stateLabels == null ) stateLabels = new HashMap<>() ;
        stateLabels.put(state.getIndex(),new DownloadProgressDialog.ButtonState(text,enabled));
    }

    public void setControlState(DownloadProgressDialog.ControlState state){
        // Only stores the state; the button changes when refreshButtons next runs.
        this.controlState = state;
    }

    /**
     * Looks up the ButtonState for the current control state and applies its text and enabled
     * flag, with a blue text color when enabled and a light grey one when disabled. Needs
     * bindViews to have set yesButton and a ButtonState to have been put for the current state.
     */
    public void refreshButtons(){
        DownloadProgressDialog.ButtonState myState =(DownloadProgressDialog.ButtonState) stateLabels.get(controlState.getIndex());

        yesButton.setText(myState.getText());
        yesButton.setEnabled(myState.isEnabled());

        if( myState.isEnabled() ){
            yesButton.setTextColor(Color.parseColor("#38ADFF"));
        }
        else{
            yesButton.setTextColor(Color.parseColor("#FFF0F0F0"));
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_download_progress);

        // Touches outside the dialog do not close it; closing with the back key is still decided
        // by setCancelable.
        this.setCanceledOnTouchOutside(false);


        bindViews();

        // Runs after bindViews, so a non-null yes text here overrides the label that
        // refreshButtons set.
        applyTexts();


        // The visibility check in bindListeners reads noClickListener at this point, so a no
        // listener must be set before the dialog is created for the no button to show.
        bindListeners();

    }

    private void bindViews() {
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        progressBar = findViewById(R.id.progress_bar);

        refreshButtons();
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (null != yesClickListener) {
                    yesClickListener.onYesClick();
                }
                // The click is reported to the tracker after the caller's listener has run.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (null != noClickListener) {
                    noClickListener.onNoClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        if (noClickListener == null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            noButton.setVisibility(View.INVISIBLE);
        }
    }



    private void applyTexts() {
        if (null != titleText) {
            titleView.setText(titleText);
        }
        if (null != messageText) {
            messageView.setText(messageText);
        }
        if (null != yesText) {
            yesButton.setText(yesText);
        }
        if (null != noText) {
            noButton.setText(noText);
        }
    }

    /**
     * Each state carries an index, used as the stateLabels key, and a default name; the labels
     * shown on the button come from putButtonState, not from name.
     */
    public enum ControlState {
        State_Normal(0,"去下载"),
        State_Downloading(1,"去安装"),
        State_DownloadOk(2,"去安装"),
        State_DownloadFailed(3,"点击重试");


        /** 状态名 */
        String name;
        /** 状态索引 */
        int index;

        /**
         * 状态
         * @param index 索引
         * @param name 状态名
         */
        ControlState(int index,String name) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIndexStr() {
            return String.valueOf(this.index);
        }

        public int getIndex() {
            return index;
        }

        /**
         * Enum constants are shared, so changing an index affects every use of that state,
         * including its stateLabels key.
         */
        public void setIndex(int index) {
            this.index = index;
        }


    }
}
