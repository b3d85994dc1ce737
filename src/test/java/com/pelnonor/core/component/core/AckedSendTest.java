/*
 * Robolectric tests of sends that wait for an ack. Each setUp builds an activity, registers a data
 * channel and a like component, and logs in through sendLoginMessage, waiting on the main looper.
 * tearDown destroys all components and unregisters both. The first test matches acks to likes by
 * seq; the second sends none and expects a failure.
 */
package com.pelnonor.core.component.core;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnonor.core.TestCoreApplication;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.component.datachannel.DataChannelComponent;
import com.pelnonor.core.component.datachannel.auth.ChannelEventListener;
import com.pelnonor.core.component.datachannel.codec.MessagePacker;
import com.pelnonor.core.component.datachannel.codec.MessageParser;
import com.pelnonor.core.component.like.LikeComponent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A send that needs the peer's ack (a like) is held until the ack with its seq comes back through
 * the data channel, and fails when none comes in time. The data channel is the NIM one, logged in
 * through the component bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApplication.class)
public class AckedSendTest {
    private DataChannelComponent dataChannel;
    private LikeComponent like;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dataChannel = new DataChannelComponent(2, "", "", "");
        like = new LikeComponent(activity);
        ComponentRegistry.registerComponent(dataChannel);
        ComponentRegistry.registerComponent(like);

        AtomicReference<CallResult> login = new AtomicReference<>();
        // The result callback fills login, waitFor idles the main looper until it does, and the
        // assertion shows the error text on failure.
        DataChannelComponent.sendLoginMessage("teacher-7", "im-token", "room-1", (m, r) -> login.set(r));
        waitFor(() -> login.get() != null);
        assertTrue(login.get().getErrorMessage(), login.get().isSuccess());
    }

    @After
    public void tearDown() {
        ComponentRegistry.destroyAllComponents();
        ComponentRegistry.unregisterComponent(like);
        ComponentRegistry.unregisterComponent(dataChannel);
    }

    @Test
    public void eachLikeIsConfirmedByTheAckWithItsSeq() throws Exception {
        AtomicReference<ComponentResult> first = new AtomicReference<>();
        AtomicReference<ComponentResult> second = new AtomicReference<>();
        LikeComponent.sendLikeToRemote(first::set, 2);
        // AckSender.seq is read right after each send and taken as that like's seq.
        int firstSeq = AckSender.seq.get();
        LikeComponent.sendLikeToRemote(second::set, 3);
        int secondSeq = AckSender.seq.get();
        // Gives both sends time to go out; neither result may arrive before its ack.
        Thread.sleep(300);
        assertTrue(first.get() == null && second.get() == null);

        // The acks are fed in reverse order, the second's seq first, so each result has to be
        // matched by seq rather than by order.
        for (int seq : new int[]{secondSeq, firstSeq}) {
            MessageBase ack = MessageBase.build(2000, 2, false);
            ack.seq = seq;
            // Each ack is packed to JSON and parsed as if it came from student-9 in room-1, the
            // room logged in during setUp.
            MessageParser.parse(new JSONObject(MessagePacker.packMessage(ack)), "room-1", new ChannelEventListener(), "student-9");
        }

        waitFor(() -> first.get() != null && second.get() != null);
        assertTrue(first.get().toString(), first.get().isSuccess);
        assertTrue(second.get().toString(), second.get().isSuccess);
    }

    @Test
    public void likeFailsWhenNoAckComes() {
        AtomicReference<ComponentResult> result = new AtomicReference<>();
        LikeComponent.sendLikeToRemote(result::set, 2);

        // No ack is fed, so the result can only come from the send's timeout, which must end
        // within waitFor's 10 s.
        waitFor(() -> result.get() != null);
        assertNotNull(result.get());
        assertFalse(result.get().isSuccess);
    }
}
