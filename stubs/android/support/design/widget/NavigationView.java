// Stand-in for the Android design library's NavigationView (not served by any registry here): a vertical LinearLayout showing its XML children as headers and, below them, its Menu's visible items as a ListView.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final ListView list;
    private final ItemsAdapter adapter = new ItemsAdapter();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) { this(context, null); }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The menu belongs to a PopupMenu and starts empty, since no XML menu attribute is read;
        // the library's NavigationView inflates its app:menu resource into the menu.
        menu = new PopupMenu(context, this).getMenu();
        list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.refresh();
            // The listener's boolean result is ignored and no item is ever marked checked; the
            // library checks a checkable item when its listener returns true.
            if (listener != null && position < adapter.items.size())
                listener.onNavigationItemSelected(adapter.items.get(position));
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeView(list);
        addView(list);
    }

    public Menu getMenu() { return menu; }

    public View getHeaderView(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != list && index-- == 0) return c;
        }
        return null;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) { this.listener = listener; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        adapter.refresh();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class ItemsAdapter extends BaseAdapter {
        final List<MenuItem> items = new ArrayList<>();

        final List<String> titles = new ArrayList<>();

        void refresh() {
            List<MenuItem> now = new ArrayList<>();
            List<String> nowTitles = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem it = menu.getItem(i);
                if (it.isVisible()) { now.add(it); nowTitles.add(String.valueOf(it.getTitle())); }
            }
            if (now.equals(items) && nowTitles.equals(titles)) return;
            items.clear();
            items.addAll(now);
            titles.clear();
            titles.addAll(nowTitles);
            notifyDataSetChanged();
        }

        @Override public int getCount() { return items.size(); }

        @Override public Object getItem(int position) { return items.get(position); }

        @Override public long getItemId(int position) { return items.get(position).getItemId(); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows show only the item title, with no icon, check state or group divider as the
            // library draws them.
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(items.get(position).getTitle());
            row.setOnClickListener(v -> {
                int p = list.getPositionForView(v);
                if (p != AdapterView.INVALID_POSITION) list.performItemClick(v, p, getItemId(p));
            });
            return row;
        }
    }
}
