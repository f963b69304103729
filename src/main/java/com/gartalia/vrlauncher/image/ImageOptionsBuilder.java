/*
 * Universal Image Loader display-options builder preset with memory and disk caching, EXIF-aware
 * orientation and a plain bitmap displayer. forResource and setDisplayer adjust the preset and
 * return this, so calls chain before build().
 */
package com.gartalia.vrlauncher.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageOptionsBuilder extends DisplayImageOptions.Builder
{

	public ImageOptionsBuilder()
	{
		cacheInMemory(true);
		cacheOnDisk(true);
		considerExifParams(true);
		displayer(new SimpleBitmapDisplayer());
	}
	
	// Uses the same drawable for the empty-uri, loading and failure placeholders
	public ImageOptionsBuilder forResource(int resId)
	{
		// EXACTLY_STRETCHED scales the image to the target size, enlarging if needed, and RGB_565
		// stores two bytes per pixel with no alpha channel.
		showImageForEmptyUri(resId).//
		showImageOnLoading(resId).//
		showImageOnFail(resId).//
		imageScaleType(ImageScaleType.EXACTLY_STRETCHED).//
		bitmapConfig(Bitmap.Config.RGB_565);

		return this;
	}
	
	public ImageOptionsBuilder setDisplayer(BitmapDisplayer displayer)
	{
		displayer(displayer);
		return this;
	}

}
