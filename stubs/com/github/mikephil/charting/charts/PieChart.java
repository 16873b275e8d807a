// Stands in for MPAndroidChart's PieChart (com.github.mikephil.charting): a plain pie view that draws its entries.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Extends a plain View, whereas MPAndroidChart's charts extend ViewGroup.
 */
public class PieChart extends View {

    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private PieData mData;
    private boolean mUsePercentValues;
    private boolean mTouchEnabled = true;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Legend getLegend() { return mLegend; }

    public Description getDescription() { return mDescription; }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    /** Percent of the pie's radius. */
    public void setHoleRadius(float percent) { mHoleRadius = percent; }

    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }

    public void setData(PieData data) { mData = data; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch on, this only hands the event to View, whereas MPAndroidChart's pie also
        // rotates on a drag and highlights a tapped slice.
        return mTouchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (entries.isEmpty() || total <= 0f) {
            return;
        }

        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // slices clockwise from the top; the slice space is left as a gap of that many degrees
        float start = -90f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / total;
            mPaint.setColor(set.getColor(i));
            // The gap is capped at half the sweep, so a space of 4 on a 90-degree slice draws 86
            // degrees, starting 2 degrees in; MPAndroidChart reads slice space as dp, not degrees.
            float gap = entries.size() > 1 ? Math.min(set.getSliceSpace(), sweep / 2f) : 0f;
            canvas.drawArc(mOval, start + gap / 2f, sweep - gap, true, mPaint);
            start += sweep;
        }

        if (mTransparentCircleRadius > mHoleRadius) {
            mPaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
        }
        if (mHoleRadius > 0f) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }

        // value labels in the middle of each slice's ring
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(mData.getValueTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        float labelRadius = radius * (1f + mHoleRadius / 100f) / 2f;
        start = -90f;
        for (PieEntry entry : entries) {
            float sweep = 360f * entry.getValue() / total;
            double middle = Math.toRadians(start + sweep / 2f);
            float value = mUsePercentValues ? entry.getValue() / total * 100f : entry.getValue();
            canvas.drawText(mData.getValueFormatter().getFormattedValue(value),
                    cx + (float) (labelRadius * Math.cos(middle)),
                    cy + (float) (labelRadius * Math.sin(middle)) - (mPaint.ascent() + mPaint.descent()) / 2f,
                    mPaint);
            start += sweep;
        }
    }
}
