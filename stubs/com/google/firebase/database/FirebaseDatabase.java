// Stand-in for the Firebase Realtime Database client (not served here). It reads the database
// over its REST form; the system property firebase.url, where set, replaces the database URL.
package com.google.firebase.database;

public class FirebaseDatabase {
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance(String url) {
        // This returns a new instance on each call, where Firebase keeps one per URL.
        return new FirebaseDatabase(System.getProperty("firebase.url", url));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(url.endsWith("/") ? url : url + "/", "");
    }
}
