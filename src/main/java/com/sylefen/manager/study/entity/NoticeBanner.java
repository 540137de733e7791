/*
 * Plain holder of a notice's id and image, both kept as strings. A field never set reads back as
 * null.
 */
package com.sylefen.manager.study.entity;

/**
 * The notice shown as a banner on the newest courses page (placard/QueryPlacardForTime.action).
 */
public class NoticeBanner {
	private String noticeId;
	private String image;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
