/*
 * Hosts a translucent GLSurfaceView above page views that stay invisible while a PageRenderer
 * animates a captured image of the first one. A Handler on the constructing thread receives
 * surface-created notices (1001) and, in animating mode, frame ticks (1003) from a background
 * thread; each tick feeds the first page view to renderer.startAnimation for recapture. Outside
 * animating mode, a layout size change triggers the capture instead, and stopAnimation() removes
 * the GL view and sends 1002 to the listener.
 */
package com.gartalia.vrlauncher.view.pageturn;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class PageContainer extends ViewGroup {

	private Handler handler;
	private PageRenderer renderer;
	private GLSurfaceView glView;
	private LinkedList<View> pageViews = new LinkedList<View>();
	private Handler listener;
	private TexturedPage.PageConfig config;

	private boolean animating;

	private int layoutWidth;

	private int layoutHeight;

	private boolean initialized = false;

	private int frameCount = 0;
	private int frameDelayMs = 42;

	public PageContainer(Context context, View page, boolean animating, Handler listener, TexturedPage.PageConfig config) {
		super(context);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// The GL surface was created.
				case 1001:
					// Zeroing the stored size makes the next onLayout treat the size as new and,
					// when not animating, recapture the page for the fresh surface.
					layoutWidth = 0;
					layoutHeight = 0;
					requestLayout();
					break;

				// Frame tick from the ticker thread.
				case 1003:
					View view = pageViews.get(0);
					renderer.startAnimation(view);
					break;
				}
				return true;
			}
		});

		this.listener = listener;
		this.config = config;
		setupPage(page);
		this.animating = animating;
		if (this.animating) {
			frameCount = 0;
			new FrameTicker().start();
		}
	}

	private void setupPage(View page) {
		createGlView();
		addPage(page);
		initialized = true;
	}

	private void createGlView() {
		glView = new GLSurfaceView(getContext());
		// The PageRenderer constructor reads config.effect, so a default Folding/Easying config
		// must exist before it runs.
		if (config == null) {
			config = new TexturedPage.PageConfig();
		}
		renderer = new PageRenderer(this, config);
		// RGBA 8888 with an 8-bit depth buffer; with the translucent holder and on-top ordering,
		// pixels cleared to alpha 0 show the windows beneath.
		glView.setEGLConfigChooser(8, 8, 8, 8, 8, 0);
		glView.setZOrderOnTop(true);
		glView.setRenderer(renderer);
		glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Continuous rendering lets TexturedPage.drawFrame pace its own updates at up to 60 per
		// second.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		addView(glView);
	}

	public void addPage(View page) {
		pageViews.add(page);
		// Kept hidden so only the GL-drawn texture shows until showFirstPage() runs on the
		// half-way message.
		page.setVisibility(View.INVISIBLE);
		addView(page);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (View view : pageViews) {
			view.layout(0, 0, r - l, b - t);
		}
		if (changed || layoutWidth == 0) {
			int width = r - l;
			int height = b - t;
			// glView is null after stopAnimation(), which also clears initialized.
			if (initialized) {
				glView.layout(0, 0, width, height);
			}
			if (layoutWidth != width || layoutHeight != height) {
				layoutWidth = width;
				layoutHeight = height;
				if (!animating) {
					if (initialized && pageViews.size() >= 1) {
						View view = pageViews.get(0);
						renderer.startAnimation(view);
					}
				}
			}

		}
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);
		for (View view : pageViews) {
			view.measure(wSpec, hSpec);
		}
	}

	private class FrameTicker extends Thread {
		@Override
		public void run() {
			// frameCount runs 0 through 300, so there are at most 301 ticks about 42 ms apart,
			// roughly 12.6 s; clearing animating ends the loop at its next check.
			while (animating && frameCount++ < 5 * 60 + 1) {
				handler.sendEmptyMessage(1003);
				try {
					Thread.sleep(frameDelayMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void reset() {
		handler.sendMessage(Message.obtain(handler, 1001));
	}

	public void stopAnimation() {
		removeView(glView);
		glView = null;
		initialized = false;
		animating = false;
		if (listener != null) {
			listener.sendEmptyMessage(1002);
		}
	}

	public void showFirstPage() {
		View view = pageViews.get(0);
		view.setVisibility(View.VISIBLE);
	}

}
