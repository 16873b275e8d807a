// Stands in for android-spinnerwheel's wheel views (antistatic.spinnerwheel): a vertical wheel of items that keeps its current item; drag to turn it.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * In android-spinnerwheel, AbstractWheel is abstract, and subclasses such as WheelVerticalView
 * draw and scroll it with fling animation. This stub is a concrete View that draws a vertical
 * wheel itself and only steps whole items while dragging, with no fling or animation.
 */
public class AbstractWheel extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private float mLastY;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        mItemHeight = 36 * getResources().getDisplayMetrics().density;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        setCurrentItem(mCurrentItem);
    }

    /** Indexes past either end are brought back to the nearest item. */
    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        mCurrentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mItemHeight * mVisibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** The current item in the middle, its neighbours above and below it, fainter the farther they are. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        float middle = getHeight() / 2f;
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2f;
        for (int offset = -mVisibleItems / 2; offset <= mVisibleItems / 2; offset++) {
            int index = mCurrentItem + offset;
            if (index < 0 || index >= mAdapter.getItemsCount()) {
                continue;
            }
            mPaint.setColor(offset == 0 ? Color.BLACK : Color.argb(255 / (Math.abs(offset) + 1), 0, 0, 0));
            canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f,
                    middle + offset * mItemHeight + baseline, mPaint);
        }
    }

    /** Dragging down by one item's height goes one item back, dragging up one item on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((mLastY - event.getY()) / mItemHeight);
                if (steps != 0) {
                    mLastY -= steps * mItemHeight;
                    setCurrentItem(mCurrentItem + steps);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
