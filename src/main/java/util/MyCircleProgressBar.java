/*
 * Draws a circular progress indicator: a full ring as the track, an arc over it whose sweep is
 * proportional to progress, and the percentage in the centre. setProgress clamps the value to 0
 * through 100 and invalidates the view. onDraw sizes the stroke, radius and text from the smaller
 * padded side on every draw.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条，中间显示百分比
 */
public class MyCircleProgressBar extends View {
    private Paint mPaintCircle, mPaintArc, mPaintText;
    private RectF mRect = new RectF();
    private int progress = 0;

    public MyCircleProgressBar(Context context) {
        this(context, null);
    }

    public MyCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setColor(Color.parseColor("#dddddd"));

        mPaintArc = new Paint();
        mPaintArc.setAntiAlias(true);
        mPaintArc.setStyle(Paint.Style.STROKE);
        mPaintArc.setStrokeCap(Paint.Cap.ROUND);
        mPaintArc.setColor(Color.parseColor("#e05a5a"));

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setColor(Color.parseColor("#e05a5a"));
    }

    /**
     * Out-of-range input is clamped, so -5 shows 0% and 150 shows 100%.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // For a 240 by 240 view with no padding, stroke is 20 and radius 110, so the stroke's
        // outer edge lands at 120 and the ring just fits; the text size is 60.
        float stroke = size / 12;
        float radius = (size - stroke) / 2;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        mPaintCircle.setStrokeWidth(stroke);
        mPaintArc.setStrokeWidth(stroke);
        mPaintText.setTextSize(size / 4);

        canvas.drawCircle(cx, cy, radius, mPaintCircle);
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // 从12点方向顺时针画进度
        canvas.drawArc(mRect, -90, 360f * progress / 100, false, mPaintArc);

        String text = progress + "%";
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // down until the text's visual middle sits on cy.
        float baseline = cy - (mPaintText.descent() + mPaintText.ascent()) / 2;
        canvas.drawText(text, cx, baseline, mPaintText);
    }
}
