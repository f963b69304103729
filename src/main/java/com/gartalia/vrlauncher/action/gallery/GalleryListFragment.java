/*
 * Shows one tab of a module page: a vertical list of CMS items taken from entry dataIndex of the
 * module data that the parent BaseModuleFragment loads. newInstance stores the gallery type
 * ordinal and the index in the arguments, and onCreate reads them back. On view creation the
 * fragment registers with the parent as a load listener and shows a loading state. onModuleLoaded
 * then either installs a CmsItemAdapter or shows the empty view, whose retry asks the parent to
 * load again.
 */
package com.gartalia.vrlauncher.action.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.action.home.BaseModuleFragment;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

public class GalleryListFragment extends BaseFragment implements BaseModuleFragment.OnModuleLoadedListener {

    private ClassLogger logger = new ClassLogger(GalleryListFragment.class);
    private GalleryType galleryType;

    private EmptyView emptyView;
    private View rootView;
    private RecyclerView recyclerView;
    private int dataIndex;

    private BaseModuleFragment parentListener;

    /**
     * Values go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static GalleryListFragment newInstance(GalleryType type, int dataIndex) {
        GalleryListFragment fragment = new GalleryListFragment();
        Bundle args = new Bundle();
        // Stored as an ordinal, which fromBundle maps back through GalleryType.values().
        args.putInt(GalleryType.EXTRA_TYPE, type.ordinal());
        args.putInt("dataIndex", dataIndex);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galleryType = GalleryType.fromBundle(getArguments());
        dataIndex = getArguments().getInt("dataIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across onDestroyView, so a later call returns it without
        // inflating again or registering with the parent a second time.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_base_gallery_list, container, false);

        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gallery_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        emptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
        emptyView.setState(EmptyView.ViewState.Loading);
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                emptyView.setState(EmptyView.ViewState.Loading);
                parentListener.load();
            }
        });

        // Only a BaseModuleFragment parent is registered; with any other parent parentListener
        // stays null and onModuleLoaded is not called by a parent.
        Fragment fragment = getParentFragment();
        if(fragment != null && fragment instanceof BaseModuleFragment) {
            parentListener = (BaseModuleFragment)fragment;
            parentListener.addListener(this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept rootView is detached from its old container so that it can be attached again
        // when onCreateView returns it.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(rootView);
        }
    }

    @Override
    public void onModuleLoaded(int errorCode, CmsModuleInfo cmsModuleInfo) {
        // Any non-zero errorCode falls through to the Empty state below.
        if (errorCode == 0) {
            if (cmsModuleInfo != null && cmsModuleInfo.data.size() > dataIndex) {
                // The tab pages use indices 0 and 1; a module with no entry at dataIndex shows
                // the empty view.
                CmsItemAdapter adapter = new CmsItemAdapter(context, cmsModuleInfo.data.get(dataIndex).contents, galleryType);
                recyclerView.setAdapter(adapter);
                emptyView.setState(EmptyView.ViewState.Gone);
                return;
            }
        }

        emptyView.setState(EmptyView.ViewState.Empty);
    }
}
