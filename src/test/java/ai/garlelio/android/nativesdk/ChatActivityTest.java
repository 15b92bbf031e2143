/*
 * Drives ChatActivity end to end under Robolectric and checks what its WebView was last asked to
 * load. Background tasks run inline on the calling thread, and idling the main looper then
 * delivers their results, so each open helper finishes the whole config-and-messages chain before
 * returning. The database persists across opens within one test, which is how a later open without
 * extras finds the config an earlier open stored.
 */
package ai.garlelio.android.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.garlelio.android.nativesdk.activities.ChatActivity;
import ai.garlelio.android.nativesdk.model.BotConfig;
import ai.garlelio.android.nativesdk.services.NotificationService;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void runTasksInline() {
        // With this executor doInBackground runs at once, while the results are still posted to
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static BotConfig config() {
        BotConfig botConfig = new BotConfig("Care Bot", "bot-1", "client-1", false, true, null, null);
        botConfig.setHost("http://localhost:8080");
        return botConfig;
    }

    private static ChatActivity open(Intent intent) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Delivers the posted task results; without it the page would not be loaded yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent intent(BotConfig botConfig) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("BOT_CONFIG", botConfig);
    }

    private static ChatActivity open(BotConfig botConfig) {
        return open(intent(botConfig));
    }

    private static ShadowWebView.LoadDataWithBaseURL page(ChatActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void opensTheChatForTheGivenConfig() {
        ChatActivity activity = open(config());

        assertEquals("Care Bot", activity.getActionBar().getTitle());
        assertEquals("http://localhost:8080", page(activity).baseUrl);
        assertTrue(page(activity).data.contains("<script src=\"/sdk/garlelio-sdk.js\"></script>"));
        // A fresh config() is compared, so this relies on toString giving the same text for equal
        // field values.
        assertTrue(page(activity).data.contains("GarleLioSDK.init(" + config() + ", []);"));
    }

    @Test
    public void configWithMetaReachesTheSdkAsJson() throws Exception {
        BotConfig botConfig = config();
        botConfig.setProfileMeta("{\"age\": 40}");
        botConfig.setNerMeta("{\"city\": \"Pune\"}");
        String page = page(open(botConfig)).data;

        // Cuts the text between init( and the last , [ so that for init({...}, []); it yields the
        // {...} object.
        JSONObject sent = new JSONObject(page.substring(page.indexOf("init(") + 5, page.lastIndexOf(", [")));
        // nerMeta was set as a string but arrives as a nested object.
        assertEquals("Pune", sent.getJSONObject("nerMeta").getString("city"));
    }

    @Test
    public void opensTheStoredConfigWithoutExtra() {
        // With nothing passed and nothing stored yet, no page is loaded.
        assertNull(page(open((BotConfig) null)));
        open(config());

        ChatActivity activity = open((BotConfig) null);

        // Without the extra the title is a fixed one, not the stored config's name, while the page
        // still uses the stored config.
        assertEquals("My Health Chat", activity.getActionBar().getTitle());
        assertEquals("http://localhost:8080", page(activity).baseUrl);
        assertTrue(page(activity).data.contains("GarleLioSDK.init(" + config() + ", []);"));
    }

    @Test
    public void notificationTapShowsStoredMessagesOnce() {
        // Stores the config that the tap needs, since the tap intent carries no extras.
        open(config());
        NotificationService service = Robolectric.setupService(NotificationService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("notification",
                "{\"message_data\": \"{\\\"text\\\": \\\"hi\\\"}\", \"title\": \"Care Bot\", \"body\": \"hi\"}")));
        NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(notificationManager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The first open after the push gets the message as a quoted string and the second gets
        // [], so fetching clears what it returned.
        assertTrue(page(open(tap)).data.contains("GarleLioSDK.init(" + config() + ", [\"{\\\"text\\\": \\\"hi\\\"}\"]);"));
        assertTrue(page(open(tap)).data.contains("GarleLioSDK.init(" + config() + ", []);"));
    }

    @Test
    public void tasksEndingAfterTheChatClosedDoNothing() {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // This executor only collects tasks, so nothing runs before the activity is destroyed.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent(config())).setup();
        WebView webView = controller.get().findViewById(R.id.webView);

        controller.destroy();
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // Running the fetch after destroy leaves onComplete returning early: no message task is
        // queued and no page is loaded.
        assertEquals(1, background.size());
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void upArrowFinishesTheChat() {
        ChatActivity activity = open(config());

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }
}
