// Stand-in for the Android support library's DrawerLayout (not served by any registry here): a FrameLayout whose start/end-gravity children are drawers, GONE until opened; listener callbacks are posted to the main looper.
package android.support.v4.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);
        void onDrawerOpened(View drawerView);
        void onDrawerClosed(View drawerView);
        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private final Set<View> open = new HashSet<>();

    public DrawerLayout(Context context) { super(context); }

    public DrawerLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void addDrawerListener(DrawerListener listener) { listeners.add(listener); }

    public void openDrawer(int gravity) {
        View d = findDrawer(gravity);
        // A gravity with no matching drawer view is ignored here, while the library's openDrawer
        // and closeDrawer throw IllegalArgumentException.
        if (d == null || open.contains(d)) return;
        open.add(d);
        // The drawer appears at once with no slide animation, scrim, edge swipe or tap-outside
        // closing, all of which the library provides.
        d.setVisibility(VISIBLE);
        d.bringToFront();
        notifyLater(d, true);
    }

    public void closeDrawer(int gravity) {
        View d = findDrawer(gravity);
        if (d != null) close(d);
    }

    public void closeDrawers() {
        for (View d : new ArrayList<>(open)) close(d);
    }

    public boolean isDrawerOpen(int gravity) {
        View d = findDrawer(gravity);
        return d != null && open.contains(d);
    }

    private void close(View d) {
        if (!open.remove(d)) return;
        d.setVisibility(GONE);
        notifyLater(d, false);
    }

    private void notifyLater(final View d, final boolean opened) {
        // Listeners get one slide offset of 0 or 1, then opened or closed, then idle, all after
        // the call returns; the library reports dragging and settling states and many offsets
        // while it animates.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DrawerListener l : new ArrayList<>(listeners)) {
                l.onDrawerSlide(d, opened ? 1f : 0f);
                if (opened) l.onDrawerOpened(d); else l.onDrawerClosed(d);
                l.onDrawerStateChanged(STATE_IDLE);
            }
        });
    }

    private int side(int gravity) {
        if (gravity == -1) return 0;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private int childSide(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) return 0;
        int s = side(((FrameLayout.LayoutParams) lp).gravity);
        return s == Gravity.LEFT || s == Gravity.RIGHT ? s : 0;
    }

    private View findDrawer(int gravity) {
        int s = side(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (childSide(c) != 0 && childSide(c) == s) return c;
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (childSide(child) != 0 && !open.contains(child)) child.setVisibility(GONE);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        open.remove(child);
    }
}
