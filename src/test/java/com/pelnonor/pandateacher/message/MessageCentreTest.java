/*
 * Runs the message centre against a BackendServer, with each test signed in as a different teacher
 * so that changes made by one test do not show up in another. openList keeps the list's controller
 * in a field so tearDown can take it through pause, stop and destroy. The tests find each type's
 * list through its fragment's msgType argument, force a fixed-size layout so card view holders
 * exist, and then read card text, unread dots and tab labels. The server's request log confirms
 * the paging, read-all and accept requests.
 */
package com.pelnonor.pandateacher.message;

import static com.pelnonor.core.TestServer.signIn;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.message.ui.MessageDetailActivity;
import com.pelnonor.pandateacher.message.ui.MessageListActivity;
import com.pelnonor.pandateacher.message.ui.MessageSingleListFragment;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import gorden.refresh.JRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * J21 against the backend stand-in: the message centre pages each type's stored messages, read-all marks them
 * read on the server and the counts follow, and an invitation opened from the list is accepted in its detail,
 * which the list shows on return. Each test signs in as its own seeded teacher (seed-messages.json), since the
 * stand-in's state lasts the whole run.
 */
@RunWith(BackendRunner.class)
public class MessageCentreTest {

    /**
     * Started before each test; the tests read its request log.
     */
    private BackendServer server;
    private ActivityController<MessageListActivity> list;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    /** The list's fragments leave the process-wide EventBus. */
    @After
    public void tearDown() {
        // Null when a test fails before opening the list; otherwise the full lifecycle is run so
        // the fragments unregister from EventBus.
        if (list != null) list.pause().stop().destroy();
    }

    @Test
    public void listPagesEachTypeAndReadAllClearsTheCounts() throws Exception {
        // Each test uses its own seeded phone, since read-all and accept change state that stays
        // on the server for the rest of the run.
        assertTrue(signIn(server, "13800138021").isSuccess());
        MessageListActivity activity = openList();
        // Tab labels joined as "first|second", with each unread count in parentheses.
        waitFor(() -> tabs(activity).equals("邀请(2)|通知(4)"));
        // msgType "1" is the invitation list and "2" the notice list.
        RecyclerView invites = cards(activity, "1");
        RecyclerView notices = cards(activity, "2");
        // Counts exclude the load-more footer; at least ten notices means the first page has
        // arrived.
        waitFor(() -> cardCount(invites) == 3 && cardCount(notices) >= 10);
        // Measures and lays out the window so the first cards get view holders; before this, text
        // and dot return their not-laid-out values.
        layout(activity);
        assertEquals("学员：周一鸣\n时间：周三 19:00", text(invites, 0, R.id.tv_content));
        assertEquals(View.VISIBLE, dot(invites, 0));
        assertEquals(View.INVISIBLE, dot(invites, 2));

        // the notices' second page comes when the list is scrolled to its end
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Scrolling to the end and laying out brings the load-more footer into view, which
        // requests page 2; 12 cards means that page added two.
        notices.scrollToPosition(10);
        layout(activity);
        waitFor(() -> cardCount(notices) == 12);
        assertTrue(logged("POST /teacher_app/msg_center/list page=2 msg_type=2 -> ok"));

        // Read-all has to clear both the tab counts and the view model's fetched counts, which is
        // why the wait below checks both.
        activity.findViewById(R.id.tv_read_all).performClick();
        // the count is cleared at once, then fetched again from the server: none unread
        waitFor(() -> tabs(activity).equals("邀请|通知") && noneUnread(MessageViewModel.getInstance().getMsgCount().getValue()));
        // every list is loaded again after read-all, now without unread dots
        notices.scrollToPosition(0);
        // Laying out inside the poll rebinds the cards on every try, so the dots reflect the lists
        // as they are after they reload.
        waitFor(() -> {
            layout(activity);
            return dot(invites, 0) == View.INVISIBLE && dot(notices, 0) == View.INVISIBLE;
        });
    }

