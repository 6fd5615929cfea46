// Stand-in for the Android support library's ActionBarDrawerToggle (not served by any registry here): a DrawerListener whose toolbar navigation button opens and closes the start drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openRes, closeRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openRes, int closeRes) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openRes = openRes;
        this.closeRes = closeRes;
        if (toolbar != null) toolbar.setNavigationOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
            else drawer.openDrawer(Gravity.START);
        });
    }

    public void syncState() {
        if (toolbar == null) return;
        // The icon is a fixed framework drawable; the library's hamburger icon turns into an arrow
        // as the drawer slides, which onDrawerSlide here does nothing to follow.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(drawer.isDrawerOpen(Gravity.START) ? closeRes : openRes);
    }

    @Override public void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override public void onDrawerOpened(View drawerView) { syncState(); }

    @Override public void onDrawerClosed(View drawerView) { syncState(); }

    @Override public void onDrawerStateChanged(int newState) {}
}
