/*
 * Panorama home screen with a tabbed pager of three child pages: the recommendation page and two
 * 360 gallery lists built with arguments 0 and 1. Tab titles come from a string array resource.
 * The fragment also loads its own module through the base class. The view tree is built once and
 * cached, so the pager, the tabs, the change registration and the first load are each set up once
 * per fragment instance. Visibility is passed down in two ways: this fragment's own show and hide
 * go to the current child, and a page change hides the previous child before showing the new one.
 * A login event reloads the module when none has been shown yet.
 */
package com.gartalia.vrlauncher.action.home;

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
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.action.gallery.GalleryListFragment;
import com.gartalia.vrlauncher.action.gallery.GalleryType;
import com.gartalia.vrlauncher.view.TabLayout;
import com.valrador.vrstore.R;
import com.zenvavio.page.transform.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class PanoramaHomeFragment extends BaseModuleFragment implements StoreApplication.OnWalletChangeListener {
    private ClassLogger logger = new ClassLogger(PanoramaHomeFragment.class);

    private View rootView;
    protected TabLayout tabs;
    protected ViewPager pager;
    protected PanoramaPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is returned as it is, without inflating again or
        // repeating the setup below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_home_page_video, container, false);
            pager = (ViewPager) rootView.findViewById(R.id.detail_viewPager);
            pager.setPageTransformer(true, new ZoomOutPageTransformer());
            pagerAdapter = new PanoramaPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            // The adapter also listens for page changes so it can forward hide and show calls
            // between the child pages.
            pager.addOnPageChangeListener(pagerAdapter);

            tabs = (TabLayout) rootView.findViewById(R.id.tabs);
            tabs.setupWithViewPager(pager);
            // Registers for login changes, which arrive in onChange.
            StoreApplication.instance.addChangeListener(this);

            load();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreApplication.walletManager.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is detached from its old container so the next onCreateView can return
        // it; a view that still has a parent cannot be added to another container.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // pagerAdapter is null until onCreateView has run, so show and hide events before then are
        // not forwarded.
        if (pagerAdapter != null) {
            BaseFragment frg = pagerAdapter.getPage(pager.getCurrentItem());
            frg.onPageShow();
        }
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        if (pagerAdapter != null) {
            BaseFragment frg = pagerAdapter.getPage(pager.getCurrentItem());
            frg.onPageHide();
        }
    }

    public class PanoramaPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private String[] titles;
        /**
         * Starts at 0, the pager's first item, so the first selection hides page 0 before showing
         * the new page.
         */
        private int currentPage = 0;
        private List<BaseFragment> pages;

        public PanoramaPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles and pages are built once here. getTabTitles reads resources, so the adapter
            // is built inside onCreateView, while the fragment is attached.
            titles = getTabTitles();
            pages = createPages();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns one of the pre-built fragments rather than a new one. FragmentPagerAdapter
            // asks for an item only when no fragment for that position is already in the fragment
            // manager.
            return getPage(position);
        }

        public BaseFragment getPage(int position) {
            return pages.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            if (currentPage >= 0) {
                // pagerAdapter is the outer fragment's field, which holds this adapter instance.
                BaseFragment previous = pagerAdapter.getPage(currentPage);
                previous.onPageHide();
            }
            currentPage = position;
            BaseFragment selected = pagerAdapter.getPage(currentPage);
            selected.onPageShow();
        }
    }

    @Override
    protected String getModuleKey() {
        return "quanjing";
    }

    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.panorama_tabs);
    }

    /**
     * Page order must match the title order in getTabTitles, because both are looked up by the
     * same position.
     */
    protected List<BaseFragment> createPages() {
        List<BaseFragment> pages = new ArrayList<BaseFragment>();
        pages.add(new HomeRecommendFragment());
        // The two gallery pages differ only in the second argument passed to newInstance.
        pages.add(GalleryListFragment.newInstance(GalleryType.GALLERY_TYPE_360, 0));
        pages.add(GalleryListFragment.newInstance(GalleryType.GALLERY_TYPE_360, 1));
        return pages;
    }

    @Override
    public void onChange(boolean login, ChangeInfo info) {
        if (login) {
            // Reloads when no module has been shown yet (none loaded, or the last load failed).
            if (moduleInfo == null || loadStatus != 0) {
                load();
            }
        }
    }
}