    @Test
    public void invitationAcceptedInItsDetailIsStoredAndShownOnReturn() throws Exception {
        assertTrue(signIn(server, "13800138022").isSuccess());
        MessageListActivity activity = openList();
        RecyclerView invites = cards(activity, "1");
        // This teacher's seed gives two invitation cards and the counts shown.
        waitFor(() -> cardCount(invites) == 2 && tabs(activity).equals("邀请(2)|通知(1)"));
        layout(activity);

        // Opening the first card must start MessageDetailActivity; the started intent is then used
        // to build that screen.
        invites.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MessageDetailActivity> detailController = Robolectric.buildActivity(MessageDetailActivity.class, next).setup();
        MessageDetailActivity detail = detailController.get();
        waitFor(() -> "课程邀请".equals(((TextView) detail.findViewById(R.id.tv_msg_title)).getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_msg_buttons).getVisibility());
        assertEquals("接受", ((TextView) detail.findViewById(R.id.tv_accept)).getText().toString());

        // Accepting sends action_type=2 for message 4201, and the log line confirms the server
        // took it.
        detail.findViewById(R.id.tv_accept).performClick();
        waitFor(() -> "已接受排课邀请".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(logged("POST /teacher_app/msg_center/action action_type=2 msg_id=4201 -> ok"));
        // an answered invitation is not answered twice: the server's message is shown
        detail.findViewById(R.id.tv_refuse).performClick();
        waitFor(() -> "该消息已处理".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Closing the detail and pausing and resuming the list reproduce the user returning to the
        // list.
        detailController.pause().stop().destroy();
        list.pause().resume();
        layout(activity);
        // The opened invitation has lost its unread dot without a reload.
        assertEquals(View.INVISIBLE, dot(invites, 0));
        // pulled again, the card carries the stored state and the invitation count has dropped
        ((JRefreshLayout) fragment(activity, "1").getView().findViewById(R.id.swipeRefreshLayout)).c();
        waitFor(() -> tabs(activity).equals("邀请(1)|通知(1)"));
        waitFor(() -> {
            layout(activity);
            return text(invites, 0, R.id.tv_content).endsWith("\n状态：已接受");
        });

        // the detail's buttons follow the message's type: a time invitation releases the time, a notice has none
        MessageDetailActivity timeInvite = openDetail("4202", "调课邀请");
        assertEquals(View.VISIBLE, timeInvite.findViewById(R.id.ll_msg_buttons).getVisibility());
        assertEquals("释放时间", ((TextView) timeInvite.findViewById(R.id.tv_accept)).getText().toString());
        assertEquals(View.GONE, openDetail("4203", "系统通知").findViewById(R.id.ll_msg_buttons).getVisibility());
    }

    /**
     * Builds the detail from an intent carrying only msg_id and waits until the loaded title
     * appears, so callers can read the buttons right away.
     */
    private static MessageDetailActivity openDetail(String msgId, String title) throws Exception {
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("msg_id", msgId)).setup().get();
        waitFor(() -> title.equals(((TextView) detail.findViewById(R.id.tv_msg_title)).getText().toString()));
        return detail;
    }

    /**
     * The controller is stored in the field so tearDown can shut the list down.
     */
    private MessageListActivity openList() {
        list = Robolectric.buildActivity(MessageListActivity.class).setup();
        return list.get();
    }

    /**
     * Produces strings such as "邀请(2)|通知(4)"; it assumes exactly two tabs.
     */
    private static String tabs(MessageListActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        return tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText();
    }

    /**
     * False while no count has arrived, so a poll keeps waiting; true only if every type's num is
     * exactly "0", and an empty list counts as none unread.
     */
    private static boolean noneUnread(MsgCount count) {
        if (count == null) return false;
        for (MsgCount.MsgItem item : count.getList()) {
            if (!"0".equals(item.getNum())) return false;
        }
        return true;
    }

    /**
     * Matches on the msgType argument each fragment was created with; throws AssertionError when
     * no such list exists.
     */
    private static Fragment fragment(MessageListActivity activity, String msgType) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageSingleListFragment && msgType.equals(f.getArguments().getString("msgType"))) return f;
        }
        throw new AssertionError("no list of type " + msgType);
    }

    private static RecyclerView cards(MessageListActivity activity, String msgType) {
        return fragment(activity, msgType).getView().findViewById(R.id.recyclerView);
    }

    /** Cards in the list, the load-more footer left out. */
    private static int cardCount(RecyclerView recycler) {
        int n = recycler.getAdapter().getItemCount();
        return n == 0 ? 0 : n - 1;
    }

    /** A card's view, null while the card is not laid out. */
    private static View card(RecyclerView recycler, int position, int id) {
        // findViewHolderForAdapterPosition returns null for positions not laid out on screen.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    private static String text(RecyclerView recycler, int position, int id) {
        View view = card(recycler, position, id);
        // Empty text instead of an exception, so polls over cards not yet laid out simply retry.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static int dot(RecyclerView recycler, int position) {
        View view = card(recycler, position, R.id.iv_unread);
        // Returns -1, which is none of VISIBLE, INVISIBLE or GONE, when the card has no view yet.
        return view == null ? -1 : view.getVisibility();
    }

    /**
     * Idles first so pending adapter updates are applied, then measures and lays out at exactly
     * 1080×1920, then idles again so work posted during layout (such as a load-more request) runs.
     */
    private static void layout(MessageListActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * An exact, whole-line match, scanned while holding the log list's monitor.
     */
    private boolean logged(String line) {
        synchronized (server.log) {
            return server.log.contains(line);
        }
    }
}
