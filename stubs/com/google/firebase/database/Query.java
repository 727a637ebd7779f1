// Stand-in for the Firebase Realtime Database SDK: a one-time read of a location, optionally
// ordered by a child value and cut to the last n children; results arrive on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.*;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final int limit;

    Query(List<String> path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /**
     * A second ordering just replaces the first; the SDK throws when orderBy calls are combined.
     */
    public Query orderByChild(String key) {
        return new Query(path, key, limit);
    }

    public Query limitToLast(int n) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be positive");
        return new Query(path, orderBy, n);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1),
                select(FirebaseDatabase.read(path)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    @SuppressWarnings("unchecked")
    private Object select(Object node) {
        if (!(node instanceof Map) || orderBy == null && limit == 0) return node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        final List<String> by = orderBy == null ? null : DatabaseReference.split(orderBy);
        // Entries come in key order and the sort is stable, so ties stay in key order.
        if (by != null) entries.sort((a, b) -> compare(FirebaseDatabase.childAt(a.getValue(), by),
                FirebaseDatabase.childAt(b.getValue(), by)));
        if (limit > 0 && entries.size() > limit) entries = entries.subList(entries.size() - limit, entries.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out;
    }

    // Missing values first, then false, true, numbers, strings, and objects last.
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        int r = rank(a) - rank(b);
        if (r != 0 || a == null || a instanceof Map) return r;
        return a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
