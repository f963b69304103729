/*
 * Animates a page mesh of horizontal strips whose fold angle moves toward 90 degrees, one step per
 * update() tick from TexturedPage.drawFrame. The chosen motion rule advances angle, posts 10002
 * once near the end and 10001 on completion, and sets done so that drawFrame stops calling
 * update(). createBuffers() then rebuilds every array from angle and from the page size set when
 * the texture was uploaded.
 */
package com.gartalia.vrlauncher.view.pageturn;

import android.os.Handler;

/**
 * A page that folds away in horizontal segments, each segment rotating about
 * its horizontal axis as the fold angle grows.
 */
public class FoldingPage extends TexturedPage {

	private final float maxAngle = 90;
	private float angle;
	private float foldSpeed = 2.0f;
	private int segments = 4;
	private boolean halfSent;
	private float damping = .9f;
	private float stiffness = .5f;
	private float velocity = 0;

	public FoldingPage(Handler handler, PageConfig config) {
		super(handler, config);
		angle = 0;
		halfSent = false;
	}

	/**
	 * update() is called by the renderer thread at up to 60Hz to advance the
	 * fold animation and rebuild the mesh.
	 */
	@Override
	protected void update() {
		switch (config.motion) {
		case Easying:
			foldEasing();
			break;
		case Spring:
			foldSpring();
			break;
		case Normal:
			foldLinear();
			break;
		}
		createBuffers();
	}

	// 10002: half of the animation is done, 10001: the animation is done.
	private void foldLinear() {
		// Two degrees per tick from 0: tick 43 reaches 86 and posts 10002; tick 46 reaches 92,
		// which is clamped to 90 and ends the fold.
		angle += foldSpeed;
		if (angle > 85.5 && !halfSent) {
			postMessage(10002);
			halfSent = true;
		}
		if (angle > maxAngle) {
			angle = maxAngle;
			postMessage(10001);
			done = true;
		}
	}

	private void foldEasing() {
		// Each tick covers a tenth of the remaining distance (9 degrees, then 8.1, ...); speed
		// drops below 1 past 80 degrees and below 0.1 past 89, where angle snaps to 90.
		float speed = (maxAngle - angle) / 10;
		angle += speed;
		if (Math.abs(speed) < 1.0f && !halfSent) {
			postMessage(10002);
			halfSent = true;
		}
		if (Math.abs(speed) < 0.1) {
			angle = maxAngle;
			postMessage(10001);
			done = true;
		}
	}

	private void foldSpring() {
		// From rest at 0, velocity goes to 40.5 and then 58.725, so angle overshoots to about 99.2
		// on the second tick. The thresholds test offset before this tick's move, and the final
		// move has no snap to maxAngle.
		float offset = (maxAngle - angle) * stiffness;
		velocity += offset;
		velocity *= damping;
		if (Math.abs(offset) < 0.1 && !halfSent) {
			postMessage(10002);
			halfSent = true;
		}
		if (Math.abs(offset) < 0.01) {
			postMessage(10001);
			done = true;
		}
		angle += velocity;
	}

	/**
	 * Builds the vertex, texture coordinate, index and normal arrays for the
	 * current angle and number of segments, then converts them into buffers.
	 */
	@Override
	protected void createBuffers() {
		// Two top-edge vertices plus four per strip (two at its crease, two at its lower edge), so
		// 4 strips give 18 vertices.
		int vertexCount = segments * 4 + 2;
		int indexCount = segments * 4 * 3;
		int normalCount = segments * 4 * 3;
		float segmentHeight = this.pageHeight / segments;

		vertices = new float[vertexCount * 3];
		texCoords = new float[vertexCount * 2];
		indices = new short[indexCount];
		normals = new float[normalCount];

		// Top edge of the page.
		vertices[0] = 0.0f;
		vertices[1] = pageHeight;
		vertices[2] = 0;

		texCoords[0] = 0.0f;
		texCoords[1] = 0.0f;

		vertices[3] = pageWidth - 0;
		vertices[4] = pageHeight;
		vertices[5] = 0;

		texCoords[2] = textureScaleX;
		texCoords[3] = 0.0f;

		// At angle 0 every row sits at pageHeight, with creases segmentHeight/2 behind the page.
		// At 90 the rows lie segmentHeight apart on z = 0. For example, with pageHeight 800, 4
		// strips and angle 30, lower edges sit at 800 - 100i and creases at depth about -86.6.
		float sine = (float) Math.sin(toRadians(angle));
		float cosine = (float) Math.cos(toRadians(angle));

		for (int i = 1; i <= segments; i++) {
			vertices[i * 12 - 6] = 0.0f;
			vertices[i * 12 - 5] = pageHeight - (i - 1 + 0.5f) * segmentHeight * sine;
			vertices[i * 12 - 4] = (float) (-0.5 * segmentHeight * cosine);

			texCoords[i * 8 - 4] = 0.0f;
			texCoords[i * 8 - 3] = textureScaleY * (i - 0.5f) / segments;

			vertices[i * 12 - 3] = pageWidth - 0;
			vertices[i * 12 - 2] = pageHeight - (i - 0.5f) * segmentHeight * sine;
			vertices[i * 12 - 1] = (float) (-0.5 * segmentHeight * cosine);

			texCoords[i * 8 - 2] = textureScaleX;
			texCoords[i * 8 - 1] = textureScaleY * (i - 0.5f) / segments;

			vertices[i * 12] = 0.0f;
			vertices[i * 12 + 1] = pageHeight - i * segmentHeight * sine;
			vertices[i * 12 + 2] = 0;

			texCoords[i * 8] = 0.0f;
			texCoords[i * 8 + 1] = textureScaleY * i / segments;

			vertices[i * 12 + 3] = pageWidth - 0;
			vertices[i * 12 + 4] = pageHeight - i * segmentHeight * sine;
			vertices[i * 12 + 5] = 0;

			texCoords[i * 8 + 2] = textureScaleX;
			texCoords[i * 8 + 3] = textureScaleY * i / segments;
		}

		for (int i = 0; i < segments; i++) {
			// Each strip has four triangles, wound counter-clockwise as seen from +z to match the
			// GL_CCW front face and back-face culling in draw().
			indices[i * 12] = (short) (1 + i * 4);
			indices[i * 12 + 1] = (short) (i * 4);
			indices[i * 12 + 2] = (short) (2 + i * 4);

			normals[i] = 0;
			normals[i + 1] = -cosine;
			normals[i + 2] = sine;

			indices[i * 12 + 3] = (short) (1 + i * 4);
			indices[i * 12 + 4] = (short) (2 + i * 4);
			indices[i * 12 + 5] = (short) (3 + i * 4);

			normals[i + 3] = 0;
			normals[i + 4] = -cosine;
			normals[i + 5] = sine;

			indices[i * 12 + 6] = (short) (3 + i * 4);
			indices[i * 12 + 7] = (short) (2 + i * 4);
			indices[i * 12 + 8] = (short) (4 + i * 4);

			normals[i + 6] = 0;
			normals[i + 7] = cosine;
			normals[i + 8] = sine;

			indices[i * 12 + 9] = (short) (3 + i * 4);
			indices[i * 12 + 10] = (short) (4 + i * 4);
			indices[i * 12 + 11] = (short) (5 + i * 4);

			normals[i + 9] = 0;
			normals[i + 10] = cosine;
			normals[i + 11] = sine;

		}

		super.createBuffers();
	}
}
