package com.gartalia.vrlauncher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartalia.vrlauncher.view.gridpasswordview.GridPasswordView;
import com.valrador.vrstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @Test
    public void emptyViewShowsLoadingEmptyAndRetry() {
        EmptyView empty = new EmptyView(activity);
        root.addView(empty);
        final int[] retries = {0};
        // Loading shows the spinner and leaves the empty block INVISIBLE, not GONE.
        empty.setEmptyText(R.string.no_network_movie).setState(EmptyView.ViewState.Loading);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.empty_relativelayout).getVisibility());

        empty.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });
        empty.setState(EmptyView.ViewState.Empty);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_relativelayout).getVisibility());
        View retry = empty.findViewById(R.id.tv_retry_tip);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, retries[0]);

        // Gone hides the whole view, not just its children.
        empty.setState(EmptyView.ViewState.Gone);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void tabLayoutFollowsPagerAndTabTapMovesIt() {
        TabLayout tabs = new TabLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        Pages pages = new Pages();
        pager.setAdapter(pages);
        // Tabs are built from the adapter's page titles, so tab 1 reads P1.
        tabs.setupWithViewPager(pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("P1", tabs.getTabAt(1).getText());

        // Without smooth scrolling the page changes at once, so no looper idling is needed.
        pager.setCurrentItem(2, false);
        assertEquals(2, tabs.getSelectedTabPosition());
        // The adapter hears the page changes too, as the tab fragments' adapters do.
        assertEquals(Arrays.asList(2), pages.selected);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void controlScrollViewPagerIgnoresSwipesWhenScrollingIsOff() {
        ControlScrollViewPager pager = new ControlScrollViewPager(activity, null);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(300, 300));
        pager.setAdapter(new Pages());
        shadowOf(Looper.getMainLooper()).idle();

        // With scrolling off, the same swipe that pages forward below must leave page 0.
        pager.setScrollEnabled(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setScrollEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Drags 250 px leftward across the 300 px pager, five 50 px moves 100 ms apart, ending at x
     * 30. This is enough to page forward once.
     */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 150, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 280 - i * 50, 150, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 30, 150, 0));
    }

    @Test
    public void gridPasswordViewReportsEachChangeAndTheCompletePassword() {
        GridPasswordView grid = new GridPasswordView(activity);
        root.addView(grid);
        final List<String> changes = new ArrayList<String>();
        final List<String> completes = new ArrayList<String>();
        grid.setPasswordListener(new GridPasswordView.PasswordInputListener() {
            @Override
            public void onChanged(String psw) {
                changes.add(psw);
            }

            @Override
            public void onComplete(String psw) {
                completes.add(psw);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Input goes to the EditText that takes focus inside the grid.
        grid.requestInputFocus();
        EditText input = (EditText) grid.findFocus();
        for (char c : "135790".toCharArray()) {
            input.append(String.valueOf(c));
        }
        // onChanged fires for every character; onComplete fires only once the sixth character
        // fills the grid.
        assertEquals(Arrays.asList("1", "13", "135", "1357", "13579", "135790"), changes);
        assertEquals(Arrays.asList("135790"), completes);

        // Clearing reports an empty change but no new completion.
        grid.clearPassword();
        assertEquals("", changes.get(changes.size() - 1));
        assertEquals(1, completes.size());
    }

    @Test
    public void badgeViewHangsOverItsTargetAndShowsAndHides() {
        TextView target = new TextView(activity);
        root.addView(target);
        // The badge is put into its target's parent and stays hidden until show().
        BadgeView badge = new BadgeView(activity, target);
        assertEquals(target.getParent(), badge.getParent());
        assertFalse(badge.isShown());

        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        // With TOP_RIGHT, the first margin becomes rightMargin (130) and the second topMargin
        // (50).
        badge.setBadgeMargin(130, 50);
        badge.show();
        assertTrue(badge.isShown());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.TOP, lp.gravity);
        assertEquals(130, lp.rightMargin);
        assertEquals(50, lp.topMargin);

        badge.hide();
        assertFalse(badge.isShown());
    }

    @Test
    public void circleIndicatorFollowsAPagerSetAgainWithFewerPages() {
        CircleIndicator indicator = new CircleIndicator(activity);
        indicator.setAlignment(CircleIndicator.Alignment.CENTER);
        indicator.setFillMode(CircleIndicator.FillMode.SOLO);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        root.addView(indicator, new LinearLayout.LayoutParams(300, 20));
        root.addView(pager, new LinearLayout.LayoutParams(300, 300));
        pager.setAdapter(new Pages());
        indicator.setViewPager(pager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The banner is bound again with one page, then with none; each time the dots are laid out.
        for (int count : new int[] {1, 0}) {
            // Nothing is asserted: the loop passes as long as laying out the dots with one page,
            // then none, does not throw.
            Pages fewer = new Pages();
            fewer.count = count;
            pager.setAdapter(fewer);
            indicator.setViewPager(pager);
            indicator.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void clipSquareImageViewFitsAnImageSetAfterItsFirstLayout() {
        ClipSquareImageView clip = new ClipSquareImageView(activity, null);
        root.addView(clip, new LinearLayout.LayoutParams(600, 800));
        // The first layout runs with no image, so the bitmap below arrives after the view already
        // has its size.
        shadowOf(Looper.getMainLooper()).idle();

        // A 300x400 image in a 600x800 view: 600 / 300 = 2, which also matches 800 / 400.
        clip.setImageBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        float[] values = new float[9];
        clip.getImageMatrix().getValues(values);
        // A portrait image fills the view width.
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
    }

    /** Plain pages (three unless count is set) titled P0.., that record the selected pages. */
    static class Pages extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Only page selections are recorded, not scrolls.
         */
        final List<Integer> selected = new ArrayList<Integer>();
        /**
         * Read by getCount on every call, so it must be set before the adapter is attached.
         */
        int count = 3;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "P" + position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a bare View that serves as its own key, matched by identity in
            // isViewFromObject.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageSelected(int position) {
            selected.add(position);
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
