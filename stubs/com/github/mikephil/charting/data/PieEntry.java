// Stands in for MPAndroidChart's PieEntry: one slice's value and its attached data.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float mValue;
    private final Object mData;

    public PieEntry(float value, Object data) {
        mValue = value;
        mData = data;
    }

    public float getValue() { return mValue; }

    public Object getData() { return mData; }
}
