/*
 * Base class for every CMS row holder; the adapter calls bind with the position's raw stored data,
 * and each subclass casts that data itself.
 */
package com.gartalia.vrlauncher.action.cms;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CmsViewHolder extends RecyclerView.ViewHolder {

	public CmsViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void bind(Object item, int position);
}
