/*
 * Renders one system-message row in the chat list, picking its layout from the message's msgID and
 * filling shared widgets. initView binds the widgets once. setData first resets them and then runs
 * one branch per msgID, which sets visibility, plain text, clickable spans or a goods card. Spans
 * open the leave-message screen, leave the queue, or close the chat window through ChatActivity.
 * The goods branch either embeds a card supplied by a registered callback or parses JSON into the
 * built-in card. setData returns the embedded card when one is used and layout otherwise.
 */
package cn.lorrolor.newchatwindow.adapter.itemholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.leavemsg.LeaveMsgActivity;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.newchatwindow.ChatActivity;
import cn.lorrolor.newchatwindow.adapter.MsgTools;
import cn.lorrolor.newchatwindow.adapter.itemview.LinkMovementClickMethod;
import cn.lorrolor.picture.ShowPictureActivity;
import cn.lorrolor.utils.MD5Util;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.imageutil.ImageShow;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 存放系统消息的类
 *
 */
public class NSystemMsgHolder extends BaseHolder {

    /**
     * Holds plain or span-styled text for most msgID kinds; setData hides it and clears its text
     * at the start of every bind.
     */
    public TextView tv_systemmsg;// 系统消息文本

    public ImageView iv_logo2;// 系统消息图片
    public RelativeLayout showgoodslayout;// 商品链接布局
    /**
     * Banner that setData shows only for the "historytip" kind; hidden at the start of every bind.
     */
    private LinearLayout new_msg;
    public ImageView iv_goods;
    public TextView tv_goodsname, tv_goodsprice, tv_goodsInfo_send;

    /**
     * Container for a goods card returned by the custom callback; emptied at the start of every
     * bind so it holds at most one card.
     */
    private RelativeLayout custom_view;// 自定义view
    /**
     * Holds the built-in widgets; setData makes it visible on every bind and hides it only while a
     * custom card is shown.
     */
    private RelativeLayout defult_view;// 默认view
    // 最小点击间隔
    private static final int MIN_CLICK_DELAY_TIME = 2000;

    public NSystemMsgHolder(View itemView, MsgTools msgTools) {
        super(itemView, msgTools);
    }

    @Override
    public void initView(View view) {
        tv_systemmsg = view.findViewById(R.id.tv_systemmsg);
        // iv_logo2 is bound to R.id.iv_logo, so layouts must use that id for the logo image.
        iv_logo2 = (ImageView) view.findViewById(R.id.iv_logo);
        showgoodslayout = (RelativeLayout) view.findViewById(R.id.showgoodslayout);
        new_msg = (LinearLayout) view.findViewById(R.id.new_msg);
        iv_goods = (ImageView) view.findViewById(R.id.iv_goods);
        tv_goodsname = (TextView) view.findViewById(R.id.tv_goodsname);
        tv_goodsprice = (TextView) view.findViewById(R.id.tv_goodsprice);
        tv_goodsInfo_send = (TextView) view.findViewById(R.id.tv_goodsInfo_send);
        custom_view = (RelativeLayout) view.findViewById(R.id.custom_view);
        defult_view = (RelativeLayout) view.findViewById(R.id.default_view);
    }

