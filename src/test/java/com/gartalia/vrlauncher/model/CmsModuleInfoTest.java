package com.gartalia.vrlauncher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class CmsModuleInfoTest {

    @Test
    public void eachItemParsesIntoTheClassOfItsType() {
        // Four items, one per type value; each item object has only the fields of its own class.
        String json = "{\"data\":[{\"title\":\"Featured\",\"contents\":["
                + "{\"type\":{\"value\":\"ALBUM\"},\"item\":{\"id\":5,\"title\":\"Film\",\"score\":\"8.5\","
                + "\"films\":[{\"mode\":2,\"subtitles\":[{\"language\":\"en\"}]}]}},"
                + "{\"type\":{\"value\":\"MODEL\"},\"item\":{\"id\":6,\"title\":\"Photo\",\"tags\":[\"sea\"]}},"
                + "{\"type\":{\"value\":\"GAME\"},\"item\":{\"appKey\":\"7\",\"packageName\":\"a.b\",\"genres\":[{\"title\":\"Racing\"}]}},"
                + "{\"type\":{\"value\":\"CATALOG\"},\"item\":{\"title\":\"Sea\",\"links\":[{\"link\":\"http://api.example/x?k=1\"}]}}"
                + "]}]}";
        // The class of each item follows its type.value, so every cast below depends on that
        // mapping.
        List<CmsModuleInfo.CmsItem> items = new Gson().fromJson(json, CmsModuleInfo.class).data.get(0).contents;

        CmsVedioBaseInfo film = (CmsVedioBaseInfo) items.get(0).item;
        // The score stays the string "8.5".
        assertEquals("8.5", film.getScore());
        assertEquals(2, film.films.get(0).mode);
        assertEquals("en", film.films.get(0).subtitles.get(0).language);
        assertEquals("sea", ((PhotoItemInfo) items.get(1).item).tags.get(0));
        AppItemInfo app = (AppItemInfo) items.get(2).item;
        assertEquals("Racing", app.genres.get(0).title);
        assertEquals("a.b", app.packageName);
        // A CATALOG item parses into SortHotWordInfo and still keeps its type value.
        assertTrue(items.get(3).item instanceof SortHotWordInfo);
        assertEquals("CATALOG", items.get(3).type.value);
    }
}
