/*
 * Turns a JSON array into a list of its objects; a null array yields an empty list, and any
 * element that is not an object makes the whole call throw.
 */
package com.synerex.mobile.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** JSON数组解析 */
public class JsonRpcUtils {
	public static List<JSONObject> resolveJsonArray(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				list.add(array.getJSONObject(i));
		return list;
	}
}
