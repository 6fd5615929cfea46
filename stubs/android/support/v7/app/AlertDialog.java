// Stand-in for the Android support library's AlertDialog (not served by any registry here): the framework AlertDialog, built by a Builder through the framework setters.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) { super(context); }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private int iconId;
        private View view;
        private boolean cancelable = true;

        public Builder(Context context) { this.context = context; }

        public Builder setTitle(CharSequence title) { this.title = title; return this; }

        public Builder setMessage(CharSequence message) { this.message = message; return this; }

        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public Builder setIcon(int iconId) { this.iconId = iconId; return this; }

        public Builder setView(View view) { this.view = view; return this; }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            // The dialog takes the framework alert dialog theme for this context, not the
            // AppCompat alert theme the library's Builder resolves.
            AlertDialog d = new AlertDialog(context);
            if (title != null) d.setTitle(title);
            if (message != null) d.setMessage(message);
            if (iconId != 0) d.setIcon(iconId);
            if (view != null) d.setView(view);
            if (positiveText != null) d.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            if (negativeText != null) d.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            d.setCancelable(cancelable);
            if (cancelable) d.setCanceledOnTouchOutside(true);
            return d;
        }
    }
}
