/*
 * Stand-in for the Firebase Realtime Database client: the server can't be had here, so this keeps
 * one process-wide tree of values (String, Long, Double, Boolean, Map) in memory, children ordered
 * by key, and calls the listeners back on the main looper whenever the data at or under their path
 * changes. Only the members that the app and FirebaseUI call are here.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A key that sorts after every key pushed before it. */
    synchronized String nextPushKey() {
        // Firebase push IDs are 20 characters of timestamp and random characters, whereas these
        // are '-P', 13 digits of time and a 5-digit counter.
        return String.format("-P%013d%05d", System.currentTimeMillis(), ++pushCount);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /** A copy of the value at path, or null when there is none. */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Sets each path of the map to its value (null removes it), then tells the listeners whose data changed. */
    synchronized void write(Map<String, Object> values) {
        List<Query.Registration> active = new ArrayList<>(registrations);
        List<Object> before = new ArrayList<>();
        for (Query.Registration registration : active) before.add(read(registration.path));
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            List<String> keys = split(entry.getKey());
            Object value = toStored(entry.getValue());
            if (keys.isEmpty()) {
                root.clear();
                if (value instanceof Map) root.putAll(castMap(value));
            } else {
                set(root, keys, 0, value);
            }
        }
        for (int i = 0; i < active.size(); i++) {
            Object after = read(active.get(i).path);
            if (!Objects.equals(before.get(i), after)) deliver(active.get(i), before.get(i), after);
        }
    }

    private static void set(Map<String, Object> node, List<String> keys, int index, Object value) {
        String key = keys.get(index);
        if (index == keys.size() - 1) {
            if (value == null) node.remove(key); else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        Map<String, Object> map = child instanceof Map ? castMap(child) : new TreeMap<>();
        set(map, keys, index + 1, value);
        // a node left without children is gone, as on the server
        if (map.isEmpty()) node.remove(key); else node.put(key, map);
    }

    void register(Query.Registration registration) {
        synchronized (this) {
            if (!registration.once) registrations.add(registration);
        }
        deliver(registration, null, read(registration.path));
    }

    synchronized void unregister(Object listener, boolean children) {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.children == children) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private void deliver(final Query.Registration registration, final Object before, final Object after) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) registration.fire(before, after);
            }
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : castMap(value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }

    /** Turns what the app hands in into the stored types; a plain object becomes a map of its getters. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        // A List falls into the getter branch below as well, unlike Firebase, which stores its
        // items under the keys 0, 1, 2 and so on.
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object stored = toStored(entry.getValue());
                if (stored != null) map.put(String.valueOf(entry.getKey()), stored);
            }
        } else {
            // Only getters are read, unlike Firebase, which also reads public fields and skips
            // members marked @Exclude. An object with no properties becomes null here, removing
            // the path, where Firebase throws.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (start == 0 || name.length() == start || method.getParameterTypes().length != 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    Object stored = toStored(method.invoke(value));
                    String property = Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
                    if (stored != null) map.put(property, stored);
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Cannot read " + name + ": " + e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }
}
