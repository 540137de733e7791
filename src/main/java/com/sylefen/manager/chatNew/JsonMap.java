/*
 * Collects key/value pairs in a HashMap and renders them as one JSON object through Gson on each
 * toString call; key order follows the HashMap, not insertion order.
 */
package com.sylefen.manager.chatNew;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

//用Gson生成json字符串
public class JsonMap
{
	private Map<String, Object> map = new HashMap<String, Object>();

	public void put(String key, Object value)
	{
		map.put(key, value);
	}

	@Override
	public String toString()
	{
		Gson gson = new Gson();
		String json_str = gson.toJson(map);
		return json_str;
	}
}
