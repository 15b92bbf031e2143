/*
 * Every task is run inline and the main looper is idled after each open, so each chat has finished
 * loading before anything is read from it. With a push, the second open uses the tap intent of the
 * last posted notification, which carries no config.
 */
package ai.garlelio.android.nativesdk;

import static org.robolectric.Shadows.shadowOf;

import ai.garlelio.android.nativesdk.activities.ChatActivity;
import ai.garlelio.android.nativesdk.model.BotConfig;
import ai.garlelio.android.nativesdk.services.NotificationService;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The README's start: does a host app's part, with Robolectric as the Android host. It opens
 * ChatActivity with a BotConfig built from -Dbot.* properties; given -Dpush, it then delivers that
 * payload to NotificationService and opens the chat again as a tap on the notification does. It prints
 * what the screen shows and saves it to target/chat-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatStart {

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Unset properties give null for title, id and client id; only the host has a default.
        BotConfig botConfig = new BotConfig(System.getProperty("bot.title"), System.getProperty("bot.id"),
                System.getProperty("bot.clientId"), false, false, null, null);
        botConfig.setHost(System.getProperty("bot.host", "http://localhost:8080"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("BOT_CONFIG", botConfig);
        String push = System.getProperty("push");
        if (push != null) {
            // The host app opened the chat with its config before, which stored it.
            Robolectric.buildActivity(ChatActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            NotificationService service = Robolectric.setupService(NotificationService.class);
            service.onMessageReceived(new RemoteMessage(Collections.singletonMap("notification", push)));
            // Prints each posted notification and keeps the tap intent of the last one.
            for (Notification notification : shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " - "
                        + notification.extras.getString(Notification.EXTRA_TEXT));
                intent = shadowOf(notification.contentIntent).getSavedIntent();
            }
        }

        // Opened either with the config extra or, after a push, with the tap intent.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Toolbar title: " + activity.getActionBar().getTitle());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        // A null record means the chat never loaded a page, for example when no config was given
        // or stored.
        System.out.println(page == null ? "WebView: empty" : "WebView base URL: " + page.baseUrl + "\nWebView page: " + page.data);

        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup() having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs in native graphics mode.
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/chat-screen.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/chat-screen.png");
    }
}
