/*
 * Extracts the recognized text from a speech result given as JSON.
 */
package com.gartalia.vrlauncher.voice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonResultParser {
    public static String parseResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            // For each entry of this array, the first candidate's string is appended. A failure at
            // any point stops the loop and returns the text gathered so far, which is empty if it
            // failed at once.
            JSONArray words = joResult.getJSONArray("");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
