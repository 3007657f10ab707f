package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, which is not served. A database is named by
 * its URL and read the Firebase REST way, GET of {@code <url>/<path>.json}; see DatabaseReference.
 */
public class FirebaseDatabase {

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(url);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(url, "");
    }
}
