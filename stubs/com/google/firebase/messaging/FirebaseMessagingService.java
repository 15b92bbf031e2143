/*
 * Stand-in for Firebase's messaging service, which is not served here and whose push host is not
 * rebuilt: a plain service that a push host hands each message to through onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Firebase's service returns its own binder, not null.
        return null;
    }
}
