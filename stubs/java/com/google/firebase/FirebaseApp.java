// Stand-in for Firebase (a cloud service that can't be had here): initializeApp only keeps the
// context, so that the app's start runs as it would on a device.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp(context);
    }
}
