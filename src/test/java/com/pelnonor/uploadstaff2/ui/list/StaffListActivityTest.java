package com.pelnonor.uploadstaff2.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonor.core.TestCoreApplication;
import com.pelnonor.core.TestServer;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;
import com.pelnonor.uploadstaff2.widget.StaffCartView;
import com.pelnonor.uploadstaff2.widget.StaffSelectButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApplication.class)
public class StaffListActivityTest {

    @Test
    public void cartTakesTenPiecesAndUploadsThemAsOneSelectGroup() throws Exception {
        StaffLibActivity.isTeacher = true;
        StaffLibActivity.scheduleId = 12;
        StaffCartView.clearCargo();
        try (TestServer server = new TestServer()) {
            StringBuilder operns = new StringBuilder();
            for (int i = 1; i <= 11; i++) {
                operns.append(i > 1 ? "," : "").append("{\"id\":\"").append(i)
                        .append("\",\"name\":\"Piece ").append(i).append("\",\"author\":\"A\",\"pic_url\":\"p").append(i).append(".png\"}");
            }
            server.reply("/teacher_app/tune/olist", "{\"errors\":[],\"operns\":[" + operns + "]}");

            Intent intent = new Intent().putExtra("book_id", 3).putExtra("schedule_id", 12).putExtra("name", "Book");
            try (ActivityController<StaffListActivity> c = Robolectric.buildActivity(StaffListActivity.class, intent).setup()) {
                StaffListActivity activity = c.get();
                RecyclerView list = activity.findViewById(R.id.rv_staff_list);
                TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 11);

                StaffSelectButton last = null;
                for (int i = 0; i < 11; i++) {
                    list.scrollToPosition(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                    last = holder.itemView.findViewById(R.id.btn_add_staff);
                    last.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(10, StaffCartView.getUploadCargoList().size());
                assertFalse("the 11th piece is refused", last.isStateSelected());
                assertEquals("添加", last.getText().toString());

                View upload = activity.findViewById(R.id.btn_staff_upload);
                upload.performClick();
                TestServer.waitFor(() -> server.count("/teacher_app/tune/select_group") == 1);
                TestServer.Request post = server.requests.get(server.requests.size() - 1);
                assertEquals("POST", post.method);
                JsonObject body = JsonParser.parseString(post.body).getAsJsonObject();
                assertEquals("12", body.get("schedule_id").getAsString());
                Set<String> ids = new HashSet<>();
                JsonArray opernIds = body.getAsJsonArray("opern_ids");
                for (int i = 0; i < opernIds.size(); i++) ids.add(opernIds.get(i).getAsString());
                Set<String> expected = new HashSet<>();
                for (int i = 1; i <= 10; i++) expected.add(String.valueOf(i));
                assertEquals(expected, ids);

                TestServer.waitFor(activity::isFinishing);
                assertTrue("an upload success empties the cart", StaffCartView.getUploadCargoList().isEmpty());
            }
        }
    }
}
