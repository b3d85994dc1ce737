package com.pelnonor.pandateacher.push;

import static com.pelnonor.core.TestServer.startSignedIn;
import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelnonor.pandalibrary.webview.NormalWebViewActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.ui.SplashActivity;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.pandateacher.message.ui.MessageDetailActivity;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.timetable.ui.ClassDetailActivity;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** J11: the push receiver's reports, and the push links each routed to their screen. */
@RunWith(BackendRunner.class)
public class PushTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // startSignedIn returns the running server, whose log the push tests read.
        server = startSignedIn();
        app = RuntimeEnvironment.getApplication();
    }

    /** What the push service's broadcast to the app carries (the XG stand-in's report). */
    private void report(String type, String customContent, long actionType) {
        // setPackage limits the broadcast to this app's receivers; idling the main looper
        // afterwards lets Robolectric deliver it.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownNotificationRefreshesUnreadCount_clickReportsRead_clearIsIgnored() {
        int from = server.log.size();
        report(XGPushBaseReceiver.TYPE_SHOWED, "{\"id\":\"4001\"}", 0);
        waitFor(() -> logSince(server, from).contains("POST /teacher_app/msg_center/info -> ok"));
        // The count LiveData is set only after the info reply is handled, so both the request and
        // the value are awaited.
        waitFor(() -> MessageViewModel.getInstance().getMsgCount().getValue() != null);

        int clicked = server.log.size();
        report(XGPushBaseReceiver.TYPE_CLICKED, "{\"id\":\"4003\"}", 0);
        // The id from the report's custom-content JSON must reach the read request as msg_id.
        waitFor(() -> logSince(server, clicked).contains("POST /teacher_app/msg_center/read msg_id=4003"));

        int cleared = server.log.size();
        // Same click type as before but action type 2; the log after this point must contain no
        // read request at all.
        report(XGPushBaseReceiver.TYPE_CLICKED, "{\"id\":\"4001\"}", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logSince(server, cleared).contains("msg_center/read"));
    }

    @Test
    public void linksOpenTheirScreens() {
        // A lessonRecords link opens MainActivity with a from extra, not a screen of its own.
        PushUtils.handlePushLink(app, "panda://app/lessonRecords");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("push_open_class_record", main.getStringExtra("from"));

        PushUtils.handlePushLink(app, "panda://app/msgDetail?id=4001");
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("4001", message.getStringExtra("msg_id"));

        // the page's own query arrives encoded inside the link's path parameter
        PushUtils.handlePushLink(app, "panda://app/h5?path=https%3A%2F%2Fapp-sv.example%2F%23%2Fnotice%3Ftitle%3D%25E8%25AF%25BE%25E8%25A1%25A8");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app-sv.example/#/notice?title=课表", web.getStringExtra("web_url"));

        PushUtils.handlePushLink(app, "panda://app/unknown");
        // An unrecognised path starts no activity, so the shadow's queue stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationLaunchOfSplashReachesClassDetail() {
        // The clicked result under this extra carries JSON whose url field is a lessonDetail link.
        // SplashActivity must finish and start ClassDetailActivity with that link's scheduleId and
        // duration as int extras.
        Intent launch = new Intent(app, SplashActivity.class).putExtra("tag.tpush.NOTIFIC", new XGPushClickedResult(
                "{\"id\":\"4003\",\"url\":\"panda://app/lessonDetail?scheduleId=3006&duration=1800&courseId=3\"}", 0));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3006, next.getIntExtra("schedule_id", 0));
        assertEquals(1800, next.getIntExtra("duration", 0));

        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, next).setup().get();
        // The decor view is measured and laid out on each poll, so views that need a layout pass
        // exist before the student name is read.
        waitFor(() -> {
            android.view.View root = detail.getWindow().getDecorView();
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            TextView name = detail.findViewById(R.id.textView_student_name);
            return name != null && name.getText().toString().contains("李小雨");
        });
    }
}
