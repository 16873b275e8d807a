/*
 * Shows a preview grid of template diets in which leftover meals are linked by arrows. onCreate
 * requests the template leftovers chain info asynchronously. On success, fetchedChainInfoList
 * builds a horizontal grid with one span per row and attaches the adapter, the shadow scroll
 * listener and two item decorations. ArrowDecoration reads the adapter's chain info on every draw
 * pass and turns each link into a line, with an arrowhead when the link ends on screen. Its
 * coordinate helpers rebuild item positions from dimension resources, so they rely on the spacing
 * that ItemSpacesDecoration applies.
 */
package com.ixbetix.activities.leftovers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.activities.HomeBackButtonActivity;
import com.ixbetix.helper_classes.LockableScrollView;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.models.ETMMealLeftoversChainInfo;
import com.ixbetix.models.ETMMealLeftoversChainInfoList;
import com.ixbetix.models.ETMTemplateDiet;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.leftovers.LeftoversPreviewAdapter;
import com.ixbetix.recyclerView_parts_advanced.scrollListeners.ShadowTopAndBottomScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with home/back navigation whose grid is built only after the chain info fetch succeeds,
 * so the adapter and decorations do not exist until then.
 */
public class LeftoversPreviewActivity extends HomeBackButtonActivity {

    private RecyclerView mRecyclerView;

    /**
     * Edge shadows handed to ShadowTopAndBottomScrollListener; they are assigned in onCreate after
     * the fetch has been started.
     */
    private View mShadowOnLeft;
    private View mShadowOnRight;
    /**
     * Outer vertical scroller; its scrolling is turned off once the grid turns out to be shorter
     * than it.
     */
    private LockableScrollView mScrollView;

    /**
     * Supplies span sizes, column indices, meal-row checks and chain info by adapter position;
     * ArrowDecoration reads it on every draw.
     */
    private LeftoversPreviewAdapter mAdapter;


    /**
     * Example: diets with 3, 5 and 4 meals give 6 rows; an empty list gives 1.
     */
    private int getMaxNumberOfRows(ETMTemplateDietsList templateDiets) {
        int maxNumMeals = 0;
        for (ETMTemplateDiet templateDiet : templateDiets) {
            maxNumMeals = Math.max(maxNumMeals, templateDiet.diet.getNumMeals());
        }
        // One more row than the most meals in any diet.
        return maxNumMeals + 1;
    }


