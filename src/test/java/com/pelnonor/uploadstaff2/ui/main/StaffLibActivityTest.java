/*
 * Holds two checks of the library screen; open builds it with the schedule and the teacher role in
 * the intent. The first waits for three books and the logged history request, then reads the
 * header strip and the titles in rows 1 to 3. The second writes two small JPEGs to the cache and
 * grants storage permissions. It then answers the gallery launch with both files and confirms on
 * the rotate screen. It expects two new pages with stored files and no tune id. setUp signs each
 * test in against a newly started server.
 */
package com.pelnonor.uploadstaff2.ui.main;

import static com.pelnonor.core.TestServer.signInByHttp;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnonor.stub.BackendServer;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.StaffBackend;
import com.pelnonor.uploadstaff2.ui.rotate.StaffRotateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J27 browse the library for a class; J31 photos picked in the gallery uploaded as the class's pages. */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffLibActivityTest {
    /**
     * Kept from setUp so the first test can search its request log.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
    }

    private static StaffLibActivity open(int scheduleId) {
        Intent intent = new Intent().putExtra("schedule_id", scheduleId).putExtra("is_teacher", true);
        return Robolectric.buildActivity(StaffLibActivity.class, intent).setup().get();
    }

    @Test
    public void browse_listsBooksAndTheStudentsEarlierClassesSheetMusic() {
        StaffLibActivity activity = open(3006);
        RecyclerView books = activity.findViewById(R.id.rv_staff_list);
        // Both are polled together: the book data and the log line of the history request for
        // schedule 3006 must both be present.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) books.getAdapter()).getData().size() == 3
                && server.log.contains("GET /teacher_app/tune/history schedule_id=3006 -> ok"));
        // The first layout binds the row holding the gallery strip so it can be found; after the
        // strip fills, the list is laid out again before titles are read.
        books.measure(0, 0);
        books.layout(0, 0, 1080, 10000);
        // the header strip: the student's earlier classes with sheet music (3003, 3001)
        RecyclerView recent = books.findViewById(R.id.rv_staff_history_gallery);
        waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2);
        books.measure(0, 0);
        books.layout(0, 0, 1080, 10000);
        List<String> titles = new ArrayList<>();
        // Reads adapter positions 1 to 3, leaving out position 0, and expects the three book
        // titles in that order.
        for (int i = 1; i < 4; i++) {
            titles.add(((TextView) books.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_book_title)).getText().toString());
        }
        assertEquals(Arrays.asList("拜厄钢琴基本教程", "车尔尼练习曲", "小汤普森简易钢琴教程"), titles);
    }

    @Test
    public void pickedPhotos_areUploadedAsTheClassPagesAndStored() throws Exception {
        // Counted first so the checks at the end look only at pages this test adds.
        int before = StaffBackend.pages(3007).size();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File first = new File(dir, "score-1.jpg");
        File second = new File(dir, "score-2.jpg");
        for (File photo : new File[]{first, second}) {
            // A 40 by 60 RGB image is written through ImageIO, so each file holds real JPEG data
            // rather than nothing.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "jpg", photo);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        StaffLibActivity activity = open(3007);
        activity.findViewById(R.id.tv_toolbar_right).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.getComponent().getClassName());
        List<LocalMedia> pick = Arrays.asList(new LocalMedia(first.getPath(), 0, 1, "image/jpeg"),
                new LocalMedia(second.getPath(), 0, 1, "image/jpeg"));
        // receiveResult hands the picker's result to the activity; the next started activity must
        // then be the rotate screen.
        shadow.receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(pick));

        Intent rotate = shadow.getNextStartedActivity();
        assertEquals(StaffRotateActivity.class.getName(), rotate.getComponent().getClassName());
        StaffRotateActivity rotateActivity = Robolectric.buildActivity(StaffRotateActivity.class, rotate).setup().get();
        rotateActivity.findViewById(R.id.btn_confirm).performClick();
        waitFor(rotateActivity::isFinishing);

        List<JsonElement> pages = StaffBackend.pages(3007);
        // Exactly two pages are appended, and subList(before, before + 2) walks just those.
        assertEquals(before + 2, pages.size());
        for (JsonElement page : pages.subList(before, before + 2)) {
            String url = page.getAsJsonObject().get("pic_url").getAsString();
            assertTrue(url, url.startsWith("files/staff/"));
            assertTrue(page.getAsJsonObject().get("tune_id").isJsonNull());
            // the stand-in keeps what the app sent: the rotated, compressed picture
            assertTrue(new File("target/stub/files", url).length() > 0);
        }
        // The rotate screen's result is checked once it has finished; the last idle drains pending
        // main-looper work.
        assertEquals(Activity.RESULT_OK, shadowOf(rotateActivity).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
