/*
 * Feeds push payloads straight into NotificationService.onMessageReceived and checks the stored
 * message rows and the posted notifications. JUnit builds a new instance per test, so each test
 * gets its own service and shadow notification manager, and Robolectric gives each test a fresh
 * application.
 */
package ai.garlelio.android.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ai.garlelio.android.nativesdk.activities.ChatActivity;
import ai.garlelio.android.nativesdk.db.DBHelper;
import ai.garlelio.android.nativesdk.services.NotificationService;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final NotificationService service = Robolectric.setupService(NotificationService.class);
    /**
     * Reads what the service posted through the shadow of its notification manager.
     */
    private final ShadowNotificationManager notifications = shadowOf(service.getSystemService(NotificationManager.class));

    @Test
    public void pushStoresTheMessageAndPostsANotification() throws Exception {
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("notification",
                "{\"message_data\": \"{}\", \"title\": \"Care Bot\", \"body\": \"A new message\"}")));

        // Checked before this test opens its own DBHelper, which would count as an open database;
        // zero means the service closed its connection.
        assertEquals(0, StorageTest.openDatabases());
        assertEquals("{}", new DBHelper(service).getMessageDataDAO().queryForAll().get(0).getData());
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Care Bot", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new message", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries no config, so the chat has to use the stored one.
        assertFalse(tap.hasExtra("BOT_CONFIG"));
    }

    @Test
    public void pushWithoutMessageDataIsDropped() throws Exception {
        // Three payloads: no notification key, no message_data, and text that is not JSON; each
        // must be dropped without an exception escaping.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("notification", "{\"title\": \"Care Bot\", \"body\": \"A new message\"}")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("notification", "not json")));

        assertEquals(0, new DBHelper(service).getMessageDataDAO().countOf());
        assertEquals(0, notifications.size());
    }
}
