// Stand-in for the Android support library's LinearLayoutManager (not served by any registry here): a marker; the stand-in RecyclerView is always a vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {}
}
