/*
 * Shows a list of CMS items as gallery rows and opens a follow-on screen when a row is tapped. The
 * RecyclerView callbacks forward to createHolder and bindHolder, which inflate the row layout into
 * a CmsItemHolder and pass it the item at that position. Each item's payload is cast to
 * SortHotWordInfo. The gallery type given to the constructor picks which poster field is shown and
 * is passed on to the next screen. Items of type "albums" open MovieCatalogActivity; all others
 * open GalleryRecmdActivity.
 */
package com.gartalia.vrlauncher.action.gallery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.action.movie.MovieCatalogActivity;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.SortHotWordInfo;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.valrador.vrstore.R;

import java.util.List;

public class CmsItemAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference as passed in; getItemCount and getItem read it directly.
     */
    private List<CmsModuleInfo.CmsItem> items;
    private Context context;
    private ClassLogger logger = new ClassLogger(CmsItemAdapter.class);
    protected final LayoutInflater inflater;

    /**
     * Decides both the poster field used in bind and the isPanorama extra on click; only
     * GALLERY_TYPE_360 counts as panorama.
     */
    private final GalleryType galleryType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast always holds.
        bindHolder((CmsItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CmsItemAdapter(Context context, List<CmsModuleInfo.CmsItem> items, GalleryType type) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.galleryType = type;
        this.items = items;
    }

    /**
     * viewType is not used: one layout and one holder class serve every row.
     */
    public CmsItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.frg_gallery_item, parent, false);
        return new CmsItemHolder(view);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void bindHolder(CmsItemViewHolder holder, final int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract class CmsItemViewHolder extends RecyclerView.ViewHolder {

        public CmsItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object object);
    }


    /**
     * Looks up its three views once at creation, so rebinding on scroll only sets text, image and
     * listener.
     */
    private class CmsItemHolder extends CmsItemViewHolder {
        private ImageView snapView;
        private TextView nameView, descView;
        private DisplayImageOptions options;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        private CmsItemHolder(View itemView) {
            super(itemView);
            snapView = (ImageView) itemView.findViewById(R.id.iv_gallery_item_snap);
            nameView = (TextView) itemView.findViewById(R.id.tv_gallery_item_name);
            descView = (TextView) itemView.findViewById(R.id.tv_gallery_item_desc);

            options = new ImageOptionsBuilder().forResource(R.drawable.default_gallery_horizontal).build();
        }

        @Override
        public void bind(Object object) {
            CmsModuleInfo.CmsItem cmsItem = (CmsModuleInfo.CmsItem) object;

            // A null item or payload returns early, so a recycled row keeps the text, image and
            // click listener it showed before.
            if (cmsItem == null || cmsItem.item == null) return;
            final SortHotWordInfo hotWord = (SortHotWordInfo) cmsItem.item;
            logger.debug("item type=" + hotWord.type + ",name=" + hotWord.title);

            nameView.setText(hotWord.getTitle());
            descView.setText(hotWord.description);

            // GALLERY_TYPE_360 uses poster; RECOMMEND and CATGORY use poster_2. The raw value then
            // passes through AppIconHelper.getImageUrl before loading.
            String url = galleryType == GalleryType.GALLERY_TYPE_360 ? hotWord.poster : hotWord.poster_2;
            final String poster = AppIconHelper.getImageUrl(url);

            imageLoader.displayImage(poster, snapView, options);

            // A new listener replaces the previous one on every bind, so a recycled row opens the
            // item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hotWord.type.equals("albums")) {
                        Intent intent = new Intent(context, MovieCatalogActivity.class);
                        intent.putExtra("isBigMovie", false);
                        intent.putExtra("isPanorama", galleryType == GalleryType.GALLERY_TYPE_360);
                        // The whole object travels under its simple class name as key, so the
                        // receiving activity must read it with the same key.
                        intent.putExtra(SortHotWordInfo.class.getSimpleName(), hotWord);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, GalleryRecmdActivity.class);
                        intent.putExtra("isPanorama", galleryType == GalleryType.GALLERY_TYPE_360);
                        intent.putExtra("title", hotWord.title);
                        intent.putExtra("poster", poster);
                        // Only the first link is passed; GalleryRecmdActivity uses it as href and
                        // appends paging parameters to it.
                        intent.putExtra("href", hotWord.links.get(0).link);
                        intent.putExtra("desc", hotWord.description);
                        // GalleryRecmdActivity reads this with GalleryType.fromIntent, which
                        // throws if it is missing.
                        galleryType.putInto(intent);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
