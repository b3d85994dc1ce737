/*
 * List adapter that shows at most three guide suggestions and colours characters of the typed
 * keyword inside each one. updateData stores the keyword with the clipped list and refreshes;
 * getView reuses rows through ViewHolder and hands each text to fillItemContent. With
 * mMatchExactly false, every keyword character is highlighted separately instead of the keyword as
 * a whole.
 */
package cn.lorrolor.inputguide;

import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrolor.network.imInf.utils.NLogger.NLogger;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class InputGuideAdapter extends BaseAdapter {
    static class ViewHolder {
        TextView tv;
    }

    private List<String> mData;
    private String mLastKeyword;
    /**
     * Fixed settings: the first three suggestions are kept, highlighting is on, and the
     * per-character path is the one taken.
     */
    private final int mMaxItemCount = 3;
    private final boolean mNeedSpan = true;
    private final boolean mMatchExactly = false;
    private final int mSpanColor = InputGuideContract.InputGuidePresenter.SPAN_COLOR;

    public InputGuideAdapter() {
        mData = new ArrayList<>();
    }

    /**
     * The keyword is stored before notifyDataSetChanged so rows redrawn by it highlight against
     * the new keyword; null data leaves the list empty.
     */
    public void updateData(String keyword, List<String> data) {
        mLastKeyword = keyword;
        mData.clear();
        mData.addAll(clipListByMaxItemCount(data));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the view's tag so a recycled row
            // skips findViewById.
            convertView = View.inflate(parent.getContext(), R.layout.nt_item_input_guide, null);
            viewHolder = new ViewHolder();
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_input_guide);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String content = getItem(position);
        fillItemContent(viewHolder.tv, content);

        return convertView;
    }

    /**
     * subList returns a view of the caller's list, but updateData copies its elements into mData
     * right away with addAll.
     */
    private List<String> clipListByMaxItemCount(List<String> list) {
        if (list != null) {
            if (list.size() > mMaxItemCount) {
                list = list.subList(0, mMaxItemCount);
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    private void fillItemContent(TextView textView, String content) {
        if (textView != null) {
            if (checkNeedSpan(content)) {
                if (matchExactly()) {
                    textView.setText(setSpanExactly(content));
                } else {
                    textView.setText(setSpanInexactly(content));
                }
            } else {
                textView.setText(content);
            }
        }
    }

    private boolean checkNeedSpan(String content) {
        return mNeedSpan
                && !TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(mLastKeyword);
    }

    private boolean matchExactly() {
        return mMatchExactly;
    }

    private SpannableString setSpanExactly(String content) {
        return setSpan(mLastKeyword, content, null);
    }

    /**
     * Applies each keyword character in turn to the same SpannableString: keyword "在不" on "在不在?"
     * colours index 0 for '在' and index 1 for '不'. An empty keyword would return null, which
     * checkNeedSpan rules out.
     */
    private SpannableString setSpanInexactly(String content) {
        SpannableString ss = null;
        for (int i = 0; i < mLastKeyword.length(); i++) {
            ss = setSpan(mLastKeyword.substring(i, i + 1), content, ss);
        }
        return ss;
    }

    /**
     * indexOf finds only the first occurrence, so in "在不在?" the second '在' stays uncoloured; with
     * a null ss a new span string is created, else spans accumulate on the one passed in.
     */
    private SpannableString setSpan(String template, String content, SpannableString ss) {
        boolean result;
        if (ss == null) {
            ss = new SpannableString(content);
        }

        // 模板中的字符串只要在内容中出现(包括相同)就变色
        result = content.contains(template);
        NLogger.t("输入引导").e("target=" + content + ", template=" + template + ", contains = " + result);
        if (result) {
            int start = content.indexOf(template);
            int end = start + template.length();
            NLogger.t("输入引导").e("start=" + start + ", end=" + end);
            ss.setSpan(new ForegroundColorSpan(mSpanColor),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }
}
