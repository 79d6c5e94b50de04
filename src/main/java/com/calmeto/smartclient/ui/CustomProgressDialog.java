package com.calmeto.smartclient.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;

/**
 * A loading dialog: an animated picture above a message.
 */
public class CustomProgressDialog extends Dialog {
    private final ImageView image;

    public CustomProgressDialog(Context context, String message, int animRes) {
        super(context, R.style.CommonDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        image.setImageResource(animRes);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(image);
        layout.addView(text);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Drawable d = image.getDrawable();
        if (d instanceof AnimationDrawable) ((AnimationDrawable) d).start();
    }

    @Override
    protected void onStop() {
        Drawable d = image.getDrawable();
        if (d instanceof AnimationDrawable) ((AnimationDrawable) d).stop();
        super.onStop();
    }
}
