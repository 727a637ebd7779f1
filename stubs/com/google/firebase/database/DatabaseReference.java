// Stand-in for the Firebase Realtime Database SDK: a location in the in-memory tree that can be
// written, removed, or read like any Query.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.*;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, 0);
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        parts.removeAll(Collections.singleton(""));
        return parts;
    }

    /**
     * Accepts any characters; the SDK rejects paths with . # $ [ or ].
     */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(split(pathString));
        return new DatabaseReference(p);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
