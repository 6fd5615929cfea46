// Stand-in for Firebase Realtime Database's MutableData (Firebase is not served by any registry here): the value a transaction handler reads and replaces.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    Object stored() {
        return value;
    }

    public Object getValue() {
        return MemoryTree.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> c) {
        return (T) MemoryTree.convert(value, c);
    }

    public void setValue(Object v) {
        value = MemoryTree.normalize(v);
    }
}
