/*
 * Hosts the registration screen as a ViewPager whose adapter builds a phone-style RegisterFragment
 * for page 0 and an EmailRegisterFragment for page 1, each created once and kept in adapter
 * fields. Both fragments get the same country-code listener, which pushes any selected mcc and
 * code into whichever of them exist, so the pages stay in step. Because getCount reports 1, only
 * the first page is reachable, and the tab strip is hidden.
 */
package com.gartalia.vrlauncher.action.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.view.TabLayout;
import com.valrador.vrstore.R;

public class RegisterActivity extends BaseActionBarActivity {

	public  static final int REG_REQUEST_CODE = 0;
	private ViewPager mPager;
	private TabLayout mTabs;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        mPager = (ViewPager)findViewById(R.id.vPager);
        mPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        mPager.setCurrentItem(0);

        mTabs = (TabLayout)findViewById(R.id.tabs);
        mTabs.setupWithViewPager(mPager);
        // Tabs are still bound to the pager so titles come from getPageTitle, but the strip is not
        // shown while there is a single page.
        mTabs.setVisibility(View.GONE);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter{
        private final String[] titles;
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles are indexed by page position, so the array needs an entry for each position
            // below getCount.
            titles = getResources().getStringArray(R.array.regist_head_type);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        RegisterFragment firstFragment;
        EmailRegisterFragment secondFragment;

        @Override
        public Fragment getItem(int position) {
           // A position other than 0 or 1 falls through and returns null.
           BaseRegisterFragment subFragment = null;
           switch (position) {
               case 0:
                   if (firstFragment == null) {
                       firstFragment = new RegisterFragment();
                       firstFragment.setOnCountryCodeListener(fragmentListener);
                   }
                   subFragment = firstFragment;
                   break;
               case 1:
                   if (secondFragment == null) {
                       secondFragment = new EmailRegisterFragment();
                       secondFragment.setOnCountryCodeListener(fragmentListener);
                   }
                   subFragment = secondFragment;
                   break;
           }

            return subFragment;
        }

        @Override
        public int getCount() {
            // Only position 0 is ever requested, so the pager never creates the email page.
            return 1;
        }

        // Forwards a code selected in one page to every created page
        BaseRegisterFragment.OnCountryCodeListener fragmentListener= new BaseRegisterFragment.OnCountryCodeListener(){

            @Override
            public void onCountryCodeSelected(String mcc, String code) {
                if (firstFragment != null) {
                    firstFragment.setCountryCode(mcc, code);
                }

                if (secondFragment != null) {
                    secondFragment.setCountryCode(mcc, code);
                }
            }
        };
    }
}
