// Stands in for MPAndroidChart's PieDataSet: the slices with their colours, spacing and label colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> mEntries;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private float mSliceSpace;
    private int mValueTextColor = Color.BLACK;

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<PieEntry> getEntries() { return mEntries; }

    public String getLabel() { return mLabel; }

    public void setColors(List<Integer> colors) { mColors = colors; }

    /** Colours repeat when there are fewer colours than entries. */
    public int getColor(int index) {
        return mColors.isEmpty() ? Color.GRAY : mColors.get(index % mColors.size());
    }

    /** Degrees left empty between slices. */
    public void setSliceSpace(float degrees) { mSliceSpace = degrees; }

    public float getSliceSpace() { return mSliceSpace; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }
}
