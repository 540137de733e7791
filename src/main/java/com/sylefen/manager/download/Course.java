/*
 * Describes one course as the same object is used for JSON data, the xUtils database table
 * "Course" and Java serialization. The JSON key "id" maps to courseId, and "_id" maps to the local
 * _id. The setters for the four URL fields pass their input through UrlUtil.preUrl, so those
 * getters return the processed value. downloadInfo is filled by the xUtils finder from
 * DownloadInfo rows whose course_id equals this _id. DownloadUtil builds instances from maps or
 * task nodes, and download code reads the video or large-image URL from them.
 */
package com.sylefen.manager.download;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;
import com.sylefen.manager.util.UrlUtil;

import java.io.Serializable;

/**
 * The table name is fixed as "Course", so renaming the class does not move the stored rows.
 */
@Table(name="Course")
public class Course implements Serializable {
	
	/**
	 * This local key is separate from courseId, which receives the JSON "id". The downloadInfo
	 * finder matches DownloadInfo.course_id against this value.
	 */
	@SerializedName("_id")
	private int _id;
		
	private String title1;		// 标题1
	private String title2;		// 标题2
	private String name;		// 模块名称
	
	// 收藏课程显示URL的缩略列表图片
	private String imageUrl;	
	
	private String content;
	private String datetime;
	
	private String orderdiy;
	// 课程地址 
	private String url;
	// 收藏表ID
	private String tableId;
	// 显示的大图
	private String maximageurl;	
	
	// 视频地址
	private String videourl;
	
	// 课程ID
	@Column(column = "courseId")
	@JSONField(name="id")
	@SerializedName("id")
	private String courseId;

	/**
	 * Copied unchanged from the map key "remarks" or from the lesson node. Unlike url, it does not
	 * pass through UrlUtil.preUrl.
	 */
	private String remarks;			// 收藏的外部分享URL
	private String notes;			// 收藏笔记数
	private String favorite;		// 收藏人次
	/**
	 * This is a boxed Integer, so it stays null until it is set, while the boolean flags below
	 * default to false.
	 */
	private Integer flowers;		// 鲜花数
	
	private String abilityid;		// 能力地图ID
	private String companyid;		// 公司ID
	private String channelid;		// 频道ID
	private String noteid;			// 笔记ID
	private String favoriteid;		// 收藏ID
	private String introduce;
	private String noteuserid;		// 笔记用户ID
	private String personname;		// 用户名
	private String userheadimage;	// 用户头像
	private String time;			// 课程详情的创建时间
	private String betweennow;      // 距离当前时间
	private String tonotecontent;
	private String tablename;
	/**
	 * This is a boxed Long that stays null when the source map has no "publishtime" key. Callers
	 * must check for null before unboxing it.
	 */
	private Long publishtime;       // 上架时间
	
	/**
	 * Both flags default to false for a new instance, because neither DownloadUtil builder sets
	 * them.
	 */
	@Column(column = "hotCourse")
	private boolean hotCourse;      // 是否是热门课程
	
	@Column(column = "studyCourse")
	private boolean studyCourse;    // 是否为正在学习的课程
	
	private String notecontent;
	private String abilityname;
	
	// 下载信息
	@Finder(targetColumn = "course_id", valueColumn = "_id")
	private DownloadInfo downloadInfo;
	
	/**
	 * Defaults to false, and only setOffline changes it in this code.
	 */
	@Column(column = "offline")
	private boolean offline;       // 是否已下线
	
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getTitle1() {
		return title1;
	}
	public void setTitle1(String title1) {
		this.title1 = title1;
	}
	public String getTitle2() {
		return title2;
	}
	public void setTitle2(String title2) {
		this.title2 = title2;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getAbilityname() {
		return abilityname;
	}
	public void setAbilityname(String abilityname) {
		this.abilityname = abilityname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		// The stored value is the result of UrlUtil.preUrl, not the raw argument. Passing
		// getImageUrl() back into this setter runs preUrl a second time.
		this.imageUrl = UrlUtil.preUrl(imageUrl);
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getOrderdiy() {
		return orderdiy;
	}
	public void setOrderdiy(String orderdiy) {
		this.orderdiy = orderdiy;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		// Same preUrl step as setImageUrl. getUrl returns the processed string.
		this.url = UrlUtil.preUrl(url);
	}
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getMaximageurl() {
		return maximageurl;
	}
	public void setMaximageurl(String maximageurl) {
		// DownloadUtil.getDownloadUrl falls back to this processed value when videourl is empty.
		this.maximageurl = UrlUtil.preUrl(maximageurl);
	}
	public String getVideourl() {
		return videourl;
	}
	public void setVideourl(String videourl) {
		// DownloadUtil.getDownloadUrl prefers this value whenever it is neither null nor empty.
		this.videourl = UrlUtil.preUrl(videourl);
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * Backed by the favoritecontent field declared at the end of the class. In Java, field
	 * position does not affect access from these methods.
	 */
	public String getFavoritecontent() {
		return favoritecontent;
	}
	public void setFavoritecontent(String favoritecontent) {
		this.favoritecontent = favoritecontent;
	}
	public String getNotecontent() {
		return notecontent;
	}
	public void setNotecontent(String notecontent) {
		this.notecontent = notecontent;
	}
	public String getNotetime() {
		return notetime;
	}
	public void setNotetime(String notetime) {
		this.notetime = notetime;
	}
	public String getNoteid() {
		return noteid;
	}
	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}
	public String getFavoriteid() {
		return favoriteid;
	}
	public void setFavoriteid(String favoriteid) {
		this.favoriteid = favoriteid;
	}
	public Integer getFlowers() {
		return flowers;
	}
	public void setFlowers(Integer flowers) {
		this.flowers = flowers;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getPersonname() {
		return personname;
	}
	public void setPersonname(String personname) {
		this.personname = personname;
	}
	public String getNoteuserid() {
		return noteuserid;
	}
	public void setNoteuserid(String noteuserid) {
		this.noteuserid = noteuserid;
	}
	public String getUserheadimage() {
		return userheadimage;
	}
	public void setUserheadimage(String userheadimage) {
		this.userheadimage = userheadimage;
	}
	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
	public String getAbilityid() {
		return abilityid;
	}
	public void setAbilityid(String abilityid) {
		this.abilityid = abilityid;
	}
	public String getCompanyid() {
		return companyid;
	}
	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}
	public String getTonotecontent() {
		return tonotecontent;
	}
	public void setTonotecontent(String tonotecontent) {
		this.tonotecontent = tonotecontent;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	public Long getPublishtime() {
		return publishtime;
	}
	public void setPublishtime(Long publishtime) {
		this.publishtime = publishtime;
	}
	public String getBetweennow() {
		return betweennow;
	}
	public void setBetweennow(String betweennow) {
		this.betweennow = betweennow;
	}
	public boolean isHotCourse() {
		return hotCourse;
	}
	public void setHotCourse(boolean hotCourse) {
		this.hotCourse = hotCourse;
	}
	/**
	 * Returns null for instances that were not loaded through the xUtils finder or set explicitly.
	 */
	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}
	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}
	public boolean isOffline() {
		return offline;
	}
	public void setOffline(boolean offline) {
		this.offline = offline;
	}
	public boolean isStudyCourse() {
		return studyCourse;
	}
	public void setStudyCourse(boolean studyCourse) {
		this.studyCourse = studyCourse;
	}
	/**
	 * Declared after the accessors that use it, which Java allows for instance fields.
	 */
	private String notetime;		 // 笔记时间
	private String favoritecontent;
}
