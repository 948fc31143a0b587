/*
 * Holds one video entry and converts lists of them to and from JSON text. listFromJson reads each
 * object's titles map key by key, and listToJson writes the same four fields, so a list written by
 * one reads back through the other.
 */
package com.obremex.mathstricks.youtube.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One Short: its YouTube video id, category key, titles by language code and whether it is shown.
 * Lists travel as JSON arrays of {"id", "category", "titles": {code: title}, "visible"}.
 */
public class VideoData {
    private final String videoId;
    private final String category;
    private final Map<String, String> titles;
    private final boolean visible;

    public VideoData(String videoId, String category, Map<String, String> titles, boolean visible) {
        this.videoId = videoId;
        this.category = category;
        // The given map is stored as is, not copied, so later changes to it show in the titles and
        // in listToJson.
        this.titles = titles;
        this.visible = visible;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getCategory() {
        return category;
    }

    /** The title in the given language, else the English one. */
    public String getLocalizedTitle(String language) {
        // With neither the language nor en present, an empty string is returned; for example,
        // titles {en: A} asked for de gives A.
        return titles.getOrDefault(language, titles.getOrDefault("en", ""));
    }

    public boolean isVisible() {
        return visible;
    }

    public static List<VideoData> listFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<VideoData> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // id, category and titles are required, and a missing one throws JSONException for the
            // whole list; visible is optional and defaults to true.
            JSONObject names = item.getJSONObject("titles");
            Map<String, String> titles = new HashMap<>();
            for (Iterator<String> codes = names.keys(); codes.hasNext(); ) {
                String code = codes.next();
                titles.put(code, names.getString(code));
            }
            videos.add(new VideoData(item.getString("id"), item.getString("category"), titles,
                    item.optBoolean("visible", true)));
        }
        return videos;
    }

    public static String listToJson(List<VideoData> videos) {
        JSONArray array = new JSONArray();
        for (VideoData video : videos) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", video.videoId);
            item.put("category", video.category);
            // Titles are nested as a JSON object keyed by language code, the shape listFromJson
            // expects.
            item.put("titles", new JSONObject(video.titles));
            item.put("visible", video.visible);
            array.put(new JSONObject(item));
        }
        return array.toString();
    }
}
