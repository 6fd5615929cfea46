// Stand-in for the Android support library's AppCompatActivity (not served by any registry here): a FragmentActivity whose support action bar is the framework Toolbar action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) { setActionBar(toolbar); }
}
