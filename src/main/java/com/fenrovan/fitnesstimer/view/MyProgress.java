/*
 * Draws a rectangle in the accent colour from the left edge, as wide as the share mProgress /
 * mMaxProgress of the view's width. Each setter calls invalidate, so a change redraws the bar; the
 * getProgress and setProgress pair is what an ObjectAnimator needs for a "progress" property.
 */
package com.fenrovan.fitnesstimer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenrovan.fitnesstimer.R;

/**
 * A bar showing how much of its maximum is left; "progress" is animated by ObjectAnimator.
 */
public class MyProgress extends View {
    private final Paint mPaint = new Paint();
    /**
     * 100 until setMaxProgress changes it.
     */
    private int mMaxProgress = 100;
    private int mProgress;

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(context.getResources().getColor(R.color.accent));
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The float cast avoids integer division: progress 25 of 100 on a 400 px view fills 400 *
        // 0.25 = 100 px.
        canvas.drawRect(0, 0, getWidth() * (float) mProgress / mMaxProgress, getHeight(), mPaint);
    }
}
