// Stand-in for the Android design library's FloatingActionButton (not served by any registry here): a plain framework ImageButton.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) { super(context); }

    public FloatingActionButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
