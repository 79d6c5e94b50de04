// Replacement for MPAndroidChart 2.1.x (not served): pie chart that draws its slices as a ring or a full pie.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private float mRotationAngle = 270f;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private boolean mUsePercentValues;
    private boolean mDrawSliceText = true;
    private String mCenterText;
    private int mCenterTextColor = Color.BLACK;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** In degrees, clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /**
     * The argument is ignored and the pie never turns under a drag. In MPAndroidChart this setting
     * lets the user rotate the chart by touch.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /** The hole is always left unpainted, so the background shows through it either way. */
    public void setHoleColorTransparent(boolean enabled) {
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (mData.getDataSets().isEmpty()) {
            return;
        }
        PieDataSet set = mData.getDataSets().get(0);
        List<Entry> entries = set.getYVals();
        float total = 0;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - set.getSelectionShift();
        if (total == 0 || radius <= 0) {
            return;
        }
        float hole = mDrawHole ? radius * mHoleRadius / 100f : 0;
        float ring = (radius + hole) / 2;
        RectF oval = new RectF(cx - ring, cy - ring, cx + ring, cy + ring);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius - hole);
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(sweep - set.getSliceSpace(), 0), false, mPaint);
            angle += sweep;
        }
        float shade = mDrawHole ? radius * mTransparentCircleRadius / 100f : 0;
        if (shade > hole) {
            mPaint.setColor(Color.argb(100, 255, 255, 255));
            mPaint.setStrokeWidth(shade - hole);
            canvas.drawCircle(cx, cy, (shade + hole) / 2, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(set.getValueTextSize() * mDensity);
        angle = mRotationAngle;
        List<String> labels = mData.getXVals();
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            float px = cx + ring * (float) Math.cos(mid), py = cy + ring * (float) Math.sin(mid);
            if (set.isDrawValuesEnabled()) {
                float val = entries.get(i).getVal();
                mPaint.setColor(set.getValueTextColor());
                canvas.drawText(mUsePercentValues ? Utils.formatNumber(Math.abs(val) / total * 100f, 1, true) + " %"
                        : Utils.formatNumber(val, 1, true), px, py, mPaint);
            }
            if (mDrawSliceText && i < labels.size()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawText(labels.get(i), px, py + mPaint.getTextSize(), mPaint);
            }
            angle += sweep;
        }
        if (mDrawCenterText && mCenterText != null) {
            mPaint.setColor(mCenterTextColor);
            mPaint.setTextSize(14 * mDensity);
            canvas.drawText(mCenterText, cx, cy + 5 * mDensity, mPaint);
        }
    }
}
