/*
 * Builds the chat panel's function buttons and handles clicks on them, working against the shared
 * function registry in XNSDKUICore. getChatBottomList clears the shortcut functions, registers
 * system functions for the current client type and conversation flags, and returns at most five of
 * them. setFunctionsClick takes a snapshot of the default and shortcut functions and registers one
 * callback that checks queue state and permissions before it opens an activity or calls a
 * listener. The two evaluate methods change isClickable on the shared evaluate entry, found by its
 * localized name, so the button's state carries over between calls.
 */
package cn.lorrolor.chatuicore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import cn.lorrolor.album.ShowAlbumActivity;
import cn.lorrolor.api.impl.XNSDKUICore;
import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.conversation.cManager.ConversationInfo;
import cn.lorrolor.conversationsum.ConversationSumActivity;
import cn.lorrolor.evaluation.EvaluationActivity;
import cn.lorrolor.fastresponse.FastResponseActivity;
import cn.lorrolor.funcplus.FunctionCallBack;
import cn.lorrolor.funcplus.FunctionSettingsBody;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ToastUtils;
import cn.lorrolor.utils.permisions.PermisionUtils;
import cn.lorrolor.utils.rom.RomUtils;
import cn.lorrolor.video.RecordVideoActivity;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 用以和chatFragment的工具实例类
 */
public class NChatUIUtil {
    /**
     * Single shared instance, created lazily by getIns and reused after that.
     */
    private static NChatUIUtil util = null;

    public static NChatUIUtil getIns() {
        if (util == null) {
            util = new NChatUIUtil();
        }
        return util;
    }

