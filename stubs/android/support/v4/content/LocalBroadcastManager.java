// Stand-in for the Android support library's LocalBroadcastManager (not served by any registry here): in-process broadcasts delivered on the main looper after sendBroadcast returns.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context app;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context app) { this.app = app; }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A context with a different application context replaces the instance and loses its
        // registrations; the library keeps the first instance it made for the process.
        if (instance == null || instance.app != app) instance = new LocalBroadcastManager(app);
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) { receivers.remove(i); filters.remove(i); }
        }
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        for (int i = 0; i < receivers.size(); i++) {
            if (filters.get(i).match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                    intent.getCategories(), "LocalBroadcastManager") >= 0) targets.add(receivers.get(i));
        }
        if (targets.isEmpty()) return false;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BroadcastReceiver r : targets) {
                boolean registered;
                synchronized (LocalBroadcastManager.this) { registered = receivers.contains(r); }
                if (registered) r.onReceive(app, intent);
            }
        });
        return true;
    }
}
