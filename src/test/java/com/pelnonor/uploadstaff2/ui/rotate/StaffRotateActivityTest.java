/*
 * Reaches the preview through the class detail screen of schedule 3002. It turns the first page
 * once and the second twice, tries to turn the third, and confirms. The backend must then hold
 * angles 90, 180 and 0 for pages 107, 108 and 109. The third page refuses the turn with a toast.
 */
package com.pelnonor.uploadstaff2.ui.rotate;

import static com.pelnonor.core.TestServer.signInByHttp;
import org.robolectric.RuntimeEnvironment;
import com.pelnonor.stub.BackendServer;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonor.pandateacher.timetable.ui.ClassDetailActivity;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.StaffBackend;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** J34: the preview of a class's uploaded pages, opened from the class detail (J10), turns photos and sends each
 * page's own angle; library pages stay. */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffRotateActivityTest {

    /**
     * One tap on the rotate button, followed by a one-second idle of the main looper.
     */
    private static void turn(StaffRotateActivity activity) {
        activity.findViewById(R.id.btn_rotate).performClick();
        // lets the turn animation end, so the next turn starts from the new angle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Maps each page id of schedule 3002 to its rotate_degree as a string; Map equality ignores
     * order, so only the pairs matter.
     */
    private static Map<String, String> degrees() throws Exception {
        Map<String, String> degrees = new LinkedHashMap<>();
        for (JsonElement e : StaffBackend.pages(3002)) {
            JsonObject page = e.getAsJsonObject();
            degrees.put(page.get("id").getAsString(), page.get("rotate_degree").getAsString());
        }
        return degrees;
    }

    @Test
    public void eachTurnedPageIsSentWithItsOwnAngle() throws Exception {
        signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
        StaffLibActivity.isTeacher = false; // as the app starts: the class detail below gives schedule and role
        StaffLibActivity.scheduleId = 0;
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("schedule_id", 3002).putExtra("duration", 1800)).setup().get();
        View root = detail.getWindow().getDecorView();
        // Each poll re-measures the whole window at exactly 1080 by 1920 so the picture list gets
        // laid out; the poll passes once it has three child views.
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            RecyclerView pics = detail.findViewById(R.id.recyclerview_music_pic_list);
            return pics != null && pics.getChildCount() == 3;
        });
        ((RecyclerView) detail.findViewById(R.id.recyclerview_music_pic_list)).getChildAt(0).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity(); // the preview of the class's pages
        StaffRotateActivity activity = Robolectric.buildActivity(StaffRotateActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_edit).performClick(); // 编辑
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vp_staff_preview);

        // Traced: page 0 gets one turn, 90; page 1 gets two, 180; page 2 refuses its turn, stays
        // at 0 and raises the toast checked next.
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
        waitFor(activity::isFinishing);
        // Expected angles as strings, matching the turns traced above.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("107", "90");
        expected.put("108", "180");
        expected.put("109", "0");
        assertEquals(expected, degrees());
    }
}
