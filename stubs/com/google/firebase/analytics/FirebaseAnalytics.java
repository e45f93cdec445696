// Stand-in for Firebase Analytics (served only by Google's repository): it keeps the events it is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public final List<Pair<String, Bundle>> logged = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        logged.add(new Pair<>(name, params));
    }
}
