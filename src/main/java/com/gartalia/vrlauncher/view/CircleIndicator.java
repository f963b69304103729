/*
 * Draws one dot per ViewPager page plus a highlight dot that moves to the current page.
 * setViewPager rebuilds the dots from the adapter count and registers a page listener; the
 * listener stores a position and scroll fraction, onLayout turns them into pixel offsets, and
 * onDraw paints the dots and then the highlight inside an offscreen layer. The fill mode decides
 * both when the highlight moves, once per selected page or continuously while scrolling, and how
 * its paint combines with the dots under it.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.gartalia.vrlauncher.StyleableIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播pager的指示器控件, 支持设置颜色和大小，间隔等
 */

public class CircleIndicator extends View {

    private ViewPager viewPager;

    private ShapeHolder selectedDot;
    private List<ShapeHolder> dots;

    //data
    private float dotRadius;
    private float dotSpacing;
    private int inactiveColor;
    private int activeColor;
    private Alignment alignment;
    private FillMode fillMode;

    //defaults
    private final int defaultRadius = 10;
    /**
     * These defaults are used only inside readAttributes, which runs only when the view is
     * inflated with attributes; radius and spacing defaults are in pixels.
     */
    private final int defaultSpacing = 40;
    private final int defaultInactiveColor = 0xFF0000FF;
    private final int defaultActiveColor = 0xFFFF0000;
    private final int defaultAlignment = Alignment.CENTER.ordinal();
    private final int defaultFillMode = FillMode.SOLO.ordinal();

    public enum Alignment {
        LEFT, CENTER, RIGHT,BOTTOM //指示器的对齐方式
    }

    public enum FillMode{//指示器ViewPager滚动的展示模式
        INSIDE, OUTSIDE, SOLO
    }

