/*
 * Extends the Firebase instance-ID service without any overrides, so all inherited behaviour stays
 * as it is.
 */
package com.renvato.worldfootball;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
