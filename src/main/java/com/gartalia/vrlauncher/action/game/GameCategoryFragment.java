/*
 * Shows game categories as a two-column grid built from the CMS module requested with key
 * "gamesort". onCreateView sets up the grid, adapter and empty view, shows the loading state and
 * sends the request. The reply reaches handler, and bindCmsModule turns the module's first
 * component into CategoryItem rows and attaches the adapter, or shows the empty state. A retry
 * tap, or a successful wallet change while nothing is listed, sends the request again. Tapping a
 * cell opens GameCatInListActivity with that CategoryItem, and posters are drawn with rounded
 * corners by RoundedBitmapDisplayer.
 */
package com.gartalia.vrlauncher.action.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsComponent;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.gartalia.vrlauncher.model.SortHotWordInfo;
import com.gartalia.vrlauncher.view.EmptyView;
import com.gartalia.vrlauncher.view.EmptyView.ViewState;
import com.valrador.vrstore.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameCategoryFragment extends BaseFragment implements StoreApplication.OnWalletChangeListener {
	private ClassLogger logger = new ClassLogger(GameCategoryFragment.class);
	private View rootView = null;
	private RecyclerView recyclerView;
	private List<CategoryItem> items;
	private CategoryAdapter adapter;
	private EmptyView emptyView = null;
	/**
	 * Created with no looper argument, so it is tied to the looper of the thread that constructs
	 * the fragment; only MSG_CMS_MODULE is acted on and any other message is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// category module response
			case MessageDispatcher.MSG_CMS_MODULE:
				CmsModuleInfo module = (CmsModuleInfo) msg.obj;
				bindCmsModule(module);
				break;
			}
		}
	};
	
	/**
	 * Only the first component is read, and each of its content items is cast to SortHotWordInfo.
	 * A description is split on newlines: "Action\nShooter\nRacing" gives firstLine "Action" and
	 * secondLine "Shooter" and drops the rest, while "Puzzle" gives "Puzzle" and an empty
	 * secondLine; an empty or null description leaves both lines null.
	 */
	private void bindCmsModule(CmsModuleInfo module){
		if(module == null || module.data == null || module.data.isEmpty()){
			emptyView.setState(ViewState.Empty);
			return;
		}
		
		emptyView.setState(ViewState.Gone);
		
		CmsComponent component = module.data.get(0);
		
		List<CmsItem> contents = component.contents;
		if(contents != null) {
			// A new list replaces any earlier one on each reply; when contents is null the
			// previous list, or null, is kept and decides the state below.
			items = new ArrayList<CategoryItem>();
			for(int i = 0; i < contents.size(); i++) {
				CategoryItem item = new CategoryItem();
				SortHotWordInfo info = (SortHotWordInfo) (contents.get(i).item);
				
				item.title = info.getTitle();
				
				if(!TextUtils.isEmpty(info.description)){
					String[] arr = info.description.split("\n");
					item.firstLine = arr[0];
					if(arr.length > 1){
						item.secondLine = arr[1];
					} else if(arr.length == 1) {
						item.secondLine = "";
					}
				}
				// poster holds the URL resolved by AppIconHelper, and link stays null when the
				// item has no links; only the first link is kept.
				item.poster = AppIconHelper.getImageUrl(info.poster);
				if(info.links != null && info.links.size() > 0){
					item.link = info.links.get(0).link;
				}
				
				items.add(item);
			}
		}
		
		if(items == null || items.size() == 0) {
			emptyView.setState(ViewState.Empty);
		}
		else {
			// The adapter is attached only here, once items holds rows, because its getItemCount
			// reads the fragment's items field directly.
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for the fragment's lifetime, so the grid, adapter, decoration
		// and wallet listener are set up once per instance rather than on every view re-creation.
		if (rootView != null) {
			return reuseRootView(rootView);
		}

		rootView = inflater.inflate(R.layout.fragment_game_category,
				container, false);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.searchRecycleView);
		
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		
		int spacing = getResources().getDimensionPixelSize(R.dimen.game_category_spacing);
		recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
		
		// Registered once with the cached view and removed in onDestroy rather than onDestroyView,
		// matching that single setup.
		StoreApplication.walletManager.addListener(this);

		adapter = new CategoryAdapter(getActivity());
		emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
		emptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
		
		emptyView.setState(ViewState.Loading);
		
		loadCategories();
		
		emptyView.setRetryListener(new EmptyView.RetryListener() {
			@Override
			public void onRetry() {
				emptyView.setState(EmptyView.ViewState.Loading);
				loadCategories();
			}
		});
		
		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        StoreApplication.walletManager.removeListener(this);
    }

	@Override
	public void onChange(boolean success, StoreApplication.OnWalletChangeListener.ChangeInfo info) {
		// Refetches only after a successful wallet change and only when no rows are shown, for
		// example after an earlier request came back empty.
		if(success && (items == null || items.isEmpty())){
			loadCategories();
		}
	}
	
	private void loadCategories() {
		MessageDispatcher.getInstance().requestCmsModule("gamesort", handler);
	}
	
	/**
	 * Serializable so the whole item can travel in the Bundle extra "appdata" to
	 * GameCatInListActivity.
	 */
	public static class CategoryItem implements Serializable {
		// the two lines of the description
		String firstLine;
		String secondLine;
		
		String title;
		String poster;
		
		String link;
	}
	
	public class CategoryViewHolder extends RecyclerView.ViewHolder{
		TextView titleView;
		TextView game1View;
		TextView game2View;
		ImageView imageView;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.category_img);
			titleView = (TextView) itemView.findViewById(R.id.category_title);
			game1View = (TextView) itemView.findViewById(R.id.category_game1);
			game2View = (TextView) itemView.findViewById(R.id.category_game2);
		}
	}
	
	class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
		protected Context context;
		public LayoutInflater inflater;
		protected ImageLoader imageLoader;
		protected DisplayImageOptions displayOptions;

		/**
		 * The corner radius is 6 dp converted to pixels and truncated: density 2.0 gives 12 px and
		 * density 1.5 gives 9 px.
		 */
		public CategoryAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.imageLoader = ImageLoader.getInstance();
			float density = context.getResources().getDisplayMetrics().density;
			displayOptions = new ImageOptionsBuilder()
				.forResource(R.drawable.default_game_collections)
				.setDisplayer(new RoundedBitmapDisplayer((int) (density * 6)))
				.build();
		}
		
		@Override
		public CategoryViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new CategoryViewHolder(inflater.inflate(R.layout.item_game_catgory, parent,false));
		}

		@Override
		public void onBindViewHolder(CategoryViewHolder holder,
				final int position) {
			final CategoryItem item = getItem(position);
			holder.titleView.setText(item.title);
			holder.game1View.setText(item.firstLine);
			holder.game2View.setText(item.secondLine);
			// The click reads the item again at the bound position and starts
			// GameCatInListActivity from the fragment's activity.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CategoryItem item = getItem(position);
					Intent intent = new Intent(getActivity(), GameCatInListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("appdata", item);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
			
			imageLoader.displayImage(item.poster, holder.imageView, displayOptions);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
		
		public CategoryItem getItem(int position) {
			return items.get(position);
		}
	}
	
	/**
	 * Adds the same spacing on all four sides of every cell, so neighbouring cells end up 2 ×
	 * spacing apart while the outer edges get a single spacing.
	 */
	public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	    private int spacing;
	    
	    public GridSpacingDecoration(int spacing) {
	        this.spacing = spacing;
	    }
	    
	    @Override
	    public void getItemOffsets(Rect outRect, View view,
	                RecyclerView parent, RecyclerView.State state) {
	         outRect.left = spacing;
	         outRect.right = spacing;
	         outRect.bottom = spacing;
	         outRect.top = spacing;
	    }
	}
	
	/**
	 * Wraps each loaded bitmap in a RoundedDrawable; radius and margin are in pixels, and margin
	 * defaults to 0.
	 */
	public class RoundedBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

		protected final int radius;
		protected final int margin;

		public RoundedBitmapDisplayer(int roundPixels) {
			this(roundPixels, 0);
		}

		public RoundedBitmapDisplayer(int roundPixels, int margin) {
			this.radius = roundPixels;
			this.margin = margin;
		}

		@Override
		public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
			// The drawable is set on the wrapped image view, so any other ImageAware kind is
			// refused with an IllegalArgumentException.
			if (!(imageAware instanceof com.nostra13.universalimageloader.core.imageaware.ImageViewAware)) {
				throw new IllegalArgumentException(
						"ImageAware should wrap ImageView. ImageViewAware is expected.");
			}
			imageAware.setImageDrawable(new RoundedDrawable(bitmap, radius, margin));
		}

		/**
		 * Paints the bitmap through a clamped BitmapShader inside a rounded rectangle, so the
		 * image is clipped to the rounded shape instead of being drawn as a plain bitmap.
		 */
		public class RoundedDrawable extends Drawable {
			protected final float radius;
			protected final int margin;
			protected final RectF drawRect = new RectF();
			protected final RectF imageRect;
			protected final BitmapShader shader;
			protected final Paint paint;

			public RoundedDrawable(Bitmap bitmap, int r, int margin) {
				radius = r;
				this.margin = margin;
				shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
				// imageRect is the part of the bitmap inside the margin; with margin 0 it covers
				// the whole bitmap.
				imageRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(shader);
				paint.setFilterBitmap(true);
				paint.setDither(true);
			}

			@Override
			protected void onBoundsChange(Rect bounds) {
				super.onBoundsChange(bounds);
				drawRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

				// Resize the original bitmap to fit the new bound
				Matrix shaderMatrix = new Matrix();
				// FILL scales each axis on its own, so aspect ratio is not kept: a 200×100 bitmap
				// in 300×300 bounds with margin 0 is stretched 1.5× wide and 3× tall.
				shaderMatrix.setRectToRect(imageRect, drawRect,
						Matrix.ScaleToFit.FILL);
				shader.setLocalMatrix(shaderMatrix);
				drawRect.bottom += 100;
			}

			@Override
			public void draw(Canvas canvas) {
				canvas.drawRoundRect(drawRect, radius, radius, paint);
			}

			@Override
			public int getOpacity() {
				// Reported as translucent because the areas outside the rounded corners are left
				// unpainted.
				return PixelFormat.TRANSLUCENT;
			}

			@Override
			public void setAlpha(int alpha) {
				paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				paint.setColorFilter(cf);
			}
		}
	}
}
