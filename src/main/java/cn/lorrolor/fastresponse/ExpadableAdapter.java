/*
 * Backs a two-level expandable list of canned responses: each NFastResponseBean is a group, and
 * the entries of its fastResponses list are its children. The list is supplied at construction and
 * replaced through setData, which redraws the rows; a null or empty list yields zero groups. Group
 * rows show an expand/collapse arrow and the group name with a child count. Child rows render each
 * response string as an image, file or plain-text entry, depending on which key it contains. Rows
 * are reused through convertView, so each branch resets the widgets the other branches change.
 */
package cn.lorrolor.fastresponse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.settings.NFastResponseBean;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.imageutil.ImageShow;

import com.bumptech.glide.Glide;
import com.lorrolor.xnchatui.R;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class ExpadableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate row layouts and passed to the image loaders.
     */
    private Context context;
    /**
     * The caller's list, kept by reference; null is treated as having no groups.
     */
    private List<NFastResponseBean> fastResponesList;

    public ExpadableAdapter(List<NFastResponseBean> fastResponesList, Context context) {
        this.fastResponesList = fastResponesList;
        this.context = context;
    }

    /**
     * Swaps the backing list and asks the list view to rebuild the visible rows; passing null
     * empties the list.
     */
    public void setData(List<NFastResponseBean> fastResponesList) {
        this.fastResponesList = fastResponesList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Null and empty lists both report 0 groups, which lets the list view show its empty view.
        if (fastResponesList != null && fastResponesList.isEmpty() == false) {
            return fastResponesList.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (fastResponesList != null && fastResponesList.isEmpty() == false) {
            // A group's child count is the size of its fastResponses list.
            return fastResponesList.get(groupPosition).fastResponses.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return fastResponesList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return fastResponesList.get(groupPosition).fastResponses.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions from getGroupId and getChildId, so child ids repeat across groups;
     * for example, the first child of every group has id 0.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; with a null parent, the layout's root
        // layout params are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_parent_group_item, null);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_groupconsum);
        // The arrow is set on every bind because a recycled row may come from a group in the other
        // state.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.nt_chat_btn_sumandfast_closemore);
        } else {
            imageView.setImageResource(R.drawable.nt_chat_btn_sumandfast_getmore);
        }
        TextView textView = convertView.findViewById(R.id.tv_group_name);
        if (fastResponesList.get(groupPosition).fastResponses != null) {
            int count = fastResponesList.get(groupPosition).fastResponses.size();
            // The count suffix appears only when the group has entries: a group "Greetings" with 3
            // entries shows "Greetings(3)", and with none it shows just "Greetings".
            if (count > 0) {
                textView.setText(fastResponesList.get(groupPosition).groupName + "(" + count + ")");
            } else {
                textView.setText(fastResponesList.get(groupPosition).groupName);
            }

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nt_child_fastresponse_layout, null);
        }

        // ll_child holds the icon and caption used for image and file entries; chlid_text is the
        // plain-text view used otherwise.
        LinearLayout mLinearLayout = convertView.findViewById(R.id.ll_child);
        ImageView imImageView = convertView.findViewById(R.id.iv_child);
        TextView textView = convertView.findViewById(R.id.tv_chlid_text);
        TextView mTextView = convertView.findViewById(R.id.chlid_text);
        String response = fastResponesList.get(groupPosition).fastResponses.get(childPosition).response;
        // The kind is chosen by substring, not by parsing, so a response containing both "imgUrl"
        // and "fileUrl" is treated as an image.
        if (response.contains("imgUrl")) {
            try {
                // Visibility is switched before parsing, so a parse failure, which the catch
                // ignores, still leaves the icon layout shown.
                mTextView.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject(response);
                String imgUrl = jsonObject.optString("imgUrl", "");
                // Clears a file-icon background left on a row recycled from a file entry.
                imImageView.setBackgroundResource(0);
                String imgName = jsonObject.optString("imgName", "");
                if (!TextUtils.isEmpty(imgName)) {
                    textView.setText(imgName);
                } else {
                    // Fallback caption used when imgName is missing or empty.
                    textView.setText("未知内容");
                }
                // Loads the thumbnail into the icon using the global thumbnail directory and
                // passes the default download drawable twice; requireNonNull throws if there is no
                // global util, and the catch below ignores that.
                ImageShow.getInstance(context).DisplayImage(4, Objects.requireNonNull(GlobalUtilFactory
                                .getGlobalUtil()).picthumbdir, imgUrl,
                        imImageView, null, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, null);
            } catch (Exception ignored) {
            }
        } else if (response.contains("fileUrl")) {
            try {
                mTextView.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject(response);
                String fileName = jsonObject.optString("fileName", "");
                if (!TextUtils.isEmpty(fileName)) {
                    textView.setText(fileName);
                } else {
                    textView.setText("未知内容");
                }
                // Cancels any Glide request bound to this view and drops its drawable, so an image
                // meant for an earlier row cannot land on a file entry.
                Glide.with(context).clear(imImageView);
                imImageView.setImageDrawable(null);
                // The file icon goes into the background, which the image branch clears to 0.
                imImageView.setBackgroundResource(R.drawable.nt_img_file);
            } catch (Exception ignored) {
            }
        } else {
            // Plain-text entries show the raw response string and hide the icon layout.
            mTextView.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.GONE);
            mTextView.setText(response);
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the activity's child-click listener to receive taps.
        return true;
    }

}
