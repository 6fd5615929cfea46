// Stand-in for the Android support library's RecyclerView (not served by any registry here): a ListView whose Adapter is a BaseAdapter creating and binding ViewHolders, with item decorations drawn over the rows.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ListView {
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final Map<View, ViewHolder> holders = new HashMap<>();
    private LayoutManager layoutManager;

    public RecyclerView(Context context) { this(context, null); }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
    }

    /**
     * The manager is only stored; rows always lay out as a vertical ListView, whatever manager is
     * set.
     */
    public void setLayoutManager(LayoutManager layoutManager) { this.layoutManager = layoutManager; }

    public LayoutManager getLayoutManager() { return layoutManager; }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    public void setHasFixedSize(boolean fixed) {}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Decoration onDraw runs after the rows, so it paints over them; the library calls onDraw
        // before drawing its items, underneath them.
        for (ItemDecoration d : decorations) d.onDraw(canvas, this);
    }

    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Both notify calls refresh the whole list with no item animation, while the library
         * animates just the changed or removed item.
         */
        public void notifyItemChanged(int position, Object payload) { notifyDataSetChanged(); }

        public void notifyItemRemoved(int position) { notifyDataSetChanged(); }

        @Override public int getCount() { return getItemCount(); }

        @Override public Object getItem(int position) { return null; }

        @Override public long getItemId(int position) { return position; }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<View, ViewHolder> map = parent instanceof RecyclerView ? ((RecyclerView) parent).holders : null;
            VH holder = convertView != null && map != null ? (VH) map.get(convertView) : null;
            if (holder == null) {
                holder = onCreateViewHolder(parent, getItemViewType(position));
                if (map != null) map.put(holder.itemView, holder);
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) { this.itemView = itemView; }
    }

    public abstract static class LayoutManager {}

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent) {}
    }

    public static class LayoutParams extends AbsListView.LayoutParams {
        public LayoutParams(int width, int height) { super(width, height); }
    }
}
