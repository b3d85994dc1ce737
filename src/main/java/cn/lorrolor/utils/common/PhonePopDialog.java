/*
 * Dialog anchored to the bottom of the screen that shows a phone number and offers call, copy and
 * cancel. The constructor stores the number, then init sets the layout, window size, highlighted
 * text and click listeners. onClick dispatches on the view id, and each action closes the dialog.
 */
package cn.lorrolor.utils.common;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PhonePopDialog extends Dialog implements View.OnClickListener {
    private TextView tv_number,tv_numbercall,tv_numbercopy,tv_numbercancle;
    String phone = "";
    public PhonePopDialog(Context context, String number) {
        super(context, R.style.style_dialog_width);
        phone = number;
        init(context, number);
    }

    private void init(Context context, String number) {
        setContentView(R.layout.nt_dialog_phone);
        // The window attributes are changed after setContentView so the dialog sits at the bottom
        // at full width with its height set by its content.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;//windows位于底部
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽全屏
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);

        tv_number = (TextView)findViewById(R.id.tv_number);
        tv_numbercall = (TextView)findViewById(R.id.tv_numbercall);
        tv_numbercopy = (TextView)findViewById(R.id.tv_numbercopy);
        tv_numbercancle = (TextView)findViewById(R.id.tv_numbercancle);


        tv_numbercancle.setOnClickListener(this);
        tv_numbercall.setOnClickListener(this);
        tv_numbercopy.setOnClickListener(this);

        String tisText = context.getResources().getString(R.string.xn_maybephone);
        // The "aaa" placeholder in the resource text is replaced with the number.
        tisText = tisText.replace("aaa",number);
        SpannableStringBuilder builder = new SpannableStringBuilder(tisText);
        // Colors the first number.length() characters. This matches the number only when the
        // resource text starts with the placeholder.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2489ff")), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_number.setText(builder);


    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Reports the click to the Sensors Data tracker before the click is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        int i = v.getId();
        if (i == R.id.tv_numbercancle) {
            PhonePopDialog.this.cancel();

        } else if (i == R.id.tv_numbercall) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            // NEW_TASK lets startActivity work even when the view's context is not an Activity.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            //设置开启新的栈
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(intent);
            PhonePopDialog.this.cancel();


        } else if (i == R.id.tv_numbercopy) {
            ClipboardManager cm = (ClipboardManager) v.getContext().getApplicationContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the number with surrounding whitespace trimmed.
            cm.setText(phone.trim());
            PhonePopDialog.this.cancel();
        } else if (i == R.id.tv_numbercall) {
            PhonePopDialog.this.cancel();
        }
    }


}
