/*
 * Stand-in for the ad SDKs (ad services, not part of this app): how a stand-in ad shows. It is a
 * plain full-screen dialog that names its ad unit; a tap on its body is a click, which leaves the
 * application, and its close button closes it.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdDialog extends Dialog {

    public final TextView body;
    public final Button close;

    public AdDialog(Context context, String text, Runnable onClick, final Runnable onClose) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(33, 33, 33));
        close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dismiss());
        body = new TextView(context);
        body.setText(text);
        body.setTextColor(Color.WHITE);
        body.setTextSize(24);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> onClick.run());
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setOnDismissListener(d -> onClose.run());
    }
}
