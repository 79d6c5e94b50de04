// Replacement for MPAndroidChart 2.1.x (not served): line chart that draws each data set as a polyline and shows the marker at a touched value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    private float mMin, mMax, mLeft, mTop, mRight, mBottom;
    private int mCount;
    private Highlight mHighlight;
    private Entry mHighlightEntry;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * This and the other gesture setters up to setDoubleTapToZoomEnabled ignore their argument, so
     * this chart never drags, scales or zooms. In MPAndroidChart they turn those touch gestures on
     * or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    public void setData(LineData data) {
        mHighlight = null;
        super.setData(data);
    }

    /** Value range, x-index count and content rectangle for the current data and size. */
    private void prepare() {
        mMin = Float.MAX_VALUE;
        mMax = -Float.MAX_VALUE;
        mCount = mData.getXVals().size();
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                mMin = Math.min(mMin, e.getVal());
                mMax = Math.max(mMax, e.getVal());
                mCount = Math.max(mCount, e.getXIndex() + 1);
            }
        }
        if (mMin > mMax || mAxisLeft.isStartAtZeroEnabled()) {
            mMin = Math.min(mMin, 0);
            mMax = Math.max(mMax, 0);
        }
        if (mMax <= mMin) {
            mMax = mMin + 1;
        }
        mLeft = (mAxisLeft.isEnabled() ? 40 : 8) * mDensity;
        mTop = 16 * mDensity;
        mRight = getWidth() - 16 * mDensity;
        mBottom = getHeight() - (getLegend().isEnabled() ? 40 : 24) * mDensity;
    }

    private float xPos(int xIndex) {
        return mLeft + (mRight - mLeft) * (mCount > 1 ? xIndex / (float) (mCount - 1) : 0.5f);
    }

    private float yPos(float val) {
        return mBottom - (mBottom - mTop) * (val - mMin) / (mMax - mMin);
    }

    private void line(Canvas canvas, int color, float x0, float y0, float x1, float y1) {
        mPaint.setColor(color);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawLine(x0, y0, x1, y1, mPaint);
    }

    @Override
    protected void drawData(Canvas canvas) {
        prepare();
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
        }
        YAxis y = mAxisLeft;
        if (y.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setTextSize(y.getTextSize() * mDensity);
            int n = Math.max(y.getLabelCount(), 2);
            for (int i = 0; i < n; i++) {
                float val = mMin + (mMax - mMin) * i / (n - 1), py = yPos(val);
                if (y.isDrawGridLinesEnabled()) {
                    line(canvas, y.getGridColor(), mLeft, py, mRight, py);
                }
                mPaint.setColor(y.getTextColor());
                canvas.drawText(y.getValueFormatter().getFormattedValue(val, y), mLeft - 4 * mDensity, py, mPaint);
            }
            line(canvas, y.getAxisLineColor(), mLeft, mTop, mLeft, mBottom);
        }
        // The right axis gets only its axis line here. MPAndroidChart also draws labels for an
        // enabled right axis.
        if (mAxisRight.isEnabled()) {
            line(canvas, mAxisRight.getAxisLineColor(), mRight, mTop, mRight, mBottom);
        }
        XAxis x = mXAxis;
        if (x.isEnabled()) {
            boolean top = x.getPosition() == XAxis.XAxisPosition.TOP;
            float labelY = top ? mTop - 4 * mDensity : mBottom + (x.getTextSize() + 4) * mDensity;
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(x.getTextSize() * mDensity);
            List<String> labels = mData.getXVals();
            for (int i = 0; i < mCount; i += Math.max(1, (mCount + 5) / 6)) {
                if (x.isDrawGridLinesEnabled()) {
                    line(canvas, x.getGridColor(), xPos(i), mTop, xPos(i), mBottom);
                }
                mPaint.setColor(x.getTextColor());
                canvas.drawText(i < labels.size() ? labels.get(i) : "", xPos(i), labelY, mPaint);
            }
            line(canvas, x.getAxisLineColor(), mLeft, top ? mTop : mBottom, mRight, top ? mTop : mBottom);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(mDensity);
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
        }
        for (LineDataSet set : mData.getDataSets()) {
            drawSet(canvas, set);
        }
        drawHighlight(canvas);
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getYVals();
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (Entry e : entries) {
            if (path.isEmpty()) {
                path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
            } else {
                path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(xPos(entries.get(entries.size() - 1).getXIndex()), mBottom);
            fill.lineTo(xPos(entries.get(0).getXIndex()), mBottom);
            fill.close();
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        canvas.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(set.getValueTextSize() * mDensity);
        for (Entry e : entries) {
            float px = xPos(e.getXIndex()), py = yPos(e.getVal());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, set.getCircleSize() * mDensity, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getValueTextColor());
                canvas.drawText(Utils.formatNumber(e.getVal(), 1, true), px, py - 4 * mDensity, mPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) {
            return;
        }
        float px = xPos(mHighlight.getXIndex()), py = yPos(mHighlightEntry.getVal());
        line(canvas, mData.getDataSets().get(mHighlight.getDataSetIndex()).getHighLightColor(), px, mTop, px, mBottom);
        if (mMarkerView != null) {
            mMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(px + mMarkerView.getXOffset(), py + mMarkerView.getYOffset());
            mMarkerView.draw(canvas);
            canvas.restore();
        }
    }

    /** A touch highlights the entry nearest to it at the touched x index and refreshes the marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        prepare();
        int xIndex = mCount > 1 ? Math.round((event.getX() - mLeft) / (mRight - mLeft) * (mCount - 1)) : 0;
        xIndex = Math.max(0, Math.min(xIndex, mCount - 1));
        float best = Float.MAX_VALUE;
        mHighlight = null;
        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getYVals()) {
                float distance = Math.abs(yPos(e.getVal()) - event.getY());
                if (e.getXIndex() == xIndex && distance < best) {
                    best = distance;
                    mHighlight = new Highlight(xIndex, i);
                    mHighlightEntry = e;
                }
            }
        }
        if (mHighlight != null && mMarkerView != null) {
            mMarkerView.refreshContent(mHighlightEntry, mHighlight);
        }
        invalidate();
        return true;
    }
}
