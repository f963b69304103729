package com.gartalia.vrlauncher.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A CMS module: a list of components, each a titled row of items.
 */
public class CmsModuleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CmsComponent> data;

    public static class CmsComponent implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
        public ArrayList<CmsItem> contents;
    }

    /**
     * The class of item follows type.value: MODEL is a photo, GAME and APP an app, CATALOG a
     * catalogue entry; ALBUM, ALBUM_DCSH and every other value are videos.
     */
    @JsonAdapter(CmsItemDeserializer.class)
    public static class CmsItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public VideoType type;
        public CmsItemable item;
    }

    static class CmsItemDeserializer implements JsonDeserializer<CmsItem> {
        @Override
        public CmsItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject obj = json.getAsJsonObject();
            CmsItem cmsItem = new CmsItem();
            cmsItem.type = context.deserialize(obj.get("type"), VideoType.class);
            String value = cmsItem.type == null ? null : cmsItem.type.value;
            Class<? extends CmsItemable> itemClass;
            if ("MODEL".equals(value)) {
                itemClass = PhotoItemInfo.class;
            } else if ("GAME".equals(value) || "APP".equals(value)) {
                itemClass = AppItemInfo.class;
            } else if ("CATALOG".equals(value)) {
                itemClass = SortHotWordInfo.class;
            } else {
                itemClass = CmsVedioBaseInfo.class;
            }
            cmsItem.item = context.deserialize(obj.get("item"), itemClass);
            return cmsItem;
        }
    }
}
