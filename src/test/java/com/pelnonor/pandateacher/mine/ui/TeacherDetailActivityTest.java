/*
 * Checks that TeacherDetailActivity, opened with a teacher_id extra, loads that teacher's page in
 * its WebView, and that the edit link starts TeacherEditingActivity for a result. The first URL is
 * kept so the page loaded after a RESULT_OK can be compared with it.
 */
package com.pelnonor.pandateacher.mine.ui;

import static com.pelnonor.core.TestServer.startSignedIn;
import android.app.Activity;
import android.content.Intent;

import com.pelnonor.stub.BackendRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the profile page opens the teacher's page; its edit link opens profile editing, which reloads it when done. */
@RunWith(BackendRunner.class)
public class TeacherDetailActivityTest {

    @Test
    public void opensTeacherPage_editLinkOpensEditing() throws Exception {
        startSignedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class)
                .putExtra("teacher_id", "1001");
        // setup() drives the activity through create, start and resume, so the WebView has already
        // been given its URL when getUrl() is read.
        TeacherDetailActivity activity = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();

        String url = activity.getWebView().getUrl();
        assertTrue(url, url.contains("teacherDetail/teacher/1001?appVersion="));
        assertTrue(url, url.endsWith("&platform=android"));

        // handleCustomScheme returns true when it recognises and consumes the link; the launch it
        // made is then taken from the shadow's queue of for-result starts.
        assertTrue(activity.handleCustomScheme("panda://editTeacherPersonalInfo"));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TeacherEditingActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(TeacherEditingActivity.REQUEST_EDIT, edit.requestCode);
        // back from a saved edit the page is loaded again
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // Equality with the first URL shows the reload kept the same teacher id and query
        // parameters, not merely that some page was loaded.
        assertEquals(url, activity.getWebView().getUrl());
    }
}
