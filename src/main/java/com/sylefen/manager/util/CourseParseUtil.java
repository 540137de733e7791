/*
 * Turns course data in JSON text into flat maps of strings and appends them to the caller's list,
 * renaming incoming fields to the keys the app reads, such as name to moduleTag and title1 to
 * maintitle. The four methods differ in input shape and decoding. One reads an array with no
 * decoding, one decodes each value after parsing, one decodes the whole string before parsing, and
 * the last reads objects that already use the output key names. Parse errors are printed, not
 * thrown, so a failure means fewer maps rather than an exception. A field missing from the input
 * is simply absent from the map.
 */
package com.sylefen.manager.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页课程相关数据的解码和转换。
 *
 */
public class CourseParseUtil {
	/**
	 * 解析数组, 这些数据不需要解码
	 * @param favorites
	 * @param list
	 */
	public static void jsonToListArray(String favorites, List<Map<String, String>> list) {
		try {
			// Invalid array text throws here and adds nothing. An error on a later element stops
			// the loop but keeps the maps already added.
			JSONArray arr = new JSONArray(favorites);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				
				// Builds a fresh map for each element and adds it even when none of the known
				// fields is present, so an element {} yields an empty map.
				Map<String, String> map = new HashMap<String, String>();
				
				if (item.has("name")) {
					map.put("moduleTag", item.getString("name"));// 标签
				}
				if (item.has("abilityname")) {
					map.put("abilityTag", item.getString("abilityname"));// 标签
				}
				if (item.has("title1")) {
					map.put("maintitle", item.getString("title1"));// 主标题
				}
				if (item.has("title2")) {
					map.put("subtitle", item.getString("title2"));// 副标题
				}
				if (item.has("content")) {
					map.put("content", item.getString("content"));// 摘要
				}
				if (item.has("imageUrl")) {
					map.put("extraImgUrl", item.getString("imageUrl"));// 额外的图片链接
				}
				// Input datetime goes to the output key time, while input time goes to
				// content_time below. The two names swap meaning, so keep them apart when adding
				// fields.
				if (item.has("datetime")) {
					map.put("time", item.getString("datetime"));// 时间
				}
				
				if (item.has("time")) {
					map.put("content_time", item.getString("time"));// 播放时长
				}
				if (item.has("betweennow")) {
					map.put("betweennow", item.getString("betweennow"));// 相差时长
				}
				if (item.has("notes")) {
					map.put("note_count", item.getString("notes"));
				}
				if (item.has("favorite")) {
					map.put("favo_count", item.getString("favorite"));
				}
				
				if (item.has("tableId")) {
					map.put("module_id", item.getString("tableId"));// 模块id
				}
				if (item.has("url")) {
					map.put("module_content_url", item.getString("url"));// 内容的url
				}
				if (item.has("id")) {
					map.put("module_content_ID", item.getString("id"));// 内容ID
				}
				if (item.has("maximageurl")) {
					map.put("maximageurl", item.getString("maximageurl"));
				}
				if (item.has("videourl")) {
					map.put("videourl", item.getString("videourl"));
				}
				
				if (item.has("remarks")) {
					map.put("remarks", item.getString("remarks"));
				}
				if (item.has("introduce")) {
					map.put("introduce", item.getString("introduce"));
				}
				
				// Appends in array order to the caller's list, which must not be null.
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析单项, 每个字段的值单独解码
	 * @param favorites
	 * @param list
	 */
	public static void jsonToList(String favorites, List<Map<String, String>> list) {
		try {
			// Parses a single object. The catch below takes any Exception, so a failure while
			// decoding one value also drops the whole item.
			JSONObject item = new JSONObject(favorites);
			
			Map<String, String> map = new HashMap<String, String>();
			
			if (item.has("name")) {
				// Each value is passed through decodeUtf8 on its own, after the JSON text has been
				// parsed.
				map.put("moduleTag", StringUtil.decodeUtf8(item.getString("name")));// 标签
			}
			if (item.has("abilityname")) {
				map.put("abilityTag", StringUtil.decodeUtf8(item.getString("abilityname")));// 标签
			}
			if (item.has("title1")) {
				map.put("maintitle", StringUtil.decodeUtf8(item.getString("title1")));// 主标题
			}
			if (item.has("title2")) {
				map.put("subtitle", StringUtil.decodeUtf8(item.getString("title2")));// 副标题
			}
			if (item.has("content")) {
				map.put("content", StringUtil.decodeUtf8(item.getString("content")));// 摘要
			}
			if (item.has("imageUrl")) {
				map.put("extraImgUrl", StringUtil.decodeUtf8(item.getString("imageUrl")));// 额外的图片链接
			}
			if (item.has("datetime")) {
				map.put("time", StringUtil.decodeUtf8(item.getString("datetime")));// 时间
			}
			
			
			// Unlike jsonToList2, this method also copies betweennow.
			if (item.has("betweennow")) {
				map.put("betweennow", StringUtil.decodeUtf8(item.getString("betweennow")));// 相差时长
			}
			if (item.has("time")) {
				map.put("content_time", StringUtil.decodeUtf8(item.getString("time")));// 播放时长
			}
			if (item.has("notes")) {
				map.put("note_count", StringUtil.decodeUtf8(item.getString("notes")));
			}
			if (item.has("favorite")) {
				map.put("favo_count", StringUtil.decodeUtf8(item.getString("favorite")));
			}
			
			
			if (item.has("tableId")) {
				map.put("module_id", StringUtil.decodeUtf8(item.getString("tableId")));// 模块id
			}
			if (item.has("url")) {
				map.put("module_content_url", StringUtil.decodeUtf8(item.getString("url")));// 内容的url
			}
			if (item.has("id")) {
				map.put("module_content_ID", StringUtil.decodeUtf8(item.getString("id")));// 内容ID
			}
			if (item.has("maximageurl")) {
				map.put("maximageurl", StringUtil.decodeUtf8(item.getString("maximageurl")));
			}
			if (item.has("videourl")) {
				map.put("videourl", StringUtil.decodeUtf8(item.getString("videourl")));
			}
			if (item.has("remarks")) {
				map.put("remarks", StringUtil.decodeUtf8(item.getString("remarks")));
			}
			if (item.has("introduce")) {
				map.put("introduce", StringUtil.decodeUtf8(item.getString("introduce")));
			}
			
			// The map is added only if every present field was read and decoded without an
			// exception.
			list.add(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析单项, 需先对整个字符串解码
	 * @param favorites
	 * @param list
	 */
	public static void jsonToList2(String favorites, List<Map<String, String>> list) {
		// The whole string is decoded before parsing, outside the try, so the text only needs to
		// be valid JSON after decoding.
		favorites = StringUtil.decodeUtf8(favorites);
		try {
			JSONObject item = new JSONObject(favorites);
			
			Map<String, String> map = new HashMap<String, String>();
			
			if (item.has("name")) {
				map.put("moduleTag", item.getString("name"));// 标签
			}
			if (item.has("abilityname")) {
				map.put("abilityTag", item.getString("abilityname"));// 标签
			}
			if (item.has("title1")) {
				map.put("maintitle", item.getString("title1"));// 主标题
			}
			if (item.has("title2")) {
				map.put("subtitle", item.getString("title2"));// 副标题
			}
			if (item.has("content")) {
				map.put("content", item.getString("content"));// 摘要
			}
			if (item.has("imageUrl")) {
				map.put("extraImgUrl", item.getString("imageUrl"));// 额外的图片链接
			}
			if (item.has("datetime")) {
				map.put("time", item.getString("datetime"));// 时间
			}
			// Uses the same renaming as jsonToListArray, with datetime to time and time to
			// content_time, but betweennow is not copied here.
			if (item.has("time")) {
				map.put("content_time", item.getString("time"));// 时间
			}
			
			if (item.has("notes")) {
				map.put("note_count", item.getString("notes"));
			}
			if (item.has("favorite")) {
				map.put("favo_count", item.getString("favorite"));
			}
			
			if (item.has("tableId")) {
				map.put("module_id", item.getString("tableId"));// 模块id
			}
			if (item.has("url")) {
				map.put("module_content_url", item.getString("url"));// 内容的url
			}
			if (item.has("id")) {
				map.put("module_content_ID", item.getString("id"));// 内容ID
			}
			if (item.has("maximageurl")) {
				map.put("maximageurl", item.getString("maximageurl"));
			}
			if (item.has("videourl")) {
				map.put("videourl", item.getString("videourl"));
			}
			if (item.has("remarks")) {
				map.put("remarks", item.getString("remarks"));
			}
			if (item.has("introduce")) {
				map.put("introduce", item.getString("introduce"));
			}
			
			list.add(map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析单项, 字段名与结果中的键相同, 需先对整个字符串解码
	 * @param favorites
	 * @param list
	 */
	public static void jsonToList3(String favorites, List<Map<String, String>> list) {
		// Decodes the whole string first, as jsonToList2 does.
		favorites = StringUtil.decodeUtf8(favorites);
		try {
			JSONObject item = new JSONObject(favorites);
			
			Map<String, String> map = new HashMap<String, String>();
			
			// Input keys equal output keys, so this reads back a map in the form the other methods
			// produce. A saved object {"maintitle":"x"} comes back with maintitle = x.
			if (item.has("moduleTag")) {
				map.put("moduleTag", item.getString("moduleTag"));// 标签
			}
			if (item.has("abilityTag")) {
				map.put("abilityTag", item.getString("abilityTag"));// 标签
			}
			if (item.has("maintitle")) {
				map.put("maintitle", item.getString("maintitle"));// 主标题
			}
			if (item.has("subtitle")) {
				map.put("subtitle", item.getString("subtitle"));// 副标题
			}
			
			if (item.has("betweennow")) {
				map.put("betweennow", item.getString("betweennow"));// 相差时长
			}
			if (item.has("content")) {
				map.put("content", item.getString("content"));// 摘要
			}
			if (item.has("extraImgUrl")) {
				map.put("extraImgUrl", item.getString("extraImgUrl"));// 额外的图片链接
			}
			// Here input time stays time, unlike the other methods, where input time becomes
			// content_time.
			if (item.has("time")) {
				map.put("time", item.getString("time"));// 时间
			}
			if (item.has("content_time")) {
				map.put("content_time", item.getString("content_time"));// 时间
			}
			
			if (item.has("note_count")) {
				map.put("note_count", item.getString("note_count"));
			}
			if (item.has("favo_count")) {
				map.put("favo_count", item.getString("favo_count"));
			}
			
			if (item.has("module_id")) {
				map.put("module_id", item.getString("module_id"));// 模块id
			}
			if (item.has("module_content_url")) {
				map.put("module_content_url", item.getString("module_content_url"));// 内容的url
			}
			if (item.has("module_content_ID")) {
				map.put("module_content_ID", item.getString("module_content_ID"));// 内容ID
			}
			if (item.has("maximageurl")) {
				map.put("maximageurl", item.getString("maximageurl"));
			}
			if (item.has("videourl")) {
				map.put("videourl", item.getString("videourl"));
			}
			if (item.has("remarks")) {
				map.put("remarks", item.getString("remarks"));
			}
			if (item.has("introduce")) {
				map.put("introduce", item.getString("introduce"));
			}
			
			// On a JSONException the list is left unchanged.
			list.add(map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
}
