/*
 * Adapter that shows a tree of conversation summaries in an ExpandableListView. Each group is an
 * NConversationSummary whose children field holds a JSON array string. The adapter parses that
 * string again on every count, item and view request, turning it into child summaries through
 * SettingsManager.parseSummaryJson. Labels get an "(n)" suffix giving the number of entries one
 * level down, and the expand icon shows only when that number is above zero. setData swaps in a
 * new list and redraws; the list may be null until data arrives.
 */
package cn.lorrolor.conversationsum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.settings.NConversationSummary;
import cn.lorrolor.settings.SettingsManager;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ConSumExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Top-level summaries; may be null, which every count method treats as having no groups.
     */
    private List<NConversationSummary> conversationSumList;

    public ConSumExpandableAdapter(Context context, List<NConversationSummary> conversationSumList) {
        this.conversationSumList = conversationSumList;
        this.context = context;
    }

    public void setData(List<NConversationSummary> conversationSumList) {
        this.conversationSumList = conversationSumList;
        // Makes the attached view ask again for counts and views using the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (this.conversationSumList == null || this.conversationSumList.isEmpty()) {
            return 0;
        }
        return this.conversationSumList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int subLength = 0;
        JSONArray jsonarry = null;
        if (this.conversationSumList == null || this.conversationSumList.isEmpty()) {
            return 0;
        }
        try {
            // A null or malformed children string throws here and is counted as zero children.
            jsonarry = new JSONArray(this.conversationSumList.get(groupPosition).children);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonarry != null) {
            subLength = jsonarry.length();
        }
        return subLength;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.conversationSumList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            if (this.conversationSumList != null && !this.conversationSumList.isEmpty()) {
                List<NConversationSummary> childList = new ArrayList<>();
                JSONArray subJsonArry = new JSONArray(this.conversationSumList.get(groupPosition).children);
                childList = SettingsManager.getInstance().parseSummaryJson(subJsonArry);
                // Returns null when parsing gives nothing; an out-of-range childPosition is caught
                // below and also gives null.
                return (childList == null || childList.size() <= 0) ? null : childList.get(childPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, so they change whenever the list is replaced.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        JSONArray jsonarry;
        int subLength;
        View view = convertView;
        if (convertView == null) {
            // Inflated without a parent. Otherwise convertView is reused, so every field shown
            // below has to be set again for each position.
            view = LayoutInflater.from(this.context).inflate(R.layout.nt_parent_group_item, (ViewGroup) null);
        }
        ImageView iv_more = (ImageView) view.findViewById(R.id.iv_groupconsum);
        // The icon follows the current expanded state, so it flips as the group opens and closes.
        if (isExpanded) {
            iv_more.setImageResource(R.drawable.nt_chat_btn_sumandfast_closemore);
        } else {
            iv_more.setImageResource(R.drawable.nt_chat_btn_sumandfast_getmore);
        }
        TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        // When children is null, neither the label nor the icon visibility is set, so a reused
        // view keeps its previous values.
        if (this.conversationSumList.get(groupPosition).children != null) {
            int httpcode = 0;
            try {
                jsonarry = new JSONArray(this.conversationSumList.get(groupPosition).children);
            } catch (Exception e) {
                e.printStackTrace();
                jsonarry = null;
            }
            if (jsonarry != null) {
                subLength = jsonarry.length();
            } else {
                subLength = 0;
            }
            // For example, content "Billing" with three children gives the label "Billing(3)" and
            // a visible icon (0 is View.VISIBLE). With no children the plain name shows and the
            // icon is hidden but still takes up its space (4 is View.INVISIBLE).
            httpcode = subLength;
            if (httpcode != 0) {
                tv_group_name.setText(this.conversationSumList.get(groupPosition).content + "(" + httpcode + ")");
                iv_more.setVisibility(0);
            } else {
                tv_group_name.setText(this.conversationSumList.get(groupPosition).content);
                iv_more.setVisibility(4);
            }
        }
        return view;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ImageView iv_more;
        JSONArray subJsonArry;
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.nt_child_fastresponse_layout, (ViewGroup) null);
        }
        TextView tv_child_name = (TextView) view.findViewById(R.id.chlid_text);
        ImageView iv_more2 = (ImageView) view.findViewById(R.id.iv_groupconsum2);
        // With no data, the view is returned with whatever text it already had.
        if (this.conversationSumList == null || this.conversationSumList.isEmpty()) {
            return view;
        }
        List<NConversationSummary> childList = new ArrayList<>();
        try {
            subJsonArry = new JSONArray(this.conversationSumList.get(groupPosition).children);
            // If parsing fails, childList stays the empty list, and the get below throws.
            childList = SettingsManager.getInstance().parseSummaryJson(subJsonArry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index and JSON errors in this block are ignored, leaving the view as it was last set.
        try {
            String groupName = childList.get(childPosition).content;
            String groupChild = childList.get(childPosition).children;
            if (!TextUtils.isEmpty(groupChild)) {
                iv_more = iv_more2;
                // Counts grandchildren, the entries one more level down, for the suffix; for
                // example, "Refund" with two gives "Refund(2)".
                int sublength = new JSONArray(groupChild).length();
                if (sublength == 0) {
                    tv_child_name.setText(groupName);
                    iv_more.setVisibility(4);
                } else {
                    iv_more.setVisibility(0);
                    tv_child_name.setText(groupName + "(" + sublength + ")");
                }
            } else {
                iv_more = iv_more2;
                iv_more.setVisibility(4);
                tv_child_name.setText(groupName);
            }
        } catch (Exception e3) {
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable so that the activity's child click listener fires.
        return true;
    }
}
