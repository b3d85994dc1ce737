/*
 * Checks deleting the page in view from the edit screen for schedule 3005, which starts with pages
 * 105 and 106. The test moves to the second page, opens the delete menu, picks its first item and
 * confirms. It then expects the pager to drop to one page and the backend to keep only 105.
 */
package com.pelnonor.uploadstaff2.ui.main;

import static com.pelnonor.core.TestServer.signInByHttp;
import org.robolectric.RuntimeEnvironment;
import com.pelnonor.stub.BackendServer;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.StaffBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J33: the class's uploaded pages are shown; "delete" then "current page" removes that page at the stand-in. */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffEditActivityTest {

    /**
     * Reads each page's id field as a string, in the order StaffBackend.pages returns them.
     */
    private static List<String> ids(int scheduleId) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement page : StaffBackend.pages(scheduleId)) ids.add(page.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    @Test
    public void deleteCurrentPage_removesItAndReloads() throws Exception {
        signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
        // Guards the starting state, so the final check can't pass because 106 was never there.
        assertEquals(Arrays.asList("105", "106"), ids(3005));
        StaffEditActivity activity = Robolectric.buildActivity(StaffEditActivity.class,
                new Intent().putExtra("schedule_id", 3005).putExtra("is_teacher", true)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_staff_picture);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // Jumping without smooth scroll, then idling, makes index 1, page 106, current before the
        // menu opens.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_toolbar_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the current page
        // Idling lets the confirm dialog appear, so the next getLatestAlertDialog returns it
        // rather than the menu.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls for the reload to show one page before the ids are read back.
        waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("105"), ids(3005));
    }
}
