/*
 * Emoji panel that pages emoji grids in a ViewPager and edits the shared chat input field when an
 * emoji is tapped. initCustomData takes the paged emoji lists from XNEmotion. initData builds one
 * GridView and adapter per page, installs them in the pager, adds one dot per page to the
 * indicator and highlights the first dot. The page listener keeps mCurrentPageIndex in step with
 * the pager, and the shared item listener uses that index to find the adapter for a tapped
 * position. The delete icon removes text before the cursor, and an emoji that has a character
 * appends its image span and a space.
 */
package cn.lorrolor.chatoperator.emoji;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.emoji.ChatEmojiBody;
import cn.lorrolor.emoji.EmojiAdapter;
import cn.lorrolor.emoji.XNEmotion;
import cn.lorrolor.funcplus.ViewPagerAdapter;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板
 */
public class EmojiFragment extends BaseChatExtensionFragment {

    /**
     * 各表情页的适配器集合
     */
    private List<EmojiAdapter> mEmojiAdapterList;
    /**
     * 表情viewpager的页面集合
     */
    private List<View> mEmojiPageList;
    private ViewPager  mVpEmoji;                    // 表情容器
    /**
     * 表情数据分页
     */
    private List<List<ChatEmojiBody>> mEmojiData;
    /**
     * 表情页面跟随viewpager滑动的小条
     */
    private LinearLayout              mPageIndicator;
    /**
     * 当前表情页
     */
    private int                       mCurrentPageIndex;

    /**
     * 方法描述： gridview中的item的监听
     */
    private AdapterView.OnItemClickListener faceOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            try {
                // Every grid shares this listener, so the item is looked up in the adapter of the
                // current page.
                ChatEmojiBody data = (ChatEmojiBody) mEmojiAdapterList.get(mCurrentPageIndex).getItem(position);
                // The delete entry is recognised by its drawable id.
                if (data.getId() == R.drawable.nt_emoji_del_icon) {

                    // 如果点击了最后一个回退按钮,则调用删除键事件
                    int selectionStart = mEditTextToControl.getSelectionStart();// 获取光标的位置
                    // The text is trimmed before indexing, so positions are checked against the
                    // trimmed string while deletions act on the editable itself.
                    String body = mEditTextToControl.getText().toString().trim();
                    if (selectionStart > 1) {
                        // If the text from two characters before the cursor equals "]", everything
                        // from the last "[" up to the cursor is deleted and the method returns.
                        // Otherwise one character before the cursor is removed.
                        if ("]".equals(body.substring(selectionStart - 2))) {
                            int start = body.lastIndexOf("[");
                            mEditTextToControl.getText().delete(start, selectionStart);
                            return;
                        } else {
                            mEditTextToControl.getText().delete(selectionStart - 1, selectionStart);
                        }
                    }
                    // With the cursor after the first character, that character is deleted; a
                    // cursor at 0 deletes nothing.
                    if (selectionStart == 1) {
                        mEditTextToControl.getText().delete(selectionStart - 1, selectionStart);
                    }

                }
                // An entry with an empty character adds nothing to the input; any other entry is
                // followed by a space after its span.
                if (!TextUtils.isEmpty(data.getCharacter())) {
                    SpannableString ss = XNEmotion.addFace(mContext, data.getId(), data.getCharacter());
                    mEditTextToControl.append(ss);
                    mEditTextToControl.append(" ");
                }
            } catch (Exception e) {
                // Any exception, including a null input field or an out-of-range index, is printed
                // and the tap is ignored.
                e.printStackTrace();
            }
        }
    };

    @Override
    public float getContainerHeight() {
        return 235;
    }

    @Override
    protected void initCustomData(Bundle extras) {
        // Keeps XNEmotion's page-list reference from creation time; initData builds every grid
        // from it.
        mEmojiData = XNEmotion.getInstance().emojiLists;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup childContainer, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nt_chat_operator_fragment_emoji, childContainer, false);
        mVpEmoji = (ViewPager) root.findViewById(R.id.vp_contains);
        mPageIndicator = (LinearLayout) root.findViewById(R.id.iv_image);
        return root;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // The order matters: the grids must exist before the pager adapter is set, and the dots
        // must exist before the first one is highlighted.
        initEmojiData();
        initEmojiPager();
        initIndicator();
        updateIndicatorByPosition(0);
    }

    @Override
    protected void recycle() {
    }

    /**
     * 初始化Indicator
     */
    private void initIndicator() {
        // A single page gets no dots. Three pages get three 12 by 12 pixel images, each with 12
        // pixel margins on the left and right.
        if (mEmojiPageList != null && mEmojiPageList.size() > 1) {
            // Removes dots left by an earlier initData run, so repeated runs do not add
            // duplicates.
            mPageIndicator.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.leftMargin = 12;
            params.rightMargin = 12;
            for (int i = 0; i < mEmojiPageList.size(); i++) {
                ImageView image = new ImageView(mContext);
                mPageIndicator.addView(image, params);
            }
        }
    }

    /**
     * 方法描述： 初始化各表情页面
     */
    private void initEmojiData() {
        // Fresh lists on each call replace the pages and adapters from any earlier run.
        mEmojiPageList = new ArrayList<View>();
        mEmojiAdapterList = new ArrayList<EmojiAdapter>();
        for (int i = 0; i < mEmojiData.size(); i++) {
            GridView view = new GridView(mContext);
            // Adapter i is stored at the same index as page i, and the item listener relies on
            // that match.
            EmojiAdapter adapter = new EmojiAdapter(mContext, mEmojiData.get(i));
            view.setAdapter(adapter);
            mEmojiAdapterList.add(adapter);
            view.setOnItemClickListener(faceOnItemClickListener);
            view.requestFocus();
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(2);
            view.setVerticalSpacing(12);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(0, 14, 10, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);

            mEmojiPageList.add(view);
        }
    }

    /**
     * 方法描述：初始化emoji容器，并设置监听事件
     */
    private void initEmojiPager() {
        // The pager adapter receives the page list built in initEmojiData.
        mVpEmoji.setAdapter(new ViewPagerAdapter(mEmojiPageList));
        // 设置ViewPager的滑动事件
        mVpEmoji.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPageIndex = position;
                updateIndicatorByPosition(position);
            }
        });
        // 默认选中第一页
        mVpEmoji.setCurrentItem(0);
        // Keeps every page alive off screen, so all grids stay built while paging.
        mVpEmoji.setOffscreenPageLimit(mEmojiPageList.size());
    }

    /**
     * 根据当前选中的表情页，更新页码指示条
     *
     * @param position
     */
    private void updateIndicatorByPosition(int position) {
        // Loops over the dots actually present, so with one page it does nothing; a position past
        // the last dot leaves every dot unselected.
        for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
            ImageView image = (ImageView) mPageIndicator.getChildAt(i);
            image.setImageResource(i == position ? R.drawable.nt_emoji_point_2 : R.drawable.nt_emoji_point_1);
        }
    }
}
