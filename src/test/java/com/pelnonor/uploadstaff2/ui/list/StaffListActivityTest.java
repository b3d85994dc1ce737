/*
 * Opens the list screen for book 3 in schedule 3001 and waits for the first page of ten pieces. It
 * then scrolls to the end to load an eleventh piece and taps the add button on all eleven. The
 * cart is static, so it is cleared first to keep earlier tests from filling it. Its ten-item limit
 * must leave the last button unselected. Pressing upload must finish the screen, append tune ids
 * 40 through 49 to the schedule and empty the cart.
 */
package com.pelnonor.uploadstaff2.ui.list;

import static com.pelnonor.core.TestServer.signInByHttp;
import org.robolectric.RuntimeEnvironment;
import com.pelnonor.stub.BackendServer;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.StaffBackend;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;
import com.pelnonor.uploadstaff2.widget.StaffCartView;
import com.pelnonor.uploadstaff2.widget.StaffSelectButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J29 a book's pieces, paged; the cart takes ten of them and gives them to the class in one select_group. */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffListActivityTest {

    /**
     * Each call lays the list out in a 1080 by 1920 frame before counting, so every poll also
     * gives the list a layout pass. It returns the size of the adapter's data list, the loaded
     * pieces.
     */
    private static int pieces(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    @Test
    public void bookListsItsPieces_cartTakesTenAndGivesThemToTheClass() throws Exception {
        signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
        StaffLibActivity.isTeacher = true;
        StaffLibActivity.scheduleId = 3001;
        StaffCartView.clearCargo();
        List<String> before = StaffBackend.tuneIds(3001);

        Intent intent = new Intent().putExtra("book_id", 3).putExtra("schedule_id", 3001).putExtra("name", "小汤普森简易钢琴教程");
        try (ActivityController<StaffListActivity> c = Robolectric.buildActivity(StaffListActivity.class, intent).setup()) {
            StaffListActivity activity = c.get();
            RecyclerView list = activity.findViewById(R.id.rv_staff_list);
            // ten pieces a page: the eleventh comes with the next page
            waitFor(() -> list.getAdapter() != null && pieces(list) == 10);
            // Scrolling to the last adapter position reaches the end of the first ten; the wait
            // below then expects exactly one more piece.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> pieces(list) == 11);

            StaffSelectButton last = null;
            for (int i = 0; i < 11; i++) {
                // Each row is scrolled to and the main looper drained so its holder is bound
                // before the lookup; rows outside the 1920-pixel frame would otherwise give null.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (i == 0) assertEquals("小汤 第1课", ((TextView) holder.itemView.findViewById(R.id.tv_book_title)).getText().toString());
                // After the loop, last holds the button of the eleventh piece, the one the full
                // cart must refuse.
                last = holder.itemView.findViewById(R.id.btn_add_staff);
                last.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(10, StaffCartView.getUploadCargoList().size());
            // With ten already in the cart, the eleventh tap must leave the button unselected and
            // its text unchanged.
            assertFalse("the 11th piece is refused", last.isStateSelected());
            assertEquals("添加", last.getText().toString());

            View upload = activity.findViewById(R.id.btn_staff_upload);
            upload.performClick();
            waitFor(activity::isFinishing);
            List<String> added = StaffBackend.tuneIds(3001);
            // Only ids appended after the snapshot count, and the copy and sort make the check
            // ignore upload order. The ten two-digit strings 40 to 49 sort the same as numbers.
            added = added.subList(before.size(), added.size());
            List<String> expected = new ArrayList<>();
            for (int i = 40; i < 50; i++) expected.add(String.valueOf(i));
            added = new ArrayList<>(added);
            java.util.Collections.sort(added);
            assertEquals("each chosen piece's page joins the class", expected, added);
            assertTrue("an upload success empties the cart", StaffCartView.getUploadCargoList().isEmpty());
        }
    }
}
