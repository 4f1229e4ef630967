/*
 * Recursively converts org.json values into plain Java collections: a JSONArray becomes a List of
 * Object and a JSONObject becomes a Map from String to Object. Nested arrays and objects are
 * converted the same way, and every other value is kept as get returns it.
 */
package net.pelvevik.androidcolocator.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * An element whose get or conversion throws is skipped, so the list can be shorter than the
     * array; for example, a failing element at index 1 of three gives a two-element list of
     * elements 0 and 2.
     */
    public static List<Object> toList(JSONArray array){
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = null;
            try {
                value = array.get(i);
                if (value instanceof JSONArray) {
                    value = JsonUtils.toList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = JsonUtils.toMap((JSONObject) value);
                }
                list.add(value);
            } catch (Exception ex) {
                if (RfmLog.isTraceEnabled()) {
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Unlike toList, a JSONException from get or a nested object propagates and aborts the whole
     * map, although failures inside nested arrays are still skipped by toList. Key order follows
     * HashMap, not the source text.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keysItr = object.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = object.get(key);

                if(value instanceof JSONArray) {
                    value = JsonUtils.toList((JSONArray) value);
                }
                else
                if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
            return map;
        }
}
