/*
 * Draws the word "Loading" centred in the view, with three dots to its right that bob up and down
 * out of step, using the current clock time as the only animation state. onDraw reads the time,
 * places each dot and makes sure one handler message is queued. The handler then re-reads the time
 * and invalidates every 50 ms, so the view redraws about 20 times a second while attached.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class LoadingView extends View {
    private Paint mPaintText, mPaintDot;
    private Calendar mCalendar;
    public static final int NEED_INVALIDATE = 35;
    /**
     * Created with no Looper argument, so it runs on the thread that builds the view, which lets
     * handleMessage call invalidate directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NEED_INVALIDATE:
                    mCalendar = Calendar.getInstance();//更新动画
                    invalidate();//重新绘制View
                    // The message re-queues itself, so one message keeps the loop alive. onDraw
                    // checks hasMessages before sending, so it never starts a second loop that
                    // would double the redraw rate.
                    handler.sendEmptyMessageDelayed(NEED_INVALIDATE, 50);
                    break;
            }
        }
    };

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void init(){
        mPaintText= new Paint();
        mPaintText.setAntiAlias(true);    //抗锯齿
        mPaintText.setColor(Color.parseColor("#e05a5a"));
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Wrap-content sizing: with both dimensions AT_MOST the view asks for 500 by 300 pixels.
        // When neither is AT_MOST, the size from super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode== MeasureSpec.AT_MOST) {
            setMeasuredDimension(500, 300);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 300);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(500, heightSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCalendar = Calendar.getInstance();
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);    //抗锯齿
        mPaintText.setTextSize(80);
        mPaintText.setColor(Color.parseColor("#e05a5a"));

        mPaintDot= new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setTextSize(80);
        mPaintDot.setColor(Color.parseColor("#e05a5a"));
        int width = getWidth();
        int height = getHeight();
        int left=getPaddingLeft();
        int right=getPaddingRight();
        int top=getPaddingTop();
        int bottom=getPaddingBottom();
        String textLoading="Loading";
        float widthTextLoading=mPaintText.measureText(textLoading);
        // The full line height is the bounce range; each dot rises at most half of it above the
        // baseline.
        float heightTextLoading=mPaintText.descent() - mPaintText.ascent();
        canvas.drawText("Loading", (width-widthTextLoading) / 2, height / 2, mPaintText);
        int second=mCalendar.get(Calendar.SECOND);
        int millis=mCalendar.get(Calendar.MILLISECOND);
        String strDot=".";
        float widthTextDot=mPaintDot.measureText(strDot);
        float appear,appear2,appear3;

        // 三个点按时间错开上下跳动，奇偶秒方向相反
        if(second%2==0){
            appear=height / 2-(1000-millis)*heightTextLoading/2/1000;
            if(millis>=250){
                // At millis 999 of an even second this gives 251/2000 of the line height, and the
                // odd branch at millis 0 gives 250/2000, so the dot moves smoothly across the
                // second boundary.
                appear2=height / 2-(1250-millis)*heightTextLoading/2/1000;
            }else{
                appear2=height / 2-(750+millis)*heightTextLoading/1000/2;
            }
            if(millis>=500){
                appear3=height / 2-(1500-millis)*heightTextLoading/2/1000;
            }else{
                appear3=height / 2-(500+millis)*heightTextLoading/1000/2;
            }
        }else{
            appear=height / 2-millis*heightTextLoading/1000/2;
            if(millis>=250){
                appear2=height / 2-(millis-250)*heightTextLoading/1000/2;
            }else{
                appear2=height / 2-(250-millis)*heightTextLoading/2/1000;
            }
            if(millis>=500){
                appear3=height / 2-(millis-500)*heightTextLoading/1000/2;
            }else{
                appear3=height / 2-(500-millis)*heightTextLoading/2/1000;
            }
        }
        canvas.save();
        // (width + widthTextLoading)/2 is the right edge of the centred word; the dots start one
        // dot width past it and step by one dot width each.
        canvas.drawText(strDot, (width + widthTextLoading)/2+widthTextDot, appear, mPaintDot);
        canvas.save();
        canvas.drawText(strDot, (width + widthTextLoading)/2+2*widthTextDot, appear2, mPaintDot);
        canvas.save();
        canvas.drawText(strDot, (width + widthTextLoading)/2+3*widthTextDot, appear3, mPaintDot);
        canvas.restore();
        // one redraw chain: the handler keeps it going, so a draw starts it only when none is queued
        if (!handler.hasMessages(NEED_INVALIDATE)) {
            handler.sendEmptyMessage(NEED_INVALIDATE);
        }
    }

    /**
     * Removing the pending message stops the loop. Without it the handler would keep re-queuing
     * itself and invalidating a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the next draw after the view is attached again starts the chain anew
        handler.removeMessages(NEED_INVALIDATE);
    }
}
