/*
 * Clips an ImageView to a centred circle and can ring it with a border in the indicator colour.
 * onLayout stores the view size in bounds. draw paints a white disc into an offscreen layer, draws
 * the image into a second layer composited with SRC_IN so only pixels over the disc survive, and
 * then strokes the border.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrador.vrstore.R;

public class RoundImageview extends ImageView {
	
	private final RectF bounds = new RectF();
	
	private final Paint maskPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private final Paint borderPaint = new Paint();
	
	private boolean borderVisible = true;
	
	public RoundImageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RoundImageview(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		
		//mask paint
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		//background paint
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(0xffffffff);
		
		final float density = getResources().getDisplayMetrics().density;
		
		//border paint
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(getResources().getColor(R.color.indicator_select));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density * 2);
	}
	
	public void setBorderVisible(boolean visible){
		borderVisible = visible;
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int width = getWidth();
		final int height = getHeight();
		bounds.set(0,0, width, height);
	}
	
	@Override
	public void draw(Canvas canvas) {
		//draw round mask
		canvas.saveLayer(bounds, backgroundPaint, Canvas.ALL_SAVE_FLAG);
		// The radius comes from the width alone, less the stroke width: at 100 px wide and density
		// 2 the stroke is 4 px, so the disc radius is 46.
		canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, bounds.right / 2
				- borderPaint.getStrokeWidth(), backgroundPaint);
		
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		// Restoring the inner layer composites the image through maskPaint onto the disc; the
		// outer restore below then merges the result onto the canvas.
		canvas.restore();
		
		if(borderVisible){
			// At 100 px wide the ring radius is 48 with a 4 px stroke, so it spans 46 to 50 and
			// hugs the disc out to the view edge.
			canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, 
					(bounds.right - borderPaint.getStrokeWidth()) / 2,
					borderPaint);
		}
		canvas.restore();
	}
	
}
