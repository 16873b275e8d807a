// Stands in for target-tooltip (it.sephiroth.android.library.tooltip): a text bubble at a point of an activity's window.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class Tooltip {

    /** Tooltips shown or waiting for their show delay. */
    private static final List<TooltipViewImpl> sLive = new ArrayList<>();

    private Tooltip() {}

    /**
     * The stub has only TOP and BOTTOM, while the library's Gravity also has LEFT, RIGHT and
     * CENTER.
     */
    public enum Gravity { TOP, BOTTOM }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView tooltip);

        void onTooltipShown(TooltipView tooltip);

        void onTooltipHidden(TooltipView tooltip);
    }

    /**
     * The stub has only show and setTextColor, while the library's TooltipView also has hide,
     * remove, setText and other methods.
     */
    public interface TooltipView {
        void show();

        void setTextColor(int color);
    }

    /** What a touch inside or outside the bubble does: close it, and/or keep the touch from the views below. */
    public static final class ClosePolicy {
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static final class Builder {
        final int id;
        Point point;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy policy = new ClosePolicy();
        long closeAfter;
        Callback callback;
        int styleId;
        CharSequence text;
        long showDelay;

        public Builder(int id) { this.id = id; }

        public Builder anchor(Point point, Gravity gravity) {
            this.point = point;
            this.gravity = gravity;
            return this;
        }

        /** A positive timeout closes the tooltip that many milliseconds after it shows. */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.policy = policy;
            closeAfter = timeout;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /** The stand-in draws no arrow either way. */
        public Builder withArrow(boolean arrow) { return this; }

        /** A text appearance for the bubble's text. */
        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder showDelay(long delay) {
            showDelay = delay;
            return this;
        }

        public Builder build() { return this; }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(findActivity(context), context, builder);
    }

    /** Closes the tooltip with that id in the context's activity. */
    public static void remove(Context context, int id) {
        Activity activity = findActivity(context);
        for (TooltipViewImpl tooltip : new ArrayList<>(sLive)) {
            if (tooltip.mActivity == activity && tooltip.mBuilder.id == id) {
                tooltip.close(false, false);
            }
        }
    }

    public static void removeAll(Context context) {
        Activity activity = findActivity(context);
        for (TooltipViewImpl tooltip : new ArrayList<>(sLive)) {
            if (tooltip.mActivity == activity) {
                tooltip.close(false, false);
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A see-through layer over the whole window holding the bubble; it takes the touches. */
    private static final class TooltipViewImpl extends FrameLayout implements TooltipView {
        final Activity mActivity;
        final Builder mBuilder;
        private final TextView mText;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        TooltipViewImpl(Activity activity, Context context, Builder builder) {
            super(context);
            mActivity = activity;
            mBuilder = builder;
            mText = new TextView(context);
            if (builder.styleId != 0) {
                // The stub applies the style id only as the text's appearance and always draws the
                // fixed dark background below. In the library, the id names the tooltip's own
                // style, whose attributes also set the bubble's colours and look.
                mText.setTextAppearance(builder.styleId);
            }
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            mText.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(230, 48, 48, 48));
            background.setCornerRadius(padding);
            mText.setBackground(background);
            mText.setText(builder.text);
            addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void show() {
            sLive.add(this);
            mHandler.postDelayed(this::attach, mBuilder.showDelay);
        }

        private void attach() {
            if (mActivity == null || mActivity.isFinishing() || mBuilder.point == null) {
                sLive.remove(this);
                if (mBuilder.callback != null) mBuilder.callback.onTooltipFailed(this);
                return;
            }
            ((ViewGroup) mActivity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (mBuilder.callback != null) mBuilder.callback.onTooltipShown(this);
            if (mBuilder.closeAfter > 0) {
                mHandler.postDelayed(() -> close(false, false), mBuilder.closeAfter);
            }
        }

        @Override
        public void setTextColor(int color) {
            mText.setTextColor(color);
        }

        /** Centred on the anchor's x, above the anchor for TOP and below it for BOTTOM, kept inside the layer. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int w = mText.getMeasuredWidth();
            int h = mText.getMeasuredHeight();
            int x = Math.max(0, Math.min(mBuilder.point.x - w / 2, getWidth() - w));
            int y = mBuilder.gravity == Gravity.TOP ? mBuilder.point.y - h : mBuilder.point.y;
            y = Math.max(0, Math.min(y, getHeight() - h));
            mText.layout(x, y, x + w, y + h);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            boolean inside = event.getX() >= mText.getLeft() && event.getX() < mText.getRight()
                    && event.getY() >= mText.getTop() && event.getY() < mText.getBottom();
            ClosePolicy policy = mBuilder.policy;
            if (inside ? policy.insideClose : policy.outsideClose) {
                close(true, inside);
            }
            return inside ? policy.insideConsume : policy.outsideConsume;
        }

        void close(boolean fromUser, boolean containsTouch) {
            mHandler.removeCallbacksAndMessages(null);
            // one waiting for its delay just goes
            if (!sLive.remove(this) || getParent() == null) {
                return;
            }
            ((ViewGroup) getParent()).removeView(this);
            if (mBuilder.callback != null) {
                mBuilder.callback.onTooltipClose(this, fromUser, containsTouch);
                mBuilder.callback.onTooltipHidden(this);
            }
        }
    }
}
