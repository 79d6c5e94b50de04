package com.calmeto.smartclient.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calmeto.smartclient.bean.HighlightCR;

import java.util.ArrayList;
import java.util.List;

/**
 * A frequency gauge: a grey dial from 150° sweeping 240° (0 to 60 Hz, angles clockwise from
 * 3 o'clock), the highlighted stripes over it, a needle at the value and the title with the value
 * in the middle.
 */
public class DashboardView extends View {
    private static final float START = 150, SWEEP = 240, MAX = 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<HighlightCR> stripes = new ArrayList<>();
    private String headerTitle = "";
    private int headerTextSize = 12;
    private float value;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStripeHighlightColorAndRange(List<HighlightCR> stripes) {
        this.stripes = stripes;
        invalidate();
    }

    public void setHeaderTitle(String title) {
        headerTitle = title;
        invalidate();
    }

    public void setHeaderTextSize(int sp) {
        headerTextSize = sp;
        invalidate();
    }

    /** Moves the needle to value, over duration ms when animated. */
    public void setRealTimeValue(float value, boolean animate, long duration) {
        if (!animate || duration <= 0) {
            this.value = value;
            invalidate();
            return;
        }
        ValueAnimator a = ValueAnimator.ofFloat(this.value, value).setDuration(duration);
        a.addUpdateListener(an -> {
            this.value = (float) an.getAnimatedValue();
            invalidate();
        });
        a.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density, stroke = 8 * density;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke, cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START, SWEEP, false, paint);
        for (HighlightCR s : stripes) {
            paint.setColor(s.getColor());
            canvas.drawArc(oval, s.getStartAngle(), s.getSweepAngle(), false, paint);
        }
        double angle = Math.toRadians(START + SWEEP * Math.max(0, Math.min(value, MAX)) / MAX);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(cx, cy, cx + (float) (0.8 * r * Math.cos(angle)), cy + (float) (0.8 * r * Math.sin(angle)), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(headerTextSize * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(headerTitle, cx, cy - r / 3, paint);
        canvas.drawText(String.format("%.1f Hz", value), cx, cy + r / 2, paint);
    }
}
