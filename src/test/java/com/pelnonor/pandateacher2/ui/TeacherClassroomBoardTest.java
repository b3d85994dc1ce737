package com.pelnonor.pandateacher2.ui;

import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.pelnonor.core.component.staff.StaffComponent;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleSender;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;
import com.pelnonor.core.component.staff.doodle.model.StaffModel;
import com.pelnonor.core.component.staff.staff.ui.StaffContainerFragment;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.stub.BackendRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * J14/J15: the staff board kept in step through the relay (page turn, strokes, undo, clear) with a second
 * socket.io client as the student; and the classroom's alarms reaching the stat service.
 */
@RunWith(BackendRunner.class)
public class TeacherClassroomBoardTest {

    @Rule
    public final Classroom room = new Classroom();

    /** Enters class 3005 as ClassDetailActivity does and lets the student join the room on the relay. */
    private TeacherClassroomActivity enterWithStudent() throws Exception {
        int from = room.server.log.size();
        TeacherClassroomActivity activity = room.enter();
        room.studentJoins(activity, from);
        waitFor(() -> room.uiEvents.contains(223)); // the teacher's board has synced with what the relay keeps
        return activity;
    }

    private static StaffModel page(TeacherClassroomActivity activity, int picId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof StaffContainerFragment)) continue;
            for (StaffModel m : ((StaffContainerFragment) f).getStaffModels()) {
                if (m.getTunesModel().getPicId() == picId) return m;
            }
        }
        return null;
    }

    private static int steps(StaffModel page, int step) {
        int n = 0;
        for (DoodleModel m : page.getDoodleModels()) if (m.getStep() == step) n++;
        return n;
    }

    /** The student draws a pen stroke (start, move, end) on a page: one batch, as the doodle sender packs it. */
    private void studentStroke(int picId) {
        StringBuilder strokes = new StringBuilder();
        for (int step : new int[]{3000, 3001, 3002}) {
            strokes.append(step > 3000 ? "," : "").append("{\"1\":").append(step).append(",\"4\":").append(step)
                    .append(",\"5\":[{\"6\":0.5,\"7\":0.25,\"8\":").append(picId).append(",\"17\":0,\"18\":0}]}");
        }
        room.student.emit("msg", Classroom.obj("{\"0\":0,\"1\":3000,\"2\":\"s_2002\",\"s\":0,\"3\":[" + strokes + "]}"));
    }

    @Test
    public void board_pageTurnAndStrokesReachStudent_studentStrokesShowOnTeacherBoard_undoAndClear() throws Exception {
        TeacherClassroomActivity activity = enterWithStudent();
        StaffModel first = page(activity, 105);
        assertNotNull("the class's pages are on the teacher's board", first);

        // the pager's page turn
        StaffComponent.sendPageChangedToRemote(1, false);
        waitFor(() -> room.envelope(1003) != null);
        assertEquals(1, room.envelope(1003).getJSONArray("3").getJSONObject(0).getInt("13"));

        // the doodle view's stroke goes out through the sender's 30 ms batches
        DoodleSender sender = DoodleSender.getInstance();
        sender.sendStartDoodle(new DoodleModel(3000, 0.1f, 0.2f, 105, Color.RED, "t_1001"));
        sender.sendMoveDoodle(new DoodleModel(3001, 0.3f, 0.4f, 105, Color.RED, "t_1001"));
        sender.sendEndDoodle(new DoodleModel(3002, 0.3f, 0.5f, 105, Color.RED, "t_1001"));
        waitFor(() -> {
            ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.MILLISECONDS);
            return room.envelope(3000) != null;
        });
        JSONArray strokes = room.envelope(3000).getJSONArray("3");
        assertEquals(3, strokes.length());
        assertEquals(3002, strokes.getJSONObject(2).getInt("1"));
        JSONObject point = strokes.getJSONObject(0).getJSONArray("5").getJSONObject(0);
        assertEquals(0.1, point.getDouble("6"), 1e-6);
        assertEquals(105, point.getInt("8"));

        // the student's stroke lands on the teacher's page model
        studentStroke(105);
        waitFor(() -> steps(first, 3002) == 1);
        assertEquals(1, steps(first, 3000));

        // undo (the pen strip's revoke) takes it back here and tells the student
        StaffComponent.sendRevokeMessage();
        waitFor(() -> room.envelope(3003) != null && steps(first, 3000) == 0);
        assertEquals(105, room.envelope(3003).getJSONArray("3").getJSONObject(0).getInt("8"));

        // clear all (the eraser's long press) empties the page here and at the student's
        studentStroke(105);
        waitFor(() -> steps(first, 3002) == 1);
        StaffComponent.sendClearAllPenMessage();
        waitFor(() -> room.envelope(3004) != null && first.getDoodleModels().isEmpty());

        // and a clear from the student empties the teacher's page too
        studentStroke(105);
        waitFor(() -> steps(first, 3002) == 1);
        room.student.emit("msg", Classroom.obj("{\"0\":0,\"1\":3004,\"2\":\"s_2002\",\"s\":0,\"3\":[{\"1\":3004,\"4\":9,\"8\":105}]}"));
        waitFor(() -> first.getDoodleModels().isEmpty());
    }

    @Test
    public void musicBookUploaded_studentSyncsPages_teacherReloadsThemAndStaysInClass() throws Exception {
        TeacherClassroomActivity activity = enterWithStudent();
        int from = room.server.log.size();
        activity.onActivityResult(0, 12, null); // the staff library's "uploaded"
        waitFor(() -> room.envelope(1005) != null);
        waitFor(() -> logSince(room.server, from).contains("GET /app/tune/ustList schedule_id=3005"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void classEvents_sendAlarmAndRtcReportsThatTheStatServiceKeeps() throws Exception {
        int from = room.server.log.size();
        List<?> kept = (List<?>) room.server.store.where("classroom_stats", "app_id", "panda_master");
        PreferenceUtils.put(room.app, "stat_report_interval", 2); // the config's statReportInterval: one RTC sample a report
        enterWithStudent();
        // the data channel's authentication on entering class is reported as an alarm of the teacher's room
        waitFor(() -> logSince(room.server, from).contains("classroom stat: panda_master r=t sid=3005 alarm dataChannelAuth"));
        assertTrue(logSince(room.server, from).contains("POST /classroom_stat/report/panda_master -> ok"));
        // and the engine's call statistics (every 2 s while in the channel) as an RTC stat report
        waitFor(() -> {
            List<?> now = (List<?>) room.server.store.where("classroom_stats", "app_id", "panda_master");
            return now.subList(kept.size(), now.size()).toString().contains("\"stat\":[{");
        });
    }

    @Test
    public void leavingClass_uploadsTheClassLogThenCloses() throws Exception {
        int from = room.server.log.size();
        TeacherClassroomActivity activity = enterWithStudent();
        assertTrue(logSince(room.server, from).contains("classroom: schedule 3005 class_status 2"));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing); // once the log zip is up
        assertTrue(logSince(room.server, from).contains("GET /api/qiniu/token -> ok"));
        assertTrue(logSince(room.server, from).contains("qiniu POST"));
        assertEquals(10, shadowOf(activity).getResultCode());
    }

    @Test
    public void finishingClass_reportsTheEndUploadsTheLogAndCloses() throws Exception {
        int from = room.server.log.size();
        TeacherClassroomActivity activity = enterWithStudent();
        ((com.pelnonor.pandateacher2.classroom.TeacherPresenter) activity.getPresenter()).updateClassStatus(3005, -1);
        waitFor(() -> logSince(room.server, from).contains("classroom: schedule 3005 class_status -1"));
        waitFor(() -> activity.isFinishing() && logSince(room.server, from).contains("qiniu POST"));
        assertEquals(11, shadowOf(activity).getResultCode());
    }
}
