/*
 * Starts the report screen through its static start helper with an image URL on the test host and
 * tune 9, then builds the activity from the captured intent. It checks that the toolbar hides the
 * back icon and shows the cancel string. It then lays the picture out at 400 by 600 and taps the
 * upload button. The screen must finish with a successful report POST in the server log.
 */
package com.pelnonor.uploadstaff2.ui.staffreport;

import static com.pelnonor.core.TestServer.signInByHttp;
import org.robolectric.RuntimeEnvironment;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnonor.stub.BackendServer;
import com.pelnonor.uploadstaff2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J35: the report screen opens on a page's picture and sends the marked page for its tune. */
@RunWith(com.pelnonor.stub.BackendRunner.class)
public class StaffReportActivityTest {

    @Test
    public void reportScreenOpensAndSendsTheMarkedPage() throws Exception {
        BackendServer server = signInByHttp(RuntimeEnvironment.getApplication(), BackendServer.start());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StaffReportActivity.start(caller, "https://" + BackendServer.HOST + "/img/tune/9.png", 9);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(StaffReportActivity.class.getName(), intent.getComponent().getClassName());

        StaffReportActivity activity = Robolectric.buildActivity(StaffReportActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_back).getVisibility());
        assertEquals(activity.getString(R.string.staff_edit_cancel), ((TextView) activity.findViewById(R.id.tv_toolbar_right)).getText().toString());

        View page = activity.findViewById(R.id.iv_staff);
        // The picture view gets an exact 400 by 600 size before the tap, so it has nonzero bounds
        // when the page is sent.
        page.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 400, 600);
        // Log size before the tap; only later entries are searched, and on failure the message
        // lists them one per line.
        int from = server.log.size();
        activity.findViewById(R.id.btn_upload_error_action).performClick();
        waitFor(activity::isFinishing);
        assertTrue(String.join("\n", server.log.subList(from, server.log.size())),
                server.log.subList(from, server.log.size()).contains("POST /app/tune/report -> ok"));
    }
}
