// Replacement for MPAndroidChart 2.1.x (not served): base chart view that keeps its data and settings and draws its legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;
    protected T mData;
    protected String mDescription = "";
    protected String mNoDataTextDescription = "";
    protected boolean mTouchEnabled = true;
    protected MarkerView mMarkerView;
    private final Legend mLegend = new Legend();

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Draws the final state at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * mDensity);
        // With no data this stub draws only the no-data description, centred; MPAndroidChart also
        // draws its own no-data message, with the description below it.
        if (mData == null) {
            canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        drawData(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setTextSize(9 * mDensity);
        canvas.drawText(mDescription, getWidth() - 4 * mDensity, getHeight() - 4 * mDensity, mPaint);
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
    }

    protected abstract void drawData(Canvas canvas);

    private void drawLegend(Canvas canvas) {
        float size = mLegend.getFormSize() * mDensity, x = 4 * mDensity, y = getHeight() - 4 * mDensity;
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(mLegend.getTextSize() * mDensity);
        for (DataSet<?> set : mData.getDataSets()) {
            mPaint.setColor(set.getColor(0));
            canvas.drawRect(x, y - size, x + size, y, mPaint);
            String label = set.getLabel() == null ? "" : set.getLabel();
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x + size + 3 * mDensity, y, mPaint);
            x += size + 3 * mDensity + mPaint.measureText(label) + mLegend.getXEntrySpace() * mDensity;
        }
    }
}
