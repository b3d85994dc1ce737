/*
 * Drives TeacherEditingActivity end to end against a BackendServer started signed in. It fills the
 * basic fragment's name, avatar, area wheels, and the college and major picked in ChooseActivity,
 * then moves to the addition fragment for text, an intro video and two pictures, and submits.
 * Gallery and chooser launches are answered by handing results back through the activity's shadow,
 * and the main looper is idled between clicks so the click debounce lets the next one through.
 * After submitting, the stored row is read from server.store and the name is checked again through
 * MineFragment. A second test submits a blank name and expects the server's refusal toast, with
 * nothing stored.
 */
package com.pelnonor.pandateacher.mine.ui;

import static com.pelnonor.core.TestServer.startSignedIn;
import static com.pelnonor.core.TestServer.logSince;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnonor.pandateacher.R;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: edit the profile in two steps — name, avatar, area, college and major, then text, pictures and the intro
 * video — and submit: the uploads land with the stand-in, which stores the profile, and the mine tab shows it.
 */
@RunWith(BackendRunner.class)
public class TeacherEditingActivityTest {
    /**
     * Created signed in for each test; its log and store are read to check what the activity sent.
     */
    private BackendServer server;
    private TeacherEditingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startSignedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted before the build, so the activity sees it from its first
        // lifecycle step.
        activity = Robolectric.buildActivity(TeacherEditingActivity.class).setup().get();
    }

    @Test
    public void editAndSubmit_profileStoredAndShownOnMineTab() throws Exception {
        // The fragments fill their fields from a load of the current profile. Waiting for the
        // stored name ensures that a late load cannot overwrite the setText that follows.
        waitFor(() -> activity.findViewById(R.id.et_teacher_name) != null
                && "王芳".equals(((EditText) activity.findViewById(R.id.et_teacher_name)).getText().toString()));
        View basic = fragment(TeacherBasicFragment.class).getView();
        ((EditText) basic.findViewById(R.id.et_teacher_name)).setText("王芳芳");

        // avatar: the picked image is uploaded at once and becomes the thumb
        basic.findViewById(R.id.ll_avatar_layout).performClick();
        // The avatar click must have queued a for-result gallery start, which pick consumes. The
        // thumb switching to a URL on the server host shows that the upload finished.
        pick(image("avatar.jpg"), 1);
        waitFor(() -> activity.getEditingTeacher().getThumb().startsWith("https://" + BackendServer.HOST + "/"));

        // area: province Zhejiang, city Ningbo
        View where = basic.findViewById(R.id.ll_teacher_where);
        // The click is repeated on each poll until a dialog is showing, so a click ignored before
        // the picker is ready is tried again.
        waitFor(() -> {
            where.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // views returns matches in pre-order, so index 0 is the province wheel and index 1 the
        // city wheel.
        List<NumberPicker> wheels = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(3);
        // NumberPicker.setValue does not call the change listener, so it is called by hand to
        // update the city wheel for the chosen province before the city is set.
        shadowOf(wheels.get(0)).getOnValueChangeListener().onValueChange(wheels.get(0), 0, 3);
        wheels.get(1).setValue(1);
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("浙江省宁波市", ((TextView) basic.findViewById(R.id.tv_teacher_where)).getText().toString());

        // college and major: searched and picked in ChooseActivity
        choose(basic, R.id.et_teacher_college, "浙江", "浙江音乐学院");
        choose(basic, R.id.et_teacher_major, "教育", "音乐教育");
        assertEquals("浙江音乐学院", ((TextView) basic.findViewById(R.id.et_teacher_college)).getText().toString());

        // Idling before each navigation click lets the debounce left by the previous click expire.
        idle();
        basic.findViewById(R.id.tv_navigation_next).performClick();
        idle();
        View addition = fragment(TeacherAdditionFragment.class).getView();
        assertTrue(fragment(TeacherAdditionFragment.class).isVisible());
        ((EditText) addition.findViewById(R.id.et_educational_experience)).setText("硕士");

        // intro video, then two pictures
        idle();
        addition.findViewById(R.id.rl_video_view).performClick();
        File video = file("intro.mp4", new byte[2048]);
        pick(video, 2);
        // getRadio holds the uploaded video URL; an https value shows the upload of the 2048-byte
        // file completed.
        waitFor(() -> activity.getEditingInfo().getRadio() != null && activity.getEditingInfo().getRadio().startsWith("https://"));
        // Pictures are handed straight to the fragment, not through a queued gallery start.
        fragmentPicksImages(image("p1.jpg"), image("p2.jpg"));

        // The log index is taken just before submitting, so logSince only sees requests caused by
        // the submit.
        int from = server.log.size();
        idle();
        addition.findViewById(R.id.tv_navigation_next).performClick();
        // The activity finishes with RESULT_OK only after the edit request is answered, so
        // finishing is the signal to read the store.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(logSince(server, from).contains("POST /teacher_app/teacher/edit_teacher_info"));

        // the stand-in's rows are of its own class loader: read through their text
        JsonObject teacher = JsonParser.parseString(((List<?>) server.store.where("teachers", "teacher_id", "1001")).get(0).toString()).getAsJsonObject();
        assertEquals("王芳芳", teacher.get("name").getAsString());
        assertEquals("330000", teacher.get("province_code").getAsString());
        assertEquals("宁波市", teacher.get("city_name").getAsString());
        assertEquals("浙江音乐学院", teacher.get("college").getAsString());
        assertEquals("音乐教育", teacher.get("major").getAsString());
        assertEquals("硕士", teacher.get("educational_experience").getAsString());
        assertEquals(2, teacher.getAsJsonArray("file").size());
        String picture = teacher.getAsJsonArray("file").get(0).getAsString();
        // Stripping the https host prefix leaves the upload key, which server.upload must resolve
        // to prove the picture bytes arrived.
        String folder = picture.substring(("https://" + BackendServer.HOST + "/").length());
        assertNotNull("picture stored at " + folder, server.upload(folder));
        assertTrue(teacher.get("thumb").getAsString().startsWith("https://"));
        assertTrue(teacher.get("radio").getAsString().startsWith("https://"));

        // the mine tab loads the stored profile
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches MineFragment synchronously, so its view exists and its load has
        // started before the name is polled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        TextView name = host.findViewById(R.id.tv_mine_name);
        waitFor(() -> "王芳芳".equals(name.getText().toString()));
    }

    @Test
    public void refusedSubmit_showsTheServerMessageAndStays() {
        waitFor(() -> activity.findViewById(R.id.et_teacher_name) != null
                && "王芳".equals(((EditText) activity.findViewById(R.id.et_teacher_name)).getText().toString()));
        View basic = fragment(TeacherBasicFragment.class).getView();
        ((EditText) basic.findViewById(R.id.et_teacher_name)).setText(" ");
        basic.findViewById(R.id.tv_navigation_next).performClick();
        idle();
        fragment(TeacherAdditionFragment.class).getView().findViewById(R.id.tv_navigation_next).performClick();

        // The server's refusal is shown as a toast; the activity stays open and the stored name
        // keeps its earlier non-blank value.
        waitFor(() -> "Please enter your name".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        JsonObject teacher = JsonParser.parseString(((List<?>) server.store.where("teachers", "teacher_id", "1001")).get(0).toString()).getAsJsonObject();
        assertFalse(teacher.get("name").getAsString().trim().isEmpty());
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the given type, or fails with that type's name so a
     * navigation step that did not happen is easy to spot.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Hands the pick to the gallery request the last click started. */
    private void pick(File file, int mimeType) {
        // Each call consumes one queued for-result start, so a click that launched nothing fails
        // here instead of answering an older request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("gallery opened", request);
        // The result is packed with PictureSelector.putIntentResult, the same form the activity
        // unpacks from a real gallery reply.
        LocalMedia media = new LocalMedia(file.getAbsolutePath(), 0L, mimeType, "");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(media)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The pictures' gallery is opened from the image cart's add button; the pick comes back to the fragment. */
    private void fragmentPicksImages(File... files) {
        TeacherAdditionFragment addition = (TeacherAdditionFragment) fragment(TeacherAdditionFragment.class);
        List<LocalMedia> picked = new ArrayList<>();
        for (File f : files) picked.add(new LocalMedia(f.getAbsolutePath(), 0L, 1, "image/jpeg"));
        // PictureConfig.CHOOSE_REQUEST is passed as the request code the fragment's
        // onActivityResult answers, with both files in one result.
        addition.onActivityResult(com.luck.picture.lib.config.PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                PictureSelector.putIntentResult(picked));
    }

    /**
     * Opens ChooseActivity for a field and builds it from the launch intent. It waits for the full
     * list, searches until exactly one row is left, lays the list out, clicks that row and hands
     * ChooseActivity's result back to the editing activity.
     */
    private void choose(View basic, int field, String search, String name) {
        idle(); // ButterKnife's click debounce lets the next click through once the main looper ran
        basic.findViewById(field).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseActivity.class.getName(), request.intent.getComponent().getClassName());
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, request.intent).setup().get();
        RecyclerView list = choose.findViewById(R.id.rv_choose);
        // More than one item shows the unfiltered list has loaded, so the later count of 1 comes
        // from the search, not from a list still loading.
        waitFor(() -> list.getAdapter().getItemCount() > 1); // the whole list first
        ((EditText) choose.findViewById(R.id.et_search)).setText(search);
        choose.findViewById(R.id.tv_search).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would be null without this.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(name, views(list.getChildAt(0), TextView.class).get(0).getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(choose.isFinishing());
        // Only the ChooseActivity built here ever runs, so its result code and intent are copied
        // by hand into the pending request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void confirm(Dialog dialog) {
        for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class)) {
            // contentEquals compares the button text as a CharSequence, which may be a Spanned
            // rather than a String.
            if ("Confirm".contentEquals(t.getText())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no Confirm");
    }

    /**
     * Collects matches depth first with the root before its children, so earlier indexes are outer
     * or earlier views, e.g. a row's first TextView at index 0.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Writes a real 40×30 JPEG into the cache directory, so the code under test gets a decodable
     * image file.
     */
    private File image(String name) throws Exception {
        File f = new File(activity.getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /**
     * Writes the given bytes unchanged; the video pick only needs a file that exists and has
     * content.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }
}
