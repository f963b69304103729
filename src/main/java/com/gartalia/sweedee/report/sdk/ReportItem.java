/*
 * Builds one report entry as a Gson JSON object: callers chain entry calls, or replace the whole
 * object with parse, then read it back through toJsonString.
 */
package com.gartalia.sweedee.report.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ReportItem {
    JsonObject mReportItemMap;
    int id;
    String action;

    ReportItem(String action) {
        this.action = action;
        mReportItemMap = new JsonObject();
    }

    ReportItem entry(String key, int value) {
        // Adding a key that already exists replaces its value.
        mReportItemMap.addProperty(key, value);
        return this;
    }

    ReportItem entry(String key, String value) {
        mReportItemMap.addProperty(key, value);
        return this;
    }

    ReportItem entry(String key, long value) {
        mReportItemMap.addProperty(key, value);
        return this;
    }

    ReportItem entry(String key, double value) {
        mReportItemMap.addProperty(key, value);
        return this;
    }

    ReportItem parse(String jsonString) {
        JsonParser jsonParser = new JsonParser();
        // Discards all earlier entries, and a string that is not a JSON object throws instead.
        mReportItemMap = jsonParser.parse(jsonString).getAsJsonObject();
        return this;
    }

    String toJsonString() {
        // Only the map is emitted; action and id stay outside the JSON.
        return mReportItemMap.toString();
    }

}
