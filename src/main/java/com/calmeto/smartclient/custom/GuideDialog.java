/*
 * Builds one dialog that shows either a text notice or update prompt (types 0 and 1) or a
 * full-image advert (types 2, 3 and 21); the constructor used fixes the type and the fields that
 * onCreate later reads. setTitle and setEnable are read only in onCreate, which runs on the first
 * show, so they must be called before it, while the listener setters are read at click time. An
 * advert dialog is hidden while being set up and becomes visible only once Picasso has loaded the
 * image, and an empty URL or failed load dismisses it instead. The confirm, enter and close clicks
 * each dismiss first and then call the caller's listener.
 */
package com.calmeto.smartclient.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.activitys.DownloadActivity;
import com.calmeto.smartclient.constant.ConstantData;
import com.calmeto.smartclient.utils.DataUtils;
import com.calmeto.smartclient.utils.L;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * 新版本升级和广告引导对话框
 */
public class GuideDialog extends Dialog {
    /**
     * Must be an Activity: onCreate casts it to read the display size, and the confirm button
     * starts DownloadActivity from it.
     */
    private Context context;
    private ImageView closeIv;
    private ImageView adTv;
    private ImageView img_back;
    private TextView contentTv, versionTv, sureTv;
    private LinearLayout layout;
    private RelativeLayout adTypeLayout, adBtnLayout, colseLayout;
    private TextView adBtnEnter;
    private String content, version;
    private String imageUrl, linkUrl;
    private int type = 0; //0:通知类型 1：版本升级类型 2、3、21：广告类型
    private boolean isBtnShow = false; //是否显示进入按钮
    private boolean isOpenWeChart = false; //进入按钮是否打开微信
    private TextView contentTitle;
    private String title, btnValue;
    private View.OnClickListener sureClickListener;
    private View.OnClickListener cancelClickListener;
    private int showTime; //显示广告的时间
    /**
     * Passed to setCancelable in onCreate and false by default, so back press does not close the
     * dialog unless setEnable(true) is called before it is first shown.
     */
    private boolean isDismiss = false;

    /**
     * 构造器：通知类型
     *
     * @param context
     * @param content
     */
    public GuideDialog(Context context, String content) {
        super(context, R.style.guideDialog);
        this.context = context;
        // Notice type: onCreate hides the version text and the confirm button, and shows the
        // content with the optional setTitle title.
        type = 0;
        this.content = content;
    }

