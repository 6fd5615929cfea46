// Stand-in for Firebase Realtime Database's Query (Firebase is not served by any registry here): reads a node of the in-memory tree, optionally filtered by a child's value.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final String orderKey;
    private final String equalValue;

    Query(List<String> path, String orderKey, String equalValue) {
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderKey, value);
    }

    // The in-memory data is always current.
    public void keepSynced(boolean keep) {
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        MemoryTree.post(() -> listener.onDataChange(new DataSnapshot(lastKey(), readFiltered())));
    }

    String lastKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Object readFiltered() {
        Object v = MemoryTree.read(path);
        if (orderKey == null || equalValue == null) return v;
        if (!(v instanceof TreeMap)) return null;
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) v).entrySet()) {
            Object c = e.getValue() instanceof Map ? ((Map<String, Object>) e.getValue()).get(orderKey) : null;
            // Compares as text, so "5" matches a stored 5; Firebase matches only values of the
            // same type.
            if (c != null && !(c instanceof Map) && equalValue.equals(String.valueOf(c))) out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }
}
