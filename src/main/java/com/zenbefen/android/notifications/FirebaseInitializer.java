/*
 * Provides the FirebaseApp named "local", creating it from fixed options the first time it is
 * asked for. getFirebaseApp looks the app up, calls initLocalFirebase when that lookup throws
 * IllegalStateException, then looks it up again; if that second lookup also fails it returns null.
 */
package com.zenbefen.android.notifications;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public final class FirebaseInitializer {

    public static FirebaseApp getFirebaseApp(Context context) {
        FirebaseApp firebaseApp = null;

        try {
            firebaseApp = FirebaseApp.getInstance("local");
        } catch (IllegalStateException e1) {
            initLocalFirebase(context);
        }
        // The second lookup picks up an app just created above; a failure here is swallowed and
        // leaves the result null.
        try {
            firebaseApp = FirebaseApp.getInstance("local");
        } catch (IllegalStateException e2) {}

        return firebaseApp;
    }

    public static void initLocalFirebase(Context context) {
        FirebaseApp.initializeApp(context,
                new FirebaseOptions.Builder()
                        .setApplicationId("YOUR_APPLICATION_ID")
                        .setApiKey("YOUR_API_KEY")
                        .setProjectId("YOUR_PROJECT_ID")
                        .setStorageBucket("YOUR_STORAGE_BUCKET")
                        .setGcmSenderId("YOUR_GCM_SENDER_ID").build(),
                "local");
    }
}
