/*
 * Shows an app entry like its parent, but with only the first genre title under the name. It
 * overwrites the slash-joined list that super.showAppItem sets, and a null or empty genre list
 * leaves the text empty.
 */
package com.gartalia.vrlauncher.action.cms;

import android.os.Handler;
import android.view.View;

import com.gartalia.vrlauncher.model.AppItemInfo;

import java.util.List;

public class GenreViewHolder extends AppItemViewHolder {

	public GenreViewHolder(View v, Handler handler) {
		super(v, handler);
	}

	@Override
	protected void showAppItem(final AppItemInfo info) {
		super.showAppItem(info);

        String genreTitle = "";
        List<AppItemInfo.AppGenre> genres = info.genres;
        if (genres != null && genres.size() > 0) {
            genreTitle = genres.get(0).title;
        }
        messageView.setText(genreTitle);
	}
}
