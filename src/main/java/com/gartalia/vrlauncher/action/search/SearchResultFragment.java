/*
 * Displays search hits in four tabs, one per tab fragment created in initViews, hosted in a
 * ViewPager built in code. onCreateView inflates the layout and wires the pager, tabs and empty
 * view; handleSearchResult must only be called after that, since it uses those views. Each result
 * message is checked across five result lists. With no hits, only the empty view changes. With
 * hits, every tab gets the same result and keyword, the pager returns to the chosen tab, and the
 * search is reported. tabIndex and hasSearchResults carry over between calls.
 */
package com.gartalia.vrlauncher.action.search;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.sweedee.report.sdk.ReportManager;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.action.search.result.AppSearchFragment;
import com.gartalia.vrlauncher.action.search.result.ModelSearchFragment;
import com.gartalia.vrlauncher.action.search.result.FlatSearchFragment;
import com.gartalia.vrlauncher.action.search.result.PanoramaSearchFragment;
import com.gartalia.vrlauncher.action.search.result.SearchResultTab;
import com.gartalia.vrlauncher.model.VOSearch;
import com.gartalia.vrlauncher.view.EmptyView;
import com.gartalia.vrlauncher.view.TabLayout;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment {
    private ClassLogger logger = new ClassLogger(SearchResultFragment.class);
    private SearchActivity searchActivity;
    private View rootView;
    private LinearLayout resultContainer;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private EmptyView emptyView;
    /**
     * The order of this list fixes each tab's page position, and the adapter reads it directly.
     */
    private List<SearchResultTab> tabFragments = new ArrayList<>();
    public int tabIndex;//记录当前的tab 切换到另一个tab的时候

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        // The host must be a SearchActivity or this cast throws; it is assigned before initViews
        // because the padding and the pager both need it.
        searchActivity = (SearchActivity) getActivity();

        initViews();
        return rootView;
    }

    private void initViews() {
        // Cleared so that a second onCreateView on the same instance does not append another four
        // tabs.
        tabFragments.clear();
        tabFragments.add(new PanoramaSearchFragment());
        tabFragments.add(new FlatSearchFragment());
        tabFragments.add(new AppSearchFragment());
        tabFragments.add(new ModelSearchFragment());
        resultContainer = (LinearLayout) rootView.findViewById(R.id.searchResult);
        tabLayout = (TabLayout) rootView.findViewById(R.id.search_result_tabs);
        emptyView = (EmptyView) rootView.findViewById(R.id.search_empty_view);
        emptyView.setEmptyText(R.string.search_resource_query_found_nothing_info)
                .setEmptyImage(R.drawable.image_empty_download);
        // Shows loading until the first handleSearchResult sets Empty or Gone.
        emptyView.setState(EmptyView.ViewState.Loading);
        emptyView.setEmptyPadding(searchActivity, 70.0F);//没有数据的时候设置内边距
        // Must run after resultContainer is found, since the pager is added to it, and before
        // setAdapter, which needs viewPager.
        initViewPager();
        // Child fragment manager, because the tab fragments are nested inside this fragment.
        viewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    //对results处理显示
    boolean hasSearchResults = false;

    /**
     * Expects message.obj to be a non-null VOSearch; startTab is the starting tab, used only until
     * some search has returned hits.
     */
    public void handleSearchResult(Message message, String word, long searchTime, int startTab) {
        VOSearch results = (VOSearch) message.obj;
        // The flag still holds the previous call's outcome here. Example: the first call with
        // startTab 2 gives tabIndex 2; if the user then moves to page 1 and searches again,
        // tabIndex becomes 1.
        if (hasSearchResults) {
            tabIndex = viewPager.getCurrentItem();
        } else {
            tabIndex = startTab;
        }
        // True when at least one of the five lists exists and is non-empty; the next call reads it
        // to pick tabIndex.
        hasSearchResults = (results.ALBUM != null && results.ALBUM.list.size() > 0) || (results.LIGHTALBUM != null && results.LIGHTALBUM.list.size() > 0)
                || (results.GAME != null && results.GAME.list.size() > 0) || (results.APP != null && results.APP.list.size() > 0)
                || (results.MODEL != null && results.MODEL.list.size() > 0);

        // With no hits, the tabs keep whatever they showed before and nothing is reported.
        if (!hasSearchResults) {
            emptyView.setState(EmptyView.ViewState.Empty);
        } else {
            emptyView.setState(EmptyView.ViewState.Gone);
            logger.debug("handleSearchResultData:" + (results.ALBUM != null ? results.ALBUM.list.size() : 0));
            // Every tab receives the whole result object and the keyword, not a per-tab slice.
            for (SearchResultTab fragment : tabFragments) {
                fragment.setSearchResult(results, word);
            }
            // Jumps without animation, and setScrollPosition moves the tab indicator to the same
            // index.
            viewPager.setCurrentItem(tabIndex, false);
            tabLayout.setScrollPosition(tabIndex, 0.0F, true);

            //上报搜索
            ReportManager.getInstance().reportSearch(word, searchTime, hasSearchResults);
        }
    }

    /**
     * Serves the prebuilt tab fragments. The page count is the size of tabFragments, so the
     * search_tabs array needs at least that many titles.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {
        /**
         * Calls the outer fragment's getResources at construction, so the adapter must be created
         * while attached, as it is in onCreateView.
         */
        private String[] titles = getResources().getStringArray(R.array.search_tabs);

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when no fragment for that position is
            // already in the manager; it gets the instance stored in tabFragments.
            return getFragment(position);
        }

        public BaseFragment getFragment(int position) {
            return (BaseFragment) tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }
    }

    //ViewPager触摸时偶尔抛出IllegalArgumentException，这里忽略
    private void initViewPager() {
        // When the exception is swallowed, handled stays false and the event counts as not
        // consumed.
        viewPager = new ViewPager(searchActivity) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                boolean handled = false;
                try {
                    handled = super.onTouchEvent(ev);
                } catch (IllegalArgumentException e) {

                }
                return handled;
            }
        };
        // FragmentPagerAdapter tags its fragments with the container's id, so the pager built in
        // code needs one.
        viewPager.setId(R.id.search_tab_vp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        resultContainer.addView(viewPager, layoutParams);
    }
}
