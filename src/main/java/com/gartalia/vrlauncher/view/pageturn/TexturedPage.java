package com.gartalia.vrlauncher.view.pageturn;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured square with some fancy transform animation.
 */
public abstract class TexturedPage {

	protected PageConfig config;

	protected boolean done = false;
	/**
	 * Reset on each tick but never read.
	 */
	private int frameCount;
	private long lastTickTime;
	private long frameIntervalNs;
	private Handler handler;

	protected float[] vertices;
	protected float[] colors;
	protected float[] normals;
	protected short[] indices;
	protected float[] texCoords;

	protected float posX;
	protected float posY;
	private float rotation;

	private FloatBuffer colorBuffer;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private FloatBuffer normalBuffer;
	private ShortBuffer indexBuffer;

	private GlTexture texture;
	private Bitmap bitmap;

	protected float pageWidth;
	protected float pageHeight;
	protected float textureScaleY;
	protected float textureScaleX;

	public static class PageConfig {

		public enum EffectType {
			Folding, Scale
		}

		public enum MotionType {
			Normal, Easying, Spring
		}

		EffectType effect;
		MotionType motion;
		public int[] bounds;

		public PageConfig() {
			effect = EffectType.Folding;
			motion = MotionType.Easying;
		}

		public PageConfig(EffectType type, MotionType motion) {
			effect = type;
			this.motion = motion;
		}

	}

	public TexturedPage(Handler handler, PageConfig config) {
		this.handler = handler;
		this.config = config;

		frameCount = 0;
		// One sixtieth of a second in nanoseconds, about 16,666,666, so update() runs at most 60
		// times per second.
		frameIntervalNs = 1000000000l / 60;

		posX = 0.0f;
		posY = 0.0f;
		rotation = 0.0f;
	}

