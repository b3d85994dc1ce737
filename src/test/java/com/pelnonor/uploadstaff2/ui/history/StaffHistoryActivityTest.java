/*
 * Drives the history screen for schedule 3006 from start to finish. It records the schedule's tune
 * ids, then selects one named piece and one unnamed item in the history list and uploads them. It
 * then follows the started rotate screen and confirms there. The rotate screen must show three
 * pages before confirming, and afterwards only the ids appended to the schedule's list are
 * checked.
 */
package com.pelnonor.uploadstaff2.ui.history;

import static com.pelnonor.core.TestServer.signInByHttp;
import org.robolectric.RuntimeEnvironment;
import com.pelnonor.stub.BackendServer;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.StaffBackend;
import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;
import com.pelnonor.uploadstaff2.ui.rotate.StaffRotateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** J32: a piece and a photo the student had in earlier classes are chosen in the history and given to this class. */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffHistoryActivityTest {

    @Test
    public void earlierPieceIsCopiedToThisClass() throws Exception {
        signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
        StaffLibActivity.isTeacher = true;
        StaffLibActivity.scheduleId = 3006;
        // Snapshot of the ids before the run; the final assertion looks only at entries past this
        // size, so rows the schedule already had don't matter.
        List<String> before = StaffBackend.tuneIds(3006);

        StaffHistoryActivity activity = Robolectric.buildActivity(StaffHistoryActivity.class,
                new Intent().putExtra("schedule_id", 3006)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_staff_history);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // -1 means not found; if either stays -1, findViewHolderForAdapterPosition returns null
        // and the click below throws.
        int piece = -1, photo = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            Object item = adapter.getData().get(i);
            // Entries that aren't history models are skipped so the cast on the next line can't
            // fail.
            if (!(item instanceof StaffTuneFullHistoryModel.TuneFullHistoryModel)) continue;
            String name = ((StaffTuneFullHistoryModel.TuneFullHistoryModel) item).getOpernName();
            if ("练习曲 第1首".equals(name)) piece = i;
            // An entry with no piece name is taken as the photo; the photo < 0 test keeps the
            // first such entry.
            if (name == null && photo < 0) photo = i;
        }
        // A tall 10000-pixel layout binds holders for the rows; a row that was never laid out
        // gives null from findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        list.findViewHolderForAdapterPosition(piece).itemView.findViewById(R.id.cb_staff_history_select).performClick();
        list.findViewHolderForAdapterPosition(photo).itemView.findViewById(R.id.cb_staff_history_select).performClick();
        activity.findViewById(R.id.btn_upload_action).performClick();

        // A one-element array lets the lambda store the started intent, since a lambda can capture
        // only effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes what it returns, so the assignment inside the poll keeps
        // the first non-null intent.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StaffRotateActivity.class.getName(), started[0].getComponent().getClassName());
        StaffRotateActivity rotate = Robolectric.buildActivity(StaffRotateActivity.class, started[0]).setup().get();
        ViewPager pages = rotate.findViewById(R.id.vp_staff_preview);
        waitFor(() -> pages.getAdapter().getCount() == 3); // the piece's two library pages and the photo
        rotate.findViewById(R.id.btn_confirm).performClick();
        waitFor(rotate::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());
        List<String> after = StaffBackend.tuneIds(3006);
        // The copy keeps the sort off the backing list; nullsLast is needed because naturalOrder
        // alone throws on the photo's null id.
        List<String> added = new java.util.ArrayList<>(after.subList(before.size(), after.size()));
        added.sort(java.util.Comparator.nullsLast(java.util.Comparator.naturalOrder()));
        // String order puts "10" before "9" and nullsLast puts null at the end, so this expects
        // tune ids 10 and 9 plus one page with no tune id.
        assertEquals(Arrays.asList("10", "9", null), added); // the photo is uploaded as a page of its own
    }
}
