/*
 * Shows a two-page tabbed screen: a task-manager page and an update page, hosted in a swipeable
 * pager and linked to a tab strip with a small badge drawn on it. The screen also parses a JSON
 * list of app items from the launching intent's "values" extra into a public list. When a page is
 * selected, currentPage is updated and the badge is hidden. On back, currentPage decides which
 * cached page fragment gets the first chance to handle the key. The adapter keeps the fragment
 * instances it creates so the activity can reach them later.
 */
package com.gartalia.vrlauncher.action.more;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.view.BadgeView;
import com.gartalia.vrlauncher.view.ControlScrollViewPager;
import com.gartalia.vrlauncher.view.TabLayout;
import com.valrador.vrstore.R;

import java.util.ArrayList;

public class TaskAndUpdateActivity extends BaseActionBarActivity {

    private ControlScrollViewPager mPager;
    private TabLayout mTabs;
    private int currentPage;

    public static final int REG_REQUEST_CODE = 0;

    public ArrayList<AppItemInfo> mAppInfoList;

    private BadgeView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg)));
        getSupportActionBar().setElevation(0);
        setContentView(R.layout.activity_login_register);

        String values = getIntent().getStringExtra("values");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the full generic type, so Gson builds an
        // ArrayList of AppItemInfo rather than a list of untyped maps.
        TypeToken<ArrayList<AppItemInfo>> mTypeToken = new TypeToken<ArrayList<AppItemInfo>>() {
        };
        mAppInfoList = gson.fromJson(values, mTypeToken.getType());
        mPager = (ControlScrollViewPager) this.findViewById(R.id.vPager);
        mPager.setAdapter(new TaskPagerAdapter(this.getSupportFragmentManager()));
        // currentPage must match the pager's initial item, because back handling reads it before
        // any page change has been reported.
        currentPage = 0;
        mPager.setCurrentItem(currentPage);
        mTabs = (TabLayout) this.findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle, so the tabs follow the string
        // array.
        mTabs.setupWithViewPager(mPager);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TaskAndUpdateActivity.this.currentPage = position;
                // Whatever the badge's initial state, switching to any page removes it for the
                // rest of this screen.
                if (badgeView.isShown()) {
                    badgeView.hide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        badgeView = new BadgeView(this, mTabs);
        badgeView.setBackgroundResource(R.drawable.icon_badge);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badgeView.setHeight(10);
        badgeView.setWidth(10);
        badgeView.setBadgeMargin(130, 50);
        // The badge's initial visibility is read from the shared static flag once, at creation;
        // later changes to the flag are not seen here.
        if (BadgeFlags.showBadge) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    @Override
    public void onBackPressed() {
        TaskPagerAdapter adapter = (TaskPagerAdapter) mPager.getAdapter();
        boolean backResult = false;
        if (adapter != null) {
            // Each fragment's onBackPressed returns true when it consumed the key, for example to
            // leave an inner state, and this keeps the activity open.
            switch (currentPage) {
                case 0:
                    TaskManagerFragment fragment = adapter.taskFragment;
                    if (fragment != null) {
                        backResult = fragment.onBackPressed();

                    }
                    break;
                case 1:
                    TaskUpdateFragment updateFragment = adapter.updateFragment;
                    if (updateFragment != null) {
                        backResult = updateFragment.onBackPressed();
                    }
            }
        }
        // The activity finishes when nothing consumed the key, including when the current page's
        // fragment has not been created yet.
        if (backResult) {
            return;
        } else {
            finish();
        }
    }

    private class TaskPagerAdapter extends FragmentPagerAdapter {
        /**
         * The array's length sets the page count, so it defines how many tabs exist; position 0
         * maps to the task manager and every other position to the update fragment.
         */
        private final String[] tabTitles = getResources().getStringArray(R.array.task_tabs);
        TaskManagerFragment taskFragment;
        TaskUpdateFragment updateFragment;

        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == 0) {
                // Creating each fragment lazily and keeping it lets onBackPressed reach the same
                // instance the pager shows.
                if (taskFragment == null) {
                    taskFragment = new TaskManagerFragment();
                }
                fragment = taskFragment;
            } else {

                if (updateFragment == null) {
                    updateFragment = new TaskUpdateFragment();
                }
                fragment = updateFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

    }

    public TabLayout getTabView() {
        return mTabs;
    }

    public ControlScrollViewPager getViewPager() {
        return mPager;
    }

}
