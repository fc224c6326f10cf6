/*
 * Static helpers that read one field of a JSONObject and fall back to a caller-supplied default.
 * Each helper calls get or getJSONArray, treats the JSONException thrown for a missing key as
 * absence, and returns the default in that case. The numeric helpers accept several boxed types
 * and convert or narrow them; any other type yields the default. The list helpers copy array
 * elements, skipping those that fail to read, with the WithoutNull variants also filtering by
 * type.
 */
package jp.co.norlalin.sayu.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtractExtension {
    static public String extractString(JSONObject kii_obj, String key_arg, String value_arg){
        Object obj = null;
        try {
            obj = kii_obj.get(key_arg);
        } catch (JSONException e) {
        }
        // The value is cast, not converted, so the stored value must be a String.
        return (obj != null) ? (String)obj : value_arg;
    }

    static public boolean extractBool(JSONObject kii_obj, String key_arg, boolean value_arg){
        Object obj = null;
        try {
        obj = kii_obj.get(key_arg);
        } catch (JSONException e) {
        }
        return (obj != null) ? (Boolean)obj : value_arg;
    }

    static public int extractInt(JSONObject kii_obj, String key_arg, int value_arg){
        Object obj = null;
        try {
            obj = kii_obj.get(key_arg);
        } catch (JSONException e) {
        }
        int result = value_arg;
        if(obj != null){
            if(obj instanceof Integer){
                // Only Integer and Long are read. A Double or String value leaves the default, so
                // 3.0 gives value_arg, not 3.
                result = (int)obj;
            }
            else if(obj instanceof Long){
                // Narrowing keeps the low 32 bits, so 4294967297L becomes 1.
                result = (int)((Long)obj).longValue();
            }
        }

        return  result;
    }

    static public long extractLong(JSONObject kii_obj, String key_arg, long value_arg){
        Object obj = null;
        try {
            obj = kii_obj.get(key_arg);
        } catch (JSONException e) {
        }
        long result = value_arg;
        if(obj != null){
            if(obj instanceof Long){
                result = (long)obj;
            }
            else if(obj instanceof Integer){
                result = ((Integer)obj).longValue();
            }
        }
        return  result;
    }
    /**
     * Same lookup and conversion as extractLong, returning the same result for the same input.
     */
    static public long extractLongLong(JSONObject kii_obj, String key_arg, long value_arg){
        Object obj = null;
        try {
            obj = kii_obj.get(key_arg);
        } catch (JSONException e) {
        }
        long result = value_arg;
        if(obj != null){
            if(obj instanceof Long){
                result = (long)obj;
            }
            else if(obj instanceof Integer){
                result = ((Integer)obj).longValue();
            }
        }
        return  result;
    }


    static public float extractFloat(JSONObject kii_obj, String key_arg, float value_arg){
        Object obj = null;
        try {
            obj = kii_obj.get(key_arg);
        } catch (JSONException e) {
        }
        float result = value_arg;
        if(obj != null){
            // A Double is narrowed to float, losing precision beyond about seven digits. A Long
            // value isn't handled and leaves the default.
            if(obj instanceof Float){
                result = (float)obj;
            }
            else if(obj instanceof Double){
                result = ((Double)obj).floatValue();
            }
            else if(obj instanceof Integer){
                result = ((Integer)obj).floatValue();
            }
        }
        return  result;
    }

    static public ArrayList<String> extractArray(JSONObject kii_obj, String key_arg, ArrayList<String> value_arg){
        JSONArray jsonarray = null;
        try {
            jsonarray = kii_obj.getJSONArray(key_arg);
        } catch (JSONException e) {
            // The default is returned as given, so it can be null.
            return value_arg;
        }
        ArrayList<String> results = new ArrayList<>();
        for(int i=0; i<jsonarray.length(); i++){
            try {
                Object obj = jsonarray.get(i);
                if(obj != null){
                    // Elements are cast, not converted, so each must be a String.
                    results.add((String)obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    static public ArrayList<String> extractArrayWithoutNull(JSONObject kii_obj, String key_arg, ArrayList<String> value_arg){
        JSONArray jsonarray = null;
        try {
            jsonarray = kii_obj.getJSONArray(key_arg);
        } catch (JSONException e) {
            // A null default is replaced by an empty list, so this never returns null.
            return (value_arg != null) ? value_arg : new ArrayList<String>();
        }
        ArrayList<String> results = new ArrayList<>();
        for(int i=0; i<jsonarray.length(); i++){
            try {
                Object obj = jsonarray.get(i);
                // Keeps only non-empty String elements; numbers, nested values and "" are skipped
                // silently.
                if(obj != null && obj instanceof String && !(((String) obj).isEmpty())){
                    results.add((String)obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    static public ArrayList<JSONObject> extractArrayWithoutNull_JSONObject(JSONObject kii_obj, String key_arg, ArrayList<JSONObject> value_arg){
        JSONArray jsonarray = null;
        try {
            jsonarray = kii_obj.getJSONArray(key_arg);
        } catch (JSONException e) {
            return (value_arg != null) ? value_arg : new ArrayList<JSONObject>();
        }
        ArrayList<JSONObject> results = new ArrayList<>();
        for(int i=0; i<jsonarray.length(); i++){
            try {
                // getJSONObject throws for an element that isn't an object. The catch logs it and
                // the element is skipped, so results can be shorter than the array.
                JSONObject obj = jsonarray.getJSONObject(i);
                if(obj != null){
                    results.add(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }
}
