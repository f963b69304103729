package com.gartalia.vrlauncher.action.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.valrador.vrstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsWebViewTest {

    @Test
    public void opensLinkFromExtras() {
        Intent intent = new Intent().putExtra("link", "http://api.example/ads/1.html").putExtra("title", "Offer");
        AdsWebView page = Robolectric.buildActivity(AdsWebView.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.ads_webview);
        assertEquals("http://api.example/ads/1.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Offer", page.getTitle().toString());
        // The ad page runs with JavaScript enabled.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A clicked link is loaded once, by the client itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.example/ads/2.html"));
        // Returning true means the client loaded the link itself, so it is the last loaded URL.
        assertEquals("http://api.example/ads/2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void opensLinkFromViewIntent() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("vrstore://ads/https://images.example/promo/page"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route this browsable VIEW intent to AdsWebView.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(AdsWebView.class.getName(), target.activityInfo.name);

        AdsWebView page = Robolectric.buildActivity(AdsWebView.class, view).setup().get();
        WebView web = (WebView) page.findViewById(R.id.ads_webview);
        assertEquals("https://images.example/promo/page", shadowOf(web).getLastLoadedUrl());
    }
}
