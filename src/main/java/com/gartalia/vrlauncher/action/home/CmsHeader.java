package com.gartalia.vrlauncher.action.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalia.vrlauncher.action.cms.CmsItemViewHolder;
import com.gartalia.vrlauncher.action.cms.MovieViewHolder;
import com.gartalia.vrlauncher.action.game.AppDetailActivity;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsComponent;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.gartalia.vrlauncher.view.CircleIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner row of a CMS page: one pager page per item of the first component, with a dot
 * indicator. Albums, photos and apps open as their cards do.
 */
public class CmsHeader extends FrameLayout {
    private final ViewPager pager;
    private final CircleIndicator indicator;
    private final List<View> pages = new ArrayList<>();

    public CmsHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cms_header, this, true);
        pager = (ViewPager) findViewById(R.id.banner_pager);
        indicator = (CircleIndicator) findViewById(R.id.banner_indicator);
        // Sizes are in dp, converted to pixels. At density 2 the dot radius is 6 px and the
        // spacing 24 px.
        float density = getResources().getDisplayMetrics().density;
        indicator.setDotRadius(3 * density);
        indicator.setDotSpacing(12 * density);
        indicator.setActiveColor(getResources().getColor(R.color.cms_dot_active));
        indicator.setInactiveColor(getResources().getColor(R.color.cms_dot_inactive));
        indicator.setAlignment(CircleIndicator.Alignment.CENTER);
        indicator.setFillMode(CircleIndicator.FillMode.SOLO);
    }

    public void bind(CmsComponent component) {
        // Rebinding replaces all the pages.
        pages.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A missing component or content list gives no pages, not an error.
        List<CmsItem> items = component == null || component.contents == null ? new ArrayList<CmsItem>() : component.contents;
        for (int i = 0; i < items.size(); i++) {
            CmsItem item = items.get(i);
            // Incomplete items are skipped, but i still counts them, so the positions passed to
            // bind follow the server's list.
            if (item == null || item.item == null || item.type == null) {
                continue;
            }
            // Inflated against the pager for its layout params but not attached; instantiateItem
            // adds it.
            View page = inflater.inflate(R.layout.item_cms_banner, pager, false);
            // Types starting with "ALBUM" bind as album cards and "MODEL" binds as a movie card.
            // Any other type shows a title and the horizontal image, and it opens the app page
            // only when the item is an AppItemInfo.
            if (item.type.value.startsWith("ALBUM")) {
                new CmsItemViewHolder(page, false).bind(item, i);
            } else if (item.type.value.equals("MODEL")) {
                new MovieViewHolder(page).bind(item, i);
            } else {
                if (item.item instanceof AppItemInfo) {
                    final AppItemInfo app = (AppItemInfo) item.item;
                    page.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(new Intent(getContext(), AppDetailActivity.class).putExtra("app_data", app));
                        }
                    });
                }
                ((TextView) page.findViewById(R.id.tv_item_name)).setText(item.item.getTitle());
                ImageLoader.getInstance().displayImage(AppIconHelper.getHorizontalImageUrl(item.item),
                        (ImageView) page.findViewById(R.id.iv_item_logo),
                        new ImageOptionsBuilder().forResource(R.drawable.default_movie_horizontal).build());
            }
            pages.add(page);
        }
        // A new adapter on each bind, so the pager picks up the new page count.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key, as instantiateItem returns the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Attached after the adapter is set, so the dots match the page count.
        indicator.setViewPager(pager);
    }

    /** The number of banner pages bound. */
    public int getPageCount() {
        return pages.size();
    }
}
