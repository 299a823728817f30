/*
 * Lays out a navigation bar built from a four-child layout, placing three children per pass: a
 * left view, a right view, and a center view. The center is the child at index 1 while searchView
 * is visible and the title at index 2 otherwise. onMeasure sizes both side views first and then
 * measures the center against the width left after reserving twice the wider side. onLayout gives
 * both sides an equal slot set by the wider side, margins included, so the center slot stays
 * centered on the bar.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlevik.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavBarLayout extends ViewGroup {
    public final Logger logger = LoggerFactory.getLogger(NavBarLayout.class.getSimpleName());

    /**
     * The visibility of this view picks the center child in both onMeasure and onLayout, so both
     * passes agree.
     */
    public final View searchView;

    public NavBarLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        LayoutInflater.from(context).inflate(R.layout._navbar, this, true);
        searchView = findViewById(R.id.nav_bar_search);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning MarginLayoutParams makes XML margins available, and onLayout casts each
        // child's params to that type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed state is shown at once because this layout does not scroll.
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Enforces the four-child contract before indices 0 to 3 are read.
        if (getChildCount() != 4) {
            throw new IllegalStateException("NavBarLayout requires exactly 4 children.");
        }
        // The center child is the search view (index 1) when it is visible, otherwise the title (index 2).
        boolean hasSearch = searchView.getVisibility() == VISIBLE;
        View leftButton = getChildAt(0);
        // Whichever child fills the center must be a TextView, or this cast throws.
        TextView title = hasSearch ? (TextView)getChildAt(1) : (TextView)getChildAt(2);
        View rightButton = getChildAt(3);

        MarginLayoutParams leftLp = (MarginLayoutParams)leftButton.getLayoutParams();
        MarginLayoutParams rightLp = (MarginLayoutParams)rightButton.getLayoutParams();
        MarginLayoutParams centerLp = (MarginLayoutParams)title.getLayoutParams();

        // Example: a left view of 48 with margins 8 and 8 gives 64, a right view of 100 with
        // margins 0 and 4 gives 104, so both slots use 104.
        final int sideSize = Math.max(leftButton.getMeasuredWidth() + leftLp.leftMargin + leftLp.rightMargin, rightButton.getMeasuredWidth() + rightLp.leftMargin + rightLp.rightMargin);


        Rect leftRect = new Rect();
        leftRect.left = leftLp.leftMargin;
        leftRect.top = leftLp.topMargin;
        leftRect.bottom = (b - t) - leftLp.bottomMargin;

        // This is sort of gross, but anchors the left rect right by using the side size and the right margin.
        leftRect.right = leftRect.left + sideSize - leftLp.rightMargin;

        // The copy is only a starting point, since every edge is set again below.
        Rect rightRect = new Rect(leftRect);
        rightRect.right = (r - l) - rightLp.rightMargin;
        rightRect.top = rightLp.topMargin;
        rightRect.bottom = (b - t) - rightLp.bottomMargin;
        // Anchors the right rect left by using the side size and the margin.
        rightRect.left = rightRect.right - sideSize + rightLp.rightMargin;

        Rect centerRect = new Rect();
        // The center slot keeps a one-pixel gap from each side slot plus its own margins.
        centerRect.left = leftRect.right + 1 + centerLp.leftMargin;
        centerRect.right = rightRect.left - 1 - centerLp.rightMargin;
        centerRect.top = centerLp.topMargin;
        centerRect.bottom = (b - t) - centerLp.bottomMargin;

        Rect layoutRect = new Rect();
        // Gravity.apply fits each measured size into its slot, and layoutRect is reused as the
        // output for all three children.
        Gravity.apply(Gravity.LEFT | Gravity.CENTER_VERTICAL, leftButton.getMeasuredWidth(), leftButton.getMeasuredHeight(), leftRect, layoutRect);
        leftButton.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);

        Gravity.apply(Gravity.RIGHT | Gravity.CENTER_VERTICAL, rightButton.getMeasuredWidth(), rightButton.getMeasuredHeight(), rightRect, layoutRect);
        rightButton.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);

        Gravity.apply(Gravity.CENTER, title.getMeasuredWidth(), title.getMeasuredHeight(), centerRect, layoutRect);
        title.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int tot_width = MeasureSpec.getSize(widthMeasureSpec);

        boolean hasSearch = searchView.getVisibility() == VISIBLE;
        View leftButton = getChildAt(0);
        View title = hasSearch ? getChildAt(1) : getChildAt(2);
        View rightButton = getChildAt(3);

        // Marking two thirds of the width as used caps each side view at about a third; e.g. a
        // width of 300 leaves 100, less padding and margins.
        measureChildWithMargins(leftButton, widthMeasureSpec, tot_width * 2 / 3, heightMeasureSpec, 0);
        measureChildWithMargins(rightButton, widthMeasureSpec, tot_width * 2 / 3, heightMeasureSpec, 0);
        // The center is measured after the sides because it uses their widths; e.g. width 360 with
        // sides 48 and 60 marks 120 as used and leaves 240.
        measureChildWithMargins(title, widthMeasureSpec, (0 + Math.max(leftButton.getMeasuredWidth(), rightButton.getMeasuredWidth())) * 2, heightMeasureSpec, 0);

        logger.debug("left {} center {} right {} tot {}", leftButton.getMeasuredWidth(),
                title.getMeasuredWidth(),
                rightButton.getMeasuredWidth(),
                tot_width);
        // The bar's own size comes from its suggested minimum and the specs, never from the
        // children's measured sizes.
        setMeasuredDimension(resolveSizeAndState(getSuggestedMinimumWidth(), widthMeasureSpec, 0),
                resolveSizeAndState(getSuggestedMinimumHeight(), heightMeasureSpec, 0));
    }
}
