// Stand-in for the Firebase Realtime Database SDK: one process-wide tree kept in memory. Leaves
// are String, Long, Double or Boolean; inner nodes are maps sorted by key.
package com.google.firebase.database;

import java.lang.reflect.*;
import java.util.*;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    /**
     * Keys in the path are not checked in this stub, whereas the SDK rejects keys containing '.',
     * '#', '$', '[' or ']'.
     */
    static synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, toStore(value));
    }

    static synchronized Object read(List<String> path) {
        return copy(childAt(root, path));
    }

    static Object childAt(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    // Returns the new node; maps left empty become null, so emptied parents disappear.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (!(node instanceof Map) && value == null) return node;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static Object toStore(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        Map<?, ?> in;
        if (v instanceof Map) {
            in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
        } else {
            in = beanToMap(v);
        }
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : in.entrySet()) {
            Object c = toStore(e.getValue());
            // Map keys are stored as given, with no check for the characters the SDK forbids in
            // keys.
            if (c != null) out.put(String.valueOf(e.getKey()), c);
        }
        return out.isEmpty() ? null : out;
    }

    // Public non-static getters (getX, isX) and fields; "gettime()" gives property "time".
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> props = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) props.put(f.getName(), f.get(bean));
            }
            for (Method m : bean.getClass().getMethods()) {
                String n = m.getName();
                int skip = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                if (skip == 0 || n.length() == skip || m.getParameterTypes().length > 0 || n.equals("getClass")
                        || Modifier.isStatic(m.getModifiers())) continue;
                m.setAccessible(true);
                props.put(Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1), m.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + bean.getClass().getName(), e);
        }
        return props;
    }
}