    /**
     * Runs once the chain info has arrived and wires the grid together: the template diet list and
     * row count are fed to both the layout manager and the adapter, so the two agree on the number
     * of rows.
     */
    private void fetchedChainInfoList(ETMMealLeftoversChainInfoList chainInfoList) {

        ETMTemplateDietsList templateDiets = ETMTemplateDietsList.getTemplateDietsListForLeftovers();

        int numRows = getMaxNumberOfRows(templateDiets);

        // With HORIZONTAL orientation the span count is the number of rows, and items fill each
        // column top to bottom before moving right.
        GridLayoutManager layoutManager = new GridLayoutManager(LeftoversPreviewActivity.this, numRows, GridLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new LeftoversPreviewAdapter(templateDiets, numRows, chainInfoList);

        // Lets the adapter decide how many rows an item covers, so one item can fill a whole
        // column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemSpan(position);
            }
        });


        mRecyclerView.setAdapter(mAdapter);

        // The scroll listener gets the layout manager and the adapter so it can check where the
        // visible items sit against the two shadow views.
        mRecyclerView.addOnScrollListener(new ShadowTopAndBottomScrollListener(layoutManager, mShadowOnLeft, mShadowOnRight, mAdapter));

        mRecyclerView.addItemDecoration(new ArrowDecoration());
        mRecyclerView.addItemDecoration(new ItemSpacesDecoration());

        final ViewTreeObserver viewTreeObserver = mRecyclerView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // When the recycler view ends above the bottom of the scroll view, pad it out and
            // disable vertical scrolling.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver viewTreeObserver = mRecyclerView.getViewTreeObserver();
                    if (!viewTreeObserver.isAlive()) {
                        return;
                    }
                    // The listener removes itself on its first call, so the padding is worked out
                    // only once, from the first layout.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);

                    // Both values are bottoms in their parents' coordinates, not heights. Example:
                    // grid bottom 800 and scroll view bottom 1000 give 200px of bottom padding,
                    // and the outer scroll is locked.
                    int recyclerViewHeight = mRecyclerView.getBottom();
                    int scrollViewHeight = mScrollView.getBottom();
                    if (recyclerViewHeight < scrollViewHeight) {
                        // There is extra height; let's add padding.
                        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                                mRecyclerView.getPaddingRight(), (scrollViewHeight - recyclerViewHeight));
                        mScrollView.setScrollingEnabled(false);
                    }
                }
            });
        }
    }


    /**
     * Gives each item top, left and right spacing but no bottom spacing. Two neighbouring columns
     * are therefore 2 × spacing apart, and rows are one spacing apart, which the arrow coordinate
     * helpers assume.
     */
    private class ItemSpacesDecoration extends RecyclerView.ItemDecoration {

        private int mSpacingInPixels;

        public ItemSpacesDecoration() {
            mSpacingInPixels = getResources().getDimensionPixelSize(R.dimen.leftoversPreviewSpacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = mSpacingInPixels;
            outRect.left = mSpacingInPixels;
            outRect.right = mSpacingInPixels;
        }
    }


    private class ArrowDecoration extends RecyclerView.ItemDecoration {

        /**
         * One line segment in recycler-view coordinates; the color is a color resource id, not a
         * packed ARGB value.
         */
        private class ArrowObject {
            float mStartX;
            float mStartY;
            float mEndX;
            float mEndY;
            boolean mShouldDrawArrowhead;
            int mColor;

            /**
             * Draws the segment, and when asked, a triangular head at the end point. Example: from
             * (0,0) to (100,0) gives dx 100, length 100 and factor 0.12. The base point is (88,0)
             * and the offset is (0,12), so the corners are (88,-12) and (88,12), and the tip is at
             * (100,0).
             */
            private void drawArrow(Canvas canvas) {
                Path path = new Path();

                path.moveTo(mStartX, mStartY);
                path.lineTo(mEndX, mEndY);

                if (mShouldDrawArrowhead) {
                    float dx = mEndX - mStartX, dy = mEndY - mStartY;
                    float theLength = (float) Math.sqrt(dx * dx + dy * dy);
                    // The arrowhead is 12px deep. For segments of 12px or less the factor is 1, so
                    // the corners sit at the start point offset across the line by (dy, dx).
                    float factor = (float) (12);
                    if (factor < theLength) {
                        factor = factor / theLength;
                    }
                    else {
                        factor = 1;
                    }
                    // Point on the line just before the tip, and a perpendicular offset from it.
                    float baseX = (1 - factor) * dx;
                    float baseY = (1 - factor) * dy;
                    float offsetX = factor * dy;
                    float offsetY = factor * dx;

                    // One corner of the barbed end.
                    float sideX = baseX + offsetX + mStartX;
                    float sideY = baseY - offsetY + mStartY;
                    path.moveTo(sideX, sideY);

                    path.lineTo(mEndX, mEndY);

                    // Other corner of the barbed end.
                    path.lineTo(mStartX + (baseX - offsetX), mStartY + (baseY + offsetY));

                    // Back to the first corner to close the arrowhead.
                    path.lineTo(sideX, sideY);
                }
                path.close();

                // FILL_AND_STROKE with a 12px stroke draws the shaft as a thick line and fills the
                // arrowhead triangle.
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(12f);
                paint.setColor(androidx.core.content.ContextCompat.getColor(LeftoversPreviewActivity.this, mColor));
                paint.setAntiAlias(true);
                canvas.drawPath(path, paint);
            }
        }

        /**
         * Draws every leftovers link that touches the completely visible items. X positions are
         * worked out in columns relative to the first and last completely visible items, and Y
         * positions from a single row height.
         */
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);

            GridLayoutManager layoutManager = ((GridLayoutManager)parent.getLayoutManager());
            // Only completely visible items are used as anchors, so a partly scrolled column at
            // either edge counts as off screen.
            int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

            // If either anchor has no view holder, nothing is drawn for this frame.
            if (parent.findViewHolderForAdapterPosition(firstVisibleItemPosition) == null
                    || parent.findViewHolderForAdapterPosition(lastVisibleItemPosition) == null) {
                Log.e("LeftoversPreviewAct", "first or last view null");
                return;
            }
            View firstChildFirstItem = parent.findViewHolderForAdapterPosition(firstVisibleItemPosition).itemView;
            View firstChildLastItem = parent.findViewHolderForAdapterPosition(lastVisibleItemPosition).itemView;
            if (firstChildFirstItem == null || firstChildLastItem == null) {
                Log.e("LeftoversPreviewAct", "first or last view null");
                return;
            }

            // This is the bottom edge (top y plus height) of the first visible item, and it is
            // used as the row height unless the loop below finds a taller item.
            float firstChildViewMidpoint = (firstChildFirstItem.getY() + firstChildFirstItem.getHeight());
            float uniformChildViewHeight = firstChildViewMidpoint;
            // Use the bottom of the first visible item as the row height, unless a later visible
            // item is taller than that.
            for (int i = (firstVisibleItemPosition + 1); i < lastVisibleItemPosition; i++) {
                // Example: the first item has top 10 and height 100, giving 110. If the next item
                // is 150 tall, 150 is used and the search stops.
                float theHeight = parent.findViewHolderForAdapterPosition(i).itemView.getHeight();
                if (theHeight > uniformChildViewHeight) {
                    uniformChildViewHeight = theHeight;
                    break;
                }
            }

            // The right edge of the first anchor and the right edge of the last anchor are the
            // reference points for the X helpers.
            float firstChildMaxX = firstChildFirstItem.getRight();
            float lastChildFirstX = firstChildLastItem.getX();
            float lastChildViewRight = lastChildFirstX + firstChildLastItem.getWidth();

            // Columns are adapter-defined indices; the X helpers count columns relative to these
            // two.
            int firstColumnIndex = mAdapter.getColumnIndexForPosition(firstVisibleItemPosition);
            int lastColumnIndex = mAdapter.getColumnIndexForPosition(lastVisibleItemPosition);

            // Scans every position up to the last visible one, including those scrolled off to the
            // left, because a link that starts off screen can still cross into view.
            for (int i = 1; i <= lastVisibleItemPosition; i++) {
                if (!mAdapter.isMealRow(i)) {
                    continue;
                }
                ETMMealLeftoversChainInfo chainInfo = mAdapter.getChainInfoForPosition(i);
                // A negative connectedToPosition means this meal has no leftovers link.
                if (chainInfo == null || chainInfo.connectedToPosition < 0) {
                    continue;
                }
                ETMMealLeftoversChainInfo connectedChainInfo = mAdapter.getChainInfoForPosition(chainInfo.connectedToPosition);
                if (connectedChainInfo == null) {
                    Log.e("LeftoversPreviewAct", "leftovers chain info pointing to a null leftovers chain info as the next item in the chain");
                    continue;
                }

                // Holds at most one arrow, since the three cases below exclude each other.
                List<ArrowObject> arrowsToDraw = new ArrayList<>(1);

                // Both ends are inside the visible range, so the whole arrow and its head are
                // drawn.
                if (i >= firstVisibleItemPosition && chainInfo.connectedToPosition <= lastVisibleItemPosition) {
                    ArrowObject arrow = new ArrowObject();

                    arrow.mStartX = getChainInfoXOnscreen(chainInfo.column, chainInfo.connectedOnSameDay, true, firstChildMaxX, firstColumnIndex);
                    arrow.mEndX = getChainInfoXOnscreen(connectedChainInfo.column, chainInfo.connectedOnSameDay, false, firstChildMaxX, firstColumnIndex);
                    arrow.mStartY = getChainInfoY(chainInfo.row, chainInfo.connectedOnSameDay, true, uniformChildViewHeight);
                    arrow.mEndY = getChainInfoY(connectedChainInfo.row, chainInfo.connectedOnSameDay, false, uniformChildViewHeight);
                    arrow.mShouldDrawArrowhead = true;

                    arrowsToDraw.add(arrow);
                }
                else if (i < firstVisibleItemPosition && chainInfo.connectedToPosition >= firstVisibleItemPosition) {
                    // The source is off screen to the left. The line starts at a negative x, and
                    // it gets a head only if its target is visible. Otherwise it crosses the
                    // screen to a point right of the last anchor.
                    ArrowObject arrow = new ArrowObject();

                    arrow.mStartX = getChainInfoXOffscreenLeft(chainInfo, firstChildMaxX, firstColumnIndex);
                    if (chainInfo.connectedToPosition <= lastVisibleItemPosition) {
                        arrow.mEndX = getChainInfoXOnscreen(connectedChainInfo.column, chainInfo.connectedOnSameDay, false, firstChildMaxX, firstColumnIndex);
                        arrow.mShouldDrawArrowhead = true;
                    }
                    else {
                        arrow.mEndX = getChainInfoXOffscreenRight(connectedChainInfo, chainInfo.connectedOnSameDay, lastChildViewRight, lastColumnIndex);
                        arrow.mShouldDrawArrowhead = false;
                    }
                    arrow.mStartY = getChainInfoY(chainInfo.row, chainInfo.connectedOnSameDay, true, uniformChildViewHeight);
                    arrow.mEndY = getChainInfoY(connectedChainInfo.row, chainInfo.connectedOnSameDay, false, uniformChildViewHeight);

                    arrowsToDraw.add(arrow);
                }
                else if (i <= lastVisibleItemPosition && chainInfo.connectedToPosition > lastVisibleItemPosition) {
                    // The source is visible but the target lies past the last visible item, so the
                    // line runs off the right edge without a head. Links whose both ends lie left
                    // of the screen match no case and are skipped.
                    ArrowObject arrow = new ArrowObject();

                    arrow.mStartX = getChainInfoXOnscreen(chainInfo.column, chainInfo.connectedOnSameDay, true, firstChildMaxX, firstColumnIndex);
                    arrow.mEndX = getChainInfoXOffscreenRight(connectedChainInfo, chainInfo.connectedOnSameDay, lastChildViewRight, lastColumnIndex);
                    arrow.mStartY = getChainInfoY(chainInfo.row, chainInfo.connectedOnSameDay, true, uniformChildViewHeight);
                    arrow.mEndY = getChainInfoY(connectedChainInfo.row, chainInfo.connectedOnSameDay, false, uniformChildViewHeight);
                    arrow.mShouldDrawArrowhead = false;

                    arrowsToDraw.add(arrow);
                }

                for (ArrowObject arrow : arrowsToDraw) {
                    // The color always comes from the source of the link.
                    arrow.mColor = chainInfo.getParentIndicatorAndArrowColorId();
                    arrow.drawArrow(canvas);
                }
            }
        }

        /**
         * Example: meal width 100, spacing 8 (gap 16) and firstChildMaxX 108. A relative column of
         * 0 gives 108 − 100 = 8, the left edge of the first column. Relative column 1 gives 108 +
         * 19.2 = 127.2. A same-day link then adds 50. A cross-day link adds 93.75 at its start or
         * 6.25 at its end.
         */
        private float getChainInfoXOnscreen(int column, boolean connectedOnSameDay, boolean shouldAppearAfterMouth, float firstChildMaxX, int firstColumnIndex) {
            float mealWidthInPixels = getResources().getDimensionPixelSize(R.dimen.leftoversPreviewMealWidth);
            float gap = 2 * getResources().getDimensionPixelSize(R.dimen.leftoversPreviewSpacing);
            float midpointOfTwoItemsInPixels;

            // Columns are counted from the first visible column; the gap between columns is
            // scaled by 1.2.
            column -= firstColumnIndex;
            midpointOfTwoItemsInPixels = (((1.2f * gap * column) + (mealWidthInPixels * (column - 1))));

            float horizontalBetweenItemsScrollOffset = 0.0f;

            float arrowX = (firstChildMaxX + horizontalBetweenItemsScrollOffset + midpointOfTwoItemsInPixels);
            // Offset within the column: centered for same-day links, otherwise near the right
            // edge for the start of an arrow and near the left edge for its end.
            arrowX += mealWidthInPixels * (connectedOnSameDay ? 0.5f : (shouldAppearAfterMouth ? (1f - 0.0625f) : 0.0625f));

            return arrowX;
        }

        /**
         * Counts columns to the right of the last anchor. Unlike the other two X helpers, it uses
         * the plain gap without the 1.2 factor. Example: width 100, gap 16, one column past it:
         * lastRight + 16 + 0 + 6.25 for a cross-day end.
         */
        private float getChainInfoXOffscreenRight(ETMMealLeftoversChainInfo chainInfo, boolean connectedOnSameDay, float lastChildViewRight, int lastColumnIndex) {
            float mealWidthInPixels = getResources().getDimensionPixelSize(R.dimen.leftoversPreviewMealWidth);
            float gap = 2 * getResources().getDimensionPixelSize(R.dimen.leftoversPreviewSpacing);
            float midpointOfTwoItemsInPixels;

            int columnsFromRight = chainInfo.column - lastColumnIndex;
            midpointOfTwoItemsInPixels = ((gap * columnsFromRight) + (mealWidthInPixels * (columnsFromRight - 1)));

            float horizontalBetweenItemsScrollOffset = 0.0f;

            float arrowX = (lastChildViewRight + horizontalBetweenItemsScrollOffset + midpointOfTwoItemsInPixels);
            arrowX += mealWidthInPixels * (connectedOnSameDay ? 0.5f : 0.0625f);

            return arrowX;
        }

        /**
         * Mirrors the on-screen helper leftwards from the first anchor. Example: width 100,
         * firstChildViewRight 108, gap 16, one column to the left: 8 − 19.2 = −11.2, then −6.25
         * gives −17.45 for a cross-day start.
         */
        private float getChainInfoXOffscreenLeft(ETMMealLeftoversChainInfo chainInfo, float firstChildViewRight, int firstColumnIndex) {
            float mealWidthInPixels = getResources().getDimensionPixelSize(R.dimen.leftoversPreviewMealWidth);
            float gap = 2 * getResources().getDimensionPixelSize(R.dimen.leftoversPreviewSpacing);
            float midpointOfTwoItemsInPixels;

            int columnsFromLeft = firstColumnIndex - chainInfo.column;
            midpointOfTwoItemsInPixels = ((1.2f * gap * columnsFromLeft) + (mealWidthInPixels * (columnsFromLeft - 1)));

            float horizontalBetweenItemsScrollOffset = 0.0f;

            float arrowX = (0.0f + horizontalBetweenItemsScrollOffset - (mealWidthInPixels - firstChildViewRight) - midpointOfTwoItemsInPixels);
            arrowX -= mealWidthInPixels * (chainInfo.connectedOnSameDay ? 0.5f : 0.0625f);

            return arrowX;
        }

        /**
         * Rows start after (row + 1) spacings plus row item heights. Example: spacing 8, height
         * 110, row 2: 24 + 220 = 244. A cross-day end adds 55 (299). A same-day link starts 5/6
         * down its row and ends 1/6 down the target row, so its vertical line stays between the
         * items.
         */
        private float getChainInfoY(int row, boolean connectedOnSameDay, boolean isParentRow, float uniformViewHeightInPixels) {
            float spacingInPixels = getResources().getDimensionPixelSize(R.dimen.leftoversPreviewSpacing);
            float pixelHeightOfGap = ((row + 1) * spacingInPixels);
            float pixelHeightOfAllPreviousItems = (row * uniformViewHeightInPixels);

            float verticalBetweenItemsScrollOffset = 0.0f;

            float arrowY = (0.0f + verticalBetweenItemsScrollOffset + pixelHeightOfGap + pixelHeightOfAllPreviousItems);
            arrowY += uniformViewHeightInPixels * (connectedOnSameDay ? (isParentRow ? 0.8333333f : 0.16666667f) : 0.5f);

            return arrowY;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leftovers_preview);

        // Wraps into 0..6; for example, a shoppingDay of 6 gives 0. The result is passed to
        // jsDayTitleId for the label text.
        int dayNumber = (ETMUserProfile.getSharedProfile().shoppingDay + 1) % 7;
        ((TextView)findViewById(R.id.leftoversPreviewGroceriesText)).setText(getString(R.string.leftoversPreviewGroceriesText, getString(ETMTemplateDietsList.jsDayTitleId(dayNumber))));

        mRecyclerView = (RecyclerView)findViewById(R.id.leftoversPreviewRecyclerView);

        // The grid is built only in success. On failure a toast is shown and the recycler view
        // stays without an adapter.
        ETMMealLeftoversChainInfoList.fetchTemplateChainInfo(new Callback() {
            @Override
            public void success() {
                fetchedChainInfoList(ETMMealLeftoversChainInfoList.getTemplateChainInfoList());
            }

            @Override
            public void failure() {
                Toast.makeText(LeftoversPreviewActivity.this, R.string.leftoversErrorDownload, Toast.LENGTH_SHORT).show();
            }
        });

        // fetchedChainInfoList reads these views when the success callback runs.
        mShadowOnLeft = findViewById(R.id.leftoversShadowLeft);
        mShadowOnRight = findViewById(R.id.leftoversShadowRight);
        mScrollView = ((LockableScrollView)findViewById(R.id.leftoversScrollView));
    }

}
