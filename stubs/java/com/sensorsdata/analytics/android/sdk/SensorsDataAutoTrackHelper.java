/*
 * Stand-in for Sensors Analytics (com.sensorsdata.analytics.android.sdk), SensorsDataAutoTrackHelper:
 * the static calls its build plug-in injected into click, dialog, list and fragment callbacks. They
 * record nothing. loadUrl2 only follows the code's own loadUrl, so it loads nothing again.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

public class SensorsDataAutoTrackHelper {
    private SensorsDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialog, int which) {
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
    }

    public static void trackExpandableListViewOnGroupClick(ExpandableListView parent, View view, int groupPosition) {
    }

    public static void trackExpandableListViewOnChildClick(ExpandableListView parent, View view, int groupPosition,
                                                           int childPosition) {
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, android.os.Bundle savedInstanceState) {
    }

    public static void trackFragmentResume(Object fragment) {
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void loadUrl2(View webView, String url) {
    }
}
