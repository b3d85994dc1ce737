/*
 * Pages the guide's ViewPager without animation, checking that the enter button is hidden on page
 * 1 and visible on the last page (index 3 of 4). It then clicks enter and expects LoginActivity to
 * be started and the guide to finish. It runs under the plain RobolectricTestRunner, with no
 * backend.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.ui.TeacherGuideActivity;
import com.pelnonor.pandateacher.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: the guide opens with its four pages, shows "enter" on the last one, and enter leads to login. */
@RunWith(RobolectricTestRunner.class)
public class TeacherGuideActivityTest {

    @Test
    public void pagesThroughToEnterThenLogin() throws Exception {
        TeacherGuideActivity activity = Robolectric.buildActivity(TeacherGuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_guide);
        View enter = activity.findViewById(R.id.btn_guide_enter);
        assertEquals(4, pager.getAdapter().getCount());

        // Passing false skips the scroll animation, so the page change and the button's visibility
        // update happen before the assertion.
        pager.setCurrentItem(1, false);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        // Idling after the click also leaves the debounce open for whatever test runs next.
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debounce turn back on
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
