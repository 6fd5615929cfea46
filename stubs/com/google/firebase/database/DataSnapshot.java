// Stand-in for Firebase Realtime Database's DataSnapshot (Firebase is not served by any registry here): an immutable copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> c) {
        return (T) MemoryTree.convert(value, c);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof TreeMap)
            for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) value).entrySet()) out.add(new DataSnapshot(e.getKey(), e.getValue()));
        return out;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
