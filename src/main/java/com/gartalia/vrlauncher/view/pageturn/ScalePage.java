/*
 * Grows a flat textured quad from configured edges until it covers the whole page, moving each
 * edge toward its target on every update() tick. Edges are left, top, right and bottom in page
 * units with y pointing up, so the targets are 0, pageHeight, pageWidth and 0. Messages 10002 and
 * 10001 mark the half-way point and the finish.
 */
package com.gartalia.vrlauncher.view.pageturn;

import android.os.Handler;

public class ScalePage extends TexturedPage {

	float left = 100;
	float top = 250;
	float right = 200;
	float bottom = 100;
	float depth = 0;
	private float stiffness = .5f;
	private float damping = .59f;
	private float bottomVelocity = 0;
	private float topVelocity = 0;
	private float leftVelocity = 0;
	private float rightVelocity = 0;
	/**
	 * Static, so it is shared by every ScalePage; each constructor resets it.
	 */
	private static boolean halfSent = false;

	public ScalePage(Handler handler, PageConfig config) {
		super(handler, config);
		if (config.bounds != null) {
			left = config.bounds[0];
			top = config.bounds[1];
			right = config.bounds[2];
			bottom = config.bounds[3];
		} else {
			left = 0;
			top = 250;
			right = 100;
			bottom = 10;
		}
		depth = 0;
		halfSent = false;
	}

	@Override
	protected void update() {
		switch (config.motion) {
		case Easying:
			easeAnimate();
			break;
		case Spring:
			springAnimate();
			break;
		// No motion: the quad stays at its start bounds and no completion message is posted.
		case Normal:
	        break;
		}
		createBuffers();
	}

	// 10002: half of the animation is done, 10001: the animation is done.
	private void springAnimate() {
		float targetLeft = 0;
		float leftOffset = targetLeft - left;
		leftVelocity += stiffness * leftOffset;
		leftVelocity *= damping;
		left += leftVelocity;

		// Each edge whose offset is larger than the left edge's offset
		// overrides the result of the edges checked before it.
		boolean halfDone = false;
		boolean allDone = false;

		float offset = 0.f - bottom;
		float delta = stiffness * offset;
		bottomVelocity += delta;
		bottomVelocity *= damping;
		bottom += bottomVelocity;
		// With default bounds, bottom's offset of -10 loses to leftOffset 0, while top and right
		// both qualify, so right, checked last, sets the flags.
		if (offset > leftOffset) {
			// |delta| < 2 means the edge is within 4 units of its target; < 0.02 means within
			// 0.04.
			halfDone = Math.abs(delta) < 2.f;
			allDone = Math.abs(delta) < 0.02;
		}

		offset = pageHeight - top;
		delta = stiffness * offset;
		topVelocity += delta;
		topVelocity *= damping;
		top += topVelocity;
		if (offset > leftOffset) {
			halfDone = Math.abs(delta) < 2.f;
			allDone = Math.abs(delta) < 0.02;
		}

		offset = pageWidth - right;
		delta = stiffness * offset;
		rightVelocity += delta;
		rightVelocity *= damping;
		right += rightVelocity;
		if (offset > leftOffset) {
			halfDone = Math.abs(delta) < 2.f;
			allDone = Math.abs(delta) < 0.02;
		}

		if (halfDone) {
			if (!halfSent) {
				postMessage(10002);
				halfSent = true;
			}
		}

		if (allDone) {
			postMessage(10001);
			done = true;
		}
	}

	private void easeAnimate() {
		float off = 0.f - left;
		// Each edge covers 30% of its remaining distance: top moving from 250 to 800 steps 165,
		// then 115.5, and the largest step falls below 0.001 after about 34 ticks.
		float leftDelta = off * 0.3f;
		left += leftDelta;
		off = pageHeight - top;
		float topDelta = off * 0.3f;
		top += topDelta;
		off = pageWidth - right;
		float rightDelta = off * 0.3f;
		right += rightDelta;
		off = 0.f - bottom;
		float bottomDelta = off * 0.3f;
		bottom += bottomDelta;

		// Largest step in size, so an edge moving toward smaller values counts too.
		float deltaMax = Math.max(Math.max(Math.abs(leftDelta), Math.abs(topDelta)),
				Math.max(Math.abs(rightDelta), Math.abs(bottomDelta)));
		if (Math.abs(deltaMax) < 0.02) {
			if (!halfSent) {
				postMessage(10002);
				halfSent = true;
			}
		}

		if (Math.abs(deltaMax) < 0.001) {
			postMessage(10001);
			done = true;
		}
	}

	@Override
	protected void createBuffers() {
		vertices = new float[] { left, top, depth, right, top, depth, left, bottom, depth, right, bottom, depth };

		texCoords = new float[] { 0, 0, textureScaleX, 0, 0, textureScaleY, textureScaleX, textureScaleY };

		// Vertices are top-left, top-right, bottom-left and bottom-right; both triangles are
		// counter-clockwise with y up, so they survive back-face culling in draw().
		indices = new short[] { 1, 0, 2, 1, 2, 3 };

		super.createBuffers();
	}

}
