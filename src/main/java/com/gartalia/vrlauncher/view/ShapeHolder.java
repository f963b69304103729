/*
 * Wraps a ShapeDrawable with x and y offsets and a paint, and reads and resizes the drawable's
 * underlying Shape for its size.
 */
package com.gartalia.vrlauncher.view;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeHolder {
	private Paint paint;
	private float offsetX = 0;
	private float offsetY = 0;
	private ShapeDrawable shape;
	/**
	 * Never read or written.
	 */
	private float scale = 1;

	public ShapeHolder(ShapeDrawable shape) {
		this.shape = shape;
	}

	public void setPaint(Paint value) {
		this.paint = value;
	}

	public void setOffsetX(float value) {
		this.offsetX = value;
	}

	public float getOffsetX() {
		return this.offsetX;
	}

	public void setOffsetY(float value) {
		this.offsetY = value;
	}

	public float getOffsetY() {
		return this.offsetY;
	}

	public ShapeDrawable getShape() {
		return shape;
	}

	/**
	 * Width, height and setSize all go to the Shape inside the drawable, so the drawable must have
	 * been given a Shape, and resizing changes it wherever that drawable is used.
	 */
	public float getWidth() {
		return this.shape.getShape().getWidth();
	}

	public float getHeight() {
		return this.shape.getShape().getHeight();
	}

	public void setSize(float w, float h) {
		this.shape.getShape().resize(w, h);
	}
}
