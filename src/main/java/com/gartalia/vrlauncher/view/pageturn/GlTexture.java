package com.gartalia.vrlauncher.view.pageturn;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Handles the creation of OpenGL textures, taking in to account non-power-of-two
 * bitmap sizes.
 */
public class GlTexture {
	private int[] textureIds = new int[] { 0 };
	private int textureWidth;
	private int textureHeight;
	private int imageWidth;
	private int imageHeight;
	private boolean released;

	private GlTexture() {
		released = false;
	}

	public static GlTexture create(Bitmap bitmap, GL10 gl) {
		GlTexture out = new GlTexture();

		// Textures must be power-of-two. Calculate the actual size of the
		// Android bitmaps. These values are needed to set up the texcoords
		int width = Integer.highestOneBit(bitmap.getWidth() - 1) << 1;
		int height = Integer.highestOneBit(bitmap.getHeight() - 1) << 1;

		out.imageWidth = bitmap.getWidth();
		out.imageHeight = bitmap.getHeight();
		out.textureWidth = width;
		out.textureHeight = height;

		// Create a texture object to apply to model
		gl.glGenTextures(1, out.textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, out.textureIds[0]);

		// Set filtering
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// Allocate the power-of-two texture, then copy the bitmap into it.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);

		return out;
	}

	public void release(GL10 gl) {
		if (textureIds[0] != 0) {
			gl.glDeleteTextures(1, textureIds, 0);
		}
		textureIds[0] = 0;
		released = true;
	}

	public boolean isReleased() {
		return released;
	}

	public int[] getTextureIds() {
		return textureIds;
	}

	public int getTextureWidth() {
		return textureWidth;
	}

	public int getTextureHeight() {
		return textureHeight;
	}
}
