package com.core.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    /**
     * Records what reaches one listener. The lists are copy-on-write so the test thread can read
     * them safely whichever thread delivers, and the latch lets the test wait for one event.
     */
    static class Receiver implements MessageHandListener {
        final List<Integer> events = new CopyOnWriteArrayList<Integer>();
        final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
        CountDownLatch latch = new CountDownLatch(1);

        @Override
        public void executeEvent(BaseEvent event) {
            events.add(event.getWhat());
            latch.countDown();
        }

        @Override
        public void executeMessage(Message msg) {
            messages.add(msg.what);
        }
    }

    /**
     * A second listener type, so it is registered under its own class name beside Receiver.
     */
    static class OtherReceiver extends Receiver {
    }

    @Test
    public void eventGoesOnlyToTheRegisteredTargetOrToAll() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Receiver receiver = new Receiver();
        OtherReceiver other = new OtherReceiver();
        app.registerTtListener(receiver);
        app.registerTtListener(other);
        assertTrue(BaseApplication.containsMessageHandListener(Receiver.class.getName()));

        // Aimed at Receiver's location only, so other must not count this event.
        BaseApplication.getDefaultMessageSender().sendEvent(new BaseEvent(BaseActivity.findLocation(Receiver.class), 7));
        assertTrue(receiver.latch.await(5, TimeUnit.SECONDS));
        assertEquals(1, receiver.events.size());
        assertEquals(7, (int) receiver.events.get(0));

        // A latch counts down only once, so each awaited event needs a fresh one.
        other.latch = new CountDownLatch(1);
        receiver.latch = new CountDownLatch(1);
        // Location.any reaches both listeners: receiver now holds two events, other only this one.
        app.sendEvent(new BaseEvent(Location.any, 9));
        assertTrue(other.latch.await(5, TimeUnit.SECONDS));
        assertTrue(receiver.latch.await(5, TimeUnit.SECONDS));
        // the targeted event never reached the other receiver
        assertEquals(1, other.events.size());
        assertEquals(9, (int) other.events.get(0));

        app.unRegisterTtListener(receiver);
        assertFalse(BaseApplication.containsMessageHandListener(Receiver.class.getName()));
    }

    @Test
    public void messagesRunOnTheUiThreadAndCanBeRemoved() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Receiver receiver = new Receiver();
        app.registerTtListener(receiver);
        DefaultMessageSenderListenerImpl sender = BaseApplication.getDefaultMessageSender();
        sender.sendEmptyMessage(3);
        sender.sendEmptyMessageDelayed(4, 1000);
        // Removed before the clock runs, so idling past its one-second delay still delivers only
        // what 3.
        app.removeMessage(4);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(1, receiver.messages.size());
        assertEquals(3, (int) receiver.messages.get(0));
    }
}
