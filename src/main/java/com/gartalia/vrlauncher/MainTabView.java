/*
 * A bottom-tab container view, inflated into the given activity, that shows one of four fragments
 * in a single content frame and highlights the matching tab. Header images open the settings
 * screen, open a search screen with the current tab index, or open the VR activity, first showing
 * a login prompt once if the user is not logged in. The constructor inflates the layout and calls
 * initViews, which wires the listeners, reads the saved tab index, reuses any fragments the
 * FragmentManager re-created under the tags "tab0" to "tab3", and shows the first tab. switchTab
 * keeps currentFragment, currentIndex and the tab highlight in step. saveState and
 * handleBackPressed let the owning activity store that index and pass back presses to the visible
 * fragment.
 */
package com.gartalia.vrlauncher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.action.game.GameTabFragment;
import com.gartalia.vrlauncher.action.gallery.GalleryTabFragment;
import com.gartalia.vrlauncher.action.home.PanoramaHomeFragment;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.action.more.UserAndSettingActivity;
import com.gartalia.vrlauncher.action.movie.MovieFragment;
import com.gartalia.vrlauncher.action.search.SearchActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainTabView extends LinearLayout implements View.OnClickListener {

	/**
	 * Tab indices double as positions in fragments and in the per-tab arrays; the gallery tab has
	 * no constant, so onClick passes 3 directly.
	 */
	private static final int TAB_PANORAMA = 0;
	private static final int TAB_MOVIE = 1;
	private static final int TAB_GAME = 2;

	final ClassLogger logger = new ClassLogger(MainTabView.class);
	private FragmentManager fragmentManager;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private Fragment currentFragment;
	/**
	 * Stays 0 unless the saved bundle supplies "lastFragmentIndex".
	 */
	private int initialIndex = 0;

	/**
	 * Entry i is the background of tabLayouts[i] when tab i is not selected, and selectedIcons[i]
	 * is used when it is; both arrays need four entries, one per tab.
	 */
	private int[] normalIcons = {
			R.drawable.icon_home_normal,
			R.drawable.icon_socal_normal,
			R.drawable.icon_release_normal,
			R.drawable.icon_tool_normal
	};

	private int[] selectedIcons = {
			R.drawable.icon_home_down,
			R.drawable.icon_socal_down,
			R.drawable.icon_release_down,
			R.drawable.icon_tool_down
	};

	/**
	 * These arrays have a fixed size of four; updateTabSelection loops over tabLayouts.length and
	 * uses the same i in the icon and text arrays.
	 */
	private ViewGroup[] tabContainers = new ViewGroup[4];
	private LinearLayout[] tabLayouts = new LinearLayout[4];
	private TextView[] tabTexts = new TextView[4];

	/**
	 * Only switchTab writes this; saveState, the search listener and openVrActivity read it.
	 */
	private int currentIndex;
	private ImageView userInfoImage;
	private View searchImage;

	private FragmentActivity activity;
	private final LayoutInflater inflater;
	private PtrFrameLayout pullRefreshLayout;
	/**
	 * Once this is set by the first prompt, later taps on the VR image skip the check and open the
	 * VR activity directly.
	 */
	private boolean loginPending = false;

	public MainTabView(FragmentActivity activity, Bundle savedInstanceState) {
		super(activity);
		this.activity = activity;
		fragmentManager = this.activity.getSupportFragmentManager();
		inflater = LayoutInflater.from(activity);
		// Inflating with this as the root attaches the layout's children here, which is what the
		// findViewById calls in initViews rely on.
		inflater.inflate(R.layout.activity_main, this);
		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
		logger.debug("onFinishInflate");
		tabLayouts[0] = (LinearLayout) this.findViewById(R.id.imageview1);
		tabLayouts[1] = (LinearLayout) this.findViewById(R.id.imageview2);
		// 游戏
		tabLayouts[2] = (LinearLayout) this.findViewById(R.id.imageview3);
		// 相册
		tabLayouts[3] = (LinearLayout) this.findViewById(R.id.imageview4);

		tabTexts[0] = (TextView) this.findViewById(R.id.textView1);
		tabTexts[1] = (TextView) this.findViewById(R.id.textView2);
		tabTexts[2] = (TextView) this.findViewById(R.id.textView3);
		tabTexts[3] = (TextView) this.findViewById(R.id.textView4);

		tabContainers[0] = (LinearLayout) this
				.findViewById(R.id.overall_view_layout);
		tabContainers[1] = (LinearLayout) this.findViewById(R.id.video_layout);
		tabContainers[2] = (LinearLayout) this
				.findViewById(R.id.game_apk_layout);
		tabContainers[3] = (LinearLayout) this.findViewById(R.id.gallery_layout);
		// tabs
		for (int i = 0, j = tabContainers.length; i < j; i++) {
			tabContainers[i].setOnClickListener(this);
		}

		pullRefreshLayout = (PtrFrameLayout) findViewById(R.id.mainlayout);
		pullRefreshLayout.setPullToRefresh(false);

		userInfoImage = (ImageView) findViewById(R.id.userInfoimageView);
		userInfoImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,
						UserAndSettingActivity.class));
			}
		});

		findViewById(R.id.enterVRImage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: on the first tap with nobody logged in, the prompt is shown; on any
				// later tap, or once logged in, the VR activity opens at once.
				if (!MainTabView.this.loginPending && !UserManager.getInstance().isLoggedIn()) {
					MainTabView.this.loginPending = true;
					showLoginDialog();
				} else {
					openVrActivity();
				}
			}
		});

		searchImage = findViewById(R.id.searchImage);
		searchImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String, Integer> params = new HashMap<>();
				params.put("current_tab_key", currentIndex);
				SearchActivity.start(activity, params);
			}
		});

		// getInt returns 0 when the key is absent, so an older bundle falls back to the first tab.
		if (savedInstanceState != null) {
			initialIndex = savedInstanceState.getInt("lastFragmentIndex");
		}
		// The order of these adds fixes the index of each tab, so it must match the TAB_
		// constants, the icon arrays and the click mapping.
		fragments.add(restored(0, new PanoramaHomeFragment()));
		fragments.add(restored(1, new MovieFragment()));
		fragments.add(restored(2, new GameTabFragment()));
		fragments.add(restored(3, new GalleryTabFragment()));

		setCurrentItem(initialIndex);
	}

	/** The tab fragment the FragmentManager restored after re-creation, else the new one. */
	private BaseFragment restored(int index, BaseFragment fresh) {
		// The "tab" + index tag is the same one switchTab uses when it first adds a fragment, so
		// after re-creation the manager's instance is reused instead of adding a second copy.
		Fragment old = fragmentManager.findFragmentByTag("tab" + index);
		return old instanceof BaseFragment ? (BaseFragment) old : fresh;
	}

	/**
	 * An index outside 0 to 3 throws from fragments.get inside switchTab.
	 */
	public void setCurrentItem(int item) {
		logger.debug("setCurrentItem=" + item);
		switchTab(item);
	}

	public void saveState(Bundle bundle) {
		bundle.putInt("lastFragmentIndex", currentIndex);
	}

	public boolean handleBackPressed() {
		// After construction currentFragment is one of the four list entries, so false is returned
		// only if that entry is not a BaseFragment.
		if (currentFragment instanceof BaseFragment) {
			return ((BaseFragment) currentFragment).onBackPressed();
		}
		return false;
	}

	private void openVrActivity() {
		Intent intent = new Intent(activity,
				UnityBridgeActivity.class);
		// The VR activity receives the launch type and the index of the tab that was visible.
		intent.putExtra(MainActivity.INTENT_PAR_TYPE, MainActivity.LAUNCHER_ACTION_COMMON);
		intent.putExtra("position", currentIndex);
		activity.startActivity(intent);
	}

	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.login_tips_title);
		builder.setMessage(R.string.login_tips_message);
		// Cancel still opens the VR activity, while the positive button opens login without it;
		// touching outside dismisses the dialog and does neither.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openVrActivity();
			}
		});
		builder.setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Any id not listed here, including overall_view_layout, selects the panorama tab.
		switch (v.getId()) {
		case R.id.video_layout:
			switchTab(TAB_MOVIE);
			break;
		case R.id.game_apk_layout:
			switchTab(TAB_GAME);
			break;
		case R.id.gallery_layout:
			switchTab(3);
			break;
		default:
			switchTab(TAB_PANORAMA);
			break;
		}
	}

	private void switchTab(int index) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment newTab = fragments.get(index);
		// Tapping the tab that is already shown changes nothing; the transaction is simply never
		// committed.
		if (currentFragment != newTab) {
			if (currentFragment != null) {
				// Detaching keeps the fragment in the manager and drops only its view, so attach
				// can show it again later without adding it again.
				ft.detach(currentFragment);
			}

			if (newTab != null) {
				logger.debug("newTab=" + newTab.isAdded() + ",isDetached="
						+ newTab.isDetached());
				// A fragment is added only the first time; after that it is just re-attached,
				// which avoids a second add of the same instance.
				if (!newTab.isAdded()) {
					ft.add(R.id.content_framelayout, newTab, "tab" + index);
				}
				ft.attach(newTab);
			}
			currentFragment = newTab;
			// commit runs asynchronously, so currentFragment and currentIndex are updated even
			// though the fragment change is applied later.
			ft.commit();
			// save index to bundle
			currentIndex = index;
			updateTabSelection(index);
		}
	}

	/**
	 * The parameter hides the field of the same name; the loop compares against the index passed
	 * in.
	 */
	private void updateTabSelection(int currentIndex) {
		for (int i = 0, j = tabLayouts.length; i < j; i++) {
			if (i == currentIndex) {
				tabLayouts[i].setBackgroundResource(selectedIcons[i]);
				tabTexts[i].setTextColor(getResources().getColor(R.color.bottom_txt_select));
			} else {
				tabLayouts[i].setBackgroundResource(normalIcons[i]);
				tabTexts[i].setTextColor(getResources().getColor(R.color.bottom_txt_unselect));
			}
		}
	}
}
