/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database,
 * firebase-database), which no registry serves. One tree in memory, lasting as long as the process.
 * Branches are maps with String keys; leaves are strings, numbers and booleans. Listeners are called
 * on the main thread. It holds only what RegisterActivity, LoginActivity and the chat classes call.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private Map<String, Object> mRoot = new HashMap<>();
    /** Listeners added with addValueEventListener, with the path each one watches. */
    private final List<Object[]> mListeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object read(String path) {
        Object node = mRoot;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(key);
        }
        return copy(node);
    }

    /** Stores the value (null removes) and tells the listeners whose data changed. */
    synchronized void write(String path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Object[] entry : mListeners) {
            before.add(read((String) entry[0]));
        }
        Map<String, Object> root = (Map<String, Object>) put(mRoot, segments(path), 0, convert(value));
        mRoot = root != null ? root : new HashMap<String, Object>();
        for (int i = 0; i < mListeners.size(); i++) {
            Object[] entry = mListeners.get(i);
            Object after = read((String) entry[0]);
            Object old = before.get(i);
            if (old == null ? after != null : !old.equals(after)) {
                deliver((ValueEventListener) entry[1], after, true);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        mListeners.add(new Object[]{path, listener});
        deliver(listener, read(path), true);
    }

    synchronized void stopListening(ValueEventListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (mListeners.get(i)[1] == listener) {
                mListeners.remove(i);
            }
        }
    }

    /** Posts the value to the main thread; a kept listener removed meanwhile is not called. */
    void deliver(final ValueEventListener listener, final Object value, final boolean kept) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (kept && !isListening(listener)) {
                    return;
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private synchronized boolean isListening(ValueEventListener listener) {
        for (Object[] entry : mListeners) {
            if (entry[1] == listener) {
                return true;
            }
        }
        return false;
    }

    static String[] segments(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeAll(Arrays.asList(""));
        return keys.toArray(new String[0]);
    }

    /** Returns the node with the value set at keys[i..]; empty branches disappear (null). */
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Maps are stored as maps, strings, numbers and booleans as they are, other objects by their public fields. */
    private static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = convert(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    Object child = convert(field.get(value));
                    if (child != null) {
                        map.put(field.getName(), child);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Branches are handed out as fresh HashMaps, so callers cannot change the tree. */
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
