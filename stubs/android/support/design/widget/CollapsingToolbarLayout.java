// Stand-in for the Android design library's CollapsingToolbarLayout (not served by any registry here): a FrameLayout that holds a title.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {
    private CharSequence title;

    public CollapsingToolbarLayout(Context context) { super(context); }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public CharSequence getTitle() { return title; }

    /**
     * Only stored here, whereas the library's class also draws the title.
     */
    public void setTitle(CharSequence title) { this.title = title; }
}
