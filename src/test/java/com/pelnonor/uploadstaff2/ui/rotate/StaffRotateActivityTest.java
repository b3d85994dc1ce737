package com.pelnonor.uploadstaff2.ui.rotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.pelnonor.core.TestCoreApplication;
import com.pelnonor.core.TestServer;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;
import com.pelnonor.uploadstaff2.ui.rotate.model.UpdateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApplication.class)
public class StaffRotateActivityTest {

    private static UpdateModel page(String id, String tuneId) {
        UpdateModel model = new UpdateModel();
        model.setId(id);
        model.setUrl("/tune/" + id + ".png");
        model.setTuneId(tuneId);
        return model;
    }

    private static void turn(StaffRotateActivity activity) {
        activity.findViewById(R.id.btn_rotate).performClick();
        // lets the turn animation end, so the next turn starts from the new angle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachTurnedPageIsSentWithItsOwnAngle() throws Exception {
        StaffLibActivity.isTeacher = true;
        StaffLibActivity.scheduleId = 12;
        try (TestServer server = new TestServer()) {
            ArrayList<UpdateModel> pages = new ArrayList<>();
            pages.add(page("31", null));
            pages.add(page("32", null));
            pages.add(page("33", "5"));
            Intent intent = new Intent()
                    .putExtra("rotate_mode", StaffRotateActivity.ROTATE_MODE_PREVIEW)
                    .putExtra("update_list", pages)
                    .putExtra("current_position", 0);
            try (ActivityController<StaffRotateActivity> c = Robolectric.buildActivity(StaffRotateActivity.class, intent).setup()) {
                StaffRotateActivity activity = c.get();
                shadowOf(Looper.getMainLooper()).idle();
                ViewPager pager = activity.findViewById(R.id.vp_staff_preview);

                turn(activity);
                pager.setCurrentItem(1, false);
                shadowOf(Looper.getMainLooper()).idle();
                turn(activity);
                turn(activity);
                pager.setCurrentItem(2, false);
                shadowOf(Looper.getMainLooper()).idle();
                turn(activity);
                assertEquals("曲谱库曲谱不可旋转", ShadowToast.getTextOfLatestToast());

                activity.findViewById(R.id.btn_confirm).performClick();
                TestServer.waitFor(() -> server.count("/teacher_app/tune/rotate") == 2 && activity.isFinishing());

                TestServer.Request first = server.requests.get(0);
                TestServer.Request second = server.requests.get(1);
                assertEquals("PUT", first.method);
                assertEquals("schedule_id=12", first.query);
                assertEquals("schedule_tune_id=32&rotate_degree=180", first.body);
                assertEquals("schedule_tune_id=31&rotate_degree=90", second.body);
                assertTrue(activity.isFinishing());
            }
        }
    }
}
