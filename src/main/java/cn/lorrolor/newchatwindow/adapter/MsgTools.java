/*
 * Helper shared by a chat message list adapter that binds message data to item holders: plain and
 * rich text with clickable links and phone numbers, left-side picture-and-text bubbles,
 * thumbnails, timestamps, send status, voice clip length and playback, and a long-press copy menu.
 * refreshData copies the message list into _coll and rebuilds the image set that every picture
 * click hands to the gallery screen. Timestamps read _coll together with _displaymsgnum, which
 * only getShowMsgNum updates. Voice playback shares one MediaPlayer plus the current animation,
 * image view and side fields across all rows. destroy dismisses the menu, releases the player and
 * drops the Context, so it must come last.
 */
package cn.lorrolor.newchatwindow.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.chatoperator.voice.LoadVoice;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.emoji.XNEmotion;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.newchatwindow.adapter.bubble.BubbleTool;
import cn.lorrolor.newchatwindow.adapter.itemholder.BaseHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPicTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightTextHolder;
import cn.lorrolor.picture.ShowPictureListActivity;
import cn.lorrolor.uiview.ImgListBean;
import cn.lorrolor.uiview.NPhoneEmoji;
import cn.lorrolor.uiview.XNCustomImageView;
import cn.lorrolor.uiview.XNLongClickLinearLayout;
import cn.lorrolor.uiview.recyclerview.XNPullRecyclerView;
import cn.lorrolor.utils.MD5Util;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.common.PhonePopDialog;
import cn.lorrolor.utils.common.RoundedImageView;
import cn.lorrolor.utils.common.XNExplorerActivity;
import cn.lorrolor.utils.common.XNUIUtils;
import cn.lorrolor.utils.entity.NMsg;
import cn.lorrolor.utils.entity.ObMsgBean;
import cn.lorrolor.utils.imageutil.ImageShow;
import cn.lorrolor.video.XNVideoPlayer;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgTools {
    /**
     * Read once in the constructor; supplies the picture, thumbnail and audio directories,
     * clientType, the agent icon bitmap and the visitor portrait used below.
     */
    public final GlobalUtil globalUtil;

    /**
     * Side codes compared against the leftOrRight arguments: 0 and 1 for text rows, 4 and 5 for
     * voice rows. setTextContent also tests the literal 0 for the left side.
     */
    public final int LEFT_TEXT = 0, RIGHT_TEXT = 1,LEFT_VOICE = 4,RIGHT_VOICE = 5;
    public Context _context;
    /**
     * Set by setCopyView when a long press opens the copy menu; textUrlClick clears it and drops
     * that one tap, so lifting the finger on a link after a long press does not open the link.
     */
    public boolean haslongclick = false;

    /**
     * At most one copy menu is kept; showCopyPop dismisses the previous one before creating a new
     * one, and list scrolling dismisses it.
     */
    public PopupWindow menuWindow;    //外层的视图容器

    /**
     * Written by the copy menu's click handler with the adapter position of the copied message.
     */
    public int lastcopyposition = 0;// 复制粘贴的item位置

    /**
     * Working copy of the conversation; refreshData replaces its contents, and TimeStamp2Date and
     * getCurrentFistLineMsg index into it by adapter position.
     */
    public List<NMsg> _coll = new ArrayList<NMsg>();

    /**
     * Adapter position of the last voice row tapped to play; -1 until the first tap. A second tap
     * on the same position while playing stops the clip.
     */
    public int lastplayposition = -1;
    /**
     * Number of messages treated as the current page; getShowMsgNum recomputes it as the smaller
     * of _setDisplaymsgnum and the list size.
     */
    public int _displaymsgnum = 20;// 页面显示的消息数量
    public int _setDisplaymsgnum = 20;// 页面设置的消息数量 默认20
    /**
     * Reset to 0 by setRightContent for each plain right-side text and set to 1 when that content
     * parsed as a JSON array, so it reflects the last right-side text bound.
     */
    public int msgSYS = 0;// 0默认 1系统消息

    /**
     * Animation of the clip now playing; stopVoice and the completion listener stop it, so it must
     * be set whenever _playState is true.
     */
    private AnimationDrawable _anim = null;
    /**
     * Image view showing the playing animation; it is switched back to the static icon when
     * playback stops or completes.
     */
    private ImageView _iv_Playing = null;
    /**
     * Filled by parseMsgList in message order; the LinkedHashSet keeps insertion order, and
     * duplicates are dropped according to ImgListBean's equals.
     */
    private LinkedHashSet<ImgListBean> imgList = new LinkedHashSet<>(); // 当前选中会话所有的图片 imgUrl localUrl
    public OnToolListener mListener;
    /**
     * Created on the thread that builds this object; the long-press fallback posts its polling
     * Runnable here.
     */
    private Handler mHander = new Handler();
    /**
     * Path of the clip last started successfully; clickToPlayVoice compares it with a row's
     * thumbPath to decide whether that row should show the playing animation.
     */
    private String _playingDirTag = "";// 当前正在播放的语音
    public boolean _playState;// 播放的状态，如果正在播放true
    /**
     * Side of the clip playing now; the no-argument stopVoice uses it to pick the matching static
     * icon.
     */
    private int playingLeftOrRight = RIGHT_VOICE;// 默认为右边语音
    /**
     * Replaced by a fresh instance for each clip in playVoice and released in destroy.
     */
    private MediaPlayer _mediaPlayer = new MediaPlayer();
    /**
     * Maps a voice URL to the local file a LoadVoice download produced, so a later tap plays the
     * file instead of downloading again.
     */
    private Map<String, String> _voiceMap = new HashMap<>();
    /**
     * Popup anchor coordinates written by the touch or long-click listeners just before
     * setCopyView reads them.
     */
    float x, y;
    private boolean isIntercreptTouch;

    public MsgTools(Context context) {
        super();
        // Kept for inflating the popup, loading images, starting activities and reading resources;
        // destroy sets it to null.
        this._context = context;
        this.globalUtil = GlobalUtilFactory.getGlobalUtil();
    }

    /**
     * 初始化复制粘贴功能
     */
    public void initCopyFunction(final XNPullRecyclerView listView, final View tv, final int leftOrRight,
                                 final int position, final NMsg msgentity) {
        // Without a view there is nothing to attach the long-press handling to, so no listeners
        // are installed.
        if (tv == null) {
            return;
        }
        // Any scroll of the inner RecyclerView closes an open copy menu, so the menu never floats
        // away from the bubble it belongs to.
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (menuWindow != null && menuWindow.isShowing()) {
                    menuWindow.dismiss();
                }
            }
        });
        // 列表滚动时，隐藏复制弹出
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only closes the menu while the list reports scrolling; returning false leaves
                // the touch to the list so scrolling still works.
                if (menuWindow != null && menuWindow.isShowing() && listView.isScrolling()) {
                    menuWindow.dismiss();
                }
                return false;
            }
        });
        // This layout detects long clicks itself and reports coordinates, which become the popup
        // anchor; the polling fallback below is skipped for it.
        if (tv instanceof XNLongClickLinearLayout) {
            ((XNLongClickLinearLayout) tv).setOnXNLongClickListener((new XNLongClickLinearLayout.OnXNLongClickListener() {
                @Override
                public void onXNLongClick(float fx, float fy) {
                    if (listView == null || !listView.isScrolling()) {
                        x = fx;
                        y = fy;
                        setCopyView(msgentity, leftOrRight, tv, position);
                    }
                }
            }));
        }
        // Returning false from this listener keeps the view's own click and the list's scrolling
        // working; it only records timing and position.
        tv.setOnTouchListener(new View.OnTouchListener() {
            private boolean isCanLongClick;
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isCanLongClick = true;
                        downTime = System.currentTimeMillis();
                        // Raw screen coordinate minus the coordinate inside the view gives the
                        // view's top-left corner on screen, which anchors the popup.
                        y = event.getRawY() - event.getY();
                        x = event.getRawX() - event.getX();
                        // Fallback long press: a Runnable checks every 100 ms until the finger has
                        // been down more than 1000 ms, then opens the menu.
                        if (!(tv instanceof XNLongClickLinearLayout)) {
                            // 按下超过1秒视为长按
                            mHander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // ACTION_UP clears isCanLongClick, which ends the chain; a
                                    // scrolling list also stops it without reposting.
                                    if (isCanLongClick) {
                                        if (listView == null || !listView.isScrolling()) {
                                            // Example: finger down at t=0, checks run near 100,
                                            // 200 ... ms, and the first check after 1000 ms have
                                            // passed, about 1100 ms, opens the menu.
                                            if ((System.currentTimeMillis() - downTime) > 1000) {
                                                setCopyView(msgentity, leftOrRight, tv, position);
                                            } else {
                                                mHander.postDelayed(this, 100);
                                            }
                                        }
                                    }
                                }
                            }, 100);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isCanLongClick = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void setCopyView(NMsg msgentity, int leftOrRight, View tv, int position) {
        // Builds the text to copy from the message's JSON array of segments; each segment's text
        // is used and image segments become a placeholder.
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray json = new JSONArray(msgentity.msgContent);
            Log.i("复制文本", "json = " + json);
            boolean preRichTextSpecial = false;// 上一段富文本内容是否是单独表情
            for (int i = 0; i < json.length(); i++) {
                String text = json.getJSONObject(i).optString("text", "");
                String richType = json.getJSONObject(i).optString("richType", "");
                Log.i("复制文本", text);
                boolean isEmotion = XNEmotion.getInstance().isEmotion(text);
                // Image segments copy as the fixed placeholder instead of their text.
                if (richType.equalsIgnoreCase("image")) {
                    text = "[图片]";
                }
                // The first appended segment has no leading newline and seeds the emotion flag for
                // the next one; an empty first text leaves the builder empty, so the next segment
                // is again treated as first.
                if (sb.length() == 0) {// 第一段文本不用换行
                    preRichTextSpecial = isEmotion;
                    sb.append(text);
                    continue;
                }
                // A lone emotion stays on the same line as its neighbours. Example: segments "hi",
                // an emotion, "bye" give "hi", emotion, "bye" with no breaks, while "hi" then
                // "there" gives "hi\nthere".
                if (isEmotion || preRichTextSpecial) {// 当前段为单独表情,或者上一段为单独表情，不换行
                    sb.append(text);
                } else {
                    sb.append("\n" + text);
                }
                preRichTextSpecial = isEmotion;
            }
        } catch (JSONException e) {
            // Content that is not a JSON array is copied as it is.
            sb.append(msgentity.msgContent);
            e.printStackTrace();
        }
        // Set before the menu or host callback so the tap that ends this long press is ignored by
        // textUrlClick.
        haslongclick = true;
        // A host-registered listener replaces the built-in menu and receives the raw msgContent,
        // not the joined text.
        if (NSDKMsgUtils.getInstance()._OnMsgLongClickListener != null) {
            NSDKMsgUtils.getInstance()._OnMsgLongClickListener.onMsgLongClick(leftOrRight, msgentity.msgContent);
        } else {
            showCopyPop(_context, tv, "", sb.toString(), leftOrRight, position, x, y);
        }
    }

    /**
     * 处理视频点击
     *
     * @param context    上下文
     * @param videoUrl   视频链接
     * @param localmp4Id 本地路径
     */
    public void playVideo(Context context, String videoUrl, String localmp4Id) {
        // Stops any voice clip first so audio does not overlap the video player.
        stopVoice();
        // The player screen reads the remote URL and the local path from these two extras.
        Intent intent = new Intent(context, XNVideoPlayer.class);
        intent.putExtra("videourl", videoUrl);
        intent.putExtra("localpath", localmp4Id);
        context.startActivity(intent);
    }

    public void showCopyPop(final Context context, final View tv, final String title, final String content,
                            final int leftOrRight, final int position, float fx, float fy) {
        try {
            // Two layouts are inflated: one shown above the touch point and one below it; only one
            // is used.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 浮动下方的视图
            View popBottomupView = inflater.inflate(R.layout.nt_popupwindow_copy_bottom, null);
            // 浮动上方的视图
            View popuptopView = inflater.inflate(R.layout.nt_popupwindow_copy_up, null);
            // Only one menu may be visible, so a previous one is closed before building the new
            // one.
            if (menuWindow != null) {
                menuWindow.dismiss(); // 响应点击事件之前首先关闭上一个PopuWindow
            }
            // Height reserved for the popup, 56 dp, used to place it above the anchor point.
            int popBottomupViewheight = XNUIUtils.dp2px(context, 30 + 20 + 6);
            // Menu width, 36 dp; half of it is subtracted to centre the menu.
            int twidth = XNUIUtils.dp2px(context, 36);

            int left = 0;
            // Left and right text rows use the same formula: fx - 18 dp + half the view width.
            // Other side codes keep left at 0.
            if (leftOrRight == LEFT_TEXT) {
                left = (int) (fx - twidth / 2 + tv.getWidth() / 2);
            } else if (leftOrRight == RIGHT_TEXT) {
                left = (int) (fx - twidth / 2 + tv.getWidth() / 2);
            }
            // 解决上下跳动
            boolean isNeedShowUP = (fy - popBottomupViewheight) >= XNUIUtils.dp2px(context, 75) ? true : false;
            View contentView = isNeedShowUP ? popuptopView : popBottomupView;
            int top = 0;
            // Example at density 2: fy = 400 px, 400 - 112 = 288 px, which is at least 150 px, so
            // the upper layout is shown with top = 288.
            if (isNeedShowUP) {
                top = (int) (fy - popBottomupViewheight);
            } else {
                // This branch is only reached when fy - 56 dp is below 75 dp, so fy becomes 75 dp
                // and the menu top ends at 115 dp.
                fy = (fy - popBottomupViewheight) < XNUIUtils.dp2px(context, 75) ? XNUIUtils
                        .dp2px(context, 75) : fy;
                top = (int) (fy + XNUIUtils.dp2px(context, 40));
            }
            menuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 点击其他地方消失
            menuWindow.setOutsideTouchable(true);
            menuWindow.update();
            // 自定义要显示的视图
            menuWindow.setBackgroundDrawable(new BitmapDrawable());
            // Coordinates are absolute window positions because of the TOP|LEFT gravity.
            menuWindow.showAtLocation(tv, Gravity.TOP | Gravity.LEFT, left, top);
            // Tapping the menu copies the trimmed content to the clipboard, records the position
            // and closes the menu.
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    SpannableStringBuilder style = new SpannableStringBuilder(content);
                    style.setSpan(new ForegroundColorSpan(R.color.xn_red), 0, content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ClipboardManager) context.getApplicationContext().getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE)).setText(content.trim());
                    lastcopyposition = position;
                    menuWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no menu was ever shown; dismiss is skipped when menuWindow is null.
     */
    public void destroy() {
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
        // After this, no method that uses _context or the player may be called.
        _mediaPlayer.release();
        _context = null;
    }

    // 加载小图
    public void loadPicture(int type, String localpath, String sourceUrl , ImageView ivpicture,
                            int defaultpic) {
        // When no remote URL is given, the local path doubles as the URL passed to ImageShow.
        String imgUrl = sourceUrl == null ? localpath : sourceUrl;
        // For the default agent avatar, a cached agent bitmap is shown directly instead of going
        // through ImageShow.
        if (R.drawable.nt_icon_portait_kefu_default == defaultpic && globalUtil.waiterIcon != null) {
            ivpicture.setImageBitmap(globalUtil.waiterIcon);
        } else {
            ImageShow.getInstance(_context).DisplayImageNoPlace(localpath, imgUrl, ivpicture, defaultpic,
                    defaultpic, type);
        }
    }

    // 加载大图
    public void showBigPicture(final ImageView iv_picture, final NMsg chatPictureMsg) {
        // Null views or messages leave the view without a click listener.
        if (iv_picture == null || chatPictureMsg == null) {
            return;
        }
        iv_picture.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Opens the gallery over the whole image set with this message's id as the
                // selected entry, matching the key parseMsgList uses for picture messages.
                ShowPictureListActivity.startActivity(iv_picture, _context, getImgList(), chatPictureMsg.msgID);
            }
        });

    }


    /**
     * 接收消息时间显示，两条消息相差不到1分钟，就不显示
     *
     * @param _item           时间显示控件
     * @param entity          当前消息
     * @param currentPosition 当前消息位置
     */
    public void initTimeStampShow(TextView _item, NMsg entity, int currentPosition) {
        // Null arguments leave the label untouched.
        if (_item == null || entity == null) {
            return;
        }
        // The result is null unless a time must be shown, in which case the label becomes visible
        // with that text.
        String chenckweixin = TimeStamp2Date("" + entity.msgTime, currentPosition, _coll);
        if (chenckweixin == null || chenckweixin.trim().length() == 0) {
            _item.setVisibility(View.GONE);
        } else {
            _item.setVisibility(View.VISIBLE);
            _item.setText(chenckweixin);
        }
    }

    /**
     * 一分钟内的不显示
     *
     * @param timestampString 当前消息时间戳
     * @param currentPosition 当前消息位置
     * @param coll            消息列表
     * @return 要显示的时间，不显示时为null
     */
    @SuppressLint("SimpleDateFormat")
    public String TimeStamp2Date(String timestampString, int currentPosition, List<NMsg> coll) {
        // A null or empty list, or a negative position, means no time is shown.
        if (coll == null) {
            return null;
        } else if (coll.size() == 0) {
            return null;
        }
        if (currentPosition < 0) {
            return null;
        }

        // The first message has no predecessor, so its previous time stays 0 and only the page-top
        // rule below can show its time.
        NMsg lastone = null;
        if (currentPosition != 0) {
            lastone = coll.get(currentPosition - 1);
        }
        long lastTimeStamp = 0;
        if (lastone != null) {
            lastTimeStamp = lastone.msgTime;
        }
        // The timestamp string must be a decimal number of milliseconds; Long.parseLong throws
        // otherwise.
        long currentTimeStamp = Long.parseLong(timestampString);
        // 如果当前消息是这页最上面的消息 或者 与上条消息相比时间戳大于60s
        int currentPage = getCurrentFistLineMsg();
        if (currentPosition == currentPage || (lastTimeStamp != 0 && (currentTimeStamp - lastTimeStamp) >= (1 * 60 * 1000))) {
            Long timestamp = Long.parseLong(timestampString);
            // "MM-dd HH:mm" starts with six characters "MM-dd " (month, dash, day, space), which
            // are cut off for the date comparison.
            String date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp));
            String onlyMD = date.substring(0, 6);
            try {
                // XNUIUtils.getTime must return milliseconds as a decimal string; if parsing fails
                // the full "MM-dd HH:mm" text is kept.
                long currentTime = Long.parseLong(XNUIUtils.getTime());
                String currentOnlyMD = new SimpleDateFormat("MM-dd HH:mm")
                        .format(new Date(currentTime)).substring(0, 6);
                // Messages from the same month and day as now show only "HH:mm".
                if (onlyMD.equals(currentOnlyMD)) {
                    date = new SimpleDateFormat("HH:mm").format(new Date(timestamp));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return date;
        } else {
            return null;
        }

    }

    /**
     * Index of the first message on the current page. Example: 50 messages with 20 displayed give
     * 30; it can be negative if _displaymsgnum exceeds the list size.
     */
    public int getCurrentFistLineMsg() {
        int currentpage = 0;
        if (_coll != null) {
            // Depends on _displaymsgnum, which only getShowMsgNum updates, so that call must run
            // after the list changes for this index to be right.
            currentpage = _coll.size() - _displaymsgnum;
        }
        return currentpage;
    }

    public void setOnToolListener(OnToolListener listener) {
        this.mListener = listener;
    }

    /**
     * Stores the requested page size; getShowMsgNum applies it.
     */
    public void setShowMsgNum(int num) {
        this._setDisplaymsgnum = num;
    }


    /**
     * Clamps the requested page size to the list size and caches it. Example: requested 20 with 12
     * messages gives 12; with 50 messages gives 20.
     */
    public int getShowMsgNum() {
        if (_coll == null) {
            return 0;
        }
        if (_setDisplaymsgnum <= _coll.size()) {
            _displaymsgnum = _setDisplaymsgnum;
        } else {
            _displaymsgnum = _coll.size();
        }
        return _displaymsgnum;
    }

    /**
     * 文本消息内容显示（包括富文本消息）
     *
     * @param holder      消息的holder
     * @param taxtMsg     文本消息
     * @param leftOrRight 0左侧 1右侧
     */
    public void setTextContent(BaseHolder holder, NMsg taxtMsg, int leftOrRight) {
        // Nothing is bound for a null holder, null message or empty content, so a reused holder
        // keeps what it showed before.
        if (holder == null || taxtMsg == null) {
            return;
        }

        if (TextUtils.isEmpty(taxtMsg.msgContent)) {
            return;
        }

        TextView tv_content = null;
        //默认文本
        ImageView iv_child = null;
        LinearLayout ll_child = null;
        // The holder's class must match the side and picture flag, or the cast throws; left
        // picture-and-text, left text, and any other side value as right text.
        if (leftOrRight == 0 && taxtMsg.isPicText) {//图文
            LeftPicTextHolder picTextHolder = (LeftPicTextHolder) holder;
            picTextHolder.ll_child.setVisibility(View.GONE);
            picTextHolder.tvContent.setVisibility(View.VISIBLE);
            tv_content = picTextHolder.tvContent;
            ll_child = picTextHolder.ll_child;
            iv_child = picTextHolder.iv_child;
        } else if (leftOrRight == 0) {//文本
            LeftTextHolder leftHolder = (LeftTextHolder) holder;
            leftHolder.ll_child.setVisibility(View.GONE);
            leftHolder.tvContent.setVisibility(View.VISIBLE);
            tv_content = leftHolder.tvContent;
            ll_child = leftHolder.ll_child;
            iv_child = leftHolder.iv_child;
        } else {
            // Right rows have no child layout, so ll_child stays null here.
            RightTextHolder rightHolder = (RightTextHolder) holder;
            tv_content = rightHolder.sdk_tvContent;
            iv_child = rightHolder.iv_child;
        }

        // NPhoneEmoji.decode runs before parsing, so the JSON and URL matching below work on the
        // decoded text.
        String msgContent = NPhoneEmoji.decode(taxtMsg.msgContent);
        tv_content.setVisibility(View.VISIBLE);
        // Width and height are reset to wrap content on each bind.
        tv_content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv_content.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        try {
            // 普通消息
            if (leftOrRight == RIGHT_TEXT) {// 自己
                setRightContent(tv_content, iv_child, msgContent);
            } else if (taxtMsg.isPicText) {//图文
                setLeftPicTextContent(tv_content, ll_child, iv_child, msgContent, taxtMsg);
            } else {//文本
                setLeftContent(tv_content, ll_child, iv_child, msgContent, taxtMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 赋值左侧的文本，变为富文本的同时，需要注意文本与图片消息混排。
     * 图片默认样式，需要考虑点击放大，根据localPath 和 imageUrl下载。
     * 未下载完之前，显示占位图
     *
     * @param tv_content            文本控件
     * @param msgChildContentLayout 图片容器
     * @param userIconBottom        图片控件
     * @param msgContent            消息内容
     * @throws JSONException 消息内容解析失败
     */

    private void setLeftContent(TextView tv_content, LinearLayout msgChildContentLayout, ImageView userIconBottom, String msgContent, final NMsg textEntity) throws JSONException {
        SpannableStringBuilder expressionString = new SpannableStringBuilder();
        // The fixed out-of-date text from resources is shown literally instead of being parsed as
        // JSON.
        if (msgContent != null && msgContent.equals(_context.getResources().getString(R.string.xn_sdk_msgoutdate))) {
            expressionString.append(msgContent);
        } else {
            // Otherwise the content must be a JSON array of segments with text, textSize,
            // richType, data and textStyles; a non-array throws JSONException to setTextContent.
            JSONArray array = new JSONArray(msgContent);
            boolean isHaveImg = false;
            boolean isHaveText = false;
            boolean prevIsEmotion = false;// 上一段文本是否是单独表情

            SpannableStringBuilder tempStringSB = null;

            // Each segment is turned into one span piece appended to expressionString;
            // tempStringSB is null at the start of each pass, so a segment of any other richType
            // adds nothing.
            for (int i = 0, size = array.length(); i < size; i++) {
                final int imgIndex = i;
                JSONObject jsonObject = array.getJSONObject(i);
                String text = jsonObject.optString("text");
                int textSize = jsonObject.optInt("textSize");
                String richType = jsonObject.optString("richType", "");
                final String imgUrl = jsonObject.optString("data", "");
                // Every image segment loads into the same single image view, so with several
                // images the last one loaded is shown.
                if (richType.equals("image")) {// 图片
                    String localpath = globalUtil.picthumbdir
                            + MD5Util.encode(imgUrl) + ".jpg";
                    // Thumbnail path is the thumbnail directory plus the MD5 of the URL plus
                    // ".jpg"; type 2 is passed through to ImageShow.
                    loadPicture(2, localpath, imgUrl, userIconBottom, R.drawable.nt_pic_download_default);// 下载图片不需要缩略图下载，只需要点击放大，下载原图
                    // The gallery opens at the key built from msgID and the segment index, the
                    // same way parseMsgList builds it for picture-and-text messages.
                    msgChildContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            ShowPictureListActivity.startActivity(userIconBottom, _context,getImgList(), textEntity.msgID + imgIndex);
                        }
                    });
                    isHaveImg = true;
                    tempStringSB = null;
                } else if (richType.equalsIgnoreCase("link")) {
                    isHaveText = true;
                    tempStringSB = new SpannableStringBuilder(text);
                    // Without a target, URLs and phone numbers inside the text become clickable
                    // instead.
                    if (imgUrl.length() == 0) {
                        //如果是网址的话，按普通文本处理
                        matchUrl(tv_content, tempStringSB, text, textSize);
                    } else {
                        // With a target, the whole text opens XNExplorerActivity with that URL.
                        tempStringSB.setSpan(new ClickableSpan() {
                                                 @Override
                                                 @SensorsDataInstrumented
                                                 public void onClick(View v) {
                                                     SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                     Intent intent = new Intent(_context, XNExplorerActivity.class);
                                                     intent.putExtra("urlintextmsg", imgUrl);
                                                     _context.startActivity(intent);
                                                 }
                                             }
                                , 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                }
                // An empty richType marks a plain text segment.
                if (TextUtils.isEmpty(richType)) {
                    isHaveText = true;
                    String textStyles = jsonObject.optString("textStyles", "");
                    boolean isEmotion = XNEmotion.getInstance().isEmotion(text);

                    // A newline separates plain segments, except before the first and around lone
                    // emotions. Example: "a", "b" give "a\nb"; "a", emotion give "a" plus emotion
                    // on one line.
                    if (expressionString.length() != 0 && !isEmotion && !prevIsEmotion) {
                        text = "\n" + text;
                    }

                    // A trailing space is appended to every plain segment; style offsets and link
                    // ranges still refer to the text before that space.
                    tempStringSB = new SpannableStringBuilder(text + " ");
                    tv_content.setVisibility(View.VISIBLE);
                    // Applies colour, bold, italic, underline and size spans from the segment's
                    // textStyles.
                    setRichText(tempStringSB, textSize, textStyles);

                    //文本消息，匹配超链接
                    matchUrl(tv_content, tempStringSB, text, textSize);
                    // Remembered so the next plain segment can skip its newline after a lone
                    // emotion.
                    prevIsEmotion = isEmotion;
                }
                // Appending here, and clearing, keeps each segment from being added twice.
                if (tempStringSB != null) {
                    expressionString.append(tempStringSB);
                    tempStringSB = null;
                }
            }
            //不使用 autoLinkMask 识别URL，使用自定义的方法给可能是链接的文本添加点击监听
            msgChildContentLayout.setVisibility(isHaveImg ? View.VISIBLE : View.GONE);
            // The text view is hidden when the message holds only images, and the image layout is
            // hidden when it holds only text.
            tv_content.setVisibility(isHaveText ? View.VISIBLE : View.GONE);


        }

        // Emotion codes are expanded over the whole assembled text at the end.
        tv_content.setText(XNEmotion.getInstance().getExpressionString(_context,
                expressionString));

    }


    /**
     * Builds the bubble as a vertical run of child views: consecutive text and link segments share
     * one TextView and each image gets its own view. Example: text A, text B, image, text C give
     * TextView "AB", image, TextView "C".
     */
    private void setLeftPicTextContent(TextView tv_content, LinearLayout msgChildContentLayout, ImageView userIconBottom, String msgContent, final NMsg textEntity) throws JSONException {
        SpannableStringBuilder expressionString = new SpannableStringBuilder();
        if (msgContent != null && msgContent.equals(_context.getResources().getString(R.string.xn_sdk_msgoutdate))) {
            expressionString.append(msgContent);
        } else {
            JSONArray array = new JSONArray(msgContent);
            // Child views from an earlier binding of this reused layout are removed before
            // rebuilding.
            msgChildContentLayout.removeAllViews();
            for (int i = 0, size = array.length(); i < size; i++) {
                final int imgIndex = i;
                JSONObject jsonObject = array.getJSONObject(i);
                String text = jsonObject.optString("text");
                // A segment with empty text is skipped unless it is an image segment, which needs
                // no text.
                if (text.isEmpty() && !jsonObject.optString("richType", "").equals("image")) {
                    continue;
                }
                int textSize = jsonObject.optInt("textSize");
                String richType = jsonObject.optString("richType", "");
                final String imgUrl = jsonObject.optString("data", "");
                // Each image segment gets its own rounded view capped at 120 dp high, with 10 px
                // margins above and below and scaled to fit inside.
                if (richType.equals("image")) {// 图片
                    final RoundedImageView view = new RoundedImageView(msgChildContentLayout.getContext());
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setMaxHeight(XNUIUtils.dip2px(msgChildContentLayout.getContext(),120));
                    mLayoutParams.setMargins(0, 10, 0, 10);
                    view.setLayoutParams(mLayoutParams);
                    view.setAdjustViewBounds(true);
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    view.setId((int) Math.random() * 1000000);
                    // Thumbnail path uses the thumbnail directory, the MD5 of the URL and a ".png"
                    // suffix.
                    String localpath = globalUtil.picthumbdir
                            + MD5Util.encode(imgUrl) + ".png";
                    loadPicture(2, localpath, imgUrl, view, R.drawable.nt_pic_download_default);// 下载图片不需要缩略图下载，只需要点击放大，下载原图
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            ShowPictureListActivity.startActivity(view, _context,getImgList(), textEntity.msgID + imgIndex);
                        }
                    });
                    msgChildContentLayout.addView(view);
                    // Clearing the builder makes the next text start a new piece, and
                    // getLastTextView will create a new TextView because the last child is now an
                    // image.
                    expressionString = null;

                } else if (richType.equalsIgnoreCase("link")) {
                    // Link segments follow the same rules as in setLeftContent: data empty means
                    // URLs inside are matched, otherwise the whole text opens data in
                    // XNExplorerActivity.
                    SpannableStringBuilder tempsb = new SpannableStringBuilder(text);
                    if (imgUrl.length() == 0) {
                        //如果是网址的话，按普通文本处理
                        matchUrl(tv_content, tempsb, text, textSize);
                    } else {
                        tempsb.setSpan(new ClickableSpan() {
                                           @Override
                                           @SensorsDataInstrumented
                                           public void onClick(View v) {
                                               SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                               Intent intent = new Intent(_context, XNExplorerActivity.class);
                                               intent.putExtra("urlintextmsg", imgUrl);
                                               _context.startActivity(intent);
                                           }
                                       }
                            , 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    // Reuses the last child when it is a TextView, so text following text is
                    // joined without a newline.
                    TextView textView = getLastTextView(tv_content, msgChildContentLayout);
                    // The builder grows across consecutive text pieces and is set again on the
                    // same TextView, which then shows the whole run.
                    expressionString = getSpannableStringBuilder(expressionString, tempsb);
                    textView.setText(expressionString);
                    // A newly created TextView has no parent yet and is added once; a reused one
                    // is already attached.
                    if (textView.getParent() == null) {
                        msgChildContentLayout.addView(textView);
                    }
                } else if (TextUtils.isEmpty(richType)) {
                    String textStyles = jsonObject.optString("textStyles", "");

                    SpannableStringBuilder tempStringSB = new SpannableStringBuilder(text);
                    setRichText(tempStringSB, textSize, textStyles);

                    //文本消息，匹配超链接
                    TextView textView = getLastTextView(tv_content, msgChildContentLayout);
                    // Links are matched before emotion expansion, and findUrl does not read the
                    // view argument, so passing this view or tv_content makes no difference.
                    matchUrl(textView, tempStringSB, text, textSize);
                    expressionString = getSpannableStringBuilder(expressionString, tempStringSB);
                    textView.setText(expressionString);
                    if (textView.getParent() == null) {
                        msgChildContentLayout.addView(textView);
                    }
                }
            }
            // This layout always shows the child layout and hides the single text view.
            msgChildContentLayout.setVisibility(View.VISIBLE);
            tv_content.setVisibility(View.GONE);
        }

    }

    /**
     * Emotion codes are expanded only in the new piece, then it is appended; a null builder starts
     * a new one.
     */
    private SpannableStringBuilder getSpannableStringBuilder(SpannableStringBuilder expressionString, SpannableStringBuilder tempsb) {
        SpannableStringBuilder combineSb = XNEmotion.getInstance().getExpressionString(_context, tempsb);
        if (expressionString == null) {
            expressionString = new SpannableStringBuilder();
        }
        expressionString.append(combineSb);
        return expressionString;
    }

    /**
     * An empty layout has no last child, getChildAt returns null, and a new TextView is made.
     */
    private TextView getLastTextView(TextView tv_content, LinearLayout msgChildContentLayout) {

        TextView last;
        if (msgChildContentLayout.getChildAt(msgChildContentLayout.getChildCount() - 1) instanceof TextView) {
            last = (TextView) msgChildContentLayout.getChildAt(msgChildContentLayout.getChildCount() - 1);
        } else {
            last = getTextView(tv_content, msgChildContentLayout);
        }
        return last;
    }

    /**
     * Creates a left-bubble TextView styled like the holder's own text: 10 dp padding, 14 sp, dark
     * grey text, bubble background.
     */
    private TextView getTextView(TextView tv_content, LinearLayout msgChildContentLayout) {
        TextView r;
        r = new TextView(tv_content.getContext());
        r.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = XNUIUtils.dip2px(msgChildContentLayout.getContext(), 10);
        r.setPadding(padding, padding, padding, padding);
        r.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        r.setTextSize(14);
        //增加了超链接处理
        r.setLinksClickable(true);
        r.setTextColor(Color.parseColor("#333333"));

        // LinkMovementMethod is what makes ClickableSpans in this view respond to taps.
        r.setMovementMethod(LinkMovementMethod.getInstance());
        r.setBackgroundResource(R.drawable.nt_chat_item_left_text);
        r.setId((int) Math.random() * 1000000);
        return r;
    }

    //可用的作用于文字的style有以下几种
    //加粗：BOLD
    //字体颜色：#666699
    //斜体：ITALIC
    //下划线：UNDERLINE
    private void setRichText(SpannableStringBuilder tempStringSB, int textSize, String textStyles) throws JSONException {
        // textStyles is a JSON array of objects with style, offset and length; empty or blank
        // input adds no spans.
        JSONArray styles;
        if (TextUtils.isEmpty(textStyles)) {
            return;
        }
        styles = new JSONArray(textStyles);
        if (styles.length() == 0) {
            return;
        }
        for (int j = 0, size2 = styles.length(); j < size2; j++) {
            JSONObject jsonObject = styles.getJSONObject(j);
            String style = jsonObject.optString("style");
            // Missing offset or length default to 0, which makes an empty range.
            int offset = jsonObject.optInt("offset");
            int length = jsonObject.optInt("length");
            // A style starting with "#" is parsed as a colour; Color.parseColor throws
            // IllegalArgumentException for a malformed value.
            if (!TextUtils.isEmpty(style) && style.startsWith("#")) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(style));
                tempStringSB.setSpan(span, offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // BOLD, ITALIC and UNDERLINE are matched exactly and case-sensitively; any other style
            // adds no style span.
            if (!TextUtils.isEmpty(style) && style.equals("BOLD")) {
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                tempStringSB.setSpan(styleSpan, offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(style) && style.equals("ITALIC")) {
                StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
                tempStringSB.setSpan(styleSpan, offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(style) && style.equals("UNDERLINE")) {
                UnderlineSpan styleSpan = new UnderlineSpan();
                tempStringSB.setSpan(styleSpan, offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Size applies in dp, and only over each style entry's range. Example: "hello world"
            // with style BOLD, offset 0, length 5 and textSize 16 makes "hello" bold at 16 dp and
            // leaves "world" unsized.
            if (textSize != 0) {
                tempStringSB.setSpan(new AbsoluteSizeSpan(textSize, true), offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    //设置size
    private void setTextSize(TextPaint paint, float size) {
    }


    /**
     * Right-side content is shown either as an image, a file icon, or text.
     */
    private void setRightContent(TextView tv_content, ImageView userIconRight, String msgContent) throws JSONException {
        // For clientType 1, content mentioning imgUrl is read as an object with an imgUrl field.
        if (globalUtil.clientType == 1 && msgContent.contains("imgUrl")) {
            tv_content.setVisibility(View.GONE);
            userIconRight.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObj = new JSONObject(msgContent);
                String imgUrl = jsonObj.optString("imgUrl");
                ImageShow.getInstance(_context).DisplayImage(4, globalUtil.picthumbdir, imgUrl,
                        userIconRight, null, R.drawable.nt_pic_download_default,
                        R.drawable.nt_pic_download_default, null);
            } catch (Exception e) {
                // If it is not such an object, it is read as an array whose elements hold JSON
                // text with imgUrl; each loads into the same view, so the last wins. A failure
                // here throws to setTextContent.
                JSONArray arr = new JSONArray(msgContent);
                for (int i = 0, size = arr.length(); i < size; i++) {
                    String text = arr.getJSONObject(i).getString("text");
                    JSONObject obj = new JSONObject(text);
                    String imgUrl = obj.optString("imgUrl");
                    ImageShow.getInstance(_context).DisplayImage(4, globalUtil.picthumbdir, imgUrl,
                            userIconRight, null, R.drawable.nt_pic_download_default,
                            R.drawable.nt_pic_download_default, null);
                }
            }
        } else if (globalUtil.clientType == 1 && msgContent.contains("fileUrl")) {
            // For clientType 1, content mentioning fileUrl shows only a generic file icon.
            tv_content.setVisibility(View.GONE);
            userIconRight.setVisibility(View.VISIBLE);
            userIconRight.setImageResource(R.drawable.nt_img_file);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            userIconRight.setVisibility(View.GONE);

            // Reset for every plain right-side text before the checks below.
            msgSYS = 0;
            // Content containing "text" is tried as a JSON array; only the first element is read
            // and its text replaces the raw content.
            if (msgContent.contains("text")) {
                try {
                    JSONArray jsonArray = new JSONArray(msgContent);
                    JSONObject jsondata = jsonArray.getJSONObject(0);
                    msgSYS = 1;
                    msgContent = jsondata.optString("text", msgContent);
                    String dataUrl = jsondata.optString("data");
                    // A non-empty data field shows the image instead of the text.
                    if (!TextUtils.isEmpty(dataUrl)) {
                        tv_content.setVisibility(View.GONE);
                        userIconRight.setVisibility(View.VISIBLE);
                        ImageShow.getInstance(_context).DisplayImage(4, globalUtil.picthumbdir,
                                dataUrl, userIconRight, null, R.drawable.nt_pic_download_default,
                                R.drawable.nt_pic_download_default, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Links and phone numbers are matched with no size, then emotion codes are expanded.
            SpannableStringBuilder spannable = new SpannableStringBuilder(msgContent);
            matchUrl(tv_content, spannable, msgContent, 0);
            tv_content.setText(XNEmotion.getInstance().getExpressionString(_context,
                    spannable));

        }
    }

    /**
     * URL matches come from the spannable's text but positions are searched in jsonString, so both
     * must hold the same text from index 0; a suffix such as the trailing space is fine.
     */
    public void matchUrl(TextView tv_content, final SpannableStringBuilder spannable, final String jsonString, float textSize) {
        // 匹配超链接和电话号码
        List<String> url = findUrl(tv_content, spannable.toString());
        // findUrl returns null for empty text.
        if (url == null) {
            url = new ArrayList<>();
        }
        int lastPos1 = 0;
        // Phone numbers are matched in jsonString.
        List<String> phoneNo = findTelephoneno(jsonString);
        for (int j = 0; j < url.size(); j++) {
            final String matchTextString = url.get(j);
            // Each search starts after the previous match, so repeated identical URLs map to
            // successive occurrences.
            int start = jsonString.indexOf(matchTextString, lastPos1);
            lastPos1 = jsonString.indexOf(matchTextString, lastPos1) + matchTextString.length();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文件颜色
                    ds.setColor(Color.BLUE);
                    //设置下划线
                    ds.setUnderlineText(true);
                }

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    Context context = v.getContext();
                    // URL taps go through textUrlClick, which may swallow the tap after a long
                    // press or hand it to a host listener.
                    textUrlClick(context, matchTextString);
                }
            }, start, lastPos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Same walk for phone numbers. Example: in "call 13800138000 or 13800138000" the first
        // match starts at 5, so the next search starts at 16 and finds 20.
        int lastPos2 = 0;
        for (int k = 0; k < phoneNo.size(); k++) {
            final String matchTextString = phoneNo.get(k);
            int start = jsonString.indexOf(matchTextString, lastPos2);
            lastPos2 = jsonString.indexOf(matchTextString, lastPos2) + matchTextString.length();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文件颜色
                    ds.setColor(Color.BLUE);
                    //设置下划线
                    ds.setUnderlineText(true);
                }

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    Context context = v.getContext();
                    // Phone taps open a dialog for that number instead of dialling directly.
                    new PhonePopDialog(context, matchTextString).show();
                }
            }, start, lastPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    public List<String> findTelephoneno(String content) {
        // Alternatives are tried in order at each position: any run of 7 to 20 digits, a landline
        // with optional country prefix, 400 or 800 numbers in three groups, or a mobile number
        // starting 1 and 3-9 with optional separators. Example: "400-123-4567" fails the first two
        // and matches as a 400 number.
        String pattern = "(\\d{7,20}" +
                "|((\\+\\d{2}-)?0\\d{2,3}-\\d{7,8})" +  //固定电话
                "|400((-|[ ])\\d{3,4}){2}" +   //400 电话
                "|800((-|[ ])\\d{3,4}){2}" +   //800 电话
                "|((\\+\\d{2,4}-)?(\\d{2,4}-)?([1][3-9][0-9](-|[ ])?\\d{4}(-|[ ])?\\d{4})))";

        Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(content);
        List<String> resultMsg = new ArrayList<>();
        // Matches do not overlap; each find continues after the previous match.
        while (m.find()) {
            resultMsg.add(m.group());
        }
        return resultMsg;
    }

    /**
     * 获得文本中的URL
     */
    public List<String> findUrl(TextView tv_content, String content) {
        // Matches http, https or ftp URLs and www-prefixed hosts ending in a 2 to 4 letter suffix,
        // with optional port and path. The view argument is not used.
        if (!TextUtils.isEmpty(content)) {
            String pattern = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
            Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher m = r.matcher(content);
            List<String> url = new ArrayList<>();
            while (m.find()) {
                String group = m.group();
                url.add(group);
            }
            return url;
        } else {
            // Callers must handle null for empty input; matchUrl turns it into an empty list.
            return null;
        }
    }


    /**
     * Callback a host registers through setOnToolListener; kept in mListener.
     */
    public interface OnToolListener {
        void T_NotifyDataSetChanged();
    }

    /**
     * 点击链接，跳转网页或交给系统打开
     *
     * @param context 上下文
     * @param url     点击的链接
     */
    public void textUrlClick(Context context, String url) {
        // Blank URLs are ignored.
        if (url == null || url.trim().length() == 0) {
            return;
        }
        // The tap ending a long press only clears the flag.
        if (haslongclick) { // 如果是长按的点击事件不需要进行跳转超链接，只需要执行长按事件即可
            haslongclick = false;
            return;
        }
        //添加事件监听
        if (outPutUrlClickEvent(url)) {
            return;
        }
        // The URL is opened as written; only the checks below compare it in lower case.
        String realUrl = url;
        if (URLUtil.isNetworkUrl(realUrl.toLowerCase()) || realUrl.toLowerCase().contains("www.") || realUrl.toLowerCase().contains("cg.")) {
            Intent intent = new Intent(context, XNExplorerActivity.class);
            intent.putExtra("urlintextmsg", realUrl);
            context.startActivity(intent);
        } else {
            // Other schemes such as tel: or mailto: are opened by whatever app handles
            // ACTION_VIEW; nothing happens when no app resolves it.
            Uri uri = Uri.parse(realUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The browser application id extra is set to this app's package so a browser can reuse
            // one window for links from this app.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // 指定application_id所对应的app来打开链接
                intent.putExtra("com.android.browser.application_id", context.getPackageName());
                context.startActivity(intent);
            }
        }
    }

    /**
     * 点击链接添加事件（请针对点击的uri进行处理）
     *
     * @param uri 点击的链接
     * @return 是否是自定义处理   true自定义处理  /  false 使用xnsdk原始逻辑处理
     */
    public boolean outPutUrlClickEvent(String uri) {
        // Returns true whenever a host listener is registered, so that listener fully replaces the
        // built-in handling.
        boolean isUse = false;
        if (NSDKMsgUtils.getInstance().onUrlMsgClickListener != null) {
            NSDKMsgUtils.getInstance().onUrlMsgClickListener.onUrlMsgClick(uri);
            isUse = true;
        }
        return isUse;
    }

    /**
     * 设置访客头像
     *
     * @param top_right_user_header 头像控件
     */
    public void setUserIconClickListener(XNCustomImageView top_right_user_header) {
        // Only sets the cached visitor portrait when one exists; otherwise the view keeps its
        // current image.
        if(GlobalUtilFactory.getGlobalUtil().vistorPortrait != null){
            top_right_user_header.setImageBitmap(GlobalUtilFactory.getGlobalUtil().vistorPortrait);
        }
    }

    /**
     * 消息发送状态显示
     *
     * @param msgtag       消息
     * @param userIconChat 进度条
     * @param resendIV     重发按钮
     */
    public void showSendStatus(final NMsg msgtag, ProgressBar userIconChat,
                               View resendIV) {
        // Null views or message skip binding.
        if (msgtag == null || userIconChat == null || resendIV == null) {
            return;
        }
        // Status 0 and 1 hide the resend button while keeping its space; status 2 shows it. Other
        // values leave its visibility as it was.
        switch (msgtag.sendStatus) {// 判断消息的发送状态
            case 0:
                resendIV.setVisibility(View.INVISIBLE);
                break;
            case 1:
                resendIV.setVisibility(View.INVISIBLE);
                break;
            case 2:
                resendIV.setVisibility(View.VISIBLE);
                // 发送失败，点击重发
                resendIV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Two observer messages with this message id go to the chat adapter before
                        // the resend starts.
                        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1000, msgtag.msgID);
                        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1006, msgtag.msgID);
                        // The button hides at once after the tap; a new status binding may show it
                        // again.
                        sendFailed(msgtag);
                        resendIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
    }

    /**
     * 重新发送发送失败的消息
     *
     * @param msgEntity 发送失败的消息
     */
    public void sendFailed(NMsg msgEntity) {
        //清除曾经发送过的id信息！！
        NSDKMsgUtils.getInstance().removeSameMsg(msgEntity.msgID);
        // The message keeps its id and is removed from the database before being sent again, so
        // the resend does not leave a duplicate row. Without a database helper nothing is resent.
        if (NDbManger.getInstance().getNDBHelper() != null) {
            NDbManger.getInstance().getNDBHelper().deleteMsg(msgEntity.msgID);
            // Types 11 to 14 resend as text, picture, voice and video using the matching
            // NSDKMsgUtils call.
            if (msgEntity.msgType == 11) {
                // Text saved as a JSON array marked notText is unwrapped to its first element's
                // text before resending; the message object is changed in place.
                if (msgEntity.msgContent.contains("notText")) {
                    try {
                        JSONArray arr = new JSONArray(msgEntity.msgContent);
                        JSONObject obj = arr.getJSONObject(0);
                        msgEntity.msgContent = obj.optString("text");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NSDKMsgUtils.getInstance().sendTextMsg(msgEntity.msgContent, msgEntity.msgID);
            } else if (msgEntity.msgType == 12) {
                NSDKMsgUtils.getInstance().sendPicMsg(msgEntity.filePath, msgEntity.thumbPath, 0, msgEntity.msgID);
            } else if (msgEntity.msgType == 13) {
                NSDKMsgUtils.getInstance().sendVoiceMsg(msgEntity.filePath, msgEntity.duration, msgEntity.msgID);
            } else if (msgEntity.msgType == 14) {
                NSDKMsgUtils.getInstance().sendVideoMsg(msgEntity.picPath, msgEntity.videoPath,
                        msgEntity.duration, msgEntity.msgID);
            }
        }
    }

    public void setVoiceLength2UI(final RelativeLayout mRLChatVoiceItem, TextView tv_voice, final NMsg chatVoiceMsg) {
        if (mRLChatVoiceItem == null || tv_voice == null || chatVoiceMsg == null) {
            return;
        }
        // The row's layout width is derived from the clip length.
        ViewGroup.LayoutParams lp = mRLChatVoiceItem.getLayoutParams();
        // A duration of 0 leaves the width unchanged and shows an empty length.
        if (chatVoiceMsg.duration != 0) {
            //语音时间最多60s
            if (chatVoiceMsg.duration > 60) {
                chatVoiceMsg.duration = 60;
            }
            // Screen width in pixels is turned into dp, then 8/20 of it is the extra width spread
            // over 60 seconds.
            int[] displayMetrics = XNUIUtils.getDevicePixelInfo(_context);// 获取屏幕尺寸
            float x = XNUIUtils.px2dip(_context, displayMetrics[0]);
            // 60 是保底宽度，按时长占比增加宽度
            float builtInTime = 60f;
            // Example: a 360 dp screen gives 144 dp; a 30 s clip gets 60 + 144 × 0.5 = 132 dp and
            // a 60 s clip gets 204 dp.
            float link = x * 8 / 20;
            int allWidth = (int) (builtInTime + link
                    * ((float) chatVoiceMsg.duration / 60f));
            lp.width = XNUIUtils.dip2px(_context, allWidth);
            mRLChatVoiceItem.setLayoutParams(lp);
        }
        String voiceLengthTime = "";

        // Duration, capped at 60 above and written back into the message, is shown as whole
        // seconds followed by an apostrophe, e.g. 30'.
        if (chatVoiceMsg.duration == 0) {
            tv_voice.setText("" + voiceLengthTime);
        } else {
            tv_voice.setText((int) chatVoiceMsg.duration + "\'");



        }

    }

    /**
     * Returns the live set itself; refreshData clears and refills the same instance.
     */
    public LinkedHashSet<ImgListBean> getImgList() {
        return imgList;
    }


    /**
     * 语音播放
     *
     * @param leftOrRight 4左侧 5右侧
     */
    private void playVoice(int leftOrRight, String path, ImageView iv_voicePath) {
        // A missing view or path leaves the current clip running.
        if (iv_voicePath == null || path == null) {
            return;
        }
        // The current clip is stopped with its own side so its icon returns to the right static
        // frame.
        stopVoice(playingLeftOrRight, 2);// 停止正在播放的语音
        XNUIUtils.stopBackMusic(_context);// 关闭后台音乐
        if (leftOrRight == RIGHT_VOICE) {
            iv_voicePath.setImageResource(R.drawable.nt_chat_voice_anim_right);
        } else if (leftOrRight == LEFT_VOICE) {
            iv_voicePath.setImageResource(R.drawable.nt_chat_voice_anim_left);
        }
        final ImageView iv_Playing = iv_voicePath;
        // The animated drawable just set must be an AnimationDrawable, or this cast throws outside
        // the try.
        _anim = (AnimationDrawable) iv_voicePath.getDrawable();
        _anim.start();
        try {
            File file = new File(path);
            // Only an existing, non-empty file is played.
            if (file.exists() && file.length() != 0) {
                // A new player is created for every clip; the previous one is released first.
                _mediaPlayer.release();
                _mediaPlayer = new MediaPlayer();
                _mediaPlayer.setDataSource(path);
                // prepare runs synchronously on the calling thread before start.
                _mediaPlayer.prepare();
                _mediaPlayer.start();
                _playState = true;
                _playingDirTag = path;
                _iv_Playing = iv_Playing;
                playingLeftOrRight = leftOrRight;
                // When the clip ends, the animation stops and the view shows the last static frame
                // for its side.
                _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 正常播放完，暂停
                        if (_playState) {
                            _playState = false;
                        }
                        _anim.stop();
                        if (leftOrRight == RIGHT_VOICE) {
                            _iv_Playing.setImageResource(R.drawable.nt_voice_anim_right_3);
                        } else if (leftOrRight == LEFT_VOICE) {
                            _iv_Playing.setImageResource(R.drawable.nt_voice_anim_left_3);
                        }
                    }
                });
            } else {
                // A missing or empty file marks playback as started and then stops it at once,
                // which stops the animation and restores the static icon.
                _playState = true;
                _iv_Playing = iv_Playing;
                playingLeftOrRight = leftOrRight;
                stopVoice(leftOrRight, 10);

            }
        } catch (Exception e) {
            // A failure while preparing stops the animation and restores the static icon; errors
            // in that cleanup are ignored.
            try {
                if (_anim != null) {
                    _anim.stop();
                }
                if (_iv_Playing != null) {
                    if (leftOrRight == RIGHT_VOICE) {
                        _iv_Playing.setImageResource(R.drawable.nt_voice_anim_right_3);
                    } else if (leftOrRight == LEFT_VOICE) {
                        _iv_Playing.setImageResource(R.drawable.nt_voice_anim_left_3);
                    }
                }
            } catch (Exception e1) {

            }
        }

    }

    /**
     * 停止播放音乐
     */
    public void stopVoice(int leftOrRight, int TAG) {
        // Does nothing unless a clip is marked playing; the second argument is not read.
        if (_playState) {
            // The player may already have finished, so stop is only called while it is playing.
            if (_mediaPlayer.isPlaying()) {
                _mediaPlayer.stop();
            }

            _playState = false;
            // Relies on _anim and _iv_Playing having been set by playVoice or clickToPlayVoice
            // while _playState is true.
            _anim.stop();
            if (leftOrRight == RIGHT_VOICE) {
                _iv_Playing.setImageResource(R.drawable.nt_voice_anim_right_3);
            } else if (leftOrRight == LEFT_VOICE) {
                _iv_Playing.setImageResource(R.drawable.nt_voice_anim_left_3);
            }
        }
    }

    /**
     * 停止当前播放的语音
     */
    public void stopVoice() {
        // Uses the side of the clip now playing to pick the right static icon.
        stopVoice(playingLeftOrRight, 1);
    }


    public void clickToPlayVoice(final int leftOrRight, final RelativeLayout mRLChatVoiceItem, final ImageView iv_voicePath,
                                 final NMsg chatVoiceMsg, final int position) {
        if (mRLChatVoiceItem == null || iv_voicePath == null || chatVoiceMsg == null) {
            return;
        }
        final String voiceUrl = chatVoiceMsg.thumbUrl;
        final String msgContent = chatVoiceMsg.msgContent;
        String loadVoicePath = voiceUrl != null && voiceUrl.trim().length() != 0 ? globalUtil.audiodir + msgContent : chatVoiceMsg.thumbPath;
        // A row not holding the playing clip shows the static icon; because rows are reused, the
        // playing row must restart its animation on whatever view now shows it.
        if (!_playingDirTag.equals(chatVoiceMsg.thumbPath)) {// 语音当前没有播放状态 显示为初始背景
            if (leftOrRight == RIGHT_VOICE) {
                iv_voicePath.setImageResource(R.drawable.nt_voice_anim_right_3);
            } else if (leftOrRight == LEFT_VOICE) {
                iv_voicePath.setImageResource(R.drawable.nt_voice_anim_left_3);
            }
        } else {
            // The rebound view becomes the target that stopVoice and the completion listener
            // reset.
            if (_playState) {
                if (leftOrRight == RIGHT_VOICE) {
                    iv_voicePath.setImageResource(R.drawable.nt_chat_voice_anim_right);
                } else if (leftOrRight == LEFT_VOICE) {
                    iv_voicePath.setImageResource(R.drawable.nt_chat_voice_anim_left);
                }
                AnimationDrawable anim = (AnimationDrawable) iv_voicePath.getDrawable();
                anim.start();
                _anim = anim;
                _iv_Playing = iv_voicePath;
            }
        }
        // The tag lets the click handler read the message currently bound to this reused view, not
        // the one captured when the listener was made.
        mRLChatVoiceItem.setTag(chatVoiceMsg);
        mRLChatVoiceItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // A second tap on the row that is playing stops it.
                if (_playState && lastplayposition == position) { // 正在播放当前语音时，停止播放
                    stopVoice(leftOrRight, 3);
                } else {// 没有播放状态
                    NMsg chatVoiceMsg = (NMsg) v.getTag();
                    NLogger.t("播放语音").i("chatVoiceMsg=" + chatVoiceMsg);
                    final String voiceUrl = chatVoiceMsg.thumbUrl;
                    final String msgContent = chatVoiceMsg.msgContent;
                    lastplayposition = position;
                    // Source order: the local file path, then the thumbnail path, then a file
                    // downloaded earlier for this URL, then a new download.
                    if (chatVoiceMsg.filePath != null && chatVoiceMsg.filePath.trim().length() != 0 && new File(chatVoiceMsg.filePath).exists()) {
                        playVoice(leftOrRight, chatVoiceMsg.filePath, iv_voicePath);
                    } else if (chatVoiceMsg.thumbPath != null && chatVoiceMsg.thumbPath.trim().length() != 0 && new File(chatVoiceMsg.thumbPath).exists()) {
                        playVoice(leftOrRight, chatVoiceMsg.thumbPath, iv_voicePath);
                    } else if (_voiceMap.containsKey(voiceUrl)) {
                        playVoice(leftOrRight, _voiceMap.get(voiceUrl), iv_voicePath);
                    } else {
                        // The current clip stops before the download so it does not keep playing
                        // while loading.
                        stopVoice(playingLeftOrRight, 4);// 停止正在播放的语音

                        // LoadVoice receives the URL and msgContent; onPost receives the path of
                        // the loaded file.
                        new LoadVoice(new LoadVoice.OnPostLoad() {
                            @Override
                            public void onPost(String loadedPath) {
                                if (leftOrRight == RIGHT_VOICE) {
                                    iv_voicePath.setImageResource(R.drawable.nt_chat_voice_anim_right);
                                } else if (leftOrRight == LEFT_VOICE) {
                                    iv_voicePath.setImageResource(R.drawable.nt_chat_voice_anim_left);
                                }
                                AnimationDrawable anim = (AnimationDrawable) iv_voicePath.getDrawable();
                                anim.start();
                                // The loaded path is cached before playing so later taps skip the
                                // download.
                                _voiceMap.put(voiceUrl, loadedPath);
                                playVoice(leftOrRight, loadedPath, iv_voicePath);
                            }
                        }).execute(new String[]{voiceUrl, msgContent});
                    }


                }

            }
        });
    }


    /**
     * The given list's items are copied into _coll, so later changes to that list object do not
     * affect this one.
     */
    public void refreshData(List<NMsg> list) {
        _coll.clear();
        _coll.addAll(list);
        // The image set is cleared and rebuilt so the gallery matches the new messages.
        imgList.clear();
        parseMsgList();
    }

    /**
     * 遍历当前会话消息，收集图片，便于图片列表显示。
     */
    private void parseMsgList() {
        // Null messages are skipped; only types 11 and 12 add images.
        for (NMsg nMsg : _coll) {
            if (nMsg == null) {
                continue;
            }
            int msgType = nMsg.msgType;
            switch (msgType) {
                case 11:
                    // Only picture-and-text messages of type 11 contribute; a content that fails
                    // to parse adds nothing.
                    if (nMsg.isPicText) {
                        String msgContent = NPhoneEmoji.decode(nMsg.msgContent);
                        try {
                            JSONArray array = new JSONArray(msgContent);
                            for (int i = 0, size = array.length(); i < size; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String richType = jsonObject.optString("richType", "");
                                String imgUrl = jsonObject.optString("data", "");
                                if (richType.equals("image")) {// 图片
                                    String localPath = globalUtil.picdir
                                            + MD5Util.encode(imgUrl) + ".jpg";
                                    // Each image segment gets a key made from msgID and the
                                    // segment index, a local path in the picture directory named
                                    // by the MD5 of the URL, and the URL.
                                    ImgListBean bean = new ImgListBean(nMsg.msgID + i, localPath, imgUrl);
                                    imgList.add(bean);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 12:
                    String thumpUrl = nMsg.thumbPath;
                    // Picture messages prefer the full file path over the thumbnail path as the
                    // local source, with sourceUrl as the remote one.
                    if (!TextUtils.isEmpty(nMsg.filePath)) {
                        thumpUrl = nMsg.filePath;
                    }
                    ImgListBean bean = new ImgListBean(nMsg.msgID, thumpUrl, nMsg.sourceUrl);
                    imgList.add(bean);
                    break;
            }
        }
    }


    public void removeMoreView(LinkedHashMap<String, BaseHolder> tempHM) {
        // Keeps the holder cache near 50 entries by removing one entry per call once it exceeds
        // 50.
        if (tempHM.size() > 50) {
            Iterator<String> iter = tempHM.keySet().iterator();
            while (iter.hasNext()) {
                // Removes the first key in the map's iteration order, then returns.
                tempHM.remove(iter.next());
                return;
            }
        }

    }

    /**
     * Set and read by the adapter through the accessors below.
     */
    private BubbleTool bubbleTool;

    public void setBubbleTool(BubbleTool bubbleTool) {
        this.bubbleTool = bubbleTool;
    }

    public BubbleTool getBubbleTool() {
        return bubbleTool;
    }

    /**
     * 限制图片显示宽高
     *
     * @param imageWidth   图片宽
     * @param imageHeight  图片高
     * @param layoutParams 图片控件的布局参数
     */
    public void limitWidthHeight(int imageWidth, int imageHeight, ViewGroup.LayoutParams layoutParams) {
        // Wider images get the fixed width and free height; tall or square images get the fixed
        // height and free width. Example: 800×600 fixes the width, 600×600 fixes the height.
        if (imageWidth > imageHeight) {
            layoutParams.width = (int) _context.getResources().getDimension(R.dimen.chat_image_size);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = (int) _context.getResources().getDimension(R.dimen.chat_image_size);
        }
    }
}
