/*
 * Feeds a RecyclerView of search results from two position-keyed maps, one holding each row's view
 * type and one its data object, with itemCount giving how many positions are live. When the
 * RecyclerView asks for a view, the stored type picks a layout, a width of one or two lanes in the
 * staggered grid, and a SearchViewHolder subclass. Binding then hands the stored object for that
 * position to the holder. The methods here only read the maps and count or empty them through
 * clearData.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.model.VOSearch;
import com.valrador.vrstore.R;

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;

public class SearchResultAdapter extends RecyclerView.Adapter{

    protected LayoutInflater inflater;

    protected Context context;

    // 目前所有的item总数
    protected int itemCount = 0;
    /**
     * Maps each position to its view type. Every position below itemCount needs an entry, because
     * getItemViewType unboxes the stored Integer into an int.
     */
    @SuppressLint("UseSparseArrays")
    protected SparseArray<Integer> viewTypes =new SparseArray<Integer>();

    /**
     * Maps each position to the object its holder binds; a position with no entry gives null from
     * getItem.
     */
    protected SparseArray<Object> items= new SparseArray<Object>();
    protected ClassLogger log = new ClassLogger(SearchResultAdapter.class);

    protected String keyword;

    public SearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        viewTypes =new SparseArray<Integer>();
        items= new SparseArray<Object>();
        itemCount = 0;
    }

    /**
     * Empties both maps and resets the count to zero, so getItemCount reports no rows. The
     * RecyclerView is not notified here.
     */
    public void clearData(VOSearch newdata,String keyword){
        if(viewTypes.size() > 0 )viewTypes.clear();
        if(items.size() > 0 )items.clear();
        itemCount = 0;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    /**
     * The type recorded for the position is what selects the case in createSearchViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    /**
     * The cast holds because every holder comes from createSearchViewHolder, whose result variable
     * is typed SearchViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SearchViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchViewHolder(parent, viewType);
    }

    /**
     * The third argument flags the last row: with itemCount 5, only position 4 gets true.
     */
    public void bindViewHolder(SearchViewHolder holder, final int position) {
        holder.bind(getItem(position), position, position == getItemCount() - 1);
    }

    /**
     * Each type inflates its own layout against parent, so the view gets the grid's LayoutParams,
     * and then sets span. The fragment's grid has two lanes, so span 2 fills a whole row and span
     * 1 takes half, letting two such items sit side by side. A type with no case returns null.
     */
    public SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewtype) {
        SearchViewHolder viewHolder = null;
        View view = null;
        StaggeredGridLayoutManager.LayoutParams layoutParams =null;
        switch (viewtype) {
            case 6:
                view = inflater.inflate(R.layout.item_search_panorama,
                        parent, false);
                // The cast requires the parent to use the twowayview StaggeredGridLayoutManager,
                // as the fragment's recycler view does.
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
                        .getLayoutParams();
                layoutParams.span = 1;
                view.setLayoutParams(layoutParams);
                viewHolder = new SearchViewHolder.PosterViewHolder(view, this, context);
                break;
            case 5:
                view = inflater.inflate(R.layout.search_resource_grid_item_gallery,
                        parent, false);
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
                        .getLayoutParams();
                layoutParams.span = 1;
                view.setLayoutParams(layoutParams);
                viewHolder = new SearchViewHolder.PhotoListViewHolder(view, this, context);
                break;
            // Types 3 and 4 share one layout and holder. Type 7 uses the same holder class with a
            // different layout.
            case 3:
            case 4:
                view = inflater.inflate(R.layout.item_game_list_layout,
                        parent, false);
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
                        .getLayoutParams();
                layoutParams.span = 2;
                view.setLayoutParams(layoutParams);
                viewHolder = new SearchViewHolder.AppViewHolder(view, this, context);
                break;
            case 7:
                view = inflater.inflate(R.layout.item_search_first_game,
                        parent, false);
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
                        .getLayoutParams();
                layoutParams.span = 2;
                view.setLayoutParams(layoutParams);
                viewHolder = new SearchViewHolder.AppViewHolder(view, this, context);
                break;
            case 2:
                view = inflater.inflate(R.layout.search_resource_grid_item_child,
                        parent, false);
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
                        .getLayoutParams();
                layoutParams.span = 1;
                view.setLayoutParams(layoutParams);
                viewHolder = new SearchViewHolder.MovieViewHolder(view,this,context);
                break;
            case 0://头部标题
                view = inflater.inflate(R.layout.item_search_title,
                        parent, false);
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
                        .getLayoutParams();
                layoutParams.span = 2;
                view.setLayoutParams(layoutParams);
                // The header holder is built from the view alone, without the adapter or context.
                viewHolder = new SearchViewHolder.HeaderViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.search_resource_list_item_child,
                        parent, false);
                layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
                        .getLayoutParams();
                layoutParams.span = 2;
                view.setLayoutParams(layoutParams);
                viewHolder = new SearchViewHolder.VerticalMovieViewHolder(view,this,context);
                break;
        }
        return viewHolder;
    }
}
