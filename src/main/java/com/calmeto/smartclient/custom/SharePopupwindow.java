/*
 * Builds a full-width bottom popup whose four share TextViews all report to one listener supplied
 * by the caller, which must tell them apart by view id. Creating the popup dims the host Activity
 * straight away, and dismissing it restores full opacity.
 */
package com.calmeto.smartclient.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.utils.AppUtil;

/**
 * 分享的popupwindow
 */

public class SharePopupwindow extends PopupWindow {

    private Activity activity;

    public SharePopupwindow(@NonNull Context context, View.OnClickListener onClickListener) {
        super(context);
        // The cast fails unless an Activity is passed; it is kept for the dim and restore calls.
        this.activity = (Activity) context;

        View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        setContentView(view);
        setAnimationStyle(R.style.buttom_popupwindow_anim);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let a tap outside or the back key dismiss the popup, and that
        // runs the dismiss listener below.
        setOutsideTouchable(true);
        setFocusable(true);
        // Dims at construction rather than at show time; the dismiss listener below sets the alpha
        // back to 1.
        AppUtil.backgroundAlpha(activity, 0.4f);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        // 设置PopupWindow弹出窗体的背景颜色
        this.setBackgroundDrawable(dw);

        TextView wx = ((TextView) view.findViewById(R.id.share_wx));
        TextView wxcircle = ((TextView) view.findViewById(R.id.share_wx_recycle));
        TextView qq = ((TextView) view.findViewById(R.id.share_qq));
        TextView qzone = ((TextView) view.findViewById(R.id.share_qq_zone));

        // One listener serves all four views, so it must branch on v.getId().
        wx.setOnClickListener(onClickListener);
        wxcircle.setOnClickListener(onClickListener);
        qq.setOnClickListener(onClickListener);
        qzone.setOnClickListener(onClickListener);

        setOnDismissListener(() -> {
            AppUtil.backgroundAlpha(activity, 1f);
        });

    }


}
