// Stand-in for the Firebase Realtime Database SDK: a copy of a location's data taken when it was
// read, turned back into Java values or beans on request.
package com.google.firebase.database;

import java.lang.reflect.*;
import java.util.*;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        List<String> parts = DatabaseReference.split(path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1), FirebaseDatabase.childAt(value, parts));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(FirebaseDatabase.copy(value), valueType);
    }

    private static Object convert(Object v, Type type) {
        ParameterizedType p = type instanceof ParameterizedType ? (ParameterizedType) type : null;
        Class<?> c = p != null ? (Class<?>) p.getRawType() : type instanceof Class ? (Class<?>) type : Object.class;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
        }
        if (v == null || c == Object.class || c.isInstance(v) && !(v instanceof Map)
                || v instanceof Boolean && c == boolean.class) return v;
        if (v instanceof Map && c.isAssignableFrom(LinkedHashMap.class)) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put((String) e.getKey(), convert(e.getValue(), p != null ? p.getActualTypeArguments()[1] : Object.class));
            }
            return out;
        }
        // Failures throw IllegalStateException in this stub, whereas the Firebase SDK throws
        // DatabaseException when a value cannot be converted.
        if (!(v instanceof Map)) throw new IllegalStateException("Cannot convert " + v + " to " + c.getName());
        // A bean: no-arg constructor, then each property through a setter (any case) or public field.
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String prop = (String) e.getKey();
                for (Method s : c.getMethods()) {
                    if (s.getName().equalsIgnoreCase("set" + prop) && s.getParameterTypes().length == 1) {
                        s.invoke(bean, convert(e.getValue(), s.getGenericParameterTypes()[0]));
                        prop = null;
                        break;
                    }
                }
                for (Field f : c.getFields()) {
                    if (f.getName().equalsIgnoreCase(prop) && !Modifier.isStatic(f.getModifiers())) {
                        f.set(bean, convert(e.getValue(), f.getGenericType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // Also IllegalStateException here, where the SDK reports a class it cannot build with
            // a DatabaseException.
            throw new IllegalStateException("Cannot build a " + c.getName(), e);
        }
    }
}
