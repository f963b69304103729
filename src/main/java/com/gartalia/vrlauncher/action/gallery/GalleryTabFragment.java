/*
 * Configures the gallery section of the panorama home screen: module key "gallery", two tab titles
 * and two GalleryListFragment pages. The first page shows module entry 0 as the recommend type,
 * the second shows entry 1 as the category type, in the same order as the titles.
 */
package com.gartalia.vrlauncher.action.gallery;

import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.action.home.PanoramaHomeFragment;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryTabFragment extends PanoramaHomeFragment {

    @Override
    protected String getModuleKey() {
        return "gallery";
    }

    @Override
    protected String[] getTabTitles() {
        return new String[]{
                getString(R.string.gallery_choiceness),
                getString(R.string.gallery_category)
        };
    }

    @Override
    protected List<BaseFragment> createPages() {
        List<BaseFragment> list = new ArrayList<>();
        list.add(GalleryListFragment.newInstance(GalleryType.GALLERY_TYPE_RECOMMEND, 0));
        list.add(GalleryListFragment.newInstance(GalleryType.GALLERY_TYPE_CATGORY, 1));
        return list;
    }
}
