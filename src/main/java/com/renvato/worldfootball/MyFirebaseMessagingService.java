/*
 * Receives Firebase Cloud Messaging messages. onMessageReceived only calls the base class, so
 * incoming messages get no extra handling here.
 */
package com.renvato.worldfootball;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

}
