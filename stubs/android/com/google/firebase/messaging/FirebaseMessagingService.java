// Stands in for Firebase Cloud Messaging's FirebaseMessagingService; deliver() hands a push to the app's messaging service as the push service does on a phone.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    public void onDeletedMessages() {}

    public void onMessageSent(String messageId) {}

    public void onSendError(String messageId, Exception e) {}

    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Has no counterpart in the library: it runs a new service's onCreate, onMessageReceived and
     * onDestroy on the calling thread, while the library calls onMessageReceived on a background
     * thread.
     */
    public static void deliver(Context context, RemoteMessage message) throws ReflectiveOperationException {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("No service declared for " + MESSAGING_EVENT);
        FirebaseMessagingService service =
                (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name).newInstance();
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        service.onMessageReceived(message);
        service.onDestroy();
    }
}
