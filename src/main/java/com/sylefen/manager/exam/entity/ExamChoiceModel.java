/*
 * A fastjson bean for one choice: fastjson maps it to and from JSON through its getters and
 * setters, and Java serialization carries it inside its question.
 */
package com.sylefen.manager.exam.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One choice of a question; travels inside ExamQuestionModel as part of an Intent extra.
 */
public class ExamChoiceModel implements Serializable {

	/**
	 * Fixed, so serialized copies stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sent and read under the JSON key "id", as ExamModel does for its exam id.
	 */
	@JSONField(name = "id") private int choiceId;
	private String content;
	/** Whether the user picked this choice in the saved or finished attempt. */
	private boolean userSelected;
	/**
	 * True when this choice is a right answer; the user's pick is kept separately in userSelected,
	 * so the two can be compared.
	 */
	private boolean correct;
	/** Share of users who picked this choice, as a fraction (0.25 = 25%). */
	private float rate;

	public int getChoiceId() {
		return choiceId;
	}

	public void setChoiceId(int choiceId) {
		this.choiceId = choiceId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isUserSelected() {
		return userSelected;
	}

	public void setUserSelected(boolean userSelected) {
		this.userSelected = userSelected;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

}