    /**
     * Returns null when there is no global util or no conversation manager. clientType 1 gets the
     * agent functions and clientType 2 gets the customer ones, as the inline comments say. The
     * shortcut list is cleared first, so repeated calls rebuild it instead of adding duplicates.
     */
    public ArrayList<FunctionSettingsBody> getChatBottomList(Context context) {

        ArrayList<FunctionSettingsBody> chatPlusList = null;
        XNSDKUICore.getInstance().clearshortCutFunctions();
        if (GlobalUtilFactory.getGlobalUtil() != null) {
            NConversationManager conversationManager = NSDKMsgUtils.getInstance().getConversationManager();
            if (conversationManager != null) {
                // Album and camera are always offered to an agent, but a customer gets them only
                // when enable_picture is 1.
                if ((conversationManager.enable_picture == 1 && GlobalUtilFactory.getGlobalUtil().clientType == 2) || GlobalUtilFactory.getGlobalUtil().clientType == 1) {
                    XNSDKUICore.getInstance().addSystemPlusFunction(null, context.getString(R.string.xn_function_album), R.drawable.nt_new_chat_album_style, false, 1);
                    XNSDKUICore.getInstance().addSystemPlusFunction(RecordVideoActivity.class, context.getString(R.string.xn_function_camera), R.drawable.nt_new_chat_camera_style, false, 1);
                }
                //坐席使用添加系统功能
                if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
                    XNSDKUICore.getInstance().addSystemPlusFunction(ConversationSumActivity.class, context.getString(R.string.xn_function_conversation_sum), R.drawable.nt_conversation_sum_style, false, 1);
                    XNSDKUICore.getInstance().addSystemPlusFunction(FastResponseActivity.class, context.getString(R.string.xn_function_conversation_fastresponse), R.drawable.nt_chat_btn_fastresponse_style, false, 1);
                    if (GlobalUtilFactory.getGlobalUtil().isAvailableInviteEvaluate) {
                        XNSDKUICore.getInstance().addSystemPlusFunction(null, context.getString(R.string.xn_function_conversation_evaluate), R.drawable.nt_chat_bnt_invite_evaluate_style, false, 1);
                    }
                }

                //客户使用添加系统功能
                if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
                    if (conversationManager.enable_smallVideo == 1) {
                        XNSDKUICore.getInstance().addSystemPlusFunction(RecordVideoActivity.class, context.getString(R.string.xn_function_video), R.drawable.nt_new_chat_video_style, false, 1);
                    }
                    if (conversationManager.enable_evaluate == 1) {
                        XNSDKUICore.getInstance().addSystemPlusFunction(EvaluationActivity.class, context.getString(R.string.xn_function_evaluate), R.drawable.nt_new_chat_evaluate_style, false, 1);
                    }
                }

                // && binds tighter than ||, so this has the same grouping as the album check:
                // emoji when the customer has enable_face set to 1, or always for an agent.
                if (conversationManager.enable_face == 1 && GlobalUtilFactory.getGlobalUtil().clientType == 2 || GlobalUtilFactory.getGlobalUtil().clientType == 1) {
                    XNSDKUICore.getInstance().addSystemPlusFunction(null, context.getString(R.string.xn_function_emoji), R.drawable.nt_new_chat_emoji_style, false, 1);
                }
                chatPlusList = new ArrayList<>();
                ArrayList<FunctionSettingsBody> defaultPlusList = new ArrayList<>();
                FunctionSettingsBody defaultPlusBean = new FunctionSettingsBody();
                List<FunctionSettingsBody> allShortCutFunctions = XNSDKUICore.getInstance().getAllShortCutFunctions();
                //最多取前5个功能
                for (int i = 0; i < allShortCutFunctions.size(); i++) {
                    defaultPlusBean = allShortCutFunctions.get(i);
                    if (chatPlusList.size() >= 5) {
                        return chatPlusList;
                    }
                    chatPlusList.add(defaultPlusBean);
                }
            }
        }
        return chatPlusList;
    }


    /**
     * Disables every entry whose name equals the localized evaluate label. The match is by display
     * string, so a renamed resource would match nothing.
     */
    public void setEvaluateSuccess(Context context) {
        List<FunctionSettingsBody> functionSettingsBodies = XNSDKUICore.getInstance().getAllShortCutFunctions();
        for (FunctionSettingsBody ftb : functionSettingsBodies) {
            if (ftb.functionName.equals(context.getResources().getString(R.string.xn_function_evaluate))) {
                ftb.isClickable = false;
            }
        }
    }

    /**
     * Recomputes the evaluate button state from the current conversation. For example, evaluated 0
     * with initiative_evaluate true gives clickable, while evaluated 1 or no conversation gives
     * not clickable.
     */
    public void refreshEvaluateSuccess(Context context) {
        List<FunctionSettingsBody> functionSettingsBodies = XNSDKUICore.getInstance().getAllShortCutFunctions();
        //设置当前会话的满意度按钮
        for (FunctionSettingsBody ftb : functionSettingsBodies) {
            if (ftb.functionName.equals(context.getApplicationContext().getResources().getString(R.string.xn_function_evaluate))) {
                ConversationInfo conversationInfo = NSDKMsgUtils.getInstance().getCurrentConversationInfo();
                ftb.isClickable = conversationInfo != null && conversationInfo.getEvaluated() == 0 && conversationInfo.isInitiative_evaluate();
            }
        }
    }



    /**
     * 注册功能按钮的点击回调
     */
    public  void setFunctionsClick(final Context context) {
       // The callback holds the functions copied by the addAll calls below, so functions
       // registered after this call are not found until it is called again.
       final FunctionSettingsBody bean = new FunctionSettingsBody();
        final ArrayList<FunctionSettingsBody> finalFunctionList = new ArrayList<>();
        if (GlobalUtilFactory.getGlobalUtil() == null){
            return;
        }
        finalFunctionList.addAll(XNSDKUICore.getInstance().getAllDefaultPlusFunctions());
        finalFunctionList.addAll(XNSDKUICore.getInstance().getAllShortCutFunctions());

        // Each click runs the queue check, then the lookup, then checkFunctionPermissions, then
        // the dispatch, in that order.
        FunctionCallBack.getInstance().setXNFunctions(finalFunctionList, new FunctionCallBack.lorrolorCallBack() {
            @Override
            public void onClickToSelect(Context context, String functionName) {
                //排队中不响应按钮操作
                if (NSDKMsgUtils.getInstance().getConversationManager().isQueuing && NSDKMsgUtils.getInstance().getConversationManager().waiterType!=3){
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_queuing_toast));
                    return ;
                }
                FunctionSettingsBody functionBody = null;
                // The loop does not stop at a match, so if two entries share a name, the last one
                // wins.
                for (FunctionSettingsBody body : finalFunctionList) {
                    if (body.functionName.equals(functionName)) {
                        functionBody = body;
                    }
                }
                // The picture function always opens ShowAlbumActivity through a fresh body, even
                // when it is missing from the copied list. Any other name that is not found ends
                // the click.
                if (functionName.equals(context.getResources().getString(R.string.xn_function_picture))) {
                    functionBody = new FunctionSettingsBody();
                    functionBody.functionClass = ShowAlbumActivity.class;
                }
                else
                if (functionBody == null) {
                    return;
                }
                //检测功能权限
                boolean  res = checkFunctionPermissions(context,functionName,functionBody);
                if (!res){
                    return ;
                }
                try {
                    // Functions defined by the host app go to the plus-function listener. Built-in
                    // ones either open their activity or, when they have no class (album, emoji,
                    // evaluation invite), go to the default listener.
                    if (functionBody.isDefineFunc) {
                        if (NSDKMsgUtils.getInstance()._OnPlusFunctionClickListener != null) {
                            NSDKMsgUtils.getInstance()._OnPlusFunctionClickListener.onPlusFunctionClick(functionName);
                        }
                    } else {
                        if (functionBody.functionClass != null) {
                            Intent intent = new Intent(context, functionBody.functionClass);
                            // NEW_TASK lets startActivity work when the context passed in is not
                            // an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The camera screen is the same RecordVideoActivity used for video,
                            // and isSupportRecord false limits it to taking photos.
                            if (functionName.equals(context.getResources().getString(R.string.xn_function_camera))) {
                                intent.putExtra("isSupportRecord", false);
                                context.startActivity(intent);
                            } else if (functionName.equals(context.getResources().getString(R.string.xn_function_video_chat))) {
                                //视频聊天不在这里启动
                            } else {
                                context.startActivity(intent);
                            }
                        } else {
                            if (NSDKMsgUtils.getInstance()._onDefaultPlusFuncClickListener != null) {
                                NSDKMsgUtils.getInstance()._onDefaultPlusFuncClickListener.onDefaultPlusFunctionClick(functionName);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while dispatching is printed and swallowed, so a click never
                    // throws back to the caller.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only when the click may go on to dispatch. Camera and video requests cast
     * context to Activity, so these two functions need an Activity context.
     */
    private boolean checkFunctionPermissions(Context context, String functionName, FunctionSettingsBody functionBody){
        boolean res = true;
        Resources resources = context.getResources();
        ToastUtils toastUtils = new ToastUtils();

        if (functionName.equals(resources.getString(R.string.xn_function_camera))) {
            //android6.0 以下或VIVO机型先检测相机是否可用
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || RomUtils.check("VIVO")) && !PermisionUtils.cameraIsCanUse()) {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_toast_storecamauthority));
                return false;
            }
            //动态求权限
            String[] permissions = new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"
            };
            // Request code 200 is passed to setPermissions. A result of 1 is treated as not
            // granted yet, so the click is dropped with a toast.
            if (XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions) == 1) {
                toastUtils.showToast(context, context.getResources().getString(R.string.xn_toast_storecamauthority));
                return false;
            }
        }
        // Before Android 6.0, a video click fails if the camera is unusable or if
        // checkAudioPermission returns true.
        if (functionName.equals(resources.getString(R.string.xn_function_video))) {
            //android6.0以下先检测相机和录音是否可用
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    && (!PermisionUtils.cameraIsCanUse() || PermisionUtils.checkAudioPermission(context))) {
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_toast_videoauthority));
                return false;
            }
            //动态求权限
            String[] permissions = new String[]{
                    "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO"
            };
            if (XNSDKUICore.getInstance().setPermissions((Activity) context, 200, permissions) == 1) {
                toastUtils.showToast(context, context.getResources().getString(R.string.xn_toast_videoauthority));
                return false;
            }
        }
        // An agent's evaluation invite is sent here, followed by a system message. It returns
        // false so the dispatch code does nothing more.
        if (functionName.equals(context.getResources().getString(R.string.xn_function_conversation_evaluate))) {
            //邀请评价直接调接口
            SDKCoreManager.getInstance().sendInviteEvaluationConverstion(GlobalUtilFactory.getGlobalUtil().converId);
            NSDKMsgUtils.getInstance().sendSystemMsg("evaluate", context.getResources().getString(R.string.xn_app_inviteevaluate));
            return  false;
        }
        if (functionName.equals(resources.getString(R.string.xn_function_evaluate))) {
            // The two evaluate checks below apply only to the customer (clientType 2). For an
            // agent they fall through, and the method returns true.
            if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
                //用户端未收到客服邀请评价的情况下点击满意度提示
                ConversationInfo conversationInfo = NSDKMsgUtils.getInstance().getCurrentConversationInfo();
                // If the agent has not invited an evaluation and none has been made, the customer
                // is told that it is not available, and the button is disabled.
                if (conversationInfo != null && !conversationInfo.isInitiative_evaluate() && conversationInfo.getEvaluated() == 0) {
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.xn_noevaluate));
                    functionBody.isClickable = false;
                    return false;
                }
                //用户刷新界面 加载已评价的 已评价状态保持
                if (conversationInfo != null && conversationInfo.getEvaluated() == 1) {
                    // A conversation that is already evaluated keeps its button disabled after a
                    // reload and shows a notice instead.
                    Toast.makeText(context, context.getResources().getString(R.string.xn_evaluate_yet), Toast.LENGTH_SHORT).show();
                    functionBody.isClickable = false;
                    return false;
                }

            }
        }
        return res;
    }
}
