/*
 * Holds one task node's content as fields with getters only: a lesson's title, text, image and
 * video URLs, introduction and remarks, the table and competency it belongs to, and the postTime
 * and betweenNow strings. The question list is the one field with a setter, so it is the only part
 * the code can change after the object is built. A lesson keeps the empty list it starts with.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务节点的内容：一节课程的字段，测验节点另有题目
 */
public class LessonNodeContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String title;
	private String content;
	private String imgUrl;
	private String maxImgUrl;
	private String videoUrl;
	private String introduce;
	private String remarks;
	private Integer tableId;
	private String tableName;
	private Integer competencyId;
	private String competency;
	private String betweenNow;
	private String postTime;
	/** 课程节点没有题目，保持空表 */
	private List<Question> questionList = new ArrayList<Question>();

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getMaxImgUrl() {
		return maxImgUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getRemarks() {
		return remarks;
	}

	public Integer getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public Integer getCompetencyId() {
		return competencyId;
	}

	public String getCompetency() {
		return competency;
	}

	public String getBetweenNow() {
		return betweenNow;
	}

	public String getPostTime() {
		return postTime;
	}

	public List<Question> getQuestionList() {
		return questionList;
	}

	/**
	 * Replaces the list rather than adding to it; passing null makes getQuestionList return null
	 * instead of an empty list.
	 */
	public void setQuestionList(List<Question> questionList) {
		this.questionList = questionList;
	}
}
