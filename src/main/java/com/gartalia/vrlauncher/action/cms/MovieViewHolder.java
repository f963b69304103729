/*
 * Shows one gallery card with a title, highlight text and a logo that fades in. A tap opens
 * GalleryDetailActivity with a shared-element transition on the poster. bind expects a CmsItem
 * whose item is a CmsItemable, and it reads the title, score, highlight and logo URL from that
 * item.
 */
package com.gartalia.vrlauncher.action.cms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartalia.vrlauncher.action.gallery.GalleryDetailActivity;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.model.CmsItemable;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.valrador.vrstore.R;

public class MovieViewHolder extends CmsViewHolder {
    /**
     * Taken from the item view and cast to Activity for the transition, so the view needs an
     * Activity context.
     */
    private Context context;
    private ImageView poster;

    private TextView titleView;
    private TextView highlightView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public MovieViewHolder(View v) {
        super(v);
        this.context = v.getContext();
        poster = (ImageView) v.findViewById(R.id.iv_item_logo);
        titleView = (TextView) v.findViewById(R.id.tv_item_name);
        highlightView = (TextView) v.findViewById(R.id.tv_highlight);

        // The default horizontal movie image shows until the logo loads, and the bitmap then fades
        // in over 300 ms.
        displayOptions = new ImageOptionsBuilder().forResource(R.drawable.default_movie_horizontal)
                .setDisplayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public void bind(Object item, int position) {
        final CmsItem cmsItem = (CmsItem) item;
        // On this early return, the recycled view keeps the title, logo and click listener of
        // whatever it showed before.
        if (cmsItem == null || cmsItem.item == null) {
            return;                 // nothing to show without an item
        }

        // name and score
        CmsItemable itemable = cmsItem.item;
        titleView.setText(itemable.getTitle());

        if (itemable.getScore().length() >= 3) {
            Spannable spanString = new SpannableString(itemable.getScore());
            spanString.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new AbsoluteSizeSpan(9, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // display highlight info
        String highlight = itemable.getHighlight();
        // highlightView is null when the inflated layout has no tv_highlight view, so the text is
        // set only when that view exists.
        if (highlightView != null)
            highlightView.setText(highlight);

        // display logo
        String logoUrl = AppIconHelper.getLogoUrl(itemable);

        imageLoader.displayImage(logoUrl, poster, displayOptions);

        // go to detail page
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(context, GalleryDetailActivity.class);
                Bundle bd = new Bundle();
                // The item travels in a Bundle as a Serializable under "info", and picIndex is
                // fixed at -1 for every card.
                bd.putSerializable("info", cmsItem.item);
                detailIntent.putExtras(bd);
                detailIntent.putExtra("picIndex", -1);

                // The poster is paired with the transition name "detail:header:image", and the
                // detail page's header image must use the same name for the shared-element
                // animation to match.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        new Pair<View, String>(poster, "detail:header:image")
                );
                ActivityCompat.startActivity((Activity) context, detailIntent, options.toBundle());
            }
        });
    }
}
