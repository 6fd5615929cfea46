// Stand-in for the Android support library's FragmentManager (not served by any registry here): a thin wrapper over the activity's framework FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment f = fm.findFragmentByTag(tag);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }

    public void popBackStack() { fm.popBackStack(); }

    public int getBackStackEntryCount() { return fm.getBackStackEntryCount(); }
}