    /**
     * Page index and scroll fraction toward the next page; onLayout reads them to place the
     * highlight.
     */
    private int selectedPosition;
    private float selectedOffset;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        dots = new ArrayList<>();

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indices 0 to 5 are positions within circleIndicatorAttrs, not attribute ids.
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.circleIndicatorAttrs);
            dotRadius = array.getDimensionPixelSize(0, defaultRadius);
            dotSpacing = array.getDimensionPixelSize(1, defaultSpacing);
            inactiveColor = array.getColor(2, defaultInactiveColor);
            activeColor = array.getColor(3, defaultActiveColor);
            // The integer attribute is used as an enum ordinal, so 0 to 3 mean LEFT, CENTER,
            // RIGHT, BOTTOM in declaration order, and likewise 0 to 2 for INSIDE, OUTSIDE, SOLO.
            int alignModeInt = array.getInt(4, defaultAlignment);
            alignment = Alignment.values()[alignModeInt];
            int fillModeInt = array.getInt(5, defaultFillMode);
            fillMode = FillMode.values()[fillModeInt];
            array.recycle();
        }
    }

    /**
     * Passing null or a pager whose adapter is empty leaves no dots and no highlight. Otherwise
     * the old dots are discarded and rebuilt, so call this again after the page count changes;
     * each call adds another listener to the given pager.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        dots.clear();
        // With no dots there is nothing to select; onLayout and onDraw skip a null selected dot.
        selectedDot = null;
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
            return;
        }
        // The selection follows the pager's current page, not the previous pager's.
        selectedPosition = viewPager.getCurrentItem();
        createDots();
        createSelectedDot();
        addPageListener();
        invalidate();
    }

    private void addPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // INSIDE and OUTSIDE follow the finger: the highlight moves by the scroll fraction
                // on every scroll callback.
                if (fillMode != FillMode.SOLO) {
                    updatePosition(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // SOLO jumps once per selected page, always with a zero offset.
                if (fillMode == FillMode.SOLO) {
                    updatePosition(position, 0);
                }
            }
        });
    }

    private void updatePosition(int position, float offset) {
        selectedPosition = position;
        selectedOffset = offset;
        // requestLayout is needed because the highlight's position is computed in onLayout, not in
        // onDraw.
        requestLayout();
        invalidate();
    }

    private void createDots() {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            OvalShape circle = new OvalShape();
            ShapeDrawable circleDrawable = new ShapeDrawable(circle);
            ShapeHolder shapeHolder = new ShapeHolder(circleDrawable);

            Paint paint = circleDrawable.getPaint();
            paint.setColor(inactiveColor);
            paint.setAntiAlias(true);
            shapeHolder.setPaint(paint);
            dots.add(shapeHolder);
        }
    }

    private void createSelectedDot() {
        OvalShape circle = new OvalShape();
        ShapeDrawable circleDrawable = new ShapeDrawable(circle);
        selectedDot = new ShapeHolder(circleDrawable);
        Paint paint = circleDrawable.getPaint();
        paint.setColor(activeColor);
        paint.setAntiAlias(true);
        //切换模式
        switch (fillMode) {
            case INSIDE: {
                // SRC_ATOP keeps the highlight only where dots are already drawn in the layer, so
                // mid-scroll it fills part of two dots.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                break;
            }
            case OUTSIDE: {
                // SRC_OVER paints the whole highlight on top, including the gap between dots while
                // scrolling.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                break;
            }
            case SOLO: {
                // SRC replaces the layer pixels under the highlight with its own colour.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                break;
            }
        }
        selectedDot.setPaint(paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = getWidth();
        final int height = getHeight();

        if (selectedDot == null || dots == null) {
            return;
        }

        layoutDots(width, height);
        moveSelectedDot(selectedPosition, selectedOffset);
    }

    private void layoutDots(int width, int height) {
        // Dots are centred vertically: each top edge sits at half the height minus the radius,
        // raised further by offset.
        final float y = height * 0.5f;
        final float startOffset = computeStartOffset(width);

        for (int i = 0; i < dots.size(); i++) {
            final ShapeHolder shapeHolder = dots.get(i);
            shapeHolder.setSize(dotRadius * 2, dotRadius * 2);
            shapeHolder.setOffsetY(y-dotRadius -offset);

            // Example: radius 10 and spacing 40 give a 60 px pitch, so with a start of 80 the dots
            // sit at 80, 140 and 200.
            float x = startOffset + i * (dotSpacing + dotRadius * 2);
            shapeHolder.setOffsetX(x);
        }
    }

    private float computeStartOffset(int width) {
        float startOffset = 0.0f;

        if (alignment != Alignment.LEFT) { //切换对齐方式时
            // Row width is n dots plus n-1 gaps: three dots of radius 10 and spacing 40 give
            // 3*60-40 = 140. In a 300 px view CENTER starts at 80, and any other non-LEFT
            // alignment, BOTTOM included, starts at 160; a row wider than the view starts at 0.
            float dotsWidth = dots.size() * (dotRadius * 2 + dotSpacing) - dotSpacing;
            if (width < dotsWidth) {
                return startOffset;
            }
            startOffset = alignment == Alignment.CENTER
                    ? (width - dotsWidth) / 2
                    : width - dotsWidth;
        }

        return startOffset;
    }

    private void moveSelectedDot(int position, float offset) {
        // position must index dots, which holds one entry per page counted when setViewPager last
        // ran.
        ShapeHolder shapeHolder = dots.get(position);
        selectedDot.setSize(shapeHolder.getWidth(), shapeHolder.getHeight());

        // The highlight slides by one pitch times the scroll fraction: at position 1 with offset
        // 0.5 and a 60 px pitch it sits at 140 + 30 = 170.
        float newX = shapeHolder.getOffsetX() + (dotSpacing + dotRadius * 2) * offset;
        selectedDot.setOffsetX(newX);
        selectedDot.setOffsetY(shapeHolder.getOffsetY());
    }

    // extra upward shift of the dots
    private int offset = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen layer gives the highlight's transfer mode only the dots to combine with,
        // not whatever lies behind this view; restoreToCount composites the layer back.
        final int saveCount = canvas.saveLayer(0, 0, getWidth(),getHeight(), null, Canvas.ALL_SAVE_FLAG);
        for (ShapeHolder shapeHolder : dots) {
            canvas.save();
            canvas.translate(shapeHolder.getOffsetX(), shapeHolder.getOffsetY());
            ShapeDrawable dot = shapeHolder.getShape();
            dot.draw(canvas);
            canvas.restore();
        }

        if (selectedDot != null) {
            canvas.save();
            canvas.translate(selectedDot.getOffsetX(), selectedDot.getOffsetY());
            ShapeDrawable selected = selectedDot.getShape();
            selected.draw(canvas);
            canvas.restore();
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Only stored; it takes effect at the next layout, since nothing here requests one.
     */
    public void setDotRadius(float dotRadius) {
        this.dotRadius = dotRadius;
    }

    public void setDotSpacing(float dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    /**
     * Only stored; existing dots keep their paint until setViewPager rebuilds them.
     */
    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
    }

    /**
     * Only stored; the current highlight keeps its paint until setViewPager rebuilds it.
     */
    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    /**
     * Only stored; dots move at the next layout.
     */
    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * The page listener reads the new mode at once, but the highlight's transfer mode changes only
     * when setViewPager rebuilds it.
     */
    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

}
