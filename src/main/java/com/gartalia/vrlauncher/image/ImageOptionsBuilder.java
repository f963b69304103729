package com.gartalia.vrlauncher.image;

import android.graphics.Bitmap;

import com.e.a.b.c.d;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Defaults set here apply to every image loaded with these options unless a later call overrides
 * them.
 */
public class ImageOptionsBuilder extends DisplayImageOptions.Builder
{

	public ImageOptionsBuilder()
	{
		a(true);
		b(true);
		c(true);
		displayer(new d());
	}
	
	// Uses the same drawable for the empty-uri, loading and failure placeholders
	public ImageOptionsBuilder forResource(int resId)
	{
		// Scaling is exact-stretched and RGB_565 is used, which has no alpha channel and uses half
		// the memory of ARGB_8888.
		c(resId).//
		b(resId).//
		a(resId).//
		imageScaleType(ImageScaleType.EXACTLY_STRETCHED).//
		bitmapConfig(Bitmap.Config.RGB_565);

		return this;
	}
	
	/**
	 * Replaces the displayer set in the constructor; the last call wins.
	 */
	public ImageOptionsBuilder setDisplayer(BitmapDisplayer displayer)
	{
		displayer(displayer);
		return this;
	}

}
