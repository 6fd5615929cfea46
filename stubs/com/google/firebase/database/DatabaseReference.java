// Stand-in for Firebase Realtime Database's DatabaseReference (Firebase is not served by any registry here): reads and writes one path of the process-wide in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        this(MemoryTree.split(path));
    }

    private DatabaseReference(List<String> segs) {
        super(segs, null, null);
    }

    public String getKey() {
        return lastKey();
    }

    public DatabaseReference push() {
        List<String> segs = new ArrayList<>(path);
        segs.add(MemoryTree.pushKey());
        return new DatabaseReference(segs);
    }

    public Task<Void> setValue(Object value) {
        MemoryTree.write(path, MemoryTree.normalize(value));
        // Writes apply at once and the Task always succeeds, unlike Firebase, which syncs with a
        // server and can fail.
        return new Task<>(true);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (String rel : new TreeMap<>(update).keySet()) {
            List<String> full = new ArrayList<>(path);
            full.addAll(MemoryTree.split(rel));
            writes.put(full, MemoryTree.normalize(update.get(rel)));
        }
        synchronized (MemoryTree.LOCK) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) MemoryTree.write(w.getKey(), w.getValue());
        }
        return new Task<>(true);
    }

    public void runTransaction(final Transaction.Handler handler) {
        MemoryTree.post(() -> {
            boolean committed = false;
            Object now;
            synchronized (MemoryTree.LOCK) {
                Transaction.Result r;
                try {
                    // doTransaction runs once here, on the current value; Firebase may run it
                    // again when its cached value was stale.
                    r = handler.doTransaction(new MutableData(MemoryTree.read(path)));
                } catch (RuntimeException e) {
                    r = null;
                }
                if (r != null && r.success) {
                    MemoryTree.write(path, r.value);
                    committed = true;
                }
                now = MemoryTree.read(path);
            }
            handler.onComplete(null, committed, new DataSnapshot(lastKey(), now));
        });
    }
}
