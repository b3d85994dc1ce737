/*
 * Registers a real StaffComponent in a Robolectric activity, opens a staff UI for two tunes with
 * ids 7 and 8, then feeds packed stroke and undo messages through MessageParser and reads back the
 * doodles stored on each staff page. The main looper is idled after each send so that work posted
 * to it runs before the pages are read. The tests expect page index 0 to take image id 7 and index
 * 1 to take image id 8, so a doodle's image id picks its page.
 */
package com.pelnonor.core.component.staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnonor.core.TestCoreApplication;
import com.pelnonor.core.component.core.ComponentRegistry;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.datachannel.auth.ChannelEventListener;
import com.pelnonor.core.component.datachannel.codec.MessagePacker;
import com.pelnonor.core.component.datachannel.codec.MessageParser;
import com.pelnonor.core.component.staff.doodle.model.DoodleModel;
import com.pelnonor.core.component.staff.message.StrokeMessage;
import com.pelnonor.core.component.staff.staff.ui.StaffContainerFragment;
import com.pelnonor.core.model.MusicListModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pen stroke drawn on one side reaches the other side's staff page with its points: the
 * stroke batch is packed for the data channel, parsed on arrival and handed to the staff
 * component, which stores it on the page with that image id. Undo removes the stroke again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApplication.class)
public class DoodleSyncTest {
    private AppCompatActivity activity;
    private StaffComponent staff;

    @Before
    public void setUp() {
        // setup() drives the activity to the resumed state, so a fragment can be attached to the
        // container added below.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id because sendStaffUIMessage is given that id to place the staff
        // fragment.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        staff = new StaffComponent(activity, false);
        // Registering lets parsed messages reach this staff component, and tearDown unregisters it
        // so it does not stay registered for the next test.
        ComponentRegistry.registerComponent(staff);

        ArrayList<MusicListModel.TunesModel> tunes = new ArrayList<>();
        for (String id : new String[]{"7", "8"}) {
            MusicListModel.TunesModel tune = new MusicListModel.TunesModel();
            tune.setId(id);
            tune.setPicUrl("");
            tunes.add(tune);
        }
        // idleFor advances the main looper clock by 500 ms, so delayed work from opening the staff
        // UI has run before a test looks up the fragment.
        StaffComponent.sendStaffUIMessage(tunes, true, container.getId(), "teacher-7", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @After
    public void tearDown() {
        ComponentRegistry.unregisterComponent(staff);
    }

    /**
     * A whole stroke batch is packed as one list message and parsed as sent by student-9; a plain
     * ChannelEventListener is enough, since only the staff component's handling is checked.
     */
    private void receive(List<DoodleModel> drawn) throws Exception {
        String wire = MessagePacker.packListMessage(new ArrayList<MessageBase>(StrokeMessage.build(drawn, false)));
        MessageParser.parse(new JSONObject(wire), "room-1", new ChannelEventListener(), "student-9");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<DoodleModel> page(int index) {
        // The first fragment in the manager is the staff container opened in setUp, and
        // getStaffModels holds one model per tune in the order given.
        StaffContainerFragment fragment = (StaffContainerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return fragment.getStaffModels().get(index).getDoodleModels();
    }

    @Test
    public void strokePointsSurviveTheRoundTrip() throws Exception {
        // Four points, each with image id 8 and the colour red, so all of them must land on page
        // index 1.
        List<DoodleModel> drawn = Arrays.asList(
                new DoodleModel(3000, 0.10f, 0.20f, 8, Color.RED, "student-9"),
                new DoodleModel(3001, 0.15f, 0.25f, 8, Color.RED, "student-9"),
                new DoodleModel(3001, 0.30f, 0.35f, 8, Color.RED, "student-9"),
                new DoodleModel(3002, 0.40f, 0.45f, 8, Color.RED, "student-9"));

        receive(drawn);

        // Page 0 takes image id 7, so nothing with image id 8 may be stored there.
        assertEquals(0, page(0).size());
        List<DoodleModel> stored = page(1);
        assertEquals(drawn.size(), stored.size());
        for (int i = 0; i < drawn.size(); i++) {
            assertEquals(drawn.get(i).getStep(), stored.get(i).getStep());
            // Coordinates are floats that pass through JSON, so they are compared within 1e-6
            // rather than exactly.
            assertEquals(drawn.get(i).getX(), stored.get(i).getX(), 1e-6);
            assertEquals(drawn.get(i).getY(), stored.get(i).getY(), 1e-6);
            assertEquals(8, stored.get(i).getImageId());
        }
    }

    @Test
    public void undoFromThePeerRemovesOnlyTheLastStroke() throws Exception {
        // Two strokes on image 7, the first with two points and the second with three; the undo
        // must remove the second in full and keep the first.
        receive(Arrays.asList(
                new DoodleModel(3000, 0.1f, 0.1f, 7, Color.RED),
                new DoodleModel(3002, 0.2f, 0.2f, 7, Color.RED)));
        receive(Arrays.asList(
                new DoodleModel(3000, 0.5f, 0.5f, 7, Color.RED),
                new DoodleModel(3001, 0.6f, 0.6f, 7, Color.RED),
                new DoodleModel(3002, 0.7f, 0.7f, 7, Color.RED)));

        // The ImageMessage with id 3003 for image 7 is what the test sends as the peer's undo,
        // packed as a single message rather than a list.
        String undo = MessagePacker.packMessage(
                com.pelnonor.core.component.staff.message.ImageMessage.build(3003, 7, false));
        MessageParser.parse(new JSONObject(undo), "room-1", new ChannelEventListener(), "student-9");
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first stroke's two points may remain, in order: x 0.1 first and step 3002 last.
        List<DoodleModel> stored = page(0);
        assertEquals(2, stored.size());
        assertEquals(0.1f, stored.get(0).getX(), 1e-6);
        assertEquals(3002, stored.get(1).getStep());
    }
}
