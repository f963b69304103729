/*
 * Base for one tab of search results: it inflates the layout named by layoutId and wires a
 * two-lane vertical staggered grid to the adapter. Results given through SearchResultTab are
 * routed into onSearchUpdate, which is empty here and takes effect only through an override. A
 * subclass must set layoutId before onCreate and adapter before onCreateView.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.action.search.SearchActivity;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.model.VOSearch;
import com.valrador.vrstore.R;

import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.lucasr.twowayview.widget.TwoWayView;

public class SearchResultFragment extends BaseFragment implements SearchResultTab {

    protected View rootView;

    protected VOSearch searchData;

    protected TwoWayView recyclerView;

    protected SearchResultAdapter adapter;

    protected String keyword;

    protected int layoutId;

    protected View emptyView;

    protected SearchActivity activity ;

    ClassLogger log = new ClassLogger(SearchResultFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a SearchActivity, or this cast throws ClassCastException.
        activity = (SearchActivity)(getActivity());
        // A zero layoutId means nothing set it before creation, so creation stops here with an
        // Error.
        if(layoutId==0){
            throw new Error("layout_id not init!!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layoutId, container,
                false);
        initViews();
        return rootView;
    }


    @Override
    public void setSearchResult(VOSearch results, String keyword) {
        onSearchUpdate(results, keyword);
    }

    /**
     * Does nothing here. Results passed to setSearchResult or replayed by initViews have an effect
     * only through an override.
     */
    public void onSearchUpdate(VOSearch searchData,String keyword){

    }

    protected void initViews() {
        emptyView = rootView.findViewById(R.id.search_empty_complext_result_rl);
        recyclerView = (TwoWayView)rootView.findViewById(R.id.searchRecycleView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        // Two lanes, matching the span values of 1 and 2 that the adapter sets on its items.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 2, 3));
        // The adapter held in the field at this point is what gets installed; a later assignment
        // to the field does not reach the view.
        recyclerView.setAdapter(adapter);

        // Re-applies a result already held in the fields to the newly built views. With an empty
        // keyword or no data, nothing is shown until the next update.
        if(!TextUtils.isEmpty(keyword) && searchData != null){
            onSearchUpdate(searchData, keyword);
        }
    }

    /**
     * GONE takes the empty view out of layout. This needs initViews to have run, since emptyView
     * is assigned there.
     */
    protected void setEmptyVisible(boolean isVisible){
        if(isVisible){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * rootView is first set in onCreateView, so this tells callers whether views such as emptyView
     * can be touched yet.
     */
    protected boolean isViewCreated(){
        return (rootView != null);
    }

}
