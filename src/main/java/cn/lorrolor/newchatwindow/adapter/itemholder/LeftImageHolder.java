/*
 * Binds an incoming picture or emoticon message to a chat row: it shows the sender name when a
 * global flag allows it, shows the timestamp through msgTools, and loads the image into one of two
 * views. initView looks up the child views and registers this holder as the content image's limit
 * listener and as the row's layout-change listener. setData stores the message, which
 * onLayoutChange later reads to notify the chat adapter observer with code 1002 and the message
 * ID. onLimit hands size limits to msgTools.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.common.RoundedImageView;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LeftImageHolder extends BaseHolder implements View.OnLayoutChangeListener, RoundedImageView.OnLimitListener {
    public XNCustomImageView iv_userhead;
    public RoundedImageView Imagecontent;
    public RoundedImageView chatemo;

    public TextView tv_sendtime;

    private TextView nt_tv_image_uname;

    private RelativeLayout nt_rl_image_uname;

    /**
     * Message from the latest setData call; it stays null until setData runs, so onLayoutChange
     * sends nothing before then.
     */
    private NMsg leftPictureEntity;

    public LeftImageHolder(View view, MsgTools msgTool) {
        super(view, msgTool);
    }

    @Override
    public void initView(View convertView) {
        nt_tv_image_uname = convertView.findViewById(R.id.nt_tv_image_uname);
        nt_rl_image_uname = convertView.findViewById(R.id.nt_rl_image_uname);
        tv_sendtime = convertView.findViewById(R.id.tv_sendtime);
        Imagecontent = (RoundedImageView) convertView.findViewById(R.id.l_tv_chatimage);
        chatemo = convertView.findViewById(R.id.l_chatemo);
        iv_userhead = convertView.findViewById(R.id.iv_userhead);
        // Listeners are registered here, so initView has to run before any image limit or layout
        // callback can reach this holder.
        Imagecontent.setOnLimitListener(this);
        convertView.addOnLayoutChangeListener(this);
    }

    public void setData(int position, final NMsg leftPictureEntity) {
        this.leftPictureEntity = leftPictureEntity;
        try {
            // The name row shows only when the flag is set and userName is non-empty; for example,
            // with the flag true and userName "", the row is made VISIBLE and then GONE.
            if (GlobalUtilFactory.getGlobalUtil().isShowKFName) {
                nt_rl_image_uname.setVisibility(View.VISIBLE);
                String userName = leftPictureEntity.userName;
                if (TextUtils.isEmpty(userName)) {
                    nt_rl_image_uname.setVisibility(View.GONE);
                } else {
                    nt_tv_image_uname.setText(userName);
                }
            } else {
                nt_rl_image_uname.setVisibility(View.GONE);
            }

            msgTools.initTimeStampShow(tv_sendtime, leftPictureEntity, position);
            // isemotion == 1 selects the emoticon view, and any other value uses the content view;
            // whichever view is not chosen is hidden.
            if (leftPictureEntity.isemotion == 1) {
                chatemo.setVisibility(View.VISIBLE);
                // The default drawable is set before loading so the view shows it rather than the
                // previous picture until the load replaces it.
                chatemo.setImageResource(R.drawable.nt_pic_download_default);
                Imagecontent.setVisibility(View.GONE);
                msgTools.loadPicture(2, leftPictureEntity.sourceUrl, leftPictureEntity.sourceUrl, chatemo, R.drawable.nt_pic_download_default);
            } else {
                // A filePath ending in ".gif" is loaded from filePath with mode 5 and no
                // placeholder set first; other pictures load from thumbPath.
                if (leftPictureEntity.filePath != null && leftPictureEntity.filePath.endsWith(".gif")) {
                    Imagecontent.setVisibility(View.VISIBLE);
                    chatemo.setVisibility(View.GONE);
                    msgTools.loadPicture(5, leftPictureEntity.filePath, leftPictureEntity.sourceUrl, Imagecontent, R.drawable.nt_pic_download_default);
                } else {
                    Imagecontent.setVisibility(View.VISIBLE);
                    Imagecontent.setImageResource(R.drawable.nt_pic_download_default);
                    chatemo.setVisibility(View.GONE);
                    msgTools.loadPicture(2, leftPictureEntity.thumbPath, leftPictureEntity.sourceUrl, Imagecontent, R.drawable.nt_pic_download_default);
                }
            }
            // Click handling is chosen by the thumbPath suffix, not filePath: GIFs open the
            // picture list at this msgID, others go to showBigPicture.
            if (leftPictureEntity.thumbPath.endsWith(".gif")) {
                Imagecontent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        ShowPictureListActivity.startActivity(view, context, msgTools.getImgList(), leftPictureEntity.msgID);
                    }
                });
            } else {
                msgTools.showBigPicture(Imagecontent, leftPictureEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLimit(int width, int height, ViewGroup.LayoutParams vl) {
        // Forwards the measured size and the image's layout params to msgTools, which applies the
        // size limit.
        msgTools.limitWidthHeight(width, height, vl);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Tell the chat adapter that a new message has been laid out
        if (leftPictureEntity != null) {
            // This runs on every layout change of the row, so the notification repeats while
            // isNewMsg stays true, and it is skipped when the new right edge is 1.
            if (leftPictureEntity.isNewMsg && (right != 1)) {
                ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002, leftPictureEntity.msgID);
            }
        }
    }
}
