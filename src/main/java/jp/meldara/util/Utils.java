/*
 * Static helpers shared across the app. They parse integers with a fallback, convert org.json
 * trees into plain Java maps and lists, and handle prefecture names. Several helpers map a small
 * 1-based integer code to a sound URI, bitmap or string: sound codes with no match return null,
 * and the other mappings fall to a default resource.
 */
package jp.meldara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.meldara.rocoearthquake.AlertSettings;
import jp.meldara.rocoearthquake.bb.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils
{
	/**
	 * For example, "4" gives 4, while "4.0", " 4" and null all give 5.
	 */
	public static int parseIntSafe(String str){
		int result = 5; // Falls back to 5 when the text is not a plain number
		try{
			result = Integer.parseInt(str);
		}catch(Exception ex){
			result = 5;
		}
		
		return result;
	}
	
	/**
	 * Counts exact matches; for example, countChar("a,b,c", ',') returns 2. str must not be null.
	 */
	public static int countChar(String str, char c){
		int count = 0;
		char[] strchars = str.toCharArray();
		
		for(int i = 0; i < strchars.length; i++){
			if(strchars[i] == c)
				count++;
		}
		
		return count;
	}
	
	/**
	 * Indexes 1 to 6 build an android.resource URI from the package name and the raw resource id.
	 * Any other index returns null.
	 */
	public static Uri getSoundUri(Context cxt, int index)
	{
		String result = "";
		
		switch(index){
		case 1:
			result = "android.resource://" + cxt.getPackageName() + "/" + R.raw.nhk;
			break;
			
		case 2:
			result = "android.resource://" + cxt.getPackageName() + "/" + R.raw.docomo;
			break;
			
		case 3:
			result = "android.resource://" + cxt.getPackageName() + "/" + R.raw.docomoguidance;
			break;
		
		case 4:
            result = "android.resource://" + cxt.getPackageName() + "/" + R.raw.t1;
            break;
            
        case 5:
            result = "android.resource://" + cxt.getPackageName() + "/" + R.raw.t2;
            break;
		
        case 6:
            result = "android.resource://" + cxt.getPackageName() + "/" + R.raw.t3;
            break;
            
		default:
			return null;
		}
		
		return Uri.parse(result);
	}	
	
	/**
	 * 日付を文字列としてフォーマットします
	 * @param unixms
	 * @param format
	 * @return
	 */
	public static String formatDate(long unixms, String format)
	{
		// Makes a new formatter on each call, in the default locale and time zone. The long is
		// read as milliseconds since the epoch.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(unixms);
	}
	
	/**
	 * JSONObject に定義されている HashMap&lt;String,ArrayList&lt;Object&gt;&gt; を、HashMap&lt;String,String[]&gt; に変換します
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public static HashMap<String, String[]> toStringArrayMap(JSONObject object) throws JSONException{
		Map<String, Object> map = new HashMap<String, Object>();
		// A JSONObject.NULL argument gives an empty result.
		map = (object != JSONObject.NULL)? toMap(object) : map;

		HashMap<String, String[]> result = new HashMap<String, String[]>();

		for(Map.Entry<String, Object> kvp : map.entrySet()) {
			// Each value must be an array of strings. For example, {"a":["x","y"]} maps "a" to
			// {"x","y"}. A non-array value or a non-String element makes the cast or toArray
			// throw.
			ArrayList<Object> tmp = (ArrayList<Object>)kvp.getValue();
			result.put(kvp.getKey(), tmp.toArray(new String[0]));
		}
		
		
		return result;
	}
	
	/**
	 * JSONArray に定義されている ArrayList&lt;Object&gt; を、ArrayList&lt;String[]&gt; に変換します
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<String[]> toStringArrayList(JSONArray object) throws JSONException {
		ArrayList<String[]> result = new ArrayList<String[]>();
		
		// Expects an array of string arrays. For example, [["a","b"],["c"]] gives two arrays of
		// lengths 2 and 1.
		List<Object> list = toObjectList(object);
		for(int i = 0; i < list.size(); i++){
			ArrayList<Object> obj = (ArrayList<Object>)list.get(i);
			result.add(obj.toArray(new String[0]));
		}
		return result;
	}
	
	/**
	 * JSONObject を Map&lt;String,Object&gt; に変換します
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		// Replaces nested JSONArray and JSONObject values with List and Map through recursion with
		// toObjectList. Other values, including JSONObject.NULL, are stored as get returns them.
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keysItr = object.keys();
		while(keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);

			if(value instanceof JSONArray) {
				value = toObjectList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * JSONArray を List&lt;Object&gt; に変換します
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	public static List<Object> toObjectList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if(value instanceof JSONArray) {
				value = toObjectList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

    /**
     * Levels 1 and 2 map to ic_t2 and ic_t3, and every other level maps to ic_t1.
     * getTsunamiLevelName and getReadLabel use the same offset, so the three must change together.
     */
    public static Bitmap getTsunamiBitmap(Context cxt, int level){
	    Bitmap tmp;
	    switch(level){
	    case 1:
	        tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_t2);
	        break;
	    case 2:
	        tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_t3);
	        break;
	    default:
	        tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_t1);
	        break;
	    }
	    
	    return tmp;
	}
	
	/**
	 * For example, "東京" becomes "東京都", "大阪" and "京都" get "府", and "北海道" and "不明" stay unchanged.
	 * Any other text gets "県", and null becomes "null県".
	 */
	public static String appendPrefectureSuffix(String v){
	    StringBuilder tmp = new StringBuilder();
	    
	    tmp.append(v);
	    if("東京".equals(v)){
	        tmp.append("都");
	    }else if("京都".equals(v) || "大阪".equals(v)){
	        tmp.append("府");
	    }else if("北海道".equals(v) || "不明".equals(v)){
	        // no suffix
	    }else{
	        tmp.append("県");
	    }
	    
	    return tmp.toString();
	}
    
    public static String localizePrefecture(String prefecture)
    {
        // The cast throws unless prefectureNames is a HashMap at run time. A name with no entry is
        // returned unchanged.
        HashMap<String, String> prefs = (HashMap<String, String>) AlertSettings.prefectureNames;
        
        if(prefs.containsKey(prefecture))
            return prefs.get(prefecture);
        else
            return prefecture;
    }
	
	public static String getTsunamiLevelName(Context cxt, int level){
	    String result = "";
	    switch(level){
	    case 1:
	        result = cxt.getString(R.string.pref_t2);
	        break;
	    case 2:
	        result = cxt.getString(R.string.pref_t3);
	        break;
	    default:
	        result = cxt.getString(R.string.pref_t1);
	        break;
	    }
	    
	    return result;
	}
	

    /**
     * Indexes 1 to 5 select their own icons; any other value, such as 0 or 6, gives ic_power.
     */
    public static Bitmap getMenuIcon(Context cxt, int level){
        Bitmap tmp;
        switch(level){
        case 1:
            tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_home);
            break;
        case 2:
            tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_settings);
            break;
        case 3:
            tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_map);
            break;
        case 4:
            tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_history);
            break;
        case 5:
            tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_about);
            break;
         default:
             tmp = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_power);
             break;
        }
        
        return tmp;
    }
    
    /**
     * Declared as Object but always returns a String, so callers must cast it or call toString on
     * it.
     */
    public static Object getReadLabel(Context c, int level){
        String result = "";
        switch(level){
        case 1:
            result = c.getString(R.string.read_t2);
            break;
        case 2:
            result = c.getString(R.string.read_t3);
            break;
         default:
             result = c.getString(R.string.read_t1);
             break;
        }
        
        return result;
    }
}
