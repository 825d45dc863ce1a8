/*
 * Converts app data into org.json structures and strips whitespace from strings. List2Json turns
 * typed key-value entries into one JSONObject, UriList2JsonArray turns image maps into an array of
 * small and large image objects, and replaceBlank cleans text. The three methods share no state
 * and can be called in any order.
 */
package com.quaderia.kinth.checkin.util;

import android.annotation.SuppressLint;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    @SuppressLint("NewApi")
    public static JSONObject List2Json(List<MyKeyValues> list) throws JSONException{
        JSONObject json = new JSONObject();
        for(int i = 0; i < list.size(); i++){
            MyKeyValues kv = list.get(i);
            // Types 1 to 6 store the value unchanged, types other than 1 to 7 are skipped, and a
            // repeated key keeps the last value.
            switch (kv.getType()){
                case 1:
                    json.put(kv.getKey(),kv.getValue());
                    break;

                case 2:
                    json.put(kv.getKey(),kv.getValue());
                    break;

                case 3:
                    json.put(kv.getKey(),kv.getValue());
                    break;

                case 4:
                    json.put(kv.getKey(),kv.getValue());
                    break;

                case 5:
                case 6:
                    json.put(kv.getKey(),kv.getValue());
                    break;

                case 7:
                    // Type 7 holds JSON text such as "[1,2]", which is parsed into a nested array;
                    // a non-String value throws ClassCastException and malformed text throws
                    // JSONException.
                    JSONArray jsonArray = new JSONArray((String) kv.getValue());
                    json.put(kv.getKey(), jsonArray);
                    break;


            }
        }
        return json;
    }
    /**
     * Uri list to jsonArray
     * @param uriList   list
     * @return          jsonArray
     */
    public static JSONArray UriList2JsonArray(List<Map<String, String>> uriList) throws JSONException {
        JSONArray jsonarray = new JSONArray();
        for(int i = 0; i < uriList.size(); i++){
            JSONObject json = new JSONObject();
            Map<String, String> map = uriList.get(i);
            json.put("small_image", map.get("small_image"));
            // The map's big_image value is stored under the image key; a missing key gives null,
            // and org.json drops the key from the object.
            json.put("image", map.get("big_image"));
            jsonarray.put(json);
            LogUtils.i("JSONUtil", "json"+json);
        }
        LogUtils.i("JSONUtil", ""+"jsonarray"+jsonarray);
        return jsonarray;
    }

    /**
     * remove char blank
     * @param str string
     * @return string
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            // Removes every whitespace run, so "a b c" becomes "abc"; null input returns an empty
            // string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
