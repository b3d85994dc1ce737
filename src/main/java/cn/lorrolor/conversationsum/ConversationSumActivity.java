/*
 * Screen that lets the user pick a conversation summary from a tree and send it. onCreate sets up
 * the list, then loads top-level summaries for the current site on a pool thread and hands them to
 * the adapter on the UI thread. Clicking a leaf group or leaf child sends that summary for the
 * current conversation id through SDKCoreManager and closes the screen. Clicking a child that has
 * its own children replaces the shown groups with those children, one level deeper. Expanding a
 * group collapses all the others.
 */
package cn.lorrolor.conversationsum;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.conversation.send.RemoteSummaryConversation;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.settings.NConversationSummary;
import cn.lorrolor.settings.SettingsManager;
import cn.lorrolor.uiview.XNExpandableListView;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ConversationSumActivity extends NBaseActivity implements ExpandableListView.OnGroupExpandListener {
    private ConSumExpandableAdapter adapter;
    private Context context;
    private XNExpandableListView expandableListView;
    /**
     * Summaries currently shown as groups. This is null until loadData finishes, and after that
     * the adapter holds this same list.
     */
    private ArrayList<NConversationSummary> parents;
    private RelativeLayout rl_finish;

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_consultationsum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The view must be set up first, because the load callback uses the adapter and the list
        // view.
        initView();
        loadData();
    }

    private void loadData() {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the field is written here and read by the UI runnable
                // posted next.
                ArrayList arrayList = (ArrayList) SettingsManager.getInstance().getSummarys(GlobalUtilFactory.siteId);
                ConversationSumActivity.this.parents = arrayList;
                ConversationSumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result switches to a separate empty-state layout. A non-null
                        // result, even an empty one, goes to the adapter, and then the empty view
                        // set in initView applies.
                        if (ConversationSumActivity.this.parents != null) {
                            if (ConversationSumActivity.this.adapter != null) {
                                ConversationSumActivity.this.adapter.setData(ConversationSumActivity.this.parents);
                                return;
                            }
                            return;
                        }
                        ConversationSumActivity.this.expandableListView.setEmptyView(ConversationSumActivity.this.findViewById(R.id.ll_consultation_sum_empty_list_layout));
                    }
                });
            }
        });
    }

    private void initView() {
        this.expandableListView = (XNExpandableListView) findViewById(R.id.lv_consum_list);
        // Null hides the default group arrow, since the adapter draws its own icon.
        this.expandableListView.setGroupIndicator(null);
        this.expandableListView.setEmptyView(findViewById(R.id.ll_empty_layout));
        this.rl_finish = (RelativeLayout) findViewById(R.id.rl_back);
        this.rl_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ConversationSumActivity.this.finish();
            }
        });
        this.expandableListView.setOnGroupExpandListener(this);
        // parents is still null here, so the adapter reports no groups until setData is called.
        this.adapter = new ConSumExpandableAdapter(this.context, this.parents);
        this.expandableListView.setAdapter(this.adapter);
        this.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                JSONArray jsonarry;
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(parent, v, groupPosition);
                try {
                    String str = ((NConversationSummary) ConversationSumActivity.this.parents.get(groupPosition)).children;
                    jsonarry = new JSONArray(str);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonarry = null;
                }
                // A group with no parsable children is a leaf, and its id and content are sent as
                // the chosen summary. Groups with children fall through, and returning false lets
                // the list view expand them as usual.
                if (jsonarry == null || jsonarry.length() <= 0) {
                    RemoteSummaryConversation.NtSummary ntSummary = new RemoteSummaryConversation.NtSummary();
                    ntSummary.id = ((NConversationSummary) ConversationSumActivity.this.parents.get(groupPosition)).summaryid;
                    ntSummary.content = ((NConversationSummary) ConversationSumActivity.this.parents.get(groupPosition)).content;
                    SDKCoreManager.getInstance().sendSummary(GlobalUtilFactory.getGlobalUtil().converId, ntSummary);
                    ConversationSumActivity.this.finish();
                }
                return false;
            }
        });
        this.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);
                // Malformed JSON or a missing child is printed, and the click otherwise does
                // nothing.
                try {
                    // The group's JSON is parsed the same way the adapter does it, so
                    // childPosition points to the same entry that was shown.
                    JSONArray subJsonArry = new JSONArray(((NConversationSummary) ConversationSumActivity.this.parents.get(groupPosition)).children);
                    List<NConversationSummary> childList = SettingsManager.getInstance().parseSummaryJson(subJsonArry);
                    if (childList != null && childList.size() > 0) {
                        String groupChild = childList.get(childPosition).children;
                        JSONArray arr = new JSONArray(groupChild);
                        List<NConversationSummary> children = SettingsManager.getInstance().parseSummaryJson(arr);
                        // A child with its own children becomes the new top level, and setting a
                        // new adapter also resets the expansion state. A child without children is
                        // sent as the summary.
                        if (children != null && children.size() > 0) {
                            // parents is also the list the old adapter holds, so it is cleared and
                            // refilled in place rather than replaced.
                            ConversationSumActivity.this.parents.clear();
                            ConversationSumActivity.this.parents.addAll(children);
                            ConversationSumActivity conversationSumActivity = ConversationSumActivity.this;
                            conversationSumActivity.adapter = new ConSumExpandableAdapter(conversationSumActivity.context, ConversationSumActivity.this.parents);
                            ConversationSumActivity.this.expandableListView.setAdapter(ConversationSumActivity.this.adapter);
                        } else {
                            RemoteSummaryConversation.NtSummary ntSummary = new RemoteSummaryConversation.NtSummary();
                            ntSummary.id = ((NConversationSummary) childList.get(childPosition)).summaryid;
                            ntSummary.content = ((NConversationSummary) childList.get(childPosition)).content;
                            SDKCoreManager.getInstance().sendSummary(GlobalUtilFactory.getGlobalUtil().converId, ntSummary);
                            ConversationSumActivity.this.finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public void onGroupExpand(int p) {
        // Collapses every group except the one just expanded, so at most one is open at a time.
        for (int i = 0; i < this.parents.size(); i++) {
            if (i != p) {
                this.expandableListView.collapseGroup(i);
            }
        }
    }

    private void submitChatSummary(String converid, String summary) {
    }
}