    /**
     * Holders are reused for different messages, so state from the previous bind is reset before
     * the branch runs. Each branch has its own try/catch and the outer try catches the rest, so
     * setData does not throw and a failing branch leaves the row in its reset state. A null msgID
     * throws at the first equals and ends with layout returned.
     */
    public View setData(final int position, final NMsg systemEntity) {
        View view = null;
        try {
            new_msg.setVisibility(View.GONE);
            tv_systemmsg.setVisibility(View.GONE);
            tv_systemmsg.setText("");
            // Detaching the card added by an earlier bind lets the same callback view be added
            // again later without already having a parent.
            custom_view.removeAllViews();
            defult_view.setVisibility(View.VISIBLE);
            // 服务异常，显示文本
            if (systemEntity.msgID.equals("serverfailed")) {
                // serverfailed: only the text view is shown, with the content as plain text.
                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.equals("logo")) {
                // 展示logo图片
                try {
                    showgoodslayout.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.VISIBLE);
                    int w_screen = context.getResources().getDisplayMetrics().widthPixels;
                    // Loads the image whose address is msgContent into iv_logo2, using the same
                    // default drawable as both placeholder arguments.
                    ImageShow.getInstance(context).DisplayImageNoPlace(null, systemEntity.msgContent, iv_logo2, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, 4);
                    iv_logo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            // The viewer receives the source address plus a local name and path
                            // built from the MD5 of that address, so the same address always maps
                            // to the same file name under globalUtil.picthumbdir.
                            if (!TextUtils.isEmpty(systemEntity.msgContent)) {
                                Intent intent = new Intent(context, ShowPictureActivity.class);
                                intent.putExtra("pictureextension", "png");
                                intent.putExtra("picName", MD5Util.encode(systemEntity.msgContent));
                                intent.putExtra("picturesource", systemEntity.msgContent);
                                intent.putExtra("picturelocal", globalUtil.picthumbdir + MD5Util.encode(systemEntity.msgContent) + ".png");
                                context.startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.equals("offline")) {
                // 离线
                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    String msg = context.getResources().getString(R.string.xn_leave_message);
                    // Only content that contains the leave-message string resource gets a link.
                    // The span covers the last two characters of the trimmed content, e.g. a
                    // trimmed length of 9 gives span 7 to 9. Offsets use the trimmed length but
                    // apply to the untrimmed text, so they match the end only without leading
                    // whitespace. A trimmed length under 2 gives a negative start, setSpan throws,
                    // and the text stays empty.
                    if (!TextUtils.isEmpty(systemEntity.msgContent) && systemEntity.msgContent.contains(msg)) {
                        SpannableString ss = new SpannableString(systemEntity.msgContent);
                        ss.setSpan(new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                // The context comes from the clicked view, so this click does not
                                // depend on the holder's context field.
                                Context context = v.getContext();
                                Intent intent = new Intent(context, LeaveMsgActivity.class);
                                context.startActivity(intent);
                            }
                        }, systemEntity.msgContent.trim().length() - 2, systemEntity.msgContent.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A link movement method is needed for taps to reach the ClickableSpan;
                        // without it the span is only coloured.
                        tv_systemmsg.setMovementMethod(LinkMovementClickMethod.getInstance());
                        tv_systemmsg.setText(ss);
                    } else {
                        tv_systemmsg.setText(systemEntity.msgContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.equals("queen")) {
                // 排队中
                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    // The content must hold at least five "@@" parts: part 0 is the queue value
                    // and part 4 is the template. For example, "3@@a@@b@@c@@还有{$queue}人" shows
                    // "还有3人". With fewer parts, the index throws and the text is left empty.
                    String[] ret = systemEntity.msgContent.split("@@");
                    String str = ret[4];
                    tv_systemmsg.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // The second call replaces the first, so the link method is the one that
                    // routes taps to the spans below.
                    tv_systemmsg.setMovementMethod(LinkMovementClickMethod.getInstance());
                    if (str.contains("{$queue}")) {
                        str = ret[4].replace("{$queue}", ret[0]);
                    }
                    // The placeholders are replaced with the literal words, and those words are
                    // then located so the spans cover them. For example
                    // "还有3人，{$giveUp}或{$leaveMessage}" becomes "还有3人，放弃或留言", with 放弃 at index 5
                    // (span 5 to 7) and 留言 at index 8 (span 8 to 10). Only the first occurrence of
                    // each word is linked.
                    String giveUp, leaveMessage;
                    giveUp = "{$giveUp}";
                    leaveMessage = "{$leaveMessage}";
                    if (str.contains(giveUp)) {
                        str = str.replace(giveUp, "放弃");
                    }
                    if (str.contains(leaveMessage)) {
                        str = str.replace(leaveMessage, "留言");
                    }
                    int index_strGiveup = -1;
                    if (str.contains("放弃")) {
                        index_strGiveup = str.indexOf("放弃");
                    }
                    // 放弃排队
                    int index_strLeaveMessage = -1;
                    if (str.contains("留言")) {
                        index_strLeaveMessage = str.indexOf("留言");
                    }
                    // 留言
                    SpannableStringBuilder style = new SpannableStringBuilder(str);
                    if (index_strGiveup >= 0)// 表示包含放弃排队字串
                        style.setSpan(new ClickableSpan() {
                            //ClickableSpan适用于文本局部点击
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);
                            }

                            // Giving up calls exitQueue(0) and then closes the window. The cast
                            // requires the holder's context to be a ChatActivity. This click runs
                            // after setData returns, so a failed cast is not caught by the try
                            // blocks there.
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View widget) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                // 放弃排队
                                SDKCoreManager.getInstance().exitQueue(0);
                                ((ChatActivity) context).closeChatWindow();
                            }
                        }, index_strGiveup, index_strGiveup + "放弃".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (index_strLeaveMessage >= 0)// 表示包含留言字串
                        style.setSpan(new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);
                            }

                            // The leave-message link also leaves the queue first, then asks
                            // ChatActivity to switch to leave-message.
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View widget) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                SDKCoreManager.getInstance().exitQueue(0);// 放弃排队
                                ((ChatActivity) context).vNotifyEnterLeavmsg();

                            }
                        }, index_strLeaveMessage, index_strLeaveMessage + "留言".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Text with neither word is still set, just without links.
                    tv_systemmsg.setText(style);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.equals("evaluate")) {
                // Empty content shows a toast and leaves the visible text view empty; otherwise
                // the content is shown as plain text.
                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(systemEntity.msgContent)) {
                        Toast.makeText(context, context.getResources().getString(R.string.xn_valuation_submit), Toast.LENGTH_SHORT).show();
                    } else {
                        tv_systemmsg.setText(systemEntity.msgContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.equals("evaluate")) {
                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(systemEntity.msgContent)) {
                        Toast.makeText(context, context.getResources().getString(R.string.xn_valuation_submit), Toast.LENGTH_SHORT).show();
                    } else {
                        tv_systemmsg.setText(systemEntity.msgContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.contains("swiftToRobot")) {
                NLogger.t("发送消息-转人工").i("转人工显示到UI上，systemEntity.msgContent=" + systemEntity.msgContent);
                long currentTime = Calendar.getInstance().getTimeInMillis();

                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.contains("swiftTRobotFailed")) {
                long currentTime = Calendar.getInstance().getTimeInMillis();

                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    // Same link rule as the offline branch, but with no empty check: null content
                    // throws here and is caught, leaving the text empty. It uses the standard
                    // LinkMovementMethod.
                    String msg = context.getResources().getString(R.string.xn_leave_message);
                    if (systemEntity.msgContent.contains(msg)) {
                        SpannableString ss = new SpannableString(systemEntity.msgContent);
                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                Context context = v.getContext();
                                Intent intent = new Intent(context, LeaveMsgActivity.class);
                                context.startActivity(intent);
                            }
                        }, systemEntity.msgContent.trim().length() - 2, systemEntity.msgContent.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_systemmsg.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_systemmsg.setText(ss);
                    } else {
                        tv_systemmsg.setText(systemEntity.msgContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("historytip".equals(systemEntity.msgID)) {
                // 历史消息提示
                try {
                    // historytip: all content widgets are hidden and only the new-message banner
                    // is shown.
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.GONE);
                    new_msg.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("evaluate".equals(systemEntity.msgID)) {
                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (systemEntity.msgID.contains("conversationsum")) {
                try {
                    // Any msgID containing "conversationsum" shows its content as plain text.
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    tv_systemmsg.setText(systemEntity.msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("goodsinfo".equals(systemEntity.msgID)) {
                // The callback's view is used only if it is non-null and has no parent. A view
                // already attached elsewhere cannot be added to custom_view, so it falls back to
                // the built-in card.
                if (NSDKMsgUtils.getInstance()._customGoodsUICallback != null) {
                    //开发者自定义卡片
                    view = NSDKMsgUtils.getInstance()._customGoodsUICallback.setCustomUI();
                }
                if (view == null || view.getParent() != null) {
                    //默认卡片/自定义卡片为空显示默认
                    try {
                        showgoodslayout.setVisibility(View.VISIBLE);
                        iv_logo2.setVisibility(View.GONE);
                        tv_systemmsg.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the built-in card cannot be shown, the row is returned without
                        // parsing the goods data.
                        return layout;
                    }
                    try {
                        if (!TextUtils.isEmpty(systemEntity.msgContent)) {
                            // Expected shape: {"id":…, "params":{"mp":…, "sp":…, "pn":…, "iu":…}}.
                            // The id defaults to "unknow", and the price comes from mp unless mp
                            // is blank, e.g. mp " " and sp "99" shows "99". A missing params
                            // object throws, and the catch below hides the card.
                            JSONObject jsonGoodsInfo = new JSONObject(systemEntity.msgContent);
                            final String goodsId = jsonGoodsInfo.optString("id", "unknow");
                            JSONObject params = jsonGoodsInfo.getJSONObject("params");
                            String goodsPrice = params.optString("mp");
                            if (TextUtils.isEmpty(goodsPrice.trim())) {
                                goodsPrice = params.optString("sp");
                            }
                            String goodsName = params.optString("pn");
                            String goodsPicUrl = params.optString("iu");
                            if (!TextUtils.isEmpty(goodsPrice)) {
                                tv_goodsprice.setText(goodsPrice);
                            } else {
                                tv_goodsprice.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(goodsName)) {
                                tv_goodsname.setText(goodsName);
                            } else {
                                tv_goodsname.setVisibility(View.GONE);
                            }

                            // Without a picture address the whole card is hidden. With one, the
                            // send button sends the goods id as a text message.
                            if (!TextUtils.isEmpty(goodsPicUrl)) {
                                ImageShow.getInstance(context).DisplayImage(4, null, goodsPicUrl, iv_goods, null, R.drawable.nt_chat_item_linkcard_pic_default, R.drawable.nt_chat_item_linkcard_pic_default, null);
                                tv_goodsInfo_send.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        NSDKMsgUtils.getInstance().sendTextMsg(goodsId);
                                    }
                                });
                            } else {
                                showgoodslayout.setVisibility(View.GONE);
                            }
                            // The goods listener receives the card layout and the parsed values
                            // whether or not the card stayed visible.
                            if (NSDKMsgUtils.getInstance()._xnGoodsListener != null) {
                                NSDKMsgUtils.getInstance()._xnGoodsListener.setGoodsExtraUIListener(showgoodslayout, goodsName, goodsPrice, goodsPicUrl);
                            }
                        } else {
                            showgoodslayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        try {
                            showgoodslayout.setVisibility(View.GONE);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // 显示开发者自定义卡片
                    custom_view.addView(view);
                    // With the custom card embedded, the built-in view is hidden and the card
                    // itself is returned instead of layout.
                    defult_view.setVisibility(View.GONE);
                    return view;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path that does not embed a custom card, including caught failures, returns the
        // holder's layout.
        return layout;
    }


}
