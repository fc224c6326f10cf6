/*
 * Checks that an incoming push broadcast becomes notification 1234 when it is a data message on
 * the news_jp topic with text and MainActivity is paused, and that each other case tried posts
 * nothing.
 */
package jp.co.norlalin.sayu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.norlalin.sayu.RevoUI.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    // A GCM data message carrying a Kii push-to-user message of the app's scope on a topic.
    private static Intent push(String topic, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("kii_topic", topic);
        intent.putExtra("message", message);
        return intent;
    }

    // Broadcasts the push as GCM does and returns notice 1234, null when none was posted.
    private static Notification deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notices so one left over from a previous delivery is not read as this
        // delivery's.
        manager.cancelAll();
        app.sendBroadcast(intent);
        // Gives the receiver 50 ms of main-looper work to post its notice.
        Harness.idleFor(50);
        return shadowOf(manager).getNotification(1234);
    }

    @Test
    public void newsOfTheAppsLanguageIsPostedWhileTheAppIsInTheBackground() {
        // Pausing the launched activity puts the app in the background.
        Harness.launch().pause();

        Notification notice = deliver(push("news_jp", "hello"));

        assertEquals("hello", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notice.getSmallIcon().getResId());
        // Tapping the notice opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherMessagesPostNothing() {
        ActivityController<MainActivity> main = Harness.launch();
        // The launched activity is still resumed, so the app counts as active and nothing is
        // posted.
        assertNull("app active", deliver(push("news_jp", "hello")));

        main.pause();
        assertNull("other topic", deliver(push("news_en", "hello")));
        assertNull("empty message", deliver(push("news_jp", "")));
        Intent deleted = push("news_jp", "hello");
        // A message_type of deleted_messages marks the intent as something other than a data
        // message.
        deleted.putExtra("message_type", "deleted_messages");
        assertNull("not a data message", deliver(deleted));
    }
}
