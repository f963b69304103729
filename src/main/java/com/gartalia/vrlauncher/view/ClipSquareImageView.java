/*
 * Lets the user pan and zoom a picture under a dimmed mask with a circular window, then crops the
 * square around the view center. The drawn image matrix is always baseMatrix, the fit computed
 * once a drawable is laid out, followed by suppMatrix, the user's zoom and pan. Touches pass to
 * GestureController, which feeds a GestureDetector for double taps, a ScaleGestureDetector for
 * pinches and its own drag tracking. Each gesture change goes through updateMatrix, which first
 * shifts the image so it keeps covering the clip square. getClippedBitmap renders into
 * captureCanvas so that onDraw leaves the mask out of the crop.
 */
package com.gartalia.vrlauncher.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * The view is its own touch listener, set in the constructor, and its own global layout listener,
 * registered only while it is attached to a window.
 */
public class ClipSquareImageView extends ImageView implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * if image has been inited
     */
    private boolean initialized;

    ///////////////////////////////////////////////////////////////////////
    // SCALE const values
    private float minScale = 1f;
    /**
     * These limits are compared with getScale, which reads suppMatrix alone, so 1 means the fitted
     * base size; initBaseMatrix may lower minScale below 1 for portrait images.
     */
    private float midScale = 2f;
    private float maxScale = 4f;

    ///////////////////////////////////////////////////////////////////////
    // View required elements
    private Bitmap maskBitmap;

    ///////////////////////////////////////////////////////////////////////
    // matrixes
    /**
     * base matrix is the matrix saving the initial image matrix
     */
    private Matrix baseMatrix = new Matrix();

    /**
     * Post-concatenated after baseMatrix, so its translations are in view pixels; applyMatrix
     * resets it to identity.
     */
    private Matrix suppMatrix = new Matrix();

    /**
     * Reused by every getDrawMatrix call and overwritten each time, so a returned reference is
     * only valid until the next call.
     */
    private Matrix drawMatrix = new Matrix();

    /**
     * temp rect
     */
    private final RectF tempRect = new RectF();

    /**
     * temp float array to get matrix values
     */
    private final float[] matrixValues = new float[9];

    /**
     * GestureController
     */
    private GestureController gestureController;

    /**
     * mask paint
     */
    private final Paint maskPaint = new Paint();

    /**
     * mask color, semi-transparent black
     */
    private int maskColor = Color.parseColor("#8C000000");

    /**
     * onDraw compares the canvas it receives against this one by identity, which is how a capture
     * skips the mask.
     */
    private Canvas captureCanvas;

    /**
     * clip radius
     */
    public static float clipRadius;

    /**
     * inner radius
     */
    private float innerRadius;
    /**
     * clip square size = clipRadius * 2
     */
    private int clipSize;

    /**
     * Radii are density-scaled pixels, and clipSize is the diameter truncated to an int; at
     * density 2, clipRadius is 291, innerRadius 285 and clipSize 582. clipRadius is static, so
     * each new instance overwrites the value every instance reads.
     */
    public ClipSquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);

        float density = getResources().getDisplayMetrics().density;
        clipRadius = 145.5f * density;
        innerRadius = 142.5f * density;

        clipSize = (int) (clipRadius * 2);

        setOnTouchListener(this);

        gestureController = new GestureController(context);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The listener is removed again in onDetachedFromWindow, so callbacks arrive only while
        // the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout()
    {
        // Runs once per view, at the first layout pass that finds a drawable, so an image set
        // after the first layout is fitted too.
        if (!initialized)
        {
            initBaseMatrix();
        }
    }

    /**
     * Portrait or square drawables are scaled to the view width, and minScale becomes clipSize
     * divided by the view width. Landscape drawables are scaled so their height equals clipSize.
     * For a 1080x1920 view, clipSize 582 and a 1000x1500 drawable, the scale is 1.08, minScale is
     * about 0.54, and offsetY is (1920-1620)/2 = 150. For a 2000x1000 drawable the scale is 0.582,
     * offsetX is (1080-1164)/2 = -42 and offsetY is (1920-582)/2 = 669.
     */
    private void initBaseMatrix()
    {
        super.setScaleType(ScaleType.MATRIX);
        Drawable drawable = getDrawable();
        // initialized stays false here, so a later layout pass retries once a drawable is set.
        if (drawable == null)
        {
            return;
        }
        // Set before the view size is read, so onGlobalLayout does not refit on later layout
        // passes.
        initialized = true;
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        Log.d("View","drawableWidth="+drawableWidth+",drawableHeight="+drawableHeight);

        float scale;
        // portrait or square image
        if (drawableWidth <= drawableHeight)
        {
            scale = viewWidth / drawableWidth;
            // if image is portrait it needs to fill one side of view, then need
            // set the min scale that can scale image to fill another side of
            // view
            minScale = clipSize/viewWidth;
        } else
        {
            // if image is landscape then fill the clip square's height at first time
            scale = (float) clipSize / drawableHeight;
        }
        // setScale replaces whatever baseMatrix held, so a refit does not stack on an earlier one.
        baseMatrix.setScale(scale, scale);

        // translate bitmap to center
        if (drawableWidth <= drawableHeight)
        {
            // translate portrait bitmap to center
            float offsetY = (viewHeight - scale * drawableHeight) / 2F;
            if (viewWidth <= viewHeight)
            {
                baseMatrix.postTranslate(0, offsetY);
            }else{
                // In a landscape-shaped view, the portrait image is shifted right by half the
                // width left over beside the clip square.
                baseMatrix.postTranslate((viewWidth-clipSize)/2,offsetY);
            }
        } else
        {
            // translate landscape bitmap to center
            float offsetX = (viewWidth - scale * drawableWidth) / 2F;
            if (viewWidth <= viewHeight){
                baseMatrix.postTranslate(offsetX, (viewHeight - clipSize)/2);
            } else {
                // The result is truncated to whole pixels.
                int offsetY = (int) ((viewHeight-clipSize)/2);
                baseMatrix.postTranslate(offsetX, offsetY);
            }
        }
        // A refit also discards any user zoom and pan, because applyMatrix resets suppMatrix.
        applyMatrix();
    }

    private void applyMatrix()
    {
        if (suppMatrix != null)
        {
            suppMatrix.reset();
            setImageMatrix(getDrawMatrix());
        }
    }

    private Matrix getDrawMatrix()
    {
        // Base first, then supp: user scaling and translation act on the already fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // handleTouch returns true in every case, so this view consumes every touch it receives.
        return gestureController.handleTouch(event);
    }

    /**
     * Combines double-tap zoom, clamped pinch zoom and one-or-more-finger dragging, all written
     * into suppMatrix through updateMatrix.
     */
    private class GestureController extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener
    {

        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private VelocityTracker velocityTracker;
        /**
         * Last focal point (mean of all pointers); each drag step moves the image by the
         * difference from it.
         */
        private float lastFocusX;
        private float lastFocusY;
        private final float touchSlop;
        private boolean isDragging;
        private float lastPointerCount;

        public GestureController(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            final ViewConfiguration configuration = ViewConfiguration
                    .get(context);
            // Minimum focal-point travel, in pixels, before movement counts as a drag.
            touchSlop = configuration.getScaledTouchSlop();
        }

        /**
         * Cycles the zoom around the view center: below midScale goes to midScale, below maxScale
         * goes to maxScale, otherwise back to minScale. With the defaults: 1 → 2, 2 → 4, 4 → 1.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            try
            {
                float scale = getScale();
                float x = getWidth() / 2;
                float y = getHeight() / 2;

                if (scale < midScale)
                {
                    post(new ZoomAnimator(scale, midScale, x, y));
                } else if (scale >= midScale && scale < maxScale)
                {
                    post(new ZoomAnimator(scale, maxScale, x, y));
                } else
                {
                    post(new ZoomAnimator(scale, minScale, x, y));
                }
            } catch (Exception ex)
            {
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();

            if (getDrawable() == null)
            {
                return true;
            }

            // Acts only when there is room to zoom in the requested direction. The factor is then
            // clamped so the result stays in [minScale, maxScale]: at scale 3.5 with factor 1.3
            // the product 4.55 exceeds 4, so the factor becomes 4/3.5 ≈ 1.143.
            if ((scale < maxScale && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f))
            {
                if (scaleFactor * scale < minScale)
                {
                    scaleFactor = minScale / scale;
                }

                if (scaleFactor * scale > maxScale)
                {
                    scaleFactor = maxScale / scale;
                }
                // Scaling is about the view center, not the pinch focus, so the clip square's
                // content stays centered.
                suppMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2,
                        getHeight() / 2);
                updateMatrix();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the detector keep delivering onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
        }

        public boolean handleTouch(MotionEvent ev)
        {
            // Only events the GestureDetector reports as handled, such as the second tap of a
            // double tap, skip pinch and drag handling.
            if (!gestureDetector.onTouchEvent(ev))
            {
                scaleDetector.onTouchEvent(ev);
                float x = 0, y = 0;
                // Get focal point
                final int pointerCount = ev.getPointerCount();
                for (int i = 0; i < pointerCount; i++)
                {
                    x += ev.getX(i);
                    y += ev.getY(i);
                }
                x /= pointerCount;
                y /= pointerCount;

                // Check last and current pointer count are same
                if (pointerCount != lastPointerCount)
                {
                    // A finger landing or lifting moves the mean focal point, so the baseline is
                    // reset to avoid a sudden jump in the image.
                    isDragging = false;
                    if (velocityTracker != null)
                    {
                        velocityTracker.clear();
                    }
                    lastFocusX = x;
                    lastFocusY = y;
                    lastPointerCount = pointerCount;
                }

                // getAction is not masked, so secondary-pointer down and up events match no case;
                // the pointer-count check above handles them.
                switch (ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (velocityTracker == null)
                        {
                            velocityTracker = VelocityTracker.obtain();
                        } else
                        {
                            velocityTracker.clear();
                        }
                        velocityTracker.addMovement(ev);

                        lastFocusX = x;
                        lastFocusY = y;
                        isDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float distanceX = x - lastFocusX;
                        final float distanceY = y - lastFocusY;

                        if (!isDragging)
                        {
                            // Measured from the baseline, which stays fixed until dragging starts:
                            // with touchSlop 16, a move of (10,12) is about 15.6 and does not
                            // start a drag, but later moves keep accumulating from the same point.
                            isDragging = Math.sqrt((distanceX * distanceX)
                                    + (distanceY * distanceY)) >= touchSlop;
                        }

                        if (isDragging)
                        {
                            if (getDrawable() != null)
                            {
                                suppMatrix.postTranslate(distanceX, distanceY);
                                updateMatrix();
                            }

                            // The baseline advances only while dragging, so each step translates
                            // by just the new movement.
                            lastFocusX = x;
                            lastFocusY = y;

                            if (velocityTracker != null)
                            {
                                velocityTracker.addMovement(ev);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Zero never equals a real pointer count, so the next event resets the
                        // drag baseline.
                        lastPointerCount = 0;
                        if (velocityTracker != null)
                        {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Zooms in frames by a fixed 7% step around the focal point, posting itself again until it
     * reaches or passes the target, then corrects the overshoot. From 1 to 2: 1.07^10 ≈ 1.967 is
     * short, 1.07^11 ≈ 2.105 overshoots, and delta 2/2.105 ≈ 0.95 lands on 2.
     */
    private class ZoomAnimator implements Runnable
    {
        private final float targetScale;
        private final float focalX;
        private final float focalY;
        private final float stepScale;

        public ZoomAnimator(float startScale, float targetScale,
                            float focalX, float focalY)
        {
            this.targetScale = targetScale;
            this.focalX = focalX;
            this.focalY = focalY;
            if (startScale < targetScale)
            {
                this.stepScale = 1.07f;
            } else
            {
                this.stepScale = 0.93f;
            }
        }

        @Override
        public void run()
        {
            // Zoom one step around the focal point
            suppMatrix.postScale(stepScale, stepScale, focalX, focalY);
            updateMatrix();

            final float currentScale = getScale();

            // The first branch covers zooming in, the second zooming out; any other case ends the
            // animation with the final correction.
            if ((stepScale > 1f && currentScale < targetScale)
                    || (stepScale < 1f && targetScale < currentScale))
            {
                // We haven't hit our target scale yet, so post ourselves again
                postOnAnimationCompat(ClipSquareImageView.this, this);
            } else
            {
                // We've scaled past our target zoom, so calculate the
                // necessary scale so we're back at target zoom
                final float delta = targetScale / currentScale;
                suppMatrix.postScale(delta, delta,focalX, focalY);
                updateMatrix();
            }
        }
    }

    /**
     * public API
     */

    public final float getScale()
    {
        // Only suppMatrix is read, so the value is relative to the fitted base; nothing here
        // rotates or skews, so MSCALE_X is the uniform scale.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * private utilities
     */

    private void updateMatrix()
    {
        // Clamping happens before the matrix is applied, so the user never sees a frame with a gap
        // inside the clip square.
        centerImage();
        setImageMatrix(getDrawMatrix());
    }

    /**
     * vTrimX and vTrimY are the margins between the view edges and the clip square; on a 1080-wide
     * view with clipSize 582, vTrimX is 249, and an image whose left edge is at 300 gets deltaX
     * -51. If the image is smaller than the square on an axis, both checks fire and the right or
     * bottom correction wins.
     */
    private void centerImage()
    {
        float deltaX = 0, deltaY = 0;
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect != null)
        {
            float width = getWidth();
            float height = getHeight();
            float vTrimY = (height - clipSize)/2;
            float vTrimX = (width - clipSize)/2;
            // keep the image covering the clip zone
            if (rect.top > vTrimY)
            {
                deltaY = vTrimY - rect.top;
            }
            if (rect.bottom < (height-vTrimY))
            {
                deltaY = (height - vTrimY) - rect.bottom;
            }

            if (rect.left > vTrimX)
            {
                deltaX = vTrimX - rect.left;
            }
            if (rect.right < (width - vTrimX))
            {
                deltaX = (width - vTrimX) - rect.right;
            }
            suppMatrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Dims the whole view, paints a white disc of clipRadius, then draws the inner circle with
     * SRC_OUT. Inside that circle the opaque white clears to transparent, leaving a clear window
     * ringed by a white band between innerRadius and clipRadius.
     */
    private void createMask()
    {
        int width = getWidth();
        int height = getHeight();
        maskPaint.setAntiAlias(true);

        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        maskPaint.setColor(maskColor);
        canvas.drawRect(0,0,width,height,maskPaint);
        maskPaint.setColor(Color.WHITE);
        canvas.drawCircle(width / 2, height / 2, clipRadius, maskPaint);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawCircle(width / 2, height / 2, innerRadius, maskPaint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas); // draw the image
        if (canvas == captureCanvas)
        {
            return;
        } else
        {
            if (maskBitmap == null)
            {
                // The mask is built once at the current size and reused by later draws.
                createMask();
            }
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    private RectF getDisplayRect(Matrix matrix)
    {
        RectF rect = null;

        Drawable d = getDrawable();
        if (d != null)
        {
            // Returns the shared tempRect, overwritten by the next call; null when there is no
            // drawable.
            rect = tempRect;
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(tempRect);
        }

        return rect;
    }

    /**
     * utilites that depends os api version
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void postOnAnimationCompat(View view, Runnable r)
    {
        // postOnAnimation runs the step at the next animation frame; older platforms fall back to
        // a fixed 16 ms delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            view.postOnAnimation(r);
        } else
        {
            view.postDelayed(r, 16L);
        }
    }

    /**
     * Renders the full view without the mask, then crops a clipSize square centered in it; on a
     * 1080x1920 view with clipSize 582 the crop starts at (249, 669). The view must already be
     * laid out, since Bitmap.createBitmap rejects zero sizes.
     */
    public Bitmap getClippedBitmap()
    {
        Bitmap pic = Bitmap
                .createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        captureCanvas = new Canvas(pic);
        draw(captureCanvas);
        return Bitmap.createBitmap(pic, (getWidth() - clipSize) / 2,
                (getHeight() - clipSize) / 2, clipSize, clipSize);
    }
}
