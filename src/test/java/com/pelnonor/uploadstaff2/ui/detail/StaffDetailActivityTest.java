/*
 * Opens the detail screen for piece 5 as a signed-in teacher and checks three things: the pager
 * fills with two pages, the toolbar shows the name passed in the intent, and the indicator reads
 * the first of two. The pager's adapter fills after setup returns, so the test polls with waitFor
 * before reading any text.
 */
package com.pelnonor.uploadstaff2.ui.detail;

import static com.pelnonor.core.TestServer.signInByHttp;
import org.robolectric.RuntimeEnvironment;
import com.pelnonor.stub.BackendServer;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J30: a piece's detail shows its pages from the library, one a pager page, with "i/n". */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffDetailActivityTest {

    @Test
    public void pieceShowsItsLibraryPages() throws Exception {
        signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
        StaffLibActivity.isTeacher = true;
        Intent intent = new Intent().putExtra("staff_id", 5).putExtra("staff_name", "练习曲 第1首");
        StaffDetailActivity activity = Robolectric.buildActivity(StaffDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_staff_picture);
        // The count must be exactly 2, so the text checks below run only once both pages are
        // loaded.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("练习曲 第1首", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tv_indicator)).getText().toString());
    }
}
