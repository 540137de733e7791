/*
 * Static helpers that pick the URL a course should download, map that URL to a local cache file,
 * and build Course objects. A Course can be built from a string map or from a task node's lesson
 * content.
 */
package com.sylefen.manager.download;

import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.sylefen.global.ConstValue;
import com.sylefen.module.task.entity.LessonNodeContent;
import com.sylefen.module.task.entity.TaskNode;

import java.util.Map;

/**
 * 离线下载工具类
 */
public class DownloadUtil {
	
	/**
	 * 根据课程获取下载地址，优先使用课程本身带的视频URL，无视频URL时使用大图URL
	 * @param course	课程对象
	 * @return			需要下载的URL
	 */
	public static String getDownloadUrl(Course course) {
		// TextUtils.isEmpty treats null and "" alike. A course with videourl "" returns
		// maximageurl, which may itself be null.
		return !TextUtils.isEmpty(course.getVideourl()) ? course.getVideourl() : course.getMaximageurl();
	}
	
	/**
	 * 获取下载文件本地缓存路径
	 * @param url	下载URL
	 * @return		本地缓存路径
	 */
	public static String getDownloadPath(String url) {
		// The same URL always maps to the same MD5-derived file name. The hash is appended
		// directly to ConstValue.SCHO_DOWNLOAD with no separator added here.
		return ConstValue.SCHO_DOWNLOAD + new Md5FileNameGenerator().generate(url);
	}
	
	/**
	 * Copies only the keys that are present, so missing keys leave the matching fields null.
	 * Several keys differ from the field names: "module_content_ID" goes to courseId, "module_id"
	 * to tableId, "extraImgUrl" to imageUrl, and "time" to datetime. URL keys pass through the
	 * Course setters and so through UrlUtil.preUrl.
	 */
	public static Course getCourseFromMap(Map<String, String> datas) {
		Course course = new Course();
		if (datas.containsKey("moduleTag")) {
			course.setName(datas.get("moduleTag"));
		}
		if (datas.containsKey("abilityTag")) {
			course.setAbilityname(datas.get("abilityTag"));
		}
		if (datas.containsKey("maintitle")) {
			course.setTitle1(datas.get("maintitle"));
		}
		if (datas.containsKey("subtitle")) {
			course.setTitle2(datas.get("subtitle"));
		}
		if (datas.containsKey("content")) {
			course.setContent(datas.get("content"));
		}
		if (datas.containsKey("extraImgUrl")) {
			course.setImageUrl(datas.get("extraImgUrl"));
		}
		if (datas.containsKey("time")) {
			course.setDatetime(datas.get("time"));
		}
		if (datas.containsKey("betweennow")) {
			course.setBetweennow(datas.get("betweennow"));
		}
		if (datas.containsKey("orderdiy")) {
			course.setOrderdiy(datas.get("orderdiy"));
		}
		if (datas.containsKey("note_count")) {
			course.setNotes(datas.get("note_count"));
		}
		if (datas.containsKey("favo_count")) {
			course.setFavorite(datas.get("favo_count"));
		}
		if (datas.containsKey("module_id")) {
			course.setTableId(datas.get("module_id"));
		}
		if (datas.containsKey("module_content_url")) {
			course.setUrl(datas.get("module_content_url"));
		}
		if (datas.containsKey("module_content_ID")) {
			course.setCourseId(datas.get("module_content_ID"));
		}
		if (datas.containsKey("maximageurl")) {
			course.setMaximageurl(datas.get("maximageurl"));
		}
		if (datas.containsKey("videourl")) {
			course.setVideourl(datas.get("videourl"));
		}
		if (datas.containsKey("remarks")) {
			course.setRemarks(datas.get("remarks"));
		}
		if (datas.containsKey("introduce")) {
			course.setIntroduce(datas.get("introduce"));
		}
		if (datas.containsKey("publishtime")) {
			String publishtime = datas.get("publishtime");
			// Long.parseLong throws NumberFormatException for text that is not a number or for a
			// null value under the key. "1500" becomes 1500L.
			course.setPublishtime(Long.parseLong(publishtime));
		}
		return course;
	}
	
	/**
	 * 将课程计划转化为课程对象
	 * @param taskNode	课程计划
	 * @return			课程对象
	 */
	public static Course getCourseFromTaskNode(TaskNode taskNode) {
		// The task node's content is dereferenced without a check, so it must be non-null.
		Course course = new Course();
		LessonNodeContent lnc = taskNode.getContent();
		// Concatenating with "" turns the id into its string form, for example 42 becomes "42".
		// tableId and abilityid below are converted the same way.
		course.setCourseId(lnc.getId() + "");
		course.setTitle1(lnc.getTitle());
		// The table name fills both name and tablename.
		course.setName(lnc.getTableName());
		course.setContent(lnc.getContent());
		// The image and video setters apply UrlUtil.preUrl to these lesson URLs, just as they do
		// for map data.
		course.setImageUrl(lnc.getImgUrl());
		course.setMaximageurl(lnc.getMaxImgUrl());
		course.setVideourl(lnc.getVideoUrl());
		course.setIntroduce(lnc.getIntroduce());
		course.setRemarks(lnc.getRemarks());
		course.setTableId(lnc.getTableId() + "");
		course.setTablename(lnc.getTableName());
		course.setAbilityid(lnc.getCompetencyId() + "");
		course.setAbilityname(lnc.getCompetency());
		course.setBetweennow(lnc.getBetweenNow());
		course.setDatetime(lnc.getPostTime());
		return course;
	}
}
