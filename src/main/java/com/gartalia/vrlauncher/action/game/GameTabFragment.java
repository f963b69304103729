/*
 * Hosts four game tabs (recommendations, categories, all games and apps) in a ViewPager with a
 * zoom-out page transform and a linked TabLayout. TabPagerAdapter creates each tab's fragment on
 * first request and caches it, and as the page listener it hides the previously selected tab and
 * shows the new one. The outer onShow and onHide forward to whichever tab is current. The root
 * view is cached and is detached in onDestroyView so it can be returned again.
 */
package com.gartalia.vrlauncher.action.game;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.view.TabLayout;
import com.valrador.vrstore.R;
import com.zenvavio.page.transform.ZoomOutPageTransformer;

public class GameTabFragment extends BaseFragment {
	private ClassLogger logger = new ClassLogger(GameTabFragment.class);
	private View rootView;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private TabPagerAdapter pagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is returned as is; onDestroyView has already detached it from its old
		// parent.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.frg_home_page_video, container,
				false);

		viewPager = (ViewPager) rootView.findViewById(R.id.detail_viewPager);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pagerAdapter);

		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
		if (mViewGroup != null) {
			mViewGroup.removeView(rootView);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// pagerAdapter is null until the first onCreateView, so nothing is forwarded before the
		// tabs exist.
		if (pagerAdapter != null) {
			pagerAdapter.getFragment(viewPager.getCurrentItem()).onShow();
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		if (pagerAdapter != null) {
			pagerAdapter.getFragment(viewPager.getCurrentItem()).onHide();
		}
	}

	class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
		private GameRecommendFragment recommendFragment = null;
		private GameCategoryFragment categoryFragment = null;
		private GameListFragment gameFragment = null;
		private AppListFragment appFragment;
		/**
		 * The tab count comes from this array, and its order must match positions 0 to 3 in
		 * getFragment.
		 */
		private final String[] titles = new String[] { getString(R.string.recomment), getString(R.string.category),
				getString(R.string.all_game), getString(R.string.search_rec_type_app)};

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}
		
		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		
		/**
		 * Starts at 0, the pager's first page, so the first selection hides tab 0 before showing
		 * the new tab.
		 */
		private int currentPosition = 0;
		@Override
		public void onPageSelected(int position) {
			// 切换页面显示状态
			if (currentPosition >= 0) {
				pagerAdapter.getFragment(currentPosition).onHide();
			}
			currentPosition = position;
			pagerAdapter.getFragment(currentPosition).onShow();
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		/**
		 * Each position keeps one fragment instance, so getItem and the show/hide calls always
		 * reach the same object; a position outside 0 to 3 returns null.
		 */
		public BaseFragment getFragment(int position) {
			logger.debug("choose item = " + position);
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (recommendFragment == null) {
					recommendFragment = new GameRecommendFragment();
				}
				fragment = recommendFragment;
				break;
			case 1:
				if (categoryFragment == null) {
					categoryFragment = new GameCategoryFragment();
				}
				fragment = categoryFragment;
				break;
			case 2:
				if (gameFragment == null) {
					gameFragment = new GameListFragment();
				}
				fragment = gameFragment;
				break;
			case 3:
				if (appFragment == null) {
					appFragment = new AppListFragment();
				}
				fragment = appFragment;
				break;
			}
			return fragment;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}
}
