/*
 * Binds a GIF message sent by the user, shown on the right side of the chat, to its row. Thumbnail
 * loading, the timestamp, the avatar click and the send-status indicators are all delegated to
 * msgTools. Tapping the picture opens a list viewer with msgTools' image list and this message's
 * msgID.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.utils.entity.NMsg;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 存放右侧GIF消息的类
 *
 */
public class RightGifHolder extends BaseHolder {

    public TextView tv_r_gif_sendtime; // 发送时间
    public ProgressBar pb_r_gif_sending; // 发送状态
    public ImageView im_r_gif_picture; // gif图片

    public XNCustomImageView iv_rg_userhead;

    public RelativeLayout rl_r_gif_picture;

    private LinearLayout send_fail;
    public TextView tvUname;

    /**
     * Last bound message; the click listener below uses the final parameter rather than this
     * field.
     */
    private NMsg rightGifEntity;

    public RightGifHolder(View root, MsgTools tool) {
        super(root, tool);
    }

    @Override
    public void initView(View view) {
        tv_r_gif_sendtime = view.findViewById(R.id.tv_sendtime);
        pb_r_gif_sending = view.findViewById(R.id.pb_r_gif_sending);
        send_fail = view.findViewById(R.id.send_fail);
        View onclick = view.findViewById(R.id.onclick);
        iv_rg_userhead = view.findViewById(R.id.iv_rg_userhead);
        im_r_gif_picture = view.findViewById(R.id.im_r_gif_picture);
        rl_r_gif_picture = view.findViewById(R.id.rl_r_gif_picture);
    }

    public void setData(final int position, final NMsg rightGifEntity) {

        try {
            this.rightGifEntity = rightGifEntity;

            // 没有缩略图地址时加载本地缩略图
            if (TextUtils.isEmpty(rightGifEntity.thumbUrl)) {
                // With no thumbnail address, thumbPath is passed as both the local and the source
                // argument, so only the local file can be shown; otherwise thumbUrl is the source
                // and thumbPath the local path.
                msgTools.loadPicture(2, rightGifEntity.thumbPath, rightGifEntity.thumbPath, im_r_gif_picture, R.drawable.nt_pic_download_default);
            } else {
                msgTools.loadPicture(2, rightGifEntity.thumbPath, rightGifEntity.thumbUrl, im_r_gif_picture, R.drawable.nt_pic_download_default);
            }
            msgTools.initTimeStampShow(tv_r_gif_sendtime, rightGifEntity, position);/*时间处理*/
            //设置顾客头像点击事件
            msgTools.setUserIconClickListener(iv_rg_userhead);
            // Both indicators are reset before showSendStatus sets them from this message, so a
            // recycled row does not keep the previous message's state.
            pb_r_gif_sending.setVisibility(View.INVISIBLE);
            send_fail.setVisibility(View.INVISIBLE);
            /*显示消息的发送状态*/
            msgTools.showSendStatus(rightGifEntity, pb_r_gif_sending, send_fail);
            im_r_gif_picture.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The viewer gets the whole image list from msgTools together with this
                    // message's msgID.
                    ShowPictureListActivity.startActivity(v, context, msgTools.getImgList(), rightGifEntity.msgID);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
