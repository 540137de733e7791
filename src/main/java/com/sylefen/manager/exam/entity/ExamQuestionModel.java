/*
 * A fastjson bean for one question, holding its choices in order. Java serialization writes the
 * choices list along with the question, so that list must be a serializable List implementation.
 */
package com.sylefen.manager.exam.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * One question of an exam, practice or survey; travels inside ExamModel as an Intent extra.
 */
public class ExamQuestionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sent and read under the JSON key "id", as ExamModel does for its exam id.
	 */
	@JSONField(name = "id") private int questionId;
	private String title;
	/** 1 = single choice; any other value is multiple choice. */
	private int questionType;
	/**
	 * The choices in the order they are kept; null until set.
	 */
	private List<ExamChoiceModel> choices;
	private String analysis;
	/**
	 * The score this question earned the user; 0 until it is set.
	 */
	private int userScore;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getQuestionType() {
		return questionType;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public List<ExamChoiceModel> getChoices() {
		return choices;
	}

	public void setChoices(List<ExamChoiceModel> choices) {
		this.choices = choices;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public int getUserScore() {
		return userScore;
	}

	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}

}
