/*
 * Shows the ringing screen for a video call, in either answer mode (incoming, with an answer
 * button) or call mode (outgoing, which starts the call and hides that button). The mode,
 * conversation id and hint text arrive as intent extras set by startActivity. While the screen
 * waits it shows the agent's icon and name, loops a ring tone and listens on the CHAT_VIDEO
 * observer. Event 1 opens ChatVideoActivity, 4 shows a message and closes, 5 just closes. A user
 * hang-up refuses the chat, and answering joins it and opens the call screen.
 */
package cn.lorrolor.chatvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.api.impl.XNSDKUICore;
import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.utils.MD5Util;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.NetUtil;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.common.ToastUtils;
import cn.lorrolor.utils.common.XNGeneralDialog;
import cn.lorrolor.utils.entity.ObMsgBean;
import cn.lorrolor.utils.imageutil.ImageShow;
import cn.lorrolor.utils.permisions.PermisionUtils;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VideoWaitingActivity extends NBaseActivity implements View.OnClickListener, NBaseActivity.OnNetWorkListener, ObserverTools.OnObserverToolListener {

    private static String ACTIVITY_TYPE = "ACTIVITY_TYPE";


    /**
     * 接听类型
     */
    public static final int ACTIVITY_TYPE_ANSWER = 0;

    /**
     * 拨打类型
     */
    public static final int ACTIVITY_TYPE_CALL = 1;
    /**
     * Missing extra reads as 0, which is ACTIVITY_TYPE_ANSWER.
     */
    private int activityType;

    private static final String KEY_CONVER_ID = "KEY_CONVER_ID";
    private static final String KEY_DESCRIPTION = "KEY_DESCRIPTION";

    private String converId;
    private String description;

    private MediaPlayer mediaPlayer;

    public static void startActivity(Context context, int activityType, String converId, String description) {
        Intent intent = new Intent(context, VideoWaitingActivity.class);
        intent.putExtra(ACTIVITY_TYPE, activityType);
        intent.putExtra(KEY_CONVER_ID, converId);
        intent.putExtra(KEY_DESCRIPTION, description);
        // NEW_TASK lets callers start this screen from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private View anwserBtn;
    private ImageView iconImg;
    private TextView kfNameIV;
    private TextView hintIv;
    private ImageView loadingImg;

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_video_waiting;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {

        // Runs before the extras are read, and its boolean result is not used.
        checkPermission();

        setOnNetWorkListener(this);

        Intent intent = getIntent();
        activityType = intent.getIntExtra(ACTIVITY_TYPE, 0);
        converId = intent.getStringExtra(KEY_CONVER_ID);
        description = intent.getStringExtra(KEY_DESCRIPTION);

        // Must follow reading the extras, since startVideo branches on activityType.
        startVideo();

        NConversationManager conversationManager = NSDKMsgUtils.getInstance().getConversationManager();

        String url = conversationManager.waiterIconUrl;
        String md5Url = MD5Util.encode(url);
        // The icon is cached under the thumbnail dir as the MD5 of its URL plus ".jpg", so the
        // same URL always maps to the same file.
        String picPath = GlobalUtilFactory.getGlobalUtil().picthumbdir + md5Url + ".jpg";
        ImageShow.getInstance(this).DisplayImage(1, picPath, url, iconImg, null, R.drawable.nt_cust_serv, R.drawable.nt_cust_serv, true, null);
        ImageShow.getInstance(this).DisplayImage(5, GlobalUtilFactory.getGlobalUtil().picthumbdir, R.drawable.nt_chat_video_waiting_loading, loadingImg);

        kfNameIV.setText(conversationManager.waitername);
        if (!TextUtils.isEmpty(description)) {
            hintIv.setText(description);
        }



        ObserverTools.getInstance(ObMsgBean.CHAT_VIDEO).addXNObserver(this, this);

        // The ring loops until onDestroy releases the player.
        mediaPlayer = MediaPlayer.create(this, R.raw.ring);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    public void onWIFI() {

    }

    @Override
    public void onMOBILE() {
        checkNet();
    }

    private void checkNet() {
        // On a mobile network the user is asked to confirm: cancel closes the screen, confirm
        // keeps waiting. With no network at all the screen closes after a toast.
        if (NetUtil.isMobileNet()) {
            XNGeneralDialog dialogView = new XNGeneralDialog(this);
            dialogView.builder(dialogView, getString(R.string.xn_video_waiting_mobile_net_hint), getString(R.string.xn_confirm),
                    getString(R.string.xn_cancel), new XNGeneralDialog.OnCustomDialogListener() {
                        @Override
                        public void back(String result) {
                            finish();
                        }

                        @Override
                        public void confirm(String result) {

                        }
                    });
            dialogView.show();
        } else if (!GlobalUtilFactory.getGlobalUtil().checkNetState()) {
            ToastUtils.getInstance().showToast(this, getString(R.string.nt_exit_not_net_video_chat));
            finish();
        }
    }

    @Override
    public void onERROR() {
        checkNet();
    }

    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT < 23
                && (!PermisionUtils.cameraIsCanUse() || PermisionUtils.checkAudioPermission(context))) {
            permissionFail();
            // Returns true only on the pre-23 failure branch; a failed runtime request still
            // returns false.
            return true;
        } else {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
            //请求码200，返回1表示权限检查失败
            int code = XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions);
            if (code == 1) {
                //没有权限
                permissionFail();
            }
        }
        return false;
    }

    private void permissionFail() {
        // Unlike the call screen, this only shows a toast and does not close the activity.
        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_toast_videoauthority));
    }

    private void startVideo() {
        // Only outgoing calls start the chat and hide the answer button; answer mode waits for the
        // user.
        if (activityType == ACTIVITY_TYPE_CALL) {
            anwserBtn.setVisibility(View.GONE);
            NSDKMsgUtils.getInstance().startChatVideo();
        }
    }

    private void initView() {

        View backIv = findViewById(R.id.nt_iv_video_waiting_exit);
        iconImg = (ImageView) findViewById(R.id.nt_iv_video_waiting_kficon);
        hintIv = (TextView) findViewById(R.id.nt_tv_video_waiting_kf_hint);
        kfNameIV = (TextView) findViewById(R.id.nt_tv_video_waiting_kf_name);
        anwserBtn = findViewById(R.id.nt_iv_video_waiting_answer);
        loadingImg = (ImageView) findViewById(R.id.nt_iv_video_waiting_loading);

        anwserBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        int id = view.getId();
        // Hang-up refuses the chat before closing, so the other side is told.
        if (id == R.id.nt_iv_video_waiting_exit) {//挂断，拒绝
            NSDKMsgUtils.getInstance().refuseVideoChat();
            finish();
        } else if (id == R.id.nt_iv_video_waiting_answer) {//接听
            // Joining is sent before the call screen opens, and this screen closes so the ring
            // stops.
            NSDKMsgUtils.getInstance().jionVideoChat();
            ChatVideoActivity.startActivity(this);
            finish();
        }
    }

    @Override
    public void onNext(int what, final Object... args) {
        switch (what) {
            case 1:
                ChatVideoActivity.startActivity(this);
                finish();
                break;
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // args[0] is the message shown both as a toast and as a chat line; an
                            // empty args array is swallowed by the catch.
                            String msg = args[0].toString();
                            ToastUtils.getInstance().showToast(GlobalUtilFactory.appContext, msg);
                            NSDKMsgUtils.getInstance().showRightTextMsg(msg, 2);
                        } catch (Exception e) {

                        }
                    }
                });
                // finish runs on the notifying thread right after the toast is posted, so it does
                // not wait for the toast.
                finish();
                break;
            case 5:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses deleteObservers rather than the per-context removal the call screen uses; the ring
        // player is released after the base teardown.
        ObserverTools.getInstance(ObMsgBean.CHAT_VIDEO).deleteObservers();
        mediaPlayer.release();
    }
}
