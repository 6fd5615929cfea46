// Stand-in for the Android support library's FragmentActivity (not served by any registry here): an Activity whose support FragmentManager wraps the framework one.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    /**
     * A new wrapper per call; the library reuses one.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    // As the support library's: back pops the fragment back stack first, else the activity handles it.
    @Override
    public void onBackPressed() {
        if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }
}
