/*
 * Shows the canned responses in an expandable list in which only one group stays open at a time.
 * initView wires up the views, starts a background load through SettingsManager and creates the
 * adapter before that load finishes. onNotifyUIChanged then stores the result and, on the UI
 * thread, either pushes it into the adapter or swaps the empty view. Tapping an image or file
 * response hands its name and raw JSON to NFastResponseAPI and closes the screen.
 */
package cn.lorrolor.fastresponse;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.settings.NFastResponseBean;
import cn.lorrolor.settings.SettingsManager;
import cn.lorrolor.uiview.XNExpandableListView;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.json.JSONObject;

public class FastResponseActivity extends FragmentActivity {
    private XNExpandableListView ex_list;
    private ExpadableAdapter eAdapter;
    /**
     * Written on the loader thread in onNotifyUIChanged and read on the UI thread; it is null
     * until the load completes.
     */
    private List<NFastResponseBean> fastResponesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_activity_fastresponse);
        initView();
    }

    private void initView() {
        this.ex_list = findViewById(R.id.lv_phasebook_list);
        // Initial empty view; it is replaced by a different layout if the loaded list is null or
        // empty.
        ex_list.setEmptyView(findViewById(R.id.ll_phrase_book_empty_list_layout1));
        RelativeLayout layout = findViewById(R.id.rl_back);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        // Only starts the asynchronous load, so fastResponesList is normally still null here and
        // the adapter begins with zero groups until setData arrives.
        getData();
        eAdapter = new ExpadableAdapter(fastResponesList, this);
        ex_list.setAdapter(eAdapter);
        // Removes the default indicator because group rows draw their own arrow.
        ex_list.setGroupIndicator(null);
        ex_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);
                try {
                    // Uses the same substring test as the adapter; image and file entries are sent
                    // with imgName or fileName plus the full JSON string.
                    String response = fastResponesList.get(groupPosition).fastResponses.get(childPosition).response;
                    if (response.contains("imgUrl")) {
                        String fileName = new JSONObject(response).optString("imgName", "");
                        NFastResponseAPI.getIns().fast.sendFastResponse(fileName, response);
                    } else if (response.contains("fileUrl")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String fileName = jsonObject.optString("fileName", "");
                        NFastResponseAPI.getIns().fast.sendFastResponse(fileName, response);
                    }
                    // Also reached for plain-text entries, which close the screen without sending
                    // anything.
                    finish();
                } catch (Exception e) {
                    // Any failure, such as malformed JSON, is printed and the screen stays open.
                    e.printStackTrace();
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        ex_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group so that at most one is expanded; expanding group 2
                // collapses groups 0, 1 and every group from 3 on.
                for (int i = 0; i < eAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        ex_list.collapseGroup(i);
                    }
                }
            }
        });
    }

    private void getData() {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {

                // Runs on a pool thread; empty strings are passed as the last two arguments.
                List<NFastResponseBean> fastResponesList = SettingsManager.getInstance().getFastRespones(GlobalUtilFactory.siteId
                        , "", "");
                onNotifyUIChanged(fastResponesList);
            }
        });
    }

    private void onNotifyUIChanged(List<NFastResponseBean> fastResponesList) {
        // Assigned on the loader thread before posting, so the UI runnable reads this field rather
        // than the parameter.
        this.fastResponesList = fastResponesList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FastResponseActivity.this.fastResponesList == null
                        || FastResponseActivity.this.fastResponesList.size() == 0) {
                    // A null or empty result shows the alternate empty layout and leaves the
                    // adapter untouched.
                    ex_list.setEmptyView(findViewById(R.id.ll_phrase_book_empty_list_layout));
                } else {
                    eAdapter.setData(FastResponseActivity.this.fastResponesList);
                }
            }
        });
    }
}
