// Part of the Firebase Realtime Database stand-in (Firebase is not served by any registry here): the process-wide in-memory tree and value conversion.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Nodes are TreeMap<String,Object> (keys sorted as strings); leaves are String, Long, Double or Boolean.
final class MemoryTree {
    static final Object LOCK = new Object();
    private static Object root;
    private static long lastPushTime;
    private static int pushCounter;

    private MemoryTree() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path != null) for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static String join(List<String> segs) {
        return String.join("/", segs);
    }

    static String pushKey() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime) {
                lastPushTime = now;
                pushCounter = 0;
            } else if (++pushCounter > 999999) {
                lastPushTime++;
                pushCounter = 0;
            }
            // Push keys here are a dash, the 13-digit millisecond time and a 6-digit counter,
            // unlike Firebase's 20-character keys of encoded time and random characters.
            return String.format("-%013d%06d", lastPushTime, pushCounter);
        }
    }

    // Returns a deep copy of the stored node (null when nothing is stored).
    static Object read(List<String> path) {
        synchronized (LOCK) {
            Object n = root;
            for (String s : path) {
                if (!(n instanceof Map)) return null;
                n = ((Map<?, ?>) n).get(s);
            }
            return copy(n);
        }
    }

    // Stores an already normalized value; null removes the node and prunes emptied parents.
    @SuppressWarnings("unchecked")
    static void write(List<String> path, Object value) {
        synchronized (LOCK) {
            if (path.isEmpty()) {
                root = copy(value);
                return;
            }
            if (value == null) {
                remove(path);
                return;
            }
            if (!(root instanceof TreeMap)) root = new TreeMap<String, Object>();
            TreeMap<String, Object> n = (TreeMap<String, Object>) root;
            for (int i = 0; i < path.size() - 1; i++) {
                Object c = n.get(path.get(i));
                if (!(c instanceof TreeMap)) {
                    // Keys order as plain strings, so "10" sorts before "9"; Firebase orders keys
                    // that parse as integers numerically, ahead of other keys.
                    c = new TreeMap<String, Object>();
                    n.put(path.get(i), c);
                }
                n = (TreeMap<String, Object>) c;
            }
            n.put(path.get(path.size() - 1), copy(value));
        }
    }

    @SuppressWarnings("unchecked")
    private static void remove(List<String> path) {
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        Object n = root;
        for (int i = 0; i < path.size() - 1; i++) {
            if (!(n instanceof TreeMap)) return;
            chain.add((TreeMap<String, Object>) n);
            n = ((TreeMap<String, Object>) n).get(path.get(i));
        }
        if (!(n instanceof TreeMap)) return;
        chain.add((TreeMap<String, Object>) n);
        chain.get(chain.size() - 1).remove(path.get(path.size() - 1));
        for (int i = chain.size() - 1; i > 0; i--) {
            if (chain.get(i).isEmpty()) chain.get(i - 1).remove(path.get(i - 1));
        }
        if (chain.get(0).isEmpty()) root = null;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (!(v instanceof TreeMap)) return v;
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    // Converts a value handed in by the app into the stored form.
    static Object normalize(Object v) {
        if (v == null) return null;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Character) return v.toString();
        TreeMap<String, Object> out = new TreeMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) out.put(String.valueOf(e.getKey()), c);
            }
        } else {
            // Only public no-argument getX and boolean isX methods are read here; Firebase also
            // reads public fields, honours @Exclude and @PropertyName, and stores a List's
            // elements under keys 0, 1, 2, while here a List gives just its isEmpty result as
            // "empty".
            for (Method m : v.getClass().getMethods()) {
                String name = m.getName();
                if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class
                        || name.equals("getClass")) continue;
                String prop;
                if (name.startsWith("get") && name.length() > 3) prop = name.substring(3);
                else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) prop = name.substring(2);
                else continue;
                prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
                try {
                    Object c = normalize(m.invoke(v));
                    if (c != null) out.put(prop, c);
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Failed to read property " + prop + " of " + v.getClass().getName());
                }
            }
        }
        return out.isEmpty() ? null : out;
    }

    // Converts a stored value into the class the app asks for (null when nothing is stored).
    @SuppressWarnings("unchecked")
    static Object convert(Object v, Class<?> c) {
        if (v == null) return null;
        // Object and Map requests give HashMaps here; Firebase gives a List for a node whose keys
        // look like array indices.
        if (c == Object.class) return plain(v);
        if (c == String.class) {
            if (v instanceof String) return v;
        } else if (c == Long.class || c == long.class) {
            if (v instanceof Number) return ((Number) v).longValue();
        } else if (c == Integer.class || c == int.class) {
            if (v instanceof Number) return ((Number) v).intValue();
        } else if (c == Short.class || c == short.class) {
            if (v instanceof Number) return ((Number) v).shortValue();
        } else if (c == Double.class || c == double.class) {
            if (v instanceof Number) return ((Number) v).doubleValue();
        } else if (c == Float.class || c == float.class) {
            if (v instanceof Number) return ((Number) v).floatValue();
        } else if (c == Boolean.class || c == boolean.class) {
            if (v instanceof Boolean) return v;
        } else if (Map.class.isAssignableFrom(c)) {
            if (v instanceof Map) return plain(v);
        } else if (v instanceof TreeMap) {
            return toBean((TreeMap<String, Object>) v, c);
        }
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }

    private static Object toBean(TreeMap<String, Object> v, Class<?> c) {
        Object bean;
        try {
            Constructor<?> k = c.getConstructor();
            bean = k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " needs a public no-argument constructor");
        }
        Map<String, Method> setters = new HashMap<>();
        // Only public setters are used here; Firebase also fills public fields and warns when a
        // stored key has no setter or field, where this skips it silently.
        for (Method m : c.getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().startsWith("set") && m.getName().length() > 3
                    && !Modifier.isStatic(m.getModifiers())) {
                String p = m.getName().substring(3);
                setters.put(Character.toLowerCase(p.charAt(0)) + p.substring(1), m);
            }
        }
        for (Map.Entry<String, Object> e : v.entrySet()) {
            Method m = setters.get(e.getKey());
            if (m == null) continue;
            try {
                m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Failed to set " + e.getKey() + " on " + c.getName());
            }
        }
        return bean;
    }

    // Deep copy with plain HashMaps, for callers that ask for Map or Object.
    @SuppressWarnings("unchecked")
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }
}
