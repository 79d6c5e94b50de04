package com.calmeto.smartclient.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.ui.MessageDialog;

/**
 * MessageDialog with a text message: either button calls the listener with the dialog and whether
 * it was confirm; the listener dismisses the dialog itself. The theme is MessageDialog's, which
 * derives from R.style.CommonDialog, the one every caller passes.
 */
public class CommonDialog extends MessageDialog {
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private final String message;
    private int titleId;

    public CommonDialog(Context context, int themeResId, String message, OnCloseListener listener) {
        super(context);
        this.message = message;
        setOnBtnClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onPositiveBtnClicked(View view) {
                listener.onClick(CommonDialog.this, true);
            }

            @Override
            public void onNegativeBtnClicked(View view) {
                listener.onClick(CommonDialog.this, false);
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        this.titleId = titleId;
    }

    @Override
    protected TextView initDialogTitleTv() {
        TextView tv = super.initDialogTitleTv();
        if (titleId != 0) tv.setText(titleId);
        return tv;
    }

    @Override
    protected TextView initMessageTv() {
        TextView tv = super.initMessageTv();
        tv.setText(message);
        return tv;
    }
}
