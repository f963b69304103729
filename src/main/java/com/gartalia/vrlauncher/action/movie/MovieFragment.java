package com.gartalia.vrlauncher.action.movie;

import android.content.Context;
import android.view.View;

import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.action.cms.CmsAdapter;
import com.gartalia.vrlauncher.action.gallery.GalleryListFragment;
import com.gartalia.vrlauncher.action.gallery.GalleryType;
import com.gartalia.vrlauncher.action.home.CmsPageFragment;
import com.gartalia.vrlauncher.action.home.PanoramaHomeFragment;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsComponent;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Movies tab (tab 1): the pager of the "movie" CMS module, a recommended page of movie cards
 * and the module's catalogue list (its last component).
 */
public class MovieFragment extends PanoramaHomeFragment {
    /** The "movie" module's component holding the catalogue entries. */
    private static final int CATALOG_INDEX = 3;

    @Override
    protected String getModuleKey() {
        return "movie";
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.movie_tabs);
    }

    @Override
    protected List<BaseFragment> createPages() {
        List<BaseFragment> pages = new ArrayList<BaseFragment>();
        pages.add(new MovieRecommendFragment());
        pages.add(GalleryListFragment.newInstance(GalleryType.GALLERY_TYPE_CATGORY, CATALOG_INDEX));
        return pages;
    }

    /** The banner, then each section's albums: ALBUM as vertical cards (3 a row), ALBUM_DCSH horizontal (2 a row). */
    public static class MovieRecommendFragment extends CmsPageFragment {

        @Override
        protected void onModuleLoaded(CmsModuleInfo module) {
            // The first component is the banner; the rest are sections. The module needs at least
            // one component.
            cmsHeader.bind(module.data.get(0));
            // Copies the sublist, so the adapter's list is not a view backed by module.data.
            List<CmsComponent> subs = new ArrayList<>(module.data.subList(1, module.data.size()));
            recyclerView.setAdapter(new MovieAdapter(context, subs, footerView));
        }

        @Override
        protected int getPageType() {
            return 1;
        }

        @Override
        protected String getCmsType() {
            return "movie";
        }
    }

    private static class MovieAdapter extends CmsAdapter {
        MovieAdapter(Context context, List<CmsComponent> components, View header) {
            super(context, components, header);
        }

        /** Header (4), then per section with albums a title (0) and its cards; other items are left out. */
        @Override
        protected void buildItems(List<CmsComponent> components) {
            // The header takes the first slot; counting then restarts at 1 so the sections follow
            // it.
            itemTypes.put(itemCount, 4);
            items.put(itemCount, null);
            itemCount = 1;
            for (CmsComponent component : components) {
                List<CmsItem> cards = new ArrayList<>();
                for (CmsItem item : component.contents) {
                    // Keeps every type starting with "ALBUM", so ALBUM_DCSH too. Items without a
                    // type are left out.
                    if (item.type != null && item.type.value.startsWith("ALBUM")) {
                        cards.add(item);
                    }
                }
                // A section with no albums gets no title row either.
                if (cards.isEmpty()) {
                    continue;
                }
                itemTypes.put(itemCount, 0);
                items.put(itemCount, component);
                itemCount++;
                for (CmsItem item : cards) {
                    // Exactly "ALBUM" is a vertical card (5); every other ALBUM type is horizontal
                    // (1).
                    itemTypes.put(itemCount, item.type.value.equals("ALBUM") ? 5 : 1);
                    items.put(itemCount, item);
                    itemCount++;
                }
            }
        }
    }
}
