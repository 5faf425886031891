package com.google.firebase.messaging;

// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not on the registry): there is no
// messaging server, so subscribing only records the topic.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        // There is no server, so the topic is only recorded.
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
