/*
 * Runs FetchBotTask and MessageDataTask directly against the SDK database and reads the results
 * back through a separate DBHelper. Tasks run inline and the main looper is idled, so their
 * callbacks have fired before the asserts. openDatabases is shared with NotificationServiceTest to
 * check that a task leaves no connection to that database open.
 */
package ai.garlelio.android.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import ai.garlelio.android.nativesdk.db.DBHelper;
import ai.garlelio.android.nativesdk.model.BotConfig;
import ai.garlelio.android.nativesdk.model.MessageData;
import ai.garlelio.android.nativesdk.tasks.FetchBotTask;
import ai.garlelio.android.nativesdk.tasks.MessageDataTask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DBHelper dbHelper = new DBHelper(context);

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Calls SQLiteDatabase's hidden getActiveDatabases by reflection and counts those still open
     * at the SDK's database path.
     */
    static long openDatabases() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("ormlite.db.botjetsdk").getPath();
        List<SQLiteDatabase> databases = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return databases.stream().filter(database -> database.isOpen() && database.getPath().equals(path)).count();
    }

    private BotConfig fetch(BotConfig botConfig) {
        // A one-slot array lets the lambda hand back a value; it stays null if onComplete never
        // runs.
        BotConfig[] result = new BotConfig[1];
        new FetchBotTask(context, config -> result[0] = config, botConfig).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void messageDataTaskCreateStoresTheMessage() throws Exception {
        MessageData message = new MessageData();
        message.setData("{\"text\":\"hi\"}");
        MessageData[] created = new MessageData[1];
        new MessageDataTask(context, new MessageDataTask.MessageDataTaskCallBack() {
            public void onMessagesFetched(List<MessageData> messageDatas) {
            }

            public void onMessageCreated(MessageData message) {
                created[0] = message;
            }
        }, null, MessageDataTask.OPERATION.CREATE, message).execute();
        shadowOf(Looper.getMainLooper()).idle();

        // Asserted before dbHelper is used here, since dbHelper's own connection would count.
        assertEquals(0, openDatabases());
        // The callback gets the very object that was passed in.
        assertSame(message, created[0]);
        assertEquals("{\"text\":\"hi\"}", dbHelper.getMessageDataDAO().queryForAll().get(0).getData());
    }

    @Test
    public void fetchBotTaskStoresTheGivenConfigOrReadsTheStoredOne() throws Exception {
        // An empty database and no argument give null.
        assertNull(fetch(null));

        fetch(new BotConfig("First", "bot-1", "client-1", false, false, null, null));
        BotConfig second = new BotConfig("Second", "bot-2", "client-2", true, false, null, null);
        // Fetching a second config replaces the first: it comes back equal by value but as a
        // different instance, and the table keeps one row.
        BotConfig stored = fetch(second);
        assertEquals(second, stored);
        assertEquals(0, openDatabases());
        assertNotSame(second, stored);
        assertEquals(1, dbHelper.getBotConfigDAO().countOf());

        // With no argument the task reads back the last stored config.
        assertEquals(second, fetch(null));
    }

    @Test
    public void upgradeDropsTheStoredRows() throws Exception {
        dbHelper.getBotConfigDAO().create(new BotConfig());
        dbHelper.getMessageDataDAO().create(new MessageData());

        // Upgrading from 1 to 2 empties both tables.
        dbHelper.onUpgrade(dbHelper.getWritableDatabase(), dbHelper.getConnectionSource(), 1, 2);

        assertEquals(0, dbHelper.getBotConfigDAO().countOf());
        assertEquals(0, dbHelper.getMessageDataDAO().countOf());
    }
}
