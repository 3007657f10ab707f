/*
 * Checks that the manifest routes the two Firebase actions to the app's messaging and instance-id
 * services. It then checks that starting the messaging service with an intent delivers that
 * intent's extras to onMessageReceived as the message data.
 */
package com.renvato.worldfootball;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class PushServicesTest extends AppTestCase {

    /** The app's messaging service, noting the message that reaches it. */
    static class NotingMessagingService extends MyFirebaseMessagingService {
        /**
         * The field is static so the test can read it after the service has run; it is not reset
         * between tests.
         */
        static RemoteMessage received;

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            received = remoteMessage;
            super.onMessageReceived(remoteMessage);
        }
    }

    private static String handler(String action) {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent event = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The name of the first service that resolves is returned; an action with no service fails
        // on get(0).
        return packages.queryIntentServices(event, 0).get(0).serviceInfo.name;
    }

    @Test
    public void servicesAreDeclaredAndAStartedMessageReachesOnMessageReceived() {
        assertEquals(MyFirebaseMessagingService.class.getName(), handler("com.google.firebase.MESSAGING_EVENT"));
        assertEquals(MyFirebaseInstanceIDService.class.getName(), handler("com.google.firebase.INSTANCE_ID_EVENT"));
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Goal!");
        // startCommand passes the intent to onStartCommand, which wraps the extras as the
        // RemoteMessage.
        Robolectric.buildService(NotingMessagingService.class, message).create().startCommand(0, 1);
        assertEquals("Goal!", NotingMessagingService.received.getData().get("title"));
    }
}
