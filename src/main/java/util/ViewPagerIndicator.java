/*
 * Draws a row of page titles for a ViewPager, colouring the selected title and sliding an
 * underline beneath the titles as pages scroll. setViewPager registers a listener whose scroll
 * callback stores the page index and fraction in mCurrent and mOffset, and whose selection
 * callback recolours the titles; dispatchDraw places the line from those fields and the child
 * bounds. setItemClickEvent reads the viewPager field, so setViewPager must run before a title is
 * tapped.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 横向的标签栏，子 TextView 为各页标题；当前页标题高亮并在下方画一条横线
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#e05a5a");

    private ViewPager viewPager;
    private Paint mPaint;
    private int mCurrent = 0;
    private float mOffset = 0;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(COLOR_HIGHLIGHT);
    }

    public void setViewPager(ViewPager viewPager, int pos) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager reports the left page of the pair on screen and a fraction toward the
                // next page, so these two values serve both scroll directions.
                mCurrent = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                highLightText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(pos);
        // Set directly so the line sits under pos even if no scroll callback follows.
        mCurrent = pos;
        mOffset = 0;
        highLightText(pos);
    }

    public void setItemClickEvent() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final int j = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(j);
                }
            });
        }
    }

    // 当前标题高亮，其余恢复普通颜色
    private void highLightText(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(i == pos ? COLOR_HIGHLIGHT : COLOR_NORMAL);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View current = getChildAt(mCurrent);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = getChildAt(mCurrent + 1);
        // Both edges move toward the next child: with current spanning 0 to 100, next 100 to 220
        // and an offset of 0.5, the line runs from 50 to 160; the last child has no next one, so
        // its line stays put.
        if (next != null && mOffset > 0) {
            left += (next.getLeft() - current.getLeft()) * mOffset;
            right += (next.getRight() - current.getRight()) * mOffset;
        }
        // Three density-independent pixels: at density 2 the line is 6 pixels tall, drawn after
        // the children so it lies on top of them.
        float lineHeight = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), mPaint);
    }
}
