package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's DatabaseReference (not on the registry): a path in the
// in-process tree of FirebaseDatabase. The listener methods, which the real SDK inherits from
// Query, are declared here.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** "a/b" goes two levels down, "" stays here; '.', '#', '$', '[' and ']' are not allowed. */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (!JsonTree.isValidKey(segment)) {
                    throw new DatabaseException("Invalid Firebase Database path: " + pathString
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Beans, maps, lists, strings, numbers and booleans; null or an empty map deletes. */
    public Task<Void> setValue(Object value) {
        database.write(path, JsonTree.toNode(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }
}
