/*
 * Flattens a list of CMS components into one RecyclerView sequence. Position 0 is a footer slot,
 * and each component then contributes a title row followed by one row per content item. buildItems
 * records each position's view type and data in two SparseArrays, which getItemViewType and
 * getItem read. createItemHolder turns a view type into a holder sized on a 12-column staggered
 * grid, and binding hands the position's data straight to that holder's bind.
 */
package com.gartalia.vrlauncher.action.cms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsComponent;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;

public class CmsAdapter extends RecyclerView.Adapter<CmsViewHolder> {
	private ClassLogger log = new ClassLogger(CmsAdapter.class);

	protected final LayoutInflater inflater;
	/**
	 * A single view instance, shared by every holder created in the default branch of
	 * createItemHolder.
	 */
	private final View footerView;

	/**
	 * Counts the positions buildItems has filled. getItemCount returns it, so it must match the
	 * keys stored in itemTypes and items.
	 */
	protected int itemCount = 0;
	@SuppressLint("UseSparseArrays")
	protected SparseArray<Integer> itemTypes = new SparseArray<Integer>();
	protected SparseArray<Object> items = new SparseArray<Object>();

	@Override
    public void onBindViewHolder(CmsViewHolder viewHolder, int position) {
        bindItemHolder(viewHolder, position);

    }

    @Override
    public CmsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }


	public CmsAdapter(Context context, List<CmsComponent> components,
                      View footerView) {
		this.inflater = LayoutInflater.from(context);
		this.footerView = footerView;
		buildItems(components);
	}

	protected void buildItems(List<CmsComponent> components) {
		// When called from the constructor, itemCount is 0 here, so the footer slot lands at key 0
		// with null data.
		itemTypes.put(itemCount, 4); // first item uses the footer view
		items.put(itemCount, null);
		itemCount = 1;

		// Example: component A holding a GAME item and an ALBUM item, followed by component B with
		// no items, gives 0 footer (4), 1 title A (0), 2 GAME (2), 3 ALBUM (1), 4 title B (0), and
		// itemCount ends at 5.
		int size = components.size();
		for (int i = 0; i < size; i++) {
			CmsComponent component = components.get(i);
			ArrayList<CmsItem> contents = component.contents;

			itemTypes.put(itemCount, 0); // add title for a component
			items.put(itemCount, components.get(i));
			itemCount++;
			for (CmsItem item : contents) {
				// type.value is compared as an exact, case-sensitive string, and any value other
				// than ALBUM, MODEL or GAME becomes type 3.
				if (item.type.value.equals("ALBUM")
						|| item.type.value.equals("MODEL")) {
					itemTypes.put(itemCount, 1); // add items
				} else if (item.type.value.equals("GAME")) {
					itemTypes.put(itemCount, 2); // add app item
				} else {
					itemTypes.put(itemCount, 3); // add task item
				}
				items.put(itemCount, item);
				itemCount++;
			}
		}
	}

	public CmsViewHolder createItemHolder(ViewGroup parent, int viewType) {
		CmsViewHolder viewHolder;
		log.debug("viewType=" + viewType);
		switch (viewType) {
		case 0: // add title for a component
			View titleView = inflater.inflate(R.layout.item_home_title, parent,
					false);
			// The span field sets the span out of 12 columns: 12 fills the row, 6 gives
			// two per row, 4 gives three.
			StaggeredGridLayoutManager.LayoutParams titleParams = (StaggeredGridLayoutManager.LayoutParams) titleView
					.getLayoutParams();
			titleParams.span = 12;
			titleView.setLayoutParams(titleParams);
			viewHolder = new TitleViewHolder(titleView);
			break;

		case 1: // add item card
			View albumView = inflater.inflate(R.layout.item_homemovie_gridview,
					parent, false);
			StaggeredGridLayoutManager.LayoutParams albumParams = (StaggeredGridLayoutManager.LayoutParams) albumView
					.getLayoutParams();
			albumParams.span = 6;
			albumView.setLayoutParams(albumParams);
			// Types 1 and 5 both use CmsItemViewHolder and differ only in layout, span and the
			// boolean passed.
			viewHolder = new CmsItemViewHolder(albumView, false);
			break;
		case 5:
			View albumViewV = inflater
					.inflate(R.layout.item_homemovie_vertical, parent, false);
			StaggeredGridLayoutManager.LayoutParams albumParamsV = (StaggeredGridLayoutManager.LayoutParams) albumViewV
					.getLayoutParams();
			albumParamsV.span = 4;
			albumViewV.setLayoutParams(albumParamsV);
			viewHolder = new CmsItemViewHolder(albumViewV, true);
			break;
		case 6:
			View galleryView = inflater.inflate(
					R.layout.item_homegallery_gridview, parent, false);
			StaggeredGridLayoutManager.LayoutParams galleryParams = (StaggeredGridLayoutManager.LayoutParams) galleryView
					.getLayoutParams();
			galleryParams.span = 6;
			galleryView.setLayoutParams(galleryParams);
			viewHolder = new MovieViewHolder(galleryView);
			break;
		case 7: // game item cut title
			View cutTitleView = inflater.inflate(R.layout.view_game_cut_title, parent,
					false);
			StaggeredGridLayoutManager.LayoutParams cutTitleParams = (StaggeredGridLayoutManager.LayoutParams) cutTitleView
					.getLayoutParams();
			cutTitleParams.span = 12;
			cutTitleView.setLayoutParams(cutTitleParams);
			viewHolder = new TitleViewHolder(cutTitleView);
			break;

		case 8:// game category item title
			View gameCategoryTitle = inflater.inflate(
					R.layout.item_game_head_title, parent, false);
			StaggeredGridLayoutManager.LayoutParams headTitleParams = (StaggeredGridLayoutManager.LayoutParams) gameCategoryTitle
					.getLayoutParams();
			headTitleParams.span = 12;
			gameCategoryTitle.setLayoutParams(headTitleParams);
			viewHolder = new TitleViewHolder(gameCategoryTitle);
			break;

		// Type 4, the footer slot, and any type without its own case land here. The holder's bind
		// ignores its data, which is null for the footer.
		default:
			// footer view
			StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) footerView.getLayoutParams();
			params.span = 12;
			footerView.setLayoutParams(params);
			viewHolder = new CmsViewHolder(footerView) {
				@Override
				public void bind(Object item, int position) {

				}
			};
		}
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	public int getItemViewType(int position) {
		// The stored Integer is unboxed, so a position that buildItems never filled throws
		// NullPointerException.
		return itemTypes.get(position);
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public void bindItemHolder(CmsViewHolder holder, int position) {
		// Hands the raw stored object to the holder, which must cast it to what its view type
		// expects: a CmsComponent for titles, a CmsItem for cards, and null for the footer.
		holder.bind(getItem(position), position);
	}

	private class TitleViewHolder extends CmsViewHolder {
		private TextView titleView;
		private View cutLine;

		private TitleViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.title_textview);
			cutLine = view.findViewById(R.id.title_cut_line);
		}

		public void bind(Object item, int position) {
			log.debug("position=" + position);
			// Position 1 is the first component title, right after the footer slot, so its
			// separator line is removed while later titles show it. Visibility is set on every
			// bind because holders are recycled.
			if (position == 1)
				cutLine.setVisibility(View.GONE);
			else
				cutLine.setVisibility(View.VISIBLE);
			// Title holders (types 0, 7 and 8) expect a CmsComponent here; any other data throws
			// ClassCastException.
			CmsComponent component = (CmsComponent) item;
			titleView.setText(component.title);
		}
	}
}
