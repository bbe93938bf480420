/*
 * Builds the dialog's view in code: a vertical layout with the message in a scroll view above an
 * OK button that dismisses the dialog.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the previous run's crash text with an OK button that closes it.
 */
class CrashDialog extends Dialog {

    CrashDialog(Activity activity, int theme, String message) {
        super(activity, theme);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scroll = new ScrollView(activity);
        TextView text = new TextView(activity);
        text.setText(message);
        scroll.addView(text);
        // Zero height with weight 1 makes the scroll view take the space the button leaves, so a
        // long message scrolls instead of pushing the button off screen.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button ok = new Button(activity);
        // The int overload reads a string resource id, so this constant must name a string
        // resource.
        ok.setText(CrashConstants.OK_BUTTON_RES_ID);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
