package jp.evvetro.android.obfuscated.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Server replies as maps of strings: top-level values as text, nested objects and arrays as their
 * JSON text (parsed again where needed), JSON null as null.
 */
public final class JsonMapper {
    private JsonMapper() {
    }

    public static HashMap<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.opt(key).toString());
        }
        return map;
    }

    public static HashMap<String, String> toNoticeMap(JSONObject json) {
        return toMap(json);
    }

    public static HashMap<String, String> toFlatMap(JSONObject json) {
        return toMap(json);
    }

    public static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public static String[] toStringArray(JSONArray array) throws JSONException {
        return toList(array).toArray(new String[0]);
    }
}
