// Stand-in for the Android support library's SearchView (not served by any registry here): the framework SearchView with its own OnQueryTextListener type (Kotlin does not see the inherited one through a subclass).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    public SearchView(Context context) { super(context); }

    public SearchView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener == null ? null : new android.widget.SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) { return listener.onQueryTextSubmit(query); }

            @Override public boolean onQueryTextChange(String newText) { return listener.onQueryTextChange(newText); }
        });
    }
}
