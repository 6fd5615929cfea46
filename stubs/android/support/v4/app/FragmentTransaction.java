// Stand-in for the Android support library's FragmentTransaction (not served by any registry here): a wrapper over a framework transaction; custom animations are ignored (framework transactions take only animator resources).
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) { this.t = t; }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) { return this; }

    public FragmentTransaction hide(Fragment f) { t.hide(f); return this; }

    public FragmentTransaction add(int containerId, Fragment f) { t.add(containerId, f); return this; }

    public FragmentTransaction replace(int containerId, Fragment f, String tag) { t.replace(containerId, f, tag); return this; }

    public FragmentTransaction addToBackStack(String name) { t.addToBackStack(name); return this; }

    public int commit() { return t.commit(); }
}
