/*
 * Login screen for teachers: it collects phone number and code, checks the input and the agreement
 * box locally, and passes requests to LoginPresenter, which reports back through the LoginView
 * callbacks. A sent code starts a 60-second countdown on the code button. If the countdown ends
 * while the code field is empty, a dialog offers a voice call that requests the code again as
 * audio. On creation it registers on EventBus and shows the privacy dialog, and it initialises
 * third-party SDKs only when the confirmation event arrives. Builds other than master also show
 * the server environment and let the user switch it.
 */
package com.pelnonor.pandateacher.login.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.DateUtils;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;
import com.pelnonor.pandalibrary.common.utils.ActivityUtils;
import com.pelnonor.pandalibrary.common.widget.CustomDialog;
import com.pelnonor.pandalibrary2.common.PrivacyDialog;
import com.pelnonor.pandateacher.AppConfig;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.ThirdSdk;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.pandateacher.login.contract.LoginContract;
import com.pelnonor.pandateacher.login.presenter.LoginPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {

    @BindView(R.id.rl_common_action_bar)
    RelativeLayout rlActionbar;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.tv_navigation_text)
    TextView tvNavigationText;
    @BindView(R.id.et_login_phone_number)
    EditText etloginPhoneNumber;
    @BindView(R.id.et_login_verification_code)
    EditText etloginVerificationCode;
    @BindView(R.id.iv_login_get_verification_code)
    TextView tvloginGetVerificationCode;
    @BindView(R.id.ll_login_verification_code)
    LinearLayout llloginVerificationCode;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.ll_login_phone_number)
    LinearLayout llloginPhoneNumber;
    @BindView(R.id.envShowFlag)
    TextView tvEnvShowFlag;
    @BindView(R.id.tv_flavor)
    TextView flavorTV;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.ck_agree)
    CheckBox cbAgree;

    /**
     * Both fields are copied from the inputs at the start of every onClick, so doLogin and
     * requestVerCode see the text as it was at that click.
     */
    private String phoneNumber, verCode;
    private CountDownTimer countDownTimer;
    /**
     * Created directly here and handed to the base activity through createPresenter and
     * getPresenter.
     */
    private LoginPresenter presenter = new LoginPresenter();
    // 倒计时间
    private static int countdownMillis = 60000;
    private AlertDialog verCodeDialog;
    /**
     * True while the code field holds text; it decides whether the voice-call dialog appears when
     * a countdown ends.
     */
    private boolean verCodeTyped = false;

    @Override
    protected BasePresenter createPresenter() {
        return getPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("Login->onCreated");
        super.onCreate(savedInstanceState);
        // Registered before the privacy dialog is shown so the confirmation event is not posted
        // with no subscriber; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // 显示隐私协议弹窗，用户确认后再初始化ThirdSdk
        PrivacyDialog.showProtocol(this,true);
    }

    @Subscribe
    public void onEvent(String event) {
        // Any other string event posted on the bus is ignored here.
        if (TextUtils.equals(event, "EVENT_NOTIFY_PROTOCOL_CONFIRMED")) {
            System.out.println("Login->recv protocol confirmed message");
            ThirdSdk.initThirdSdk(this);
        }
    }

    @Override
    public void initView() {
        ActivityUtils.init(this);
        // 设置协议内容
        setupProtocolText();
        btnBack.setVisibility(View.GONE);
        tvNavigationText.setText(R.string.login_title_text);
        tvNavigationText.setTextColor(ContextCompat.getColor(this, R.color.black));
        tvEnvShowFlag.setText(getEnvName());
        etloginPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.length();
            }
        });
        etloginVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, so clearing the field sets the flag back to false.
                verCodeTyped = s.length() > 0;
            }
        });
        setupVerCodeDialog();
        // The environment label is hidden on the master flavor; on any other flavor it shows the
        // flavor name and, through its click binding, opens the flavor picker.
        if (FlavorUrl.getFlavor().equals("master")) {
            flavorTV.setVisibility(View.GONE);
        } else {
            flavorTV.setText("服务器环境" + FlavorUrl.getFlavor());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops pending ticks and onFinish from touching views after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    protected LoginPresenter getPresenter() {
        return presenter;
    }

    public String getEnvName() {
        //若该版本为线上版本
        if (AppConfig.isMasterFlavor()) {
            return "";

        }
        //若为测试版本
        return AppConfig.getAppVersion(this);
    }

    @OnClick
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both fields are read before the switch for every clicked view, including the flavor
        // label and the voice-call button.
        phoneNumber = etloginPhoneNumber.getText().toString();
        verCode = etloginVerificationCode.getText().toString();
        switch (v.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.iv_login_get_verification_code:
                requestVerCode();
                break;
            // The voice button lives in the dialog built by setupVerCodeDialog, not in the bound
            // layout; it requests the code again with the audio flag "true" and closes the dialog
            // unless the activity is finishing.
            case R.id.id_voice_call:
                presenter.sendVerCode(phoneNumber, "true");
                if (verCodeDialog != null && !isFinishing()) {
                    verCodeDialog.dismiss();
                }
                break;
            case R.id.tv_flavor:
                showFlavorDialog();
                break;
        }
        // The click is reported to the analytics tracker after handling, whatever view was tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void onLoginSuccess() {
        navigateTo(MainActivity.class);
        finish();
    }

    @Override
    public void onLoginFailed() {

    }

    /**
     * Messages from the presenter are shown as a long, centered toast.
     */
    @Override
    public void showError(String error) {
        ToastUtils.showLongWithLocation(error, Gravity.CENTER);
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void onVerCodeSent() {
        startCountdown();
    }

    @Override
    public void onVerCodeFailed() {

    }

    /**
     * Turns the first two 《…》 titles in the protocol text into tinted, clickable links, each
     * opening its own web page. For example, with 《 at 4 and 》 at 9, start1 is 4 and end1 is 10,
     * so the closing bracket falls inside the span.
     */
    private void setupProtocolText() {
        String str = tvProtocol.getText().toString();
        // An empty protocol text is left as it is, with no links.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SpannableStringBuilder styledStr = new SpannableStringBuilder(str);
        int start1 = str.indexOf("《");
        int end1 = str.indexOf("》") + 1;
        styledStr.setSpan(new PrivacyDialog.LinkSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                Log.d(tag, "protocol: agreement");
                PrivacyDialog.openWebPage(LoginActivity.this, "http://www.vendor.example/html/app_user_service_agreement.html");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        styledStr.setSpan(new ForegroundColorSpan(Color.parseColor("#fe2853")), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The second search starts at end1, so it finds the next bracket pair instead of the first
        // one again.
        int start2 = str.indexOf("《", end1);
        int end2 = str.indexOf("》", start2) + 1;
        styledStr.setSpan(new PrivacyDialog.LinkSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View view) {
                Log.d(tag, "protocol: privacy policy");
                PrivacyDialog.openWebPage(LoginActivity.this, "http://www.vendor.example/html/app_zhenren_teacher_privacy_policy.html");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        styledStr.setSpan(new ForegroundColorSpan(Color.parseColor("#fe2853")), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tvProtocol.setText(styledStr);
        // LinkMovementMethod lets the clickable spans receive taps, and the transparent highlight
        // removes the colored background shown on tapped link text.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * The dialog is created once and reused for every finished countdown; its voice-call button
     * routes back to this activity's onClick.
     */
    private void setupVerCodeDialog() {
        verCodeDialog = new AlertDialog.Builder(this).create();
        View verCodeView = View.inflate(this, R.layout.dialog_ver_code, null);
        verCodeDialog.setView(verCodeView);
        verCodeView.findViewById(R.id.id_voice_call).setOnClickListener(this);
    }

    private void doLogin() {
        // Both fields must be non-empty before the agreement box is checked. Missing input gets
        // one toast and an unchecked box gets another, and the presenter is called only when both
        // checks pass.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verCode)) {
            if (!cbAgree.isChecked()) {
                ToastUtils.showShort(R.string.login_agree_toast);
                return;
            }
            presenter.login(phoneNumber, verCode);
        } else {
            ToastUtils.showShort(R.string.login_error_message_text);
        }
    }

    private void requestVerCode() {
        // Only emptiness is checked here; the number format is checked later, in startCountdown.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.showShort(R.string.login_error_message_phone_number_is_not_empty_text);
            return;
        }
        // An empty audio value requests a code without the voice flag, unlike the "true" sent from
        // the voice-call button.
        presenter.sendVerCode(phoneNumber, "");
    }


    private void startCountdown() {
        // If the current field text fails DateUtils.isMobileNO, no countdown runs, even though the
        // code was reported as sent.
        if (DateUtils.isMobileNO(etloginPhoneNumber.getText().toString())) {
            countDownTimer = new CountDownTimer(countdownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Skips view updates once the activity is finishing.
                    if (!isFinishing()) {
                        // The seconds left are found by integer division; for example, 45300 ms
                        // left shows 45 followed by the button-state text.
                        tvloginGetVerificationCode.setText(String.valueOf(millisUntilFinished / 1000) + getResources().getString(R.string.login_register_vercode_btn_state_text));
                        tvloginGetVerificationCode.setEnabled(false);
                        tvloginGetVerificationCode.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.register_gray));
                    }
                }

                @Override
                public void onFinish() {
                    if (tvloginGetVerificationCode != null) {
                        tvloginGetVerificationCode.setEnabled(true);
                        tvloginGetVerificationCode.setText(R.string.login_getvercode);
                        tvloginGetVerificationCode.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.btn_ver_code_color));
                    }
                    // Shown only when verCodeTyped is false, meaning the code field's last edit
                    // left it empty or it has not been edited since the previous countdown ended.
                    if (!verCodeTyped && verCodeDialog != null && !isFinishing()) {
                        verCodeDialog.show();
                    }
                    // Reset even if text remains in the field, so the next countdown treats the
                    // field as empty unless it is edited again.
                    verCodeTyped = false;
                }
            };
            countDownTimer.start();
        }
    }

    private void showFlavorDialog() {
        // Both dialog callbacks run the same handler.
        CustomDialog.chooseFlavor(this, () -> onFlavorChanged(), () -> onFlavorChanged());
    }

    private void onFlavorChanged() {
        // Preferences are cleared first, then the label and AppConfig are refreshed for the flavor
        // that FlavorUrl now returns.
        PreferenceUtils.clear(this);
        flavorTV.setText("服务器环境" + FlavorUrl.getFlavor());
        AppConfig.initAppInfo(this);
    }
}
