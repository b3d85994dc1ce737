/*
 * Builds MessageListActivity without a backend, pushes a count directly into the shared
 * MessageViewModel's LiveData, and checks the two tab labels.
 */
package com.pelnonor.pandateacher.message;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.message.ui.MessageListActivity;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J21: the message centre has an invitation and a notice list; each tab shows its unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    @Test
    public void tabsShowTheUnreadCountOfTheirType() {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());

        // Type 1 (invitations) has 3 unread and type 2 (notices) has 0.
        MessageViewModel.getInstance().getMsgCount().setValue(new Gson().fromJson(
                "{\"list\":[{\"msg_type\":\"1\",\"num\":\"3\"},{\"msg_type\":\"2\",\"num\":\"0\"}]}", MsgCount.class));
        // Lets the LiveData observer run and update the tabs.
        shadowOf(getMainLooper()).idle();

        // A non-zero count is added in parentheses; a zero count leaves the plain label, as the
        // second tab shows.
        assertEquals("邀请(3)", tabs.getTabAt(0).getText().toString());
        assertEquals("通知", tabs.getTabAt(1).getText().toString());
    }
}
