/*
 * Shows a confirm/cancel prompt on AlertDialog with a custom layout. Callers must call builder
 * before show(), because onCreate looks up the views and then initData reads the content, button
 * texts and listener from fields that builder stored. Both buttons call the listener with an empty
 * string and then dismiss the dialog. The cancel button appears only when a listener and a cancel
 * text are both given.
 */
package cn.lorrolor.utils.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

//通用提示
public class XNGeneralDialog extends AlertDialog {

    public XNGeneralDialog(Context context) {
        super(context);
    }

    public XNGeneralDialog(Context context, int theme) {
        super(context, theme);
    }

    private OnCustomDialogListener _customDialogListener;
    private TextView tv_etName;
    private TextView tv_tocancel;
    private TextView tv_toconfirm;
    private String content;
    private String confirmString;
    private String cancelString;
    /**
     * The texts are stored on this instance, but the cancel flags are set on alertDialog and
     * alertDialog is returned. The texts only show when alertDialog is this same dialog, for
     * example d.builder(d, ...).
     */
    public XNGeneralDialog builder(XNGeneralDialog alertDialog, String content , String confirmString,String cancelString,OnCustomDialogListener customDialogListener) {
        _customDialogListener = customDialogListener;

        // Neither the back key nor an outside touch closes the dialog, so only the buttons'
        // dismiss calls close it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        this.content = content;
        this.confirmString = confirmString;
        this.cancelString = cancelString;
        return alertDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three TextViews below must exist in nt_general_dialog; initData relies on them right
        // after the lookup.
        setContentView(R.layout.nt_general_dialog);//在这里设置自定义的dialog的布局
        tv_etName = (TextView) findViewById(R.id.tv_contents);
        tv_toconfirm = (TextView) findViewById(R.id.tv_toconfirm);
        tv_tocancel = (TextView) findViewById(R.id.tv_tocancel);
        initData();
    }

    private void initData() {
        // Without a listener or with empty cancel text, the cancel button is hidden entirely.
        if(_customDialogListener!=null && !TextUtils.isEmpty(cancelString)){
            tv_tocancel.setVisibility(View.VISIBLE);
            tv_tocancel.setText(cancelString);
            tv_tocancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if(_customDialogListener!=null){
                        _customDialogListener.back("");
                    }
                    dismiss();
                }
            });
        } else {
            tv_tocancel.setVisibility(View.GONE);
        }
        // Empty content keeps whatever text the layout defines.
        if (tv_etName!=null&&!TextUtils.isEmpty(content)){
            tv_etName.setText(content);
        }
        // With empty confirm text, the confirm button keeps its layout text and gets no click
        // handler.
        if (tv_toconfirm!=null&&!TextUtils.isEmpty(confirmString)) {
            tv_toconfirm.setText(confirmString);
            tv_toconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                 SensorsDataAutoTrackHelper.trackViewOnClick(view);
                 if (_customDialogListener!=null){
                     _customDialogListener.confirm("");
                 }
                 dismiss();
                }
            });
        }
    }

    /**
     * Both callbacks receive "" from this dialog; back is called for the cancel button and confirm
     * for the confirm button.
     */
    public interface OnCustomDialogListener {
        void back(String name);

        void confirm(String name);
    }
}
