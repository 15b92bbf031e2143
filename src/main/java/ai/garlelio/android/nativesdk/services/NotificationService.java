package ai.garlelio.android.nativesdk.services;

import ai.garlelio.android.nativesdk.db.DBHelper;
import ai.garlelio.android.nativesdk.model.MessageData;
import ai.garlelio.android.nativesdk.util.NotificationUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 *
 *  FCM service class used to handle messages from FirebaseMessaging service of Google.
 *  Developer needs to add google-services.json file to their project to enable this service
 *
 */

public class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // The payload must carry a "notification" entry holding a JSON string with
            // message_data, title and body; a missing key throws and the outer catch drops the
            // message, printing the error.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData().get("notification"));

            MessageData messageData = new MessageData();
            messageData.setData(jsonObject.getString("message_data"));

            // A new helper is opened for each message, so the DAO is looked up on every call.
            DBHelper dbHelper = new DBHelper(getApplicationContext());
            Dao<MessageData, Integer> messageDAO = null;

            try {
                messageDAO = dbHelper.getMessageDataDAO();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // A DAO lookup failure skips storing the message, but the notification is still shown.
            if (messageDAO != null) {
                try {
                    messageDAO.create(messageData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dbHelper.close();

            // The notification is built after the store attempt, so a failed insert does not
            // suppress it.
            NotificationUtil.sendBotMessageNotification(getApplicationContext(), jsonObject.getString("title"), jsonObject.getString("body"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
