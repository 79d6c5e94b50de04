/*
 * Shows a themed two-button message dialog whose title and message come from string resources and
 * whose button taps are forwarded to a listener. onCreate inflates the layout, looks up the views,
 * then fills in the text and wires the clicks, in that order, because the lookups need the
 * inflated layout. Subclasses can swap the layout and the view ids through the protected init
 * methods.
 */
package com.calmeto.smartclient.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.smartclient.R;

public class MessageDialog extends Dialog implements View.OnClickListener{
    /**
     * String resource ids. 0 means the dialog keeps the text the layout already has.
     */
    private int titleResId, tipResId;
    private TextView titleTv, messageTv;
    private Button negativeBtn, positiveBtn;
    /**
     * Can be set or replaced any time before a tap, because onClick reads it when the tap happens.
     * While it is null, taps do nothing here.
     */
    private OnDialogButtonClickListener btnClickListener;


    public MessageDialog(Context context){
        super(context, R.style.MessageDialog);
    }

    /**
     * Passing 0 for either id keeps that text from the layout.
     */
    public MessageDialog(Context context, int titleResId, int tipResId) {
        this(context);

        this.titleResId = titleResId;
        this.tipResId = tipResId;
    }

    public void setOnBtnClickListener(OnDialogButtonClickListener listener) {
        btnClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayoutResId());
        initView();
        initData();
    }

    private void initData() {
        if (titleResId != 0) {
            titleTv.setText(titleResId);
        }

        if (tipResId != 0) {
            messageTv.setText(tipResId);
        }

        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    private void initView() {
        titleTv = initDialogTitleTv();
        messageTv = initMessageTv();
        positiveBtn = initPositiveBtn();
        negativeBtn = initNegativeBtn();
    }

    /**
     * Hooks for subclasses with other layouts. initData always uses both buttons, and uses each
     * text view only when its resource id is non-zero, so the views it uses must exist in the
     * layout from initLayoutResId.
     */
    protected TextView initMessageTv() {
        return findViewById(R.id.tv_tip);
    }

    protected TextView initDialogTitleTv() {
        return findViewById(R.id.tv_title);
    }

    protected Button initNegativeBtn() {
        return findViewById(R.id.btn_cancel);
    }

    protected Button initPositiveBtn() {
        return findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by identity with the two stored buttons; clicks from any other
        // view are ignored.
        if (v == positiveBtn) {
            if (null != btnClickListener) {
                btnClickListener.onPositiveBtnClicked(v);
            }
        } else if (v == negativeBtn) {
            if (null != btnClickListener) {
                btnClickListener.onNegativeBtnClicked(v);
            }
        }
    }

    public interface OnDialogButtonClickListener {
        public void onPositiveBtnClicked(View view);

        public void onNegativeBtnClicked(View view);
    }

    /**
     * Default layout. A subclass that overrides it must supply matching views through the lookup
     * hooks.
     */
    protected int initLayoutResId() {
        return R.layout.dialog_no_input;
    }
}
