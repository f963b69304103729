/*
 * Adds a rank badge to the task-style app entry. Positions 0, 1 and 2 get the first, second and
 * third badge drawables, and every other position hides the badge.
 */
package com.gartalia.vrlauncher.action.cms;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.valrador.vrstore.R;

public class RankingViewHolder extends AppTaskViewHolder {
	private ImageView rankingIcon;

	public RankingViewHolder(View v, Handler handler) {
		super(v, handler);
		rankingIcon = (ImageView) v.findViewById(R.id.img_ranking);
	}

	@Override
	public void bind(Object item, int position) {

		super.bind(item, position);

		if (position == 0) {
			rankingIcon.setImageResource(R.drawable.ic_game_first);
			rankingIcon.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			rankingIcon.setImageResource(R.drawable.ic_game_second);
			rankingIcon.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			rankingIcon.setImageResource(R.drawable.ic_game_third);
			rankingIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space so that rows line up. The reset is needed because
			// a recycled holder may still show a badge from a top-three position.
			rankingIcon.setVisibility(View.INVISIBLE);
		}
	}
}
