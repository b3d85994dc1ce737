/*
 * Searches 车尔尼 on the search screen for schedule 3004 and expects one book and one piece among the
 * results. It opens the piece's detail, chooses the piece there, and passes the detail's result
 * back to the search screen by hand. That puts one item in the static cart. Uploading must then
 * finish the screen, append tune id 12 and empty the cart. The cart is cleared first so items from
 * other tests don't count.
 */
package com.pelnonor.uploadstaff2.ui.search;

import static com.pelnonor.core.TestServer.signInByHttp;
import org.robolectric.RuntimeEnvironment;
import com.pelnonor.stub.BackendServer;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.StaffBackend;
import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;
import com.pelnonor.uploadstaff2.ui.detail.StaffDetailActivity;
import com.pelnonor.uploadstaff2.ui.search.adapter.StaffSearchAdapter;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;
import com.pelnonor.uploadstaff2.widget.StaffCartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J28: a keyword finds books and pieces; a piece chosen from its detail (J30) goes in the cart and is given to the
 * class (select_group). */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffSearchActivityTest {

    @Test
    public void keywordFindsPieces_cartSubmitsThemForTheClass() throws Exception {
        signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
        StaffLibActivity.isTeacher = true;
        StaffLibActivity.scheduleId = 3004;
        StaffCartView.clearCargo();
        List<String> before = StaffBackend.tuneIds(3004);

        StaffSearchActivity activity = Robolectric.buildActivity(StaffSearchActivity.class,
                new Intent().putExtra("schedule_id", 3004)).setup().get();
        EditText search = activity.findViewById(R.id.et_search);
        search.setText("车尔尼");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.rv_staff_search_list);
        // getItemCount counts every adapter row, not only data items; the data list is read next.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);

        StaffSearchAdapter adapter = (StaffSearchAdapter) list.getAdapter();
        List<String> found = new ArrayList<>();
        int piece = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            Object item = adapter.getData().get(i);
            if (item instanceof StaffSearchModel.BookItemEntity) found.add(((StaffSearchModel.BookItemEntity) item).getName());
            if (item instanceof StaffSearchModel.OpernItemEntity) {
                found.add(((StaffSearchModel.OpernItemEntity) item).getName());
                // A data index plus the header count gives the adapter position that
                // findViewHolderForAdapterPosition expects.
                piece = i + adapter.getHeaderLayoutCount();
            }
        }
        assertEquals(java.util.Arrays.asList("车尔尼练习曲", "练习曲 Op.599 No.1"), found);

        // A tall layout binds the holder for the piece's row before the lookup below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        // the piece's detail, chosen with its "选择这首曲谱" button, answers the search with the piece
        list.findViewHolderForAdapterPosition(piece).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // The click must start the detail for a result with request code 100; that intent then
        // builds the detail activity.
        assertEquals(100, opened.requestCode);
        StaffDetailActivity detail = Robolectric.buildActivity(StaffDetailActivity.class, opened.intent).setup().get();
        detail.findViewById(R.id.btn_selected_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail's result code and intent are delivered to the search screen here; the next
        // check shows this is what adds the piece to the cart.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        assertEquals(1, StaffCartView.getUploadCargoList().size());

        activity.findViewById(R.id.btn_staff_upload).performClick();
        waitFor(activity::isFinishing);
        List<String> after = StaffBackend.tuneIds(3004);
        assertEquals(before.size() + 1, after.size());
        // Only the single appended id is compared, and it must be 12.
        assertEquals(Collections.singletonList("12"), after.subList(before.size(), after.size()));
        assertTrue(StaffCartView.getUploadCargoList().isEmpty());
    }
}
