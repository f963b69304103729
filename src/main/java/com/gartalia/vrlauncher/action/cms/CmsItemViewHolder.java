/*
 * Binds one CMS list entry to a tile: its title, its score, an optional highlight and a poster
 * image loaded asynchronously by the image loader. The vertical flag is fixed when the holder is
 * built. It picks both the placeholder drawable and whether the tile or the horizontal image URL
 * is fetched. A click on the tile opens the album detail screen for album types and otherwise
 * starts playback through PlayerLauncher.
 */
package com.gartalia.vrlauncher.action.cms;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartalia.vrlauncher.DetailActivity;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.manager.PlayerLauncher;
import com.gartalia.vrlauncher.model.CmsItemable;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.CmsVedioBaseInfo;
import com.gartalia.vrlauncher.moduleInfo.SubTitleInfo;
import com.valrador.vrstore.R;

import java.util.ArrayList;

public class CmsItemViewHolder extends CmsViewHolder {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private ImageView logoView;
	private TextView scoreView;
	private TextView titleView;
	private TextView highlightView;
	private boolean vertical;
	/**
	 * Built once in the constructor and reused for every bind, with a 300 ms fade-in and a
	 * placeholder that matches the orientation.
	 */
	private DisplayImageOptions displayOptions;
	
	public CmsItemViewHolder(View view, boolean vertical) {
		super(view);
		this.context = view.getContext();
		this.vertical = vertical;
		logoView = (ImageView) view.findViewById(R.id.iv_item_logo);
		scoreView = (TextView) view.findViewById(R.id.tv_commend_grade);
		titleView = (TextView) view.findViewById(R.id.tv_item_name);
		highlightView = (TextView) view.findViewById(R.id.tv_highlight);
		if (this.vertical) {
			displayOptions = new ImageOptionsBuilder().forResource(R.drawable.default_movie_tile).setDisplayer(new FadeInBitmapDisplayer(300)).build();
		} else {
			displayOptions = new ImageOptionsBuilder().forResource(R.drawable.default_movie_horizontal).setDisplayer(new FadeInBitmapDisplayer(300)).build();
		}
	}

	@Override
	public void bind(Object obj, int index) {
		final CmsModuleInfo.CmsItem cmsItem = (CmsModuleInfo.CmsItem) obj;
		// When the entry or its item is null, nothing is updated or rebound, so the views and
		// click listener keep whatever an earlier bind set.
		if (null != cmsItem && null != cmsItem.item) {
			final CmsItemable itemable = cmsItem.item;
			titleView.setText(itemable.getTitle());
			// A score of three or more characters is split by size: "8.5" shows "8" at 11sp and
			// ".5" at 9sp, and any characters after the third keep the view's default size;
			// shorter scores are shown unstyled.
			if (itemable.getScore().length() >= 3) {
				Spannable score = new SpannableString(itemable.getScore());
				score.setSpan(new AbsoluteSizeSpan(11 , true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				score.setSpan(new AbsoluteSizeSpan(9 , true), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				scoreView.setText(score);
			} else {
				scoreView.setText(itemable.getScore());
			}


			String highlight = itemable.getHighlight();
			// findViewById returns null when the inflated layout has no tv_highlight view, and
			// then the highlight is skipped.
			if (null != highlightView) {
				highlightView.setText(highlight);
			}
			String logoUrl ;
			if(vertical){
				logoUrl = AppIconHelper.getTileImageUrl(itemable);
			} else {
				logoUrl = AppIconHelper.getHorizontalImageUrl(itemable);
			}
			imageLoader.displayImage(logoUrl, logoView, displayOptions);
			// A new listener is set on every bind, capturing this bind's cmsItem and itemable, so
			// a recycled view always acts on its current entry.
			itemView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The type is matched by its string value; only "ALBUM" and "ALBUM_DCSH" open
					// the detail screen, and every other value takes the playback path.
					if (cmsItem.type.value.equals("ALBUM") || cmsItem.type.value.equals("ALBUM_DCSH")) {
						DetailActivity.start(context, itemView, itemable.getId(), vertical);
					} else {	// are always video
						String name = itemable.getTitle();
						int itemId = itemable.getId();
						int videoId = itemable.getVideoId();

						int stereoMode = 0;
						ArrayList<SubTitleInfo> subtitles = null;
						// Only the first film's stereo mode and subtitles are used; with no films
						// the player gets mode 0 and null subtitles.
						CmsVedioBaseInfo info = (CmsVedioBaseInfo)itemable;
						if (info != null && info.films != null
								&& info.films.size() > 0) {
							stereoMode = info.films.get(0).mode;
							subtitles = info.films.get(0).subtitles;
						}
						PlayerLauncher launcher = new PlayerLauncher(context);
						launcher.play(stereoMode, null, subtitles, name, itemId, videoId, false);
					}
				}
			});
		}
	}
}
