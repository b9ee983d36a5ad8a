// Stand-in for Firebase's Realtime Database: a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    // Tells the listener the value here now, then after every change at, under or above here.
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.put(listener, path);
        tell(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    // Stores the value here, making the parents; null removes it.
    public void setValue(Object value) {
        database.root = put(database.root, 0, value);
        database.listeners.forEach((listener, other) -> {
            int common = Math.min(path.size(), other.size());
            if (path.subList(0, common).equals(other.subList(0, common))) {
                new DatabaseReference(database, other).tell(listener);
            }
        });
    }

    // As the server does when its rules refuse a read: the listeners here hear nothing more.
    public void denyRead() {
        for (ValueEventListener listener : new ArrayList<>(database.listeners.keySet())) {
            if (database.listeners.get(listener).equals(path)) {
                database.listeners.remove(listener);
                post(() -> listener.onCancelled(new DatabaseError()));
            }
        }
    }

    private void tell(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database.root);
        for (String key : path) {
            snapshot = snapshot.child(key);
        }
        DataSnapshot value = snapshot;
        post(() -> {
            if (database.listeners.containsKey(listener)) {
                listener.onDataChange(value);
            }
        });
    }

    // Like the real client, callbacks come on the main thread, never inside the call.
    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    // A copy of node holding value at path[depth..]; a parent left empty goes too.
    @SuppressWarnings("unchecked")
    private Object put(Object node, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>(node instanceof Map ? (Map<String, Object>) node : Map.of());
        Object child = put(copy.remove(path.get(depth)), depth + 1, value);
        if (child != null) {
            copy.put(path.get(depth), child);
        }
        return copy.isEmpty() ? null : copy;
    }
}
