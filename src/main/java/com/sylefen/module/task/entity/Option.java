/*
 * One answer choice of a Question: its text, a score and two separate booleans, selected and
 * userSelected, each with plain accessors. It is Serializable so options can travel with their
 * question.
 */
package com.sylefen.module.task.entity;

import java.io.Serializable;

public class Option implements Serializable {

	private String opt;
	/**
	 * Boxed Integer, so it can be null when no score is set; unboxing it in a caller would then
	 * throw.
	 */
	private Integer score;
	private boolean selected;
	/**
	 * boolean類型，標識用戶是否選擇了這個選項
	 */
	private boolean userSelected;
	public String getOpt() {
		return opt;
	}
	public void setOpt(String opt) {
		this.opt = opt;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		return "Option [opt=" + opt + ", score=" + score + ", selected=" + selected + ", userSelected="
				+ userSelected + "]";
	}
	public boolean isUserSelected() {
		return userSelected;
	}
	public void setUserSelected(boolean userSelected) {
		this.userSelected = userSelected;
	}
	
	
	
}