	/**
	 * uploadTexture() is called by the renderer thread before each frame is
	 * drawn. If a captured bitmap is pending, it loads it into the texture and
	 * computes the scale factors used for the UV coordinates of the mesh to
	 * account for power-of-two restrictions.
	 */
	protected synchronized void uploadTexture(GL10 gl) {

		// Only a pending capture triggers an upload, so the texture is rebuilt just once per
		// captured view.
		if (bitmap != null) {
			if (texture != null) {
				texture.release(gl);
			}

			texture = GlTexture.create(bitmap, gl);

			// Adjust the texture coordinates to account for the difference
			// between the actual width/height of the bitmap and the
			// power-of-two
			// dimensions of the texture object.
			pageWidth = bitmap.getWidth();
			pageHeight = bitmap.getHeight();
			// The fraction of the power-of-two texture the bitmap fills; a 300 pixel wide bitmap
			// in a 512 texture gives 0.586, the largest U coordinate of the mesh.
			textureScaleX = bitmap.getWidth() / (float) texture.getTextureWidth();
			textureScaleY = bitmap.getHeight() / (float) texture.getTextureHeight();
			PageRenderer.checkError(gl);

			// The pixels now live in the GL texture, so the bitmap is freed and the field cleared
			// to mark nothing pending.
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void releaseTexture() {
		// Drops the reference without deleting the GL name, which is used when the surface and its
		// context were recreated.
		texture = null;
	}

	/**
	 * captureView() is called by the UI thread whenever the view to be applied
	 * to the mesh has changed. The captured bitmap is picked up by the GL
	 * thread from the 'bitmap' field; the second argument is not used.
	 */
	public synchronized void captureView(View view, Bitmap outBitmap) {
		// Written on the UI thread and read on the GL thread, both under this page's lock, so a
		// capture made during an upload stays pending for the next frame; a null result leaves
		// nothing to upload.
		bitmap = PageUtils.captureBitmap(view);
	}

	/**
	 * update() is implemented by derived classes and is called by the renderer
	 * thread at most 60 times per second to allow the page to update its state.
	 */
	protected abstract void update();

	/**
	 * drawFrame() is called by the renderer thread whenever a frame needs to be
	 * drawn. It first uploads any pending bitmap, then, while the animation is
	 * not done, calls update() at most 60 times per second to allow the
	 * derived class to apply any transformations to the mesh prior to drawing.
	 */

	public void drawFrame(GL10 gl) {

		// See if need to initialize and upload the texture.
		uploadTexture(gl);

		// Once done, the page keeps drawing its last pose without calling update() again.
		if (done) {
			draw(gl);
		} else {

			// See if it's time for a frame tick.
			if (System.nanoTime() - lastTickTime >= frameIntervalNs) {
				frameCount = 0;
				lastTickTime = System.nanoTime();

				// Update the page's vertices / state.
				update();

				// Not read anywhere in the drawing code.
				rotation += 5;
			}
			draw(gl);
		}
	}

	/**
	 * Converts the float arrays defined by the derived classes into java.nio
	 * buffers for OpenGL ES 1.x.
	 */
	protected void createBuffers() {
		vertexBuffer = toFloatBuffer(vertices);
		indexBuffer = toShortBuffer(indices);

		// Texture, colour and normal arrays are optional; draw() skips each one that is null.
		if (texCoords != null) {
			textureBuffer = toFloatBuffer(texCoords);
		}

		if (colors != null) {
			colorBuffer = toFloatBuffer(colors);
		}

		if (normals != null) {
			normalBuffer = toFloatBuffer(normals);
		}
	}

	/**
	 * draw() issues the OpenGL ES commands to draw the page in the current pose.
	 */
	public void draw(GL10 gl) {

		// Don't draw unless the vertex buffer was generated by a
		// derived class's update function
		if (this.vertexBuffer == null)
			return;

		// Use anti-clockwise front faces and cull back-facing triangles.
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// Enable GLES to paint the object
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		if (this.normals != null) {
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

			// Tell OpenGL how to use the buffer
			gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);

			PageRenderer.checkError(gl);
		}

		// Enable blending (alpha transparency)
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Draw with opaque white as the base colour
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		if (this.colors != null) {
			// Enable use of colour arrays
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			// Fill the colour buffer
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);

			PageRenderer.checkError(gl);
		}

		// Texturing is enabled only once a texture exists, so frames before the first upload draw
		// untextured.
		if (this.texCoords != null && isTextureValid(texture)) {
			// Enable use of textures

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			// Fill the texture buffer
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

			// The wrap modes above apply to whatever texture was bound before; this bind comes
			// after them.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureIds()[0]);

			PageRenderer.checkError(gl);

		}

		gl.glPushMatrix();

		// Point out where the vertex buffer is
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// Draw the vertices as triangles, based on the Index Buffer information
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);

		PageRenderer.checkError(gl);

		gl.glPopMatrix();

		// Must match the enabling condition above so client state is switched off exactly as often
		// as it was on.
		if (this.texCoords != null && isTextureValid(texture)) {
			// Disable use of textures
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		PageRenderer.checkError(gl);

		// Disable the client state before leaving
		if (colors != null) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		gl.glDisable(GL10.GL_BLEND);

		if (this.normals != null)
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		// disable the culling
		gl.glDisable(GL10.GL_CULL_FACE);
	}

	private boolean isTextureValid(GlTexture texture) {
		return texture != null && !texture.isReleased();
	}

	protected void postMessage(int msg) {
		handler.sendEmptyMessage(msg);
	}

	protected float toRadians(float degrees) {
		return (float) (Math.PI * degrees / 180);
	}

	private FloatBuffer toFloatBuffer(float[] array) {
		// Direct buffers in native byte order are required for GL client-side arrays; 4 bytes per
		// float.
		ByteBuffer buffer = ByteBuffer.allocateDirect(array.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = buffer.asFloatBuffer();
		floatBuffer.put(array);
		// Rewound so GL reads from the first element.
		floatBuffer.position(0);
		return floatBuffer;
	}

	private ShortBuffer toShortBuffer(short[] array) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(array.length * 2);
		buffer.order(ByteOrder.nativeOrder());
		ShortBuffer shortBuffer = buffer.asShortBuffer();
		shortBuffer.put(array);
		shortBuffer.position(0);
		return shortBuffer;
	}
}
