/*
 * Draws a download bar from three drawables instead of the stock progress drawable. The background
 * fills the full width in a vertically centered band, the fill runs from the left to the progress
 * point, and a thumb is drawn centered on that point. progressWidth, computed in onMeasure,
 * converts the progress ratio into pixels; the maximum is fixed at 100.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.gartalia.common.util.ClassLogger;
import com.valrador.vrstore.R;

public class DownloadProgressBar extends ProgressBar
{

    /**
     * Measured width minus horizontal padding; onDraw uses it only for the fill and thumb
     * positions, while the background spans the canvas width from 0.
     */
    private int progressWidth;

    private Drawable thumbDrawable; // 滑动按钮

    private ClassLogger logger = new ClassLogger(DownloadProgressBar.class);


    private Drawable backgroundDrawable; // 默认进度条背景

    private Drawable progressFillDrawable; //进度条填充色

    private Paint paint;

    public DownloadProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initResources();
    }

    public DownloadProgressBar(Context context)
    {
        this(context, null);
        initResources();
    }

    private void initResources()
    {
        setHorizontalScrollBarEnabled(true);
        setMax(100);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbDrawable = getResources().getDrawable(R.drawable.ic_bar_holo);
        backgroundDrawable = getResources().getDrawable(R.drawable.ic_bar_bg);
        progressFillDrawable = getResources().getDrawable(R.drawable.ic_bar_progress);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        progressWidth = getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        if (thumbDrawable != null)
        {
            // Centers the background band vertically: on a 40-pixel-high canvas with a 10-pixel
            // background, top is 15.
            int top = (canvas.getHeight() - backgroundDrawable.getIntrinsicHeight() )/2;

            backgroundDrawable.setBounds(0, top, canvas.getWidth(), backgroundDrawable.getIntrinsicHeight() +top);

            backgroundDrawable.draw(canvas);

            // Multiplying by 1.0f forces float division; progress 30 of 100 with progressWidth 500
            // gives progressPos 150.
            float progressRatio = 1.0f * getProgress()/getMax();//进度ratio
            float progressPos = progressWidth * progressRatio;//进度在progressbar上的位置
            logger.log("progressPos="+progressPos);
            logger.log("mProgressDrawable="+progressFillDrawable.getIntrinsicWidth()
            +",progressHeight=="+ progressFillDrawable.getIntrinsicHeight()+",clip="+canvas.getClipBounds());
            // The fill runs from 0 to the progress point, with the same vertical band as the
            // background. It is drawn before the thumb, which lies over its end.
            progressFillDrawable.setBounds(0, top, (int) (progressPos), (top + backgroundDrawable.getIntrinsicHeight()));
            progressFillDrawable.draw(canvas);
            //draw thumb
            if(progressPos > 0)
            {
                // The thumb is centered on the progress point, and its left edge is capped at
                // progressWidth minus half the thumb width.
                int thumbPos = (int) (progressPos - thumbDrawable.getIntrinsicWidth()/2);
                if(thumbPos > progressWidth - thumbDrawable.getIntrinsicWidth()/2)
                {
                    thumbPos = progressWidth - thumbDrawable.getIntrinsicWidth()/2;
                }
                // The thumb is drawn from the top of the canvas at its own height, not in the
                // background's centered band.
                thumbDrawable.setBounds(thumbPos, 0, (thumbPos + thumbDrawable.getIntrinsicWidth()), thumbDrawable.getIntrinsicHeight());
                thumbDrawable.draw(canvas);
            }
        }
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
    }

    /**
     * Same as setProgress, synchronized on the bar like onMeasure and onDraw.
     */
    public synchronized void setProgressSync(int progress)
    {
        setProgress(progress);
    }
}
