/*
 * Builds a pull-to-refresh header from an inflated layout and switches its arrow, spinner and tip
 * text among three states through setRefreshState. The owner adds getHeaderView to its list, then
 * moves the header to Refreshing and then Done. Done cross-fades the icons out and the tip in.
 * When that animation ends, the RefreshCompleteListener is told, and 300 ms later the header falls
 * back to Normal by itself.
 */
package com.gartalia.vrlauncher.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartalia.common.util.Logger;
import com.valrador.vrstore.R;

/**
 * 下拉刷新的组件<br/>
 * 依次是：下拉箭头，菊花，文字显示，动画显示
 */
public class RefreshHeader {

	String tag = RefreshHeader.class.getSimpleName();

	//当前刷新组件的状态 
	private RefreshState state = null;

	private RefreshState unusedState =null;

	private Context context;


	private ImageView arrowView;

	private ImageView refreshingView;

	private TextView tipsView;

	private View iconLayout;

	private AnimationDrawable refreshAnimation;


	/**
	 * 组件动画完成后的监听器
	 * 成功刷新后放到这里执行
	 */
	private RefreshCompleteListener listener ; 
	
	/**
	 * 容纳所有刷新控件的头部容器布局
	 */
	private LinearLayout headerLayout;
	
	public RefreshHeader(Context context , RefreshCompleteListener listener){
		this.context = context;
		this.listener = listener;
		initViews();
	}
	
	/**
	 * 初始化所有的控件
	 */
	private void initViews(){
		//初始化所有的控件，只初始化出处时状态的控件
		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header_valrador, null);
		headerLayout.setGravity(Gravity.BOTTOM);
		arrowView = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
		refreshingView = (ImageView) headerLayout.findViewById(R.id.head_refreshing);
		tipsView = (TextView) headerLayout.findViewById(R.id.head_tipsTextView); 
		iconLayout = headerLayout.findViewById(R.id.rl_icon);
		// The spinner image's background in the layout must be an AnimationDrawable or this cast
		// throws; Normal stops it and Refreshing starts it.
		refreshAnimation = (AnimationDrawable) refreshingView.getBackground();

		//提示文字初始为透明状态
		tipsView.setAlpha(0.0f);
		// The state field is still null here, so the inequality check passes and Normal is
		// applied, hiding the spinner and the tip.
		setRefreshState(RefreshState.Normal); 
	}
	
	
	/**
	 * 获得头部容器布局
	 * @return
	 */
	public View getHeaderView(){
		return headerLayout;
	}
	
	/** 
	 * 设置当前刷新状态
	 * @param state
	 */
	public void setRefreshState(RefreshState state){
		// A request for the current state does nothing, so asking for Refreshing again mid-refresh
		// does not restart the spinner, and Done cannot start a second fade.
		if(this.state != state){
			Logger.logDebug(tag, "setRefreshState state = " + state);
			switch (state) {
			case Normal:
				/**
				 * 正常状态
				 */
				iconLayout.setVisibility(View.VISIBLE);
				iconLayout.setAlpha(1.0f);
				arrowView.setVisibility(View.VISIBLE);
				
				refreshingView.setVisibility(View.INVISIBLE);
				refreshAnimation.stop();
				
				tipsView.setVisibility(View.INVISIBLE);
				tipsView.setAlpha(0.0f);
				break;
				
			case Refreshing:
				/**
				 * 正常刷新状态
				 */
				iconLayout.setVisibility(View.VISIBLE);
				iconLayout.setAlpha(1.0f);
				
				arrowView.setVisibility(View.INVISIBLE);
				
				refreshingView.setVisibility(View.VISIBLE);
				refreshAnimation.start();
				
				tipsView.setVisibility(View.INVISIBLE);
				tipsView.setAlpha(0.0f);
				break;
				
			case Done:
				/**
				 * 刷新完成状态<br/>
				 * 所有的控件都不可见，显示成功的文字
				 */
				tipsView.setVisibility(View.VISIBLE);
				
				// Played one after the other, the icons fade out over 500 ms and then the tip
				// fades in over 600 ms, so the end listener fires about 1100 ms after Done.
				ObjectAnimator iconFadeOut = ObjectAnimator.ofFloat(iconLayout, "alpha", 1f,0f);
				ObjectAnimator tipsFadeIn = ObjectAnimator.ofFloat(tipsView, "alpha", 0f,1f);
				
				iconFadeOut.setDuration(500);
				tipsFadeIn.setDuration(600);
				
				AnimatorSet animatorSet = new AnimatorSet();
				
				animatorSet.playSequentially(iconFadeOut, tipsFadeIn);
				animatorSet.addListener(animatorListener);
				
				animatorSet.start();
				break;
			}
			// The state is recorded at once, before a Done animation finishes, so the header
			// reports Done until the delayed reset.
			this.state = state;
		}
	}

	Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animator) {
		}
		@Override
		public void onAnimationEnd(Animator animator) {
			if(listener!=null)
				listener.onRefreshComplete();
			// The reset to Normal puts the icon alpha back to 1 and hides the tip again, ready for
			// the next pull.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setRefreshState(RefreshState.Normal);
				}
			}, 300);
		}

		@Override
		public void onAnimationCancel(Animator animator) {
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}
	};

	
	/**
	 * 刷新组件完成接口
	 */
	public interface RefreshCompleteListener{
		public void onRefreshComplete();
	}

	
	/**
	 * 刷新组件状态 ，依次是:<br/>
	 * 正常，刷新中，刷新完成
	 *
	 */
	public enum RefreshState {
		Normal,Refreshing,Done
	}
}
