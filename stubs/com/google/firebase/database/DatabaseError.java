package com.google.firebase.database;

/** Stand-in for a Firebase read error; the stand-in database never cancels a listener. */
public class DatabaseError {
}
