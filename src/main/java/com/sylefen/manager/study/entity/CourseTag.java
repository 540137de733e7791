/*
 * Plain holder for one course tag, filled through setters.
 */
package com.sylefen.manager.study.entity;

/**
 * A course tag of the study tabs (studyPage/getActionTagList.action): its id, name and the action
 * its courses are asked from, with the paging state of its list (next page, whether more pages
 * are left).
 */
public class CourseTag {
	private int tagId;
	private String name;
	private String action;
	/**
	 * Nothing in this class moves page or hadMore forward; the caller updates both as pages of the
	 * tag's list arrive. A new object starts at page 0 with hadMore false.
	 */
	private int page;
	private boolean hadMore;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isHadMore() {
		return hadMore;
	}

	public void setHadMore(boolean hadMore) {
		this.hadMore = hadMore;
	}
}
