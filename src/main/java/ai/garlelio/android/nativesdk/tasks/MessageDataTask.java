/*
 * Performs one database action per instance off the UI thread. CREATE inserts the given
 * MessageData, while FETCH reads every stored message and then empties the table, so each stored
 * message is delivered to one fetch only. The chosen operation decides both the background work
 * and which callback method runs on the UI thread afterwards. Results pass from doInBackground to
 * onPostExecute through the messages field, and the String result is always null.
 */
package ai.garlelio.android.nativesdk.tasks;

import ai.garlelio.android.nativesdk.db.DBHelper;
import ai.garlelio.android.nativesdk.model.BotConfig;
import ai.garlelio.android.nativesdk.model.MessageData;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * An AsynTask to asynchronously fetch multiple messages or submitting single message to the database.
 * This task needs to be called sepearately for operation each to process the request
 *
 */

public class MessageDataTask extends AsyncTask<Integer, Void, String> {

    /**
     * Selects the action; any value other than CREATE, including null, is treated as a fetch.
     */
    public enum OPERATION {
        FETCH, CREATE
    }

    private Context context;
    private MessageDataTaskCallBack messageDataTaskCallBack;
    private BotConfig botConfig;
    private List<MessageData> messages;
    private OPERATION operation;
    private MessageData message;

    public MessageDataTask(Context context, MessageDataTaskCallBack messageDataTaskCallBack, BotConfig botConfig, OPERATION operation, MessageData message) {
        this.context = context;
        this.messageDataTaskCallBack = messageDataTaskCallBack;
        this.botConfig = botConfig;
        this.operation = operation;
        this.message = message;
    }

    @Override
    protected String doInBackground(Integer... integers) {
        DBHelper dbHelper = new DBHelper(context);

        Dao<MessageData, Integer> messageDAO = null;

        try {
            messageDAO = dbHelper.getMessageDataDAO();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // If the DAO lookup failed, messageDAO is null and the resulting NullPointerException is
        // caught like a failed create or fetch.
        if (operation == OPERATION.CREATE) {
            try {
                messageDAO.create(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                messages = messageDAO.queryForAll();

                // Clearing runs only after a successful read, because an exception in queryForAll
                // skips it and the rows remain.
                TableUtils.clearTable(dbHelper.getConnectionSource(), MessageData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        if (operation == OPERATION.CREATE) {
            // Called even if the insert failed, with the message that was passed in.
            messageDataTaskCallBack.onMessageCreated(message);
        } else {
            // messages is null when the read failed.
            messageDataTaskCallBack.onMessagesFetched(messages);
        }
    }

    /**
     * Callback interface to be implemented to get the result of asynchronous messages fetch result
     */
    public interface MessageDataTaskCallBack {
        void onMessagesFetched(List<MessageData> messageDatas);

        void onMessageCreated(MessageData message);
    }
}
