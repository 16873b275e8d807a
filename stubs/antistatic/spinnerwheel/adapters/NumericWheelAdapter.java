// Stands in for android-spinnerwheel's NumericWheelAdapter: the whole numbers from min to max.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {

    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        mMin = minValue;
        mMax = maxValue;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(mMin + index);
    }
}
