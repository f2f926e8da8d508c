/*
 * Extends JSONObject so numeric reads accept values sent as strings: an empty string reads as
 * zero, other strings are parsed, and non-string values fall back to JSONObject's own conversion.
 */
package com.synerex.mobile.constant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonObjectUtil extends JSONObject {
	
	public JsonObjectUtil(){
		super();
	}
	
	public JsonObjectUtil(JSONObject copyFrom, String[] names)
			throws JSONException {
		super(copyFrom, names);
	}

	public JsonObjectUtil(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	@SuppressWarnings("rawtypes")
	public JsonObjectUtil(Map copyFrom) {
		super(copyFrom);
	}

	public JsonObjectUtil(String json) throws JSONException {
		super(json);
	}

	public double getDouble(String name) throws JSONException {
		Object object = this.get(name);
		return object instanceof String ? ("".equals(object) ? 0D : Double.parseDouble(object.toString()))
				: super.getDouble(name);
	}

	/**
	 * Example: "12" gives 12 and "" gives 0, but "1.5" or "abc" throw NumberFormatException rather
	 * than JSONException; a missing name throws JSONException from get.
	 */
	public int getInt(String name) throws JSONException {
		Object object = this.get(name);
		return object instanceof String ? ("".equals(object) ? 0: Integer.parseInt(object.toString())) 
				: super.getInt(name);
	}

}
