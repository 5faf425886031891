package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's FirebaseDatabase (not on the registry): one in-process
// JSON tree, loaded on first getInstance() from the file named by the system property
// "playing11.db" (unset or empty: start empty, keep nothing) and written back to it after every
// change. Value listeners get their snapshots on the main looper, at registration and after every
// change of the data at their location.

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final File file;
    /** Null, a leaf or a JsonTree map; nodes are copied on write, never changed in place. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase(String fileName) {
        file = fileName == null || fileName.isEmpty() ? null : new File(fileName);
        root = file != null && file.exists() ? JsonTree.load(file) : null;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty("playing11.db"));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Replaces the node at path (null deletes it) and tells the listeners whose data changed. */
    synchronized void write(List<String> path, Object node) {
        Object old = root;
        root = JsonTree.put(root, path, 0, node);
        if (Objects.equals(old, root)) {
            return;
        }
        if (file != null) {
            JsonTree.save(root, file);
        }
        for (Registration r : registrations) {
            Object now = JsonTree.get(root, r.path);
            if (!Objects.equals(JsonTree.get(old, r.path), now)) {
                post(r.path, now, r.listener);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        if (!once) {
            registrations.add(new Registration(path, listener));
        }
        post(path, JsonTree.get(root, path), listener);
    }

    /** The listener gets no snapshot of a later change. */
    synchronized void unlisten(ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    private static void post(List<String> path, Object node, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