    /**
     * 构造器
     *
     * @param context
     * @param imageUrl
     */
    public GuideDialog(Context context, String imageUrl, String linkUrl) {
        super(context, R.style.guideDialog);
        this.context = context;
        // Image advert without an enter button: isBtnShow stays false and btnValue stays null, so
        // the button keeps its layout text and is made unclickable once the image loads.
        type = 2;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    /**
     * Update prompt (type 1): version and content fill the text views, and a non-empty linkUrl
     * makes the confirm button open DownloadActivity with it.
     */
    public GuideDialog(Context context, String version, String content, String linkUrl, String btnValue) {
        super(context, R.style.guideDialog);
        this.context = context;
        type = 1;
        this.version = version;
        this.content = content;
        this.linkUrl = linkUrl;
        // A null or empty label leaves btnValue null; the type 1 path in onCreate does not read
        // it.
        if (btnValue != null && btnValue.length() > 0) {
            this.btnValue = btnValue;
        }
    }

    /**
     * 构造器：需要显示按钮
     *
     * @param context
     * @param imageUrl
     * @param linkUrl
     * @param isShow    flag
     * @param btnValue  按钮名称
     */
    public GuideDialog(Context context, String imageUrl, String linkUrl, boolean isShow, String btnValue) {
        super(context, R.style.guideDialog);
        this.context = context;
        // The same advert as the three-argument constructor, but with isShow true the enter button
        // shows btnValue and the image itself is made unclickable.
        type = 2;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.isBtnShow = isShow;
        this.btnValue = btnValue;
    }

    /**
     * 构造器：显示广告限定时间
     *
     * @param context
     * @param imageUrl
     * @param linkUrl
     * @param isShow    flag
     * @param btnValue  按钮名称
     * @param showTime  显示广告的时间
     */
    public GuideDialog(Context context, String imageUrl, String linkUrl, boolean isShow, String btnValue, int showTime) {
        super(context, R.style.guideDialog);
        this.context = context;
        // Type 3 takes the same advert branch of onCreate as type 2.
        type = 3;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.isBtnShow = isShow;
        this.btnValue = btnValue;
        this.showTime = showTime == -1 ? 0 : showTime; //-1 时按 0 处理
    }

    /**
     * 构造器：需要显示按钮
     *
     * @param context
     * @param imageUrl
     * @param isOpenWeChart 是否打开微信
     * @param btnValue      按钮名称
     */
    public GuideDialog(Context context, String imageUrl, String btnValue, boolean isShow, boolean isOpenWeChart) {
        super(context, R.style.guideDialog);
        this.context = context;
        // Type 21 sets no linkUrl, so it stays null; otherwise it goes through the same advert
        // branch as types 2 and 3.
        type = 21;
        this.imageUrl = imageUrl;
        this.isBtnShow = isShow;
        this.isOpenWeChart = isOpenWeChart;
        this.btnValue = btnValue;
    }

    /**
     * Runs on the first show(): finds every view, sizes the window from the Activity's display,
     * configures either the text layout (types 0 and 1) or the image layout (any other type), and
     * then wires the confirm and close listeners that both layouts share.
     */
    @SuppressLint({"CutPasteId", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_view_layout);
        colseLayout = (RelativeLayout) findViewById(R.id.close_layout);
        closeIv = (ImageView) findViewById(R.id.btn_close_iv);
        versionTv = (TextView) findViewById(R.id.ad_version);
        contentTv = (TextView) findViewById(R.id.ad_content);
        sureTv = (TextView) findViewById(R.id.ad_sure_btn);
        layout = (LinearLayout) findViewById(R.id.ad_notification_layout);
        adTv = (ImageView) findViewById(R.id.ad_show_tv);
        adTypeLayout = (RelativeLayout) findViewById(R.id.ad_type_layout);
        adBtnLayout = (RelativeLayout) findViewById(R.id.ad_btn_layout);
        adBtnEnter = (TextView) findViewById(R.id.btn_enter);
        contentTitle = (TextView) findViewById(R.id.content_title);
        Window dialogWindow = this.getWindow();
        // Display.getWidth and getHeight give the display size in pixels, which is the base for
        // the window size below.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        //获取Dialog的entity
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Read only here, so setEnable has no effect once onCreate has run.
        setCancelable(isDismiss); //默认性质改变一下 不点击外部区域窗口不消失
        // Keeps the window invisible during setup; the advert branch makes it visible only from
        // Picasso's onSuccess.
        this.hide();
        if (type == 0 || type == 1) {
            // For example, a 1080 x 1920 display gives a 756 x 1344 window.
            layoutParams.width = (int) (0.7 * display.getWidth()); //默认窗口大小为屏幕宽度*0.7  和高度*0.7
            layoutParams.height = (int) (0.7 * display.getHeight()); //默认窗口大小为屏幕宽度*0.7  和高度*0.7
            dialogWindow.setAttributes(layoutParams);
            adTv.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            colseLayout.setVisibility(View.VISIBLE);
            // Type 0 hides both the confirm button and the version line; type 1 shows them.
            sureTv.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
            versionTv.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
            contentTv.setText(content);
            if (type == 1) {
                // Type 1 replaces any title given through setTitle with the update title resource.
                title = context.getResources().getString(R.string.app_update_title); //显示应用升级的title
                versionTv.getPaint().setFakeBoldText(true); //设置加粗显示
                versionTv.setText(version);
            }
            // A type 0 dialog without setTitle shows an empty title rather than null.
            contentTitle.setText(title == null ? "" : title);
        } else {
            layoutParams.width = (int) (0.7 * display.getWidth()); //窗口宽度为屏幕宽度*0.7
            // Height follows the width, not the screen height: on a 1080-wide display the window
            // is 756 wide and (int)(0.7 * 1080 * 1.7) = 1285 high.
            layoutParams.height = (int) (0.7 * display.getWidth() * 1.7); //窗口高度为窗口宽度*1.7
            dialogWindow.setAttributes(layoutParams);
            layout.setVisibility(View.GONE); //设置通知-确定按钮等Layout隐藏
            // Without a label, the enter button keeps the text from the layout.
            if (!TextUtils.isEmpty(btnValue)) {
                adBtnEnter.setText(btnValue);
            }
            //加载图片
            if (!TextUtils.isEmpty(imageUrl)) {
                // fit() scales the image to the ImageView's measured size, and the callback
                // decides whether the dialog is shown at all.
                Picasso.with(context).load(imageUrl).fit().into(adTv, new Callback() {
                    @Override
                    public void onSuccess() {
                        // This is the first point at which an advert dialog becomes visible; the
                        // close and button areas appear only together with the image.
                        show();
                        adBtnLayout.setVisibility(View.VISIBLE);
                        colseLayout.setVisibility(View.VISIBLE);
                        // With the button on, the image ignores taps and the button takes them;
                        // without it, the button cannot be clicked.
                        if (isBtnShow) {
                            adTv.setClickable(false);
                            adBtnEnter.setVisibility(View.VISIBLE);
                        } else {
                            adBtnEnter.setClickable(false);
                        }
                    }

                    @Override
                    public void onError() {
                        // Removes the background dim and closes the dialog, so a failed load
                        // leaves nothing on screen.
                        dialogWindow.setDimAmount(0f);
                        dismiss();
                    }
                });
            } else {
                L.e("图片地址为空>>>>>>>>");
                // Same outcome as a failed load: without an image URL the advert is never shown.
                dialogWindow.setDimAmount(0f);
                dismiss();
            }
            adTv.setVisibility(View.VISIBLE);
            // Dismisses before calling the listener, so the listener runs with the dialog already
            // closed.
            adBtnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (sureClickListener != null)
                        sureClickListener.onClick(v);
                }
            });
        }
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (sureClickListener != null)
                    sureClickListener.onClick(v);
                // Only type 1 navigates; other types that hold a linkUrl just dismiss and call the
                // listener.
                if (!TextUtils.isEmpty(linkUrl)) {
                    if (type == 1) {
                        //跳转到下载页面
                        Intent intent = new Intent(context, DownloadActivity.class);
                        intent.putExtra(ConstantData.UPDATE_URL, linkUrl);
                        context.startActivity(intent);
                    }
                }
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Shared flag in DataUtils recording that the user closed the dialog; this
                // dialog's confirm and enter buttons do not set it.
                DataUtils.isClosed = true;
                if (cancelClickListener != null)
                    cancelClickListener.onClick(v);
            }
        });

    }

    /**
     * Only stored here; onCreate reads it for type 0, so it must be set before the first show, and
     * type 1 overwrites it.
     */
    public GuideDialog setTitle(String title) {
        this.title = title;
        return this;
    }
    //默认不允许外部 触摸取消
    public GuideDialog setEnable(boolean flag){
        // Becomes the dialog's cancelable flag in onCreate, so call it before the first show.
        this.isDismiss = flag;
        return this;
    }
    /**
     * 取消按钮点击监听事件
     *
     * @param listener
     * @return
     */
    public GuideDialog setCancleClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
        return this;
    }

    /**
     * 确定按钮点击监听事件
     *
     * @param listener
     * @return
     */
    public GuideDialog setSureOnClickListener(View.OnClickListener listener) {
        // The confirm button and the advert enter button both call this listener.
        this.sureClickListener = listener;
        return this;
    }

    /**
     * 底部图片传值的按钮点击事件
     *
     * @param listener
     * @return
     */
    public GuideDialog setBtnOnClickListener(View.OnClickListener listener) {
        // Writes the same field as setSureOnClickListener, so whichever of the two is called last
        // is the one used.
        this.sureClickListener = listener;
        return this;
    }

}
